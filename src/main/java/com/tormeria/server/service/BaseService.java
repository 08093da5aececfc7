/*
 * A shared base for user-center services. It provides account and user lookups that filter by
 * status, token parsing with a per-app secret key cached in Redis, and Redis counters that decide
 * when a login needs a captcha. It also checks captcha, SMS and mail codes, the SMS and mail codes
 * through a remote push service. It loads WeChat mini-program settings from the cache first and
 * the database second, and it issues and checks action keys. Subclasses use the injected mappers,
 * RestTemplate and RedisUtil. A key from getUsercenterActionAuthKey only passes
 * valideUsercenterActionAuthKey when both calls use the same actionName and accountNo.
 */
package com.tormeria.server.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.common.pojo.vo.push.MailVerificationReqVo;
import com.tormeria.common.token.TokenBody;
import com.tormeria.common.token.TokenJson;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.RegexUtils;
import com.tormeria.framework.utils.UUIDUtils;
import com.tormeria.server.config.ProjProperties;
import com.tormeria.server.config.UniqueID;
import com.tormeria.server.enums.AccountEnums;
import com.tormeria.server.enums.UserEnums;
import com.tormeria.server.exception.UserCenterRuntimeException;
import com.tormeria.server.pojo.entity.UcAccountEntity;
import com.tormeria.server.pojo.entity.UcAppTokenKeyEntity;
import com.tormeria.server.pojo.entity.UcDoctorUserEntity;
import com.tormeria.server.pojo.entity.UcManagerUserEntity;
import com.tormeria.server.pojo.entity.UcOrganUserEntity;
import com.tormeria.server.pojo.entity.UcPatientUserEntity;
import com.tormeria.server.pojo.entity.UcWxAppletConfigEntity;
import com.tormeria.server.pojo.vo.SmsVerifiAuthCodeReqVO;
import com.tormeria.server.repository.UcAccountMapper;
import com.tormeria.server.repository.UcAccountOperateMapper;
import com.tormeria.server.repository.UcAppTokenKeyMapper;
import com.tormeria.server.repository.UcCardBindLogMapper;
import com.tormeria.server.repository.UcCommunityUserMapper;
import com.tormeria.server.repository.UcDoctorUserMapper;
import com.tormeria.server.repository.UcLoginRecordMapper;
import com.tormeria.server.repository.UcManageOperateMapper;
import com.tormeria.server.repository.UcManagerUserMapper;
import com.tormeria.server.repository.UcOrganUserMapper;
import com.tormeria.server.repository.UcPatientInfoMapper;
import com.tormeria.server.repository.UcPatientOperateMapper;
import com.tormeria.server.repository.UcPatientUserMapper;
import com.tormeria.server.repository.UcUserCardBindMapper;
import com.tormeria.server.repository.UcWxAppletConfigMapper;
import com.tormeria.server.repository.UcWxAuthMapper;
import com.tormeria.server.util.RedisUtil;
import com.tormeria.server.util.RestTemplateUtils;
import com.tormeria.server.util.Tokenutil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.DigestUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * @Description 公共方法抽取
 **/
public abstract class BaseService {

    /**
     * Built from getClass(), so each subclass logs under its own class name rather than
     * BaseService.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());
    @Autowired
    protected ProjProperties projProperties;
    /**
     * Used only by the SMS check below; the mail check goes through RestTemplateUtils instead.
     */
    @Autowired
    protected RestTemplate restTemplate;
    @Autowired
    protected ICacheService cacheService;
    /**
     * Shared Redis store for the per-app token keys, the captcha counters, captcha values,
     * mini-program settings and action keys.
     */
    @Resource
    protected RedisUtil redisUtil;
    @Autowired
    protected UcDoctorUserMapper ucDoctorUserMapper;
    @Autowired
    protected UcOrganUserMapper ucOrganUserMapper;
    @Autowired
    protected UcManagerUserMapper ucManagerUserMapper;
    @Autowired
    protected UcPatientUserMapper ucPatientUserMapper;
    @Autowired
    protected UcCommunityUserMapper ucCommunityUserMapper;
    @Autowired
    protected UcAccountMapper ucAccountMapper;
    @Autowired
    protected UniqueID uniqueID;
    @Autowired
    protected UcLoginRecordMapper ucLoginRecordMapper;
    @Autowired
    protected UcAccountOperateMapper ucAccountOperateMapper;
    @Autowired
    protected UcPatientInfoMapper ucPatientInfoMapper;
    @Autowired
    protected UcManageOperateMapper ucManageOperateMapper;
    @Autowired
    protected UcWxAuthMapper ucWxAuthMapper;
    @Autowired
    protected UcAppTokenKeyMapper ucAppTokenKeyMapper;
    @Autowired
    protected UcPatientOperateMapper ucPatientOperateMapper;
    @Autowired
    protected UcCardBindLogMapper cardBindLogMapper;

    @Autowired
    protected UcUserCardBindMapper cardBindMapper;
    @Autowired
    protected UcWxAppletConfigMapper wxAppletConfigMapper;

    private static final String REGEX_PHONE = "^(13[0-9]|141|14[4-9]|15[0-3]|15[5-9]|166|17[0-1]|17[3-8]|18[0-9]|19[8-9])\\d{8}$";


    /**
     * @Description: 获取所有状态的账户
     * @Param: [accountNo, userType, appCode]
     * @return: java.util.List<com.tormeria.server.pojo.entity.UcAccountEntity>
     */
    protected List<UcAccountEntity> getAllAccounts(String accountNo, Short userType, String appCode) {
        // All three arguments are required; a missing one is logged and rejected with
        // INVALID_PARAMETER before any query runs.
        if (StringUtils.isEmpty(accountNo) || StringUtils.isEmpty(appCode) || userType == null) {
            log.warn("获取所有状态的账户失败,参数缺失,accountNo={},userType={},appCode={}", accountNo, userType, appCode);
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        // The list is returned unfiltered, so it can hold accounts in any status; it may be null
        // or empty, which both callers check.
        return ucAccountMapper.selectListByUserTypeAndAppCodeAndAccountNoOrRelatedMobileNumber(userType, appCode, accountNo);
    }

    /**
     * @Description: 获取唯一非注销状态的账户
     * @Param: [accountNo, userType, appCode]
     * @return: com.tormeria.server.pojo.entity.UcAccountEntity
     */
    protected UcAccountEntity getAccount(String accountNo, Short userType, String appCode) {
        // Repeats the check in getAllAccounts, so a bad argument fails here with the same
        // INVALID_PARAMETER error.
        if (StringUtils.isEmpty(accountNo) || StringUtils.isEmpty(appCode) || userType == null) {
            log.warn("获取唯一非注销状态的账户失败,参数缺失,accountNo={},userType={},appCode={}", accountNo, userType, appCode);
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        List<UcAccountEntity> list = getAllAccounts(accountNo, userType, appCode);
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Returns the first entry in list order whose status is neither CANCELLATION nor
        // NO_REGISTER, so a PROHIBIT account can still be returned; for example, [cancelled,
        // prohibited, normal] yields the prohibited one.
        for (UcAccountEntity ucAccountEntity : list) {
            if (!AccountEnums.AccountStatusEnum.CANCELLATION.getValue().equals(ucAccountEntity.getStatus())
                    && !AccountEnums.AccountStatusEnum.NO_REGISTER.getValue().equals(ucAccountEntity.getStatus())) {
                return ucAccountEntity;
            }
        }
        // Reached when every entry is cancelled or unregistered.
        return null;
    }

    /**
     * @Description: 获取账户
     * @Param: [accountNo, userType, appCode]
     */
    protected UcAccountEntity getAccountByAccountNo(String accountNo, Short userType, String appCode) {
        if (StringUtils.isEmpty(accountNo) || StringUtils.isEmpty(appCode) || userType == null) {
            log.warn("获取唯一非注销状态的账户失败,参数缺失,accountNo={},userType={},appCode={}", accountNo, userType, appCode);
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        // Uses the same query as getAllAccounts but keeps only accounts whose status equals
        // NORMAL.
        List<UcAccountEntity> list = ucAccountMapper.selectListByUserTypeAndAppCodeAndAccountNoOrRelatedMobileNumber(userType, appCode, accountNo);
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (UcAccountEntity ucAccountEntity : list) {
            // The first NORMAL entry in list order wins, so [prohibited, normal] yields the normal
            // account, and an all-prohibited list gives null.
            if (AccountEnums.AccountStatusEnum.NORMAL.getValue().equals(ucAccountEntity.getStatus())) {
                return ucAccountEntity;
            }
        }
        return null;
    }

    /**
     * @Description: 获取账户
     * @Param: [userId, userType, appCode]
     */
    protected UcAccountEntity getAccountByUserId(String userId, Short userType, String appCode) {
        // userId, appCode and userType are all required, and appCode or userId may come from
        // getDoctorAccount.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(appCode) || userType == null) {
            log.warn("获取非注销状态的账户失败,参数缺失,userId={},userType={},appCode={}", userId, userType, appCode);
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        List<UcAccountEntity> list = ucAccountMapper.selectListByUserIdAndUserTypeAndAppCode(userId, userType, appCode);
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Collects non-cancelled accounts of other types, used only when no phone account is
        // found.
        List<UcAccountEntity> accounts = new ArrayList<>();
        for (UcAccountEntity ucAccountEntity : list) {
            if (!AccountEnums.AccountStatusEnum.CANCELLATION.getValue().equals(ucAccountEntity.getStatus())) {
                // A non-cancelled cell-phone account is returned at once, even when other accounts
                // come earlier. For example, [email (normal), phone (prohibited)] yields the phone
                // account, since only cancellation is filtered out.
                if (AccountEnums.AccountTypeEnum.CELL_PHONE.getValue().equals(ucAccountEntity.getAccountType())) {
                    return ucAccountEntity;
                } else {
                    accounts.add(ucAccountEntity);
                }
            }
        }
        if (!accounts.isEmpty()) {
            // Without a phone account, the first non-cancelled account in list order is used.
            return accounts.get(0);
        }
        return null;
    }

    /**
     * @Description: 解析token
     */
    protected TokenBody getTokenBody(String token, String appCode) {
        // Both token and appCode are required; an empty one fails with INVALID_PARAMETER.
        if (StringUtils.isEmpty(token) || StringUtils.isEmpty(appCode)) {
            log.warn("获取TokenBody,参数缺失,token={},appCode={}", token, appCode);
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        // Looked up outside the try block, so a missing key surfaces as TOKEN_SECRYKEY_NOT_EXIST
        // rather than TOKEN_PARSE_FAIL.
        String secryKey = getSecryKey(appCode);
        try {
            // Any exception from parsing, whatever its cause, becomes TOKEN_PARSE_FAIL; the
            // original exception is not logged.
            return Tokenutil.parse(token, secryKey);
        } catch (Exception e) {
            log.error("TOKEN解析失败，appCode={},token={}", appCode, token);
            throw new UserCenterRuntimeException(ErrorEnum.TOKEN_PARSE_FAIL);
        }
    }

    /**
     * @Description: 查询token 密钥
     */
    protected String getSecryKey(String appCode) {
        // The Redis key is the bare appCode, and the cached value must be a String or the cast
        // fails.
        String secryKey = (String) redisUtil.get(appCode);
        if (secryKey == null) {
            // On a cache miss the key comes from the app token key table; no row for appCode is an
            // error.
            UcAppTokenKeyEntity entity = ucAppTokenKeyMapper.getByAppCode(appCode);
            if (entity == null) {
                log.warn("token密钥查询失败，appCode={}", appCode);
                throw new UserCenterRuntimeException(ErrorEnum.TOKEN_SECRYKEY_NOT_EXIST);
            }
            secryKey = entity.getKey();
            // Written back so later calls for the same appCode skip the database.
            redisUtil.set(appCode, secryKey);
        }
        return secryKey;

    }

    /**
     * @Description: 获取token json体
     */
    protected TokenJson getTokenJson(String token, String appCode) {
        // Same argument check as getTokenBody, which is then called and checks again.
        if (StringUtils.isEmpty(token) || StringUtils.isEmpty(appCode)) {
            log.warn("获取TokenBody,参数缺失,token={},appCode={}", token, appCode);
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        TokenBody tokenBody = getTokenBody(token, appCode);
        return tokenBody.getTokenJson();
    }

    /**
     * @Description: 校验用户中心注册接口中的accountno 是否和loginname 相匹配
     * @Param: [newAccountNo, account]
     */
    protected void checkAccountNoAndLoginNameEqual(String newAccountNo, UcAccountEntity account) {
        // Null arguments are rejected; the account's login name must also be non-null, since the
        // checks below call equals on it.
        if (newAccountNo == null || account == null) {
            log.warn("校验新账号与loginname互不相等,参数缺失,accountNo={},UcAccountEntity={}", newAccountNo, JSON.toJSONString(account));
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        // Fails when the new account number equals the login name, or when the login name equals
        // the account's related mobile number or its account number. For example, loginName "a1"
        // with accountNo "a1" is rejected whatever newAccountNo is.
        if (newAccountNo.equals(account.getLoginName())
                || account.getLoginName().equals(account.getRelatedMobileNumber())
                || account.getLoginName().equals(account.getAccountNo())) {
            log.warn("校验新账号与loginname互不相等,参数缺失,accountNo={},UcAccountEntity={}", newAccountNo, JSON.toJSONString(account));
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_ACCOUNTNO);
        }
    }

    /**
     * @Description: 通过账户类型校验账户
     * @Param: [accountNo, accountType]
     * @return: java.lang.Boolean
     */
    protected Boolean checkAccountNoRightByAccountType(String accountNo, Short accountType) {
        // An empty account number or a null type is rejected before the switch, which would
        // otherwise unbox a null Short.
        if (StringUtils.isEmpty(accountNo) || accountType == null) {
            log.warn("通过账户类型校验账户校验失败,参数缺失,accountNo={},accountType={}", accountNo, accountType);
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        // Type 0 is checked as a mobile number and type 1 as an email through RegexUtils.
        switch (accountType) {
            case 0:
                if (!RegexUtils.checkMobile(accountNo)) {
                    log.info("通过账户类型校验账户  错误的登录手机号码,accountNo={}", accountNo);
                    throw new UserCenterRuntimeException(ErrorEnum.WRONG_PHONE_NUMBER);
                }
                break;
            case 1:
                if (!RegexUtils.checkEmail(accountNo)) {
                    log.info("通过账户类型校验账户  错误的登录手机号码,accountNo={}", accountNo);
                    throw new UserCenterRuntimeException(ErrorEnum.WRONG_EMAIL);
                }
                break;
            // Types 2 and 3 are accepted with no format check.
            case 2:
                break;
            case 3:
                break;
            // Any other type value, for example 4, fails with UNKNOWN_ACCOUNT_TYPE.
            default:
                throw new UserCenterRuntimeException(ErrorEnum.UNKNOWN_ACCOUNT_TYPE);
        }
        // Never returns false; an invalid input always throws instead.
        return true;
    }

    /**
     * @Description: 获取有效的账户
     */
    protected UcAccountEntity getRightAccount(String accountId) {
        // The accountId is passed on as given, with no argument check.
        UcAccountEntity account = ucAccountMapper.findByAccountId(accountId);
        // A missing account and a cancelled one give the same NO_EXISTS_ACCOUNT error.
        if (account == null || AccountEnums.AccountStatusEnum.CANCELLATION.getValue().equals(account.getStatus())) {
            log.warn("账户不存在或者已注销,accountId={}", accountId);
            throw new UserCenterRuntimeException(ErrorEnum.NO_EXISTS_ACCOUNT);
        }
        // A prohibited account is rejected separately; other statuses, NO_REGISTER included, are
        // returned.
        if (AccountEnums.AccountStatusEnum.PROHIBIT.getValue().equals(account.getStatus())) {
            log.warn("账户已禁用,accountId={}", accountId);
            throw new UserCenterRuntimeException(ErrorEnum.DISABLED_ACCOUNT);
        }
        return account;
    }

    /**
     * An absent patient gives USER_NOT_EXIT, a cancelled one CANCELED_USER and a prohibited one
     * DISABLED_USER; any other status is returned.
     */
    protected UcPatientUserEntity getPatientUserEntity(String userId) {
        Optional<UcPatientUserEntity> optional = ucPatientUserMapper.findByUserId(userId);
        if (!optional.isPresent()) {
            log.warn("查询患者用户不存在,userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.USER_NOT_EXIT);
        }
        UcPatientUserEntity user = optional.get();
        if (UserEnums.UserStatusEnum.CANCELLATION.getUserStatusValue().equals(user.getUserStatus())) {
            log.warn("患者用户已被注销,userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.CANCELED_USER);
        }
        if (UserEnums.UserStatusEnum.PROHIBIT.getUserStatusValue().equals(user.getUserStatus())) {
            log.warn("患者用户已被禁用,userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.DISABLED_USER);
        }
        return user;
    }

    /**
     * Same checks and errors as getPatientUserEntity, applied to the doctor user table.
     */
    protected UcDoctorUserEntity getDoctorUserEntity(String userId) {
        Optional<UcDoctorUserEntity> optional = ucDoctorUserMapper.selectByUserId(userId);
        if (!optional.isPresent()) {
            log.warn("查询医生用户不存在,userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.USER_NOT_EXIT);
        }
        UcDoctorUserEntity user = optional.get();
        if (UserEnums.UserStatusEnum.CANCELLATION.getUserStatusValue().equals(user.getUserStatus())) {
            log.warn("医生用户已被注销,userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.CANCELED_USER);
        }
        if (UserEnums.UserStatusEnum.PROHIBIT.getUserStatusValue().equals(user.getUserStatus())) {
            log.warn("医生用户已被禁用,userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.DISABLED_USER);
        }
        return user;
    }

    /**
     * Same checks and errors as getPatientUserEntity, applied to the manager user table.
     */
    protected UcManagerUserEntity getManagerUserEntity(String userId) {
        Optional<UcManagerUserEntity> optional = ucManagerUserMapper.selectByUserId(userId);
        if (!optional.isPresent()) {
            log.warn("查询管理员用户不存在,userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.USER_NOT_EXIT);
        }
        UcManagerUserEntity user = optional.get();
        if (UserEnums.UserStatusEnum.CANCELLATION.getUserStatusValue().equals(user.getUserStatus())) {
            log.warn("管理员用户已被注销,userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.CANCELED_USER);
        }
        if (UserEnums.UserStatusEnum.PROHIBIT.getUserStatusValue().equals(user.getUserStatus())) {
            log.warn("管理员用户已被禁用,userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.DISABLED_USER);
        }
        return user;
    }

    /**
     * Same checks and errors as getPatientUserEntity, applied to the organisation user table.
     */
    protected UcOrganUserEntity getOrganUserEntity(String userId) {
        Optional<UcOrganUserEntity> optional = ucOrganUserMapper.selectByUserId(userId);
        if (!optional.isPresent()) {
            log.warn("查询机构用户不存在,userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.USER_NOT_EXIT);
        }
        UcOrganUserEntity user = optional.get();
        if (UserEnums.UserStatusEnum.CANCELLATION.getUserStatusValue().equals(user.getUserStatus())) {
            log.warn("机构用户已被注销,userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.CANCELED_USER);
        }
        if (UserEnums.UserStatusEnum.PROHIBIT.getUserStatusValue().equals(user.getUserStatus())) {
            log.warn("机构用户已被禁用,userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.DISABLED_USER);
        }
        return user;
    }

    protected UcAccountEntity getDoctorAccount(String doctorId, String appCode) {
        // Returns null when no user id matches the doctorId and appCode.
        List<String> userIds = ucDoctorUserMapper.findByDoctorIdAndAppCode(doctorId, appCode);
        if (userIds == null || userIds.isEmpty()) {
            return null;
        }
        // Only the first user id is used; its account is picked by getAccountByUserId's
        // phone-first rule with the DOCTOR user type, and an empty appCode throws there.
        UcAccountEntity account = getAccountByUserId(userIds.get(0), UserEnums.UserTypeEnum.DOCTOR.getUserTypeValue(), appCode);
        return account;
    }

    /**
     * @Description: 是否需要验证码(手机号)
     * @Param: [phoneNum]
     * @return: java.lang.Boolean
     */
    public Boolean isVercodePhone(String phoneNum) {
        // A null phone number never triggers a captcha and leaves no counter.
        if (phoneNum == null) {
            return false;
        }
        int loginCount;
        long expire;
        // The counter key is the enum constant's string form, an underscore, and the phone number.
        if (redisUtil.hasKey(ErrorEnum.VERCODE_NEED_PHONENUM + "_" + phoneNum)) {
            // The stored value must be an Integer, which the set calls below ensure.
            loginCount = (Integer) redisUtil.get(ErrorEnum.VERCODE_NEED_PHONENUM + "_" + phoneNum);
            // Requires a captcha once the stored count is 3 or more. Calls one to three store 1, 2
            // and 3 and return false; the fourth call reads 3 and returns true without counting
            // further.
            if (loginCount >= 3) {
                log.info("同一个手机号在24小时内出现超过3次，次数：{},ip:{}", loginCount, phoneNum);
                return true;
            }
            // The remaining lifetime is reused, so the 24-hour window is fixed from the first call
            // and does not restart on each hit.
            expire = redisUtil.getExpire(ErrorEnum.VERCODE_NEED_PHONENUM + "_" + phoneNum);
            loginCount++;
            // A non-positive remaining time starts a fresh window of 86400 seconds (24 hours) with
            // a count of 1.
            if (expire <= 0) {
                expire = 86400;
                loginCount = 1;
            }
            redisUtil.set(ErrorEnum.VERCODE_NEED_PHONENUM + "_" + phoneNum, loginCount, expire, TimeUnit.SECONDS);
            log.info("同一个手机号在24小时内出现次数loginCount:{},ip:{}", loginCount, phoneNum);
            return false;
        } else {
            // The first call for this phone number starts the count at 1 for 86400 seconds.
            expire = 86400;
            loginCount = 1;
            redisUtil.set(ErrorEnum.VERCODE_NEED_PHONENUM + "_" + phoneNum, loginCount, expire, TimeUnit.SECONDS);
            log.info("同一个手机号在24小时内出现次数loginCount:{},ip:{}", loginCount, phoneNum);
            return false;
        }
    }

    /**
     * @Description: 是否需要验证码(登录IP)
     * @Param: [loginIp]
     * @return: java.lang.Boolean
     */
    public Boolean isVercodeIP(String loginIp) {
        // Same fixed 24-hour counter as isVercodePhone, keyed by login IP.
        if (loginIp == null) {
            return false;
        }
        int loginCount;
        long expire;
        if (redisUtil.hasKey(ErrorEnum.VERCODE_NEED_IP + "_" + loginIp)) {
            loginCount = (Integer) redisUtil.get(ErrorEnum.VERCODE_NEED_IP + "_" + loginIp);

            // The IP limit is 10, so the eleventh call inside the window is the first to return
            // true.
            if (loginCount >= 10) {
                log.info("同一个IP在24小时内出现超过10次，次数：{},ip:{}", loginCount, loginIp);
                return true;
            }

            expire = redisUtil.getExpire(ErrorEnum.VERCODE_NEED_IP + "_" + loginIp);
            loginCount++;
            // As for phone numbers, a non-positive remaining time resets the window to 86400
            // seconds and the count to 1.
            if (expire <= 0) {
                expire = 86400;
                loginCount = 1;
            }
            redisUtil.set(ErrorEnum.VERCODE_NEED_IP + "_" + loginIp, loginCount, expire, TimeUnit.SECONDS);
            log.info("同一个IP在24小时内登录次数，次数：{},ip:{}", loginCount, loginIp);
            return false;
        } else {
            expire = 86400;
            loginCount = 1;
            redisUtil.set(ErrorEnum.VERCODE_NEED_IP + "_" + loginIp, loginCount, expire, TimeUnit.SECONDS);
            log.info("同一个IP在24小时内登录次数，次数：{},ip:{}", loginCount, loginIp);
            return false;
        }
    }

    /**
     * @Description: 验证图文验证码
     * @Param: [vercodeKey:redis缓存中的验证码key, vercodeValue：表单传入的值]
     * @return: boolean
     */
    protected boolean verifyVercode(String vercodeKey, String vercodeValue) {
        // Stays as the empty string in the log below when either argument is empty and Redis is
        // not read.
        Object vercode = "";
        if (!StringUtils.isEmpty(vercodeKey) && !StringUtils.isEmpty(vercodeValue)) {
            // The comparison ignores case, so "ab3D" matches a stored "AB3d"; the stored value
            // must be a String.
            vercode = redisUtil.get(vercodeKey);
            //图文验证码正确
            if (vercode != null && vercodeValue.equalsIgnoreCase((String) vercode)) {
                log.info("图文验证通过  入参：{},实际验证码：{}", vercodeValue, vercode);
                // The captcha is deleted once it matches, so it cannot be used twice.
                redisUtil.del(vercodeKey);
                return true;
            }
        }
        log.info("图文验证不正确入参：{},实际验证码：{}", vercodeValue, vercode);
        // The captcha is also deleted on a mismatch, so each captcha gets a single try and a new
        // one must be fetched.
        redisUtil.del(vercodeKey);
        return false;
    }

    /**
     * 校验短信验证码
     *
     * @param smsVerifiAuthCodeReqVo
     * @return
     */
    protected boolean verifialismsauthcode(SmsVerifiAuthCodeReqVO smsVerifiAuthCodeReqVo) {
        // The flag is set on the request before it is sent, so the caller's object is changed.
        String SMS_DEL_FLAG = "D";

        try {

            smsVerifiAuthCodeReqVo.setOperate(SMS_DEL_FLAG);
            String requestUrl = projProperties.getTormeriaDomain() + "/cloud/push/alismsapi/verifialismsauthcode";
            // With i18n disabled, the request carries a fixed Chinese-first accept-language
            // header; with it enabled, no header is set.
            if (!projProperties.getI18nEnabled()) {
                HttpHeaders headers = new HttpHeaders();
                headers.set("accept-language", "zh-CN,zh;q=0.9,en;q=0.8");
                HttpEntity<SmsVerifiAuthCodeReqVO> httpEntity = new HttpEntity<>(smsVerifiAuthCodeReqVo, headers);
                ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(requestUrl, HttpMethod.POST, httpEntity, BaseResponse.class);
                log.error("校验短信验证码--响应:" + JSON.toJSONString(responseEntity));
                // Success needs an HTTP 200, a non-null body and isSuccess true; anything else
                // throws with the body's message, or a default text when the body is null.
                if (HttpStatus.OK.equals(responseEntity.getStatusCode()) && responseEntity.getBody() != null && responseEntity.getBody().isSuccess()) {
                    return true;
                } else {
                    throw new UserCenterRuntimeException(ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE, responseEntity.getBody() == null ? "短信验证码校验失败" : responseEntity.getBody().getMsg());
                }
            } else {
                // postForObject returns only the body, so the status code is not checked on this
                // path.
                BaseResponse<?> checkMsgResp = restTemplate.postForObject(requestUrl, smsVerifiAuthCodeReqVo, BaseResponse.class);
                if (checkMsgResp != null && checkMsgResp.isSuccess()) {
                    return true;
                }
                // A body that reports failure throws with its message; only a null body falls
                // through to return false.
                if (checkMsgResp != null && !checkMsgResp.isSuccess()) {
                    throw new UserCenterRuntimeException(ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE, checkMsgResp.getMsg());
                }
                log.info("校验邮件验证码 报错" + JSON.toJSONString(checkMsgResp));
                return false;
            }
        } catch (Exception e) {
            // Every exception in the try block, including the ones it throws itself, is rethrown
            // as OTHER_SERVICE_ERROR_DEFAULT_CODE carrying the caught exception's message.
            log.error("找回密码，短信验证码校验，异常，{}", e.getMessage());
            throw new UserCenterRuntimeException(ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE, e.getMessage());
        }
    }

    /**
     * 校验邮件验证码
     *
     * @param reqVo
     * @return
     */
    protected boolean verifyMailAuthcode(MailVerificationReqVo reqVo) {
        log.info("校验邮件验证码 入参:{}", JSON.toJSONString(reqVo));
        try {
            // The request object is turned into a JSONObject by serializing it and parsing it
            // again, so it is posted as a JSON map.
            JSONObject params = JSON.parseObject(JSON.toJSONString(reqVo));
            String url = projProperties.getTormeriaDomain().concat("/cloud/push/mail/verify");
            // The push service's mail check is called at the configured domain, and the raw
            // response body comes back as a string.
            String result = RestTemplateUtils.post(url, params, MediaType.APPLICATION_JSON_UTF8);
            log.info("校验邮件验证码--url:{},---result:{}", url, result);
            // A null result is treated as a failed check and does not throw.
            if (result == null) {
                log.info("调用推送服务---校验邮件验证码--返回null");
                return false;
            }
            BaseResponse checkMsgResp = JSONObject.parseObject(result, BaseResponse.class);
            // Code "1" means the code matched. Code "0" throws with the service's message, and any
            // other code, or a body that parses to null, returns false.
            if (checkMsgResp != null && "1".equals(checkMsgResp.getCode())) {
                return true;
            }
            if (checkMsgResp != null && "0".equals(checkMsgResp.getCode())) {
                log.info("调用推送服务---校验邮件验证码checkMsgResp===={}", JSON.toJSONString(checkMsgResp));
                throw new UserCenterRuntimeException(ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE, checkMsgResp.getMsg());
            }
            log.info("校验邮件验证码 报错" + result);
            return false;

        } catch (Exception e) {
            // As in the SMS check, any exception, including the "0" case above, is rethrown as
            // OTHER_SERVICE_ERROR_DEFAULT_CODE with its message.
            log.error("邮箱验证码校验，异常，{}", e.getMessage());
            throw new UserCenterRuntimeException(ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE, e.getMessage());

        }
    }

    /**
     * @return
     * @Description: 获取微信小程序的相关信息
     * @Param [appIdType]
     */
    protected UcWxAppletConfigEntity getWxAppletConfig(String appIdType) {
        // 1 先从缓存中获取

        String key = "wx_miniProgram_".concat(appIdType);
        // appIdType must be non-null, because String.concat throws NullPointerException on a null
        // argument.
        try {
            // Cache errors are only logged, so a Redis failure falls through to the database
            // lookup.
            Object config = redisUtil.get(key);
            if (config != null) {
                // The cached object goes through JSON and back, so it works whatever concrete type
                // Redis returns it as.
                UcWxAppletConfigEntity ucWxAppletConfigEntity = JSON.parseObject(JSON.toJSONString(config), UcWxAppletConfigEntity.class);
                // A cached entry without an applet id or secret is ignored and reloaded from the
                // database.
                if (ucWxAppletConfigEntity != null && ucWxAppletConfigEntity.getAppletId() != null && ucWxAppletConfigEntity.getAppletSecret() != null) {
                    log.info("从缓存中获取微信小程序信息 entity:{}", JSON.toJSONString(ucWxAppletConfigEntity));
                    // The requested appIdType is set on the copy taken from the cache before it is
                    // returned.
                    ucWxAppletConfigEntity.setAppIdType(appIdType);
                    return ucWxAppletConfigEntity;
                }
            }
        } catch (Exception e) {
            log.error("==================从缓存中获取微信小程序信息 失败===========" + e.getMessage());
        }

        // 缓存中没有再从数据库中获取
        Optional<UcWxAppletConfigEntity> entityOptional = wxAppletConfigMapper.selectByAppIdType(appIdType);
        // A missing database row is reported as INVALID_PARAMETER.
        if (!entityOptional.isPresent()) {
            log.info("从数据库查新小程序配置信息 结果为空 AppIdType:{}", appIdType);
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        UcWxAppletConfigEntity appletConfigEntity = entityOptional.get();
        try {
            // Failing to cache does not fail the call; the database entity is still returned.
            boolean set = redisUtil.set(key, appletConfigEntity, 86400L);
            log.info("微信小程序信息缓存 {}", set);
        } catch (Exception e) {
            log.error("微信小程序信息缓存 失败:{}", e);
        }
        log.info("从数据库中获取微信小程序信息 entity:{}", JSON.toJSONString(appletConfigEntity));
        return appletConfigEntity;
    }

    /**
     * 生成一次性token  并缓存起来  用于一次性身份认证
     *
     * @param accountNo  账户
     * @param actionName 操作名称
     * @return
     */
    public String getUsercenterActionAuthKey(String accountNo, String actionName) {
        //生成一次性票据  放入缓存  有效期60分钟
        String usercenterActionAuthKey = UUIDUtils.getUUID();
        // The Redis key depends only on the action and the account, so a new key for the same pair
        // overwrites the earlier one and only the latest key will validate.
        String key = actionName + "_" + accountNo;
        // The UUID and the account number are trimmed and joined with an underscore, for example
        // "u1" and "acc" become "u1_acc".
        String value = usercenterActionAuthKey.trim().concat("_").concat(accountNo.trim());
        // Only the MD5 hex digest of that string is cached, never the raw key.
        String cacheValue = DigestUtils.md5DigestAsHex(value.getBytes());
        // The digest lives for 60 minutes, after which validation fails.
        redisUtil.set(key, cacheValue, 60L, TimeUnit.MINUTES);
        log.info("==getUsercenterActionAuthKey===cacheValue:{}", cacheValue);
        // The raw UUID is returned to the caller, who must send it back together with the same
        // accountNo and actionName.
        return usercenterActionAuthKey;
    }

    /**
     * 校验用户中心一次性密钥
     *
     * @param accountNo
     * @param usercenterAuthKey
     */
    public void valideUsercenterActionAuthKey(String accountNo, String usercenterAuthKey, String actionName) {
        //实时校验
        String key = actionName + "_" + accountNo;
        // Rebuilds the string exactly as the generator does; a null key or accountNo throws
        // NullPointerException on trim.
        String value = usercenterAuthKey.trim().concat("_").concat(accountNo.trim());
        // Uses the platform default charset, as the generator does, so both sides compute the same
        // digest.
        String md5Value = DigestUtils.md5DigestAsHex(value.getBytes());
        // A missing or expired entry reads as null and is rejected.
        Object cacheValue = redisUtil.get(key);
        // Any mismatch throws INVALID_PARAMETER; a successful check leaves the cached digest in
        // place.
        if (cacheValue == null || !cacheValue.equals(md5Value)) {
            log.info("----非法请求---valideUsercenterActionAuthKey----md5Value:{},cacheValue:{},value:{}", md5Value, cacheValue, value);
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
    }

    /**
     * 账号是否存在
     *
     * @param accountNo
     * @param userType
     * @param appCode
     * @param accountType
     * @return
     */
    protected Boolean checkAccountExist(String accountNo, Short userType, String appCode, Short accountType) {
        UcAccountEntity accountEntity = null;

        // The lookup depends on the account type. Phone numbers are matched against the account
        // number or related mobile number, emails against the email field, and every other type,
        // null included, against the account number or login name.
        if (AccountEnums.AccountTypeEnum.CELL_PHONE.getValue().equals(accountType)) {
            // Each query is given the NORMAL status value, so only normal accounts count as
            // existing.
            accountEntity = ucAccountMapper.selectByUserTypeAndAppCodeAndStatusAndAccountNoOrRelatedMobileNumber(userType, appCode, AccountEnums.AccountStatusEnum.NORMAL.getValue(), accountNo);
        } else if (AccountEnums.AccountTypeEnum.EMAIL.getValue().equals(accountType)) {
            accountEntity = ucAccountMapper.selectByUserTypeAndAppCodeAndStatusAndEmail(userType, appCode, AccountEnums.AccountStatusEnum.NORMAL.getValue(), accountNo);
        } else {
            // The list branch returns as soon as it finds any match.
            List<UcAccountEntity> list = ucAccountMapper.selectListByUserTypeAndAppCodeAndStatusAndAccountNoOrLoginName(userType, appCode, AccountEnums.AccountStatusEnum.NORMAL.getValue(), accountNo);
            if (list != null && list.size() > 0) {
                log.warn("账号已经被存在,accountNo={},userType={},appCode={},accountType:{}", accountNo, userType, appCode, accountType);
                return true;
            }
        }
        // The phone and email branches report existence when their single lookup found an account.
        if (accountEntity != null) {
            log.warn("账号已经被存在,accountNo={},userType={},appCode={},accountType:{}", accountNo, userType, appCode, accountType);
            return true;
        }
        return false;

    }
}

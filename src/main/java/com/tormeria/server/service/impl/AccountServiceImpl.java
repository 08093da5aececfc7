/*
 * Handles the account lifecycle: registering users and accounts, logging in by password, SMS, mail
 * or WeChat, logging out, cancelling, and changing account numbers or passwords. Each login method
 * here resolves an account and then calls doLogin. doLogin validates the account, signs a token,
 * caches it under a key built from user id, app code and device type, and writes a login record.
 * Registration, logout, cancellation and the update methods also write an operation record, with
 * secret fields filtered out of its JSON. Passwords are stored as salted PBKDF2 hashes, and
 * pwdVerify issues the ticket that accountCancel and updatePasswordV3 consume.
 */
package com.tormeria.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.common.enums.LoginDeviceType;
import com.tormeria.common.pojo.login.BaseLoginReqVO;
import com.tormeria.common.pojo.login.BaseUserCenterIdRespVO;
import com.tormeria.common.pojo.login.CheckAccountRepeatReqVO;
import com.tormeria.common.pojo.login.CheckAccountRepeatRespVO;
import com.tormeria.common.pojo.login.CusSmsLoginReqVO;
import com.tormeria.common.pojo.login.ManagerUserLoginReqVO;
import com.tormeria.common.pojo.login.PatientRigisterReqVO;
import com.tormeria.common.pojo.login.SmsLoginReqVO;
import com.tormeria.common.pojo.login.UserLoginReqVO;
import com.tormeria.common.pojo.login.UserRigisterReqVO;
import com.tormeria.common.pojo.login.WeChatLoginReqVO;
import com.tormeria.common.pojo.login.WxPhoneLoginReqVO;
import com.tormeria.common.pojo.login.WxPhoneLoginRespVO;
import com.tormeria.common.pojo.vo.AccountLoginRespVO;
import com.tormeria.common.pojo.vo.AccountLogoutIReqVO;
import com.tormeria.common.pojo.vo.AccountNoUpdateReqVO;
import com.tormeria.common.pojo.vo.AccountOperateBaseReqVO;
import com.tormeria.common.pojo.vo.AccountPasswordUpdateReqVO;
import com.tormeria.common.pojo.vo.AccountRegisterReqVO;
import com.tormeria.common.pojo.vo.BaseIdRespVO;
import com.tormeria.common.pojo.vo.CloudAccountLoginReqVO;
import com.tormeria.common.pojo.vo.GetbackPasswordReqVO;
import com.tormeria.common.pojo.vo.LoginOrRegisterReqVo;
import com.tormeria.common.pojo.vo.LoginWithMailReqVo;
import com.tormeria.common.pojo.vo.RegisterWithMailReqVo;
import com.tormeria.common.pojo.vo.UpdateLoginPhoneBySmsReqVO;
import com.tormeria.common.pojo.vo.UpdatePasswordReqVO;
import com.tormeria.common.pojo.vo.UpdatePasswordV3ReqVO;
import com.tormeria.common.pojo.vo.push.MailVerificationReqVo;
import com.tormeria.common.token.TokenJson;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.RegexUtils;
import com.tormeria.server.enums.AccountEnums.AccountOperationEnum;
import com.tormeria.server.enums.AccountEnums.AccountStatusEnum;
import com.tormeria.server.enums.AccountEnums.AccountTypeEnum;
import com.tormeria.server.enums.UserEnums;
import com.tormeria.server.enums.WxAuthEnums;
import com.tormeria.server.exception.UserCenterRuntimeException;
import com.tormeria.server.pojo.entity.UcAccountEntity;
import com.tormeria.server.pojo.entity.UcAccountOperateEntity;
import com.tormeria.server.pojo.entity.UcDoctorUserEntity;
import com.tormeria.server.pojo.entity.UcLoginRecordEntity;
import com.tormeria.server.pojo.entity.UcManagerUserEntity;
import com.tormeria.server.pojo.entity.UcOrganUserEntity;
import com.tormeria.server.pojo.entity.UcPatientUserEntity;
import com.tormeria.server.pojo.entity.UcWxAuthEntity;
import com.tormeria.server.pojo.entity.UserEntity;
import com.tormeria.server.pojo.vo.SmsVerifiAuthCodeReqVO;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.IAccountService;
import com.tormeria.server.service.IUcWxAuthService;
import com.tormeria.server.util.Tokenutil;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 账号服务：注册、登录（令牌按 用户+应用+设备类型 唯一）、登出、注销、改账号与密码
 */
@Service
public class AccountServiceImpl extends BaseService implements IAccountService {

    /**
     * 7 × 24 × 3600 = 604800 seconds. It is used both as the signed token lifetime and as the
     * cache entry's time to live, so the two expire together.
     */
    private static final long TOKEN_EXPIRE_SECONDS = 7 * 24 * 3600L;
    /** pwdVerify 发放一次性票据所用的操作名 */
    private static final String PWD_VERIFY_ACTION = "pwdVerify";
    /**
     * The iteration count is not stored with each hash, so changing it makes matchPassword reject
     * every hash stored under the old count.
     */
    private static final int PBKDF2_ROUNDS = 10000;
    /**
     * One shared instance supplies the salt bytes for every hashPassword call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /** 操作记录不保存的敏感字段 */
    private static final SimplePropertyPreFilter SECRET_FILTER = new SimplePropertyPreFilter();

    static {
        // saveOperate serializes requests through this filter, so these property names are left
        // out of the operation log.
        SECRET_FILTER.getExcludes().addAll(Arrays.asList("password", "passwordOld", "passwordNew", "authCode", "usercenterActionAuthKey"));
    }

    /**
     * Used by wxPhoneLogin to obtain the phone number from the encrypted WeChat payload.
     */
    @Autowired
    private IUcWxAuthService ucWxAuthService;

    /**
     * Plain password login. A missing account or wrong password surfaces as an exception thrown
     * from passwordLogin, not as an error response.
     */
    @Override
    public BaseResponse<AccountLoginRespVO> login(UserLoginReqVO userLoginReqVO, String source) {
        return BaseResponse.success(passwordLogin(userLoginReqVO, source));
    }

    @Override
    public BaseResponse<AccountLoginRespVO> loginV2(UserLoginReqVO userLoginReqVO, String source) {
        return BaseResponse.success(passwordLogin(userLoginReqVO, source));
    }

    /**
     * 同一手机号或 IP 24 小时内登录次数超限（isVercodePhone/isVercodeIP）后须带图形验证码
     */
    @Override
    public BaseResponse<AccountLoginRespVO> loginWithVercode(UserLoginReqVO reqVO, String source) {
        // The captcha check applies only when the flag is true and either no app list is
        // configured or the app code is in it; a null flag counts as off.
        List<?> apps = projProperties.getVercodeEnabledAppcode();
        if (Boolean.TRUE.equals(projProperties.getVercodeEnabled()) && (CollectionUtils.isEmpty(apps) || apps.contains(reqVO.getAppCode()))) {
            // The phone limit is checked first, so when both phone and IP are over their limits
            // the error is VERCODE_NEED_PHONENUM.
            ErrorEnum need = isVercodePhone(reqVO.getAccountNo()) ? ErrorEnum.VERCODE_NEED_PHONENUM
                    : isVercodeIP(reqVO.getLoginIp()) ? ErrorEnum.VERCODE_NEED_IP : null;
            // When a captcha is required but no key is sent, the matching error is returned so the
            // client can show a captcha and retry.
            if (need != null && StringUtils.isEmpty(reqVO.getVercodeKey())) {
                log.info("需要图形验证码, accountNo={}, ip={}", reqVO.getAccountNo(), reqVO.getLoginIp());
                return BaseResponse.error(need);
            }
            // When neither limit is hit, any captcha that was sent is ignored and the login goes
            // straight to the password check.
            if (need != null && !verifyVercode(reqVO.getVercodeKey(), reqVO.getVercodeValue())) {
                return BaseResponse.error(ErrorEnum.VERCODE_ERROR);
            }
        }
        return BaseResponse.success(passwordLogin(reqVO, source));
    }

    @Override
    public BaseResponse<AccountLoginRespVO> loginManagerWithpwAndsmscode(ManagerUserLoginReqVO reqVO, String source) {
        // The user type defaults to manager when the request leaves it null.
        Short userType = reqVO.getUserType() == null ? UserEnums.UserTypeEnum.MANAGER.getUserTypeValue() : reqVO.getUserType();
        UcAccountEntity account = existingAccount(reqVO.getAccountNo(), userType, reqVO.getAppCode());
        // The password is checked before the SMS code, so a wrong password fails without the code
        // being verified.
        checkPassword(account, reqVO.getPassword());
        // The code is verified against the related mobile number, falling back to the account
        // number when that is empty.
        checkSmsCode(reqVO.getAppCode(), StringUtils.defaultIfEmpty(account.getRelatedMobileNumber(), account.getAccountNo()), reqVO.getAuthCode());
        return BaseResponse.success(doLogin(toLoginReq(reqVO), account, source, "PWDSMS"));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<BaseIdRespVO> register(AccountRegisterReqVO reqVO) {
        String accountNo = reqVO.getAccountNo();
        Short accountType = reqVO.getAccountType();
        // The format of the account number is checked for its account type before any lookup or
        // write.
        checkAccountNoRightByAccountType(accountNo, accountType);
        // An existing live account or a match from checkAccountExist throws ACCOUNT_EXIST, which
        // rolls back the transaction.
        if (accountTaken(accountNo, reqVO.getUserType(), reqVO.getAppCode(), accountType)) {
            log.warn("注册失败, 账号已存在, accountNo={}, userType={}, appCode={}", accountNo, reqVO.getUserType(), reqVO.getAppCode());
            throw new UserCenterRuntimeException(ErrorEnum.ACCOUNT_EXIST);
        }
        boolean email = AccountTypeEnum.EMAIL.getValue().equals(accountType);
        // For phone accounts the account number is the mobile; for any other type the contact
        // mobile from the request is used.
        String mobile = AccountTypeEnum.CELL_PHONE.getValue().equals(accountType) ? accountNo : reqVO.getContactMobile();
        // The user and the account get separate ids from uniqueID, and the user row is saved
        // before the account that points to it.
        String userId = uniqueID.nextId();
        saveNewUser(userId, reqVO.getUserType(), mobile, email ? accountNo : null);

        UcAccountEntity account = new UcAccountEntity();
        account.setAccountId(uniqueID.nextId());
        account.setUserId(userId);
        account.setUserType(reqVO.getUserType());
        account.setAppCode(reqVO.getAppCode());
        account.setAccountType(accountType);
        account.setAccountNo(accountNo);
        account.setEmail(email ? accountNo : null);
        account.setRelatedMobileNumber(mobile);
        // With ignorePassword true the password stays null, and matchPassword returns false for a
        // null stored value, so password login fails until a password is set.
        if (!Boolean.TRUE.equals(reqVO.getIgnorePassword())) {
            account.setPassword(hashPassword(reqVO.getPassword()));
        }
        account.setStatus(AccountStatusEnum.NORMAL.getValue());
        ucAccountMapper.save(account);
        // The whole request is logged, minus the fields excluded by SECRET_FILTER.
        saveOperate(reqVO.getChannelCode(), AccountOperationEnum.REGISTER, "账户注册", account.getAccountId(), reqVO);
        log.info("账户注册成功, accountId={}, userId={}, userType={}", account.getAccountId(), userId, reqVO.getUserType());
        return BaseResponse.success(new BaseIdRespVO(userId, account.getAccountId()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<BaseUserCenterIdRespVO> register(UserRigisterReqVO resetUserReq) {
        AccountRegisterReqVO reqVO = new AccountRegisterReqVO();
        // Copies same-named properties into the general request and reuses the full register path
        // inside this method's transaction.
        BeanUtils.copyProperties(resetUserReq, reqVO);
        return BaseResponse.success(centerIds(register(reqVO).getData()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<AccountLoginRespVO> patientRegister(PatientRigisterReqVO reqVO, String source) {
        // The SMS code is verified before anything is written.
        checkSmsCode(reqVO.getAppCode(), reqVO.getAccountNo(), reqVO.getAuthCode());
        AccountRegisterReqVO registerReqVO = new AccountRegisterReqVO();
        BeanUtils.copyProperties(reqVO, registerReqVO);
        // Patient user type and phone account type are forced, whatever the request carried.
        registerReqVO.setUserType(UserEnums.UserTypeEnum.PATIENT.getUserTypeValue());
        registerReqVO.setAccountType(AccountTypeEnum.CELL_PHONE.getValue());
        String accountId = register(registerReqVO).getData().getAccountId();
        // The new account is read back by id so that doLogin works on the saved entity.
        return BaseResponse.success(doLogin(toLoginReq(reqVO), ucAccountMapper.findByAccountId(accountId), source, "REG"));
    }

    /**
     * 第二个参数实为客户端 IP，第三个为访问令牌；只结束仍有效的当前令牌
     */
    @Override
    public BaseResponse<BaseUserCenterIdRespVO> logout(AccountLogoutIReqVO reqVO, String ip, String accessToken) {
        // getTokenJson decodes the token, and the cache key is rebuilt from the token's own user,
        // app and device fields.
        TokenJson tokenJson = getTokenJson(accessToken, reqVO.getAppCode());
        String tokenKey = Tokenutil.genTokenKey(tokenJson.getUserId(), tokenJson.getAppCode(), tokenJson.getDeviceType());
        // The entry is removed only if it still holds this token, so logging out an older token
        // leaves a newer session on the same device type running.
        if (accessToken.equals(cacheService.getLoginToken(tokenKey))) {
            cacheService.removeLoginToken(tokenKey);
        }
        // The logout is recorded even when the token was already replaced or expired in the cache.
        saveOperate(reqVO.getChannelCode(), AccountOperationEnum.LOGOUT, "登出 ip=" + ip, tokenJson.getAccountId(), reqVO);
        BaseUserCenterIdRespVO data = new BaseUserCenterIdRespVO();
        data.setUserId(tokenJson.getUserId());
        data.setAccountId(tokenJson.getAccountId());
        return BaseResponse.success(data);
    }

    /**
     * 第二个参数实为访问令牌；凭 pwdVerify 的一次性票据注销，并结束该用户在本应用各设备上的令牌
     */
    @Override
    public BaseResponse<BaseIdRespVO> accountCancel(AccountOperateBaseReqVO reqVO, String accessToken) {
        // Order is: account lookup, token ownership, then ticket consumption, so a foreign or
        // stale token fails before the ticket is used up.
        UcAccountEntity account = getRightAccount(reqVO.getAccountId());
        checkTokenOwner(accessToken, reqVO.getAppCode(), account);
        useActionAuthKey(account.getAccountId(), reqVO.getUsercenterActionAuthKey());
        // The account is marked cancelled, then the cache key for every LoginDeviceType value is
        // removed under the account's app code, ending its sessions in that app.
        account.setStatus(AccountStatusEnum.CANCELLATION.getValue());
        ucAccountMapper.save(account);
        for (LoginDeviceType deviceType : LoginDeviceType.values()) {
            cacheService.removeLoginToken(Tokenutil.genTokenKey(account.getUserId(), account.getAppCode(), deviceType.name()));
        }
        saveOperate(reqVO.getChannelCode(), AccountOperationEnum.ACCOUNT_CANCEL, "账户注销", account.getAccountId(), reqVO);
        return BaseResponse.success(new BaseIdRespVO(account.getUserId(), account.getAccountId()));
    }

    @Override
    public BaseResponse<BaseIdRespVO> updatePassword(AccountPasswordUpdateReqVO reqVO, String userId) {
        // The old password must match before the new one is hashed and saved.
        UcAccountEntity account = changePassword(reqVO.getAccountId(), reqVO.getPasswordOld(), reqVO.getPasswordNew(), reqVO.getChannelCode(), reqVO);
        return BaseResponse.success(new BaseIdRespVO(account.getUserId(), account.getAccountId()));
    }

    @Override
    public BaseResponse<BaseUserCenterIdRespVO> updatePasswordV2(UpdatePasswordReqVO reqVO) {
        UcAccountEntity account = changePassword(reqVO.getAccountId(), reqVO.getPasswordOld(), reqVO.getPasswordNew(), reqVO.getChannelCode(), reqVO);
        return BaseResponse.success(centerIds(new BaseIdRespVO(account.getUserId(), account.getAccountId())));
    }

    /**
     * 新密码经 RSA 解密；凭 pwdVerify 的一次性票据修改
     */
    @Override
    public BaseResponse<BaseUserCenterIdRespVO> updatePasswordV3(UpdatePasswordV3ReqVO reqVO) {
        UcAccountEntity account = getRightAccount(reqVO.getAccountId());
        // The consumed pwdVerify ticket takes the place of the old password check.
        useActionAuthKey(account.getAccountId(), reqVO.getUsercenterActionAuthKey());
        setPassword(account, reqVO.getPasswordNew(), reqVO.getChannelCode(), "修改密码", reqVO);
        return BaseResponse.success(centerIds(new BaseIdRespVO(account.getUserId(), account.getAccountId())));
    }

    @Override
    public BaseResponse<BaseUserCenterIdRespVO> getbackPassword(GetbackPasswordReqVO reqVO) {
        // The account must exist. An email-shaped account number is verified by mail code, and
        // anything else by SMS code sent to that number.
        UcAccountEntity account = existingAccount(reqVO.getAccountNo(), reqVO.getUserType(), reqVO.getAppCode());
        if (RegexUtils.checkEmail(reqVO.getAccountNo())) {
            checkMailCode(reqVO.getAccountNo(), reqVO.getAuthCode());
        } else {
            checkSmsCode(reqVO.getAppCode(), reqVO.getAccountNo(), reqVO.getAuthCode());
        }
        setPassword(account, reqVO.getPasswordNew(), reqVO.getChannelCode(), "找回密码", reqVO);
        return BaseResponse.success(centerIds(new BaseIdRespVO(account.getUserId(), account.getAccountId())));
    }

    @Override
    public BaseResponse<BaseUserCenterIdRespVO> getbackPasswordV2(GetbackPasswordReqVO reqVO) {
        return getbackPassword(reqVO);
    }

    /**
     * 第二个参数实为访问令牌；凭原密码修改
     */
    @Override
    public BaseResponse<BaseIdRespVO> updateAccountNo(AccountNoUpdateReqVO reqVO, String accessToken) {
        UcAccountEntity account = getRightAccount(reqVO.getAccountId());
        // The token must belong to this account's user and the password must match before the
        // number changes.
        checkTokenOwner(accessToken, reqVO.getAppCode(), account);
        checkPassword(account, reqVO.getPassword());
        String newAccountNo = reqVO.getNewAccountNo();
        checkAccountNoRightByAccountType(newAccountNo, account.getAccountType());
        // Uniqueness is checked within the account's own user type, app and account type.
        if (accountTaken(newAccountNo, account.getUserType(), account.getAppCode(), account.getAccountType())) {
            throw new UserCenterRuntimeException(ErrorEnum.ACCOUNT_EXIST);
        }
        account.setAccountNo(newAccountNo);
        // Phone and email accounts keep their mirrored field equal to the new number; other
        // account types only change accountNo.
        if (AccountTypeEnum.CELL_PHONE.getValue().equals(account.getAccountType())) {
            account.setRelatedMobileNumber(newAccountNo);
        } else if (AccountTypeEnum.EMAIL.getValue().equals(account.getAccountType())) {
            account.setEmail(newAccountNo);
        }
        ucAccountMapper.save(account);
        saveOperate(reqVO.getChannelCode(), AccountOperationEnum.UPDATE_ACCOUNT_NO, "修改登录账号", account.getAccountId(), reqVO);
        return BaseResponse.success(new BaseIdRespVO(account.getUserId(), account.getAccountId()));
    }

    /**
     * 第二个参数为访问令牌；凭新手机号的短信验证码修改
     */
    @Override
    public BaseResponse<BaseIdRespVO> updateLoginPhoneBySms(UpdateLoginPhoneBySmsReqVO reqVO, String accessToken) {
        UcAccountEntity account = getRightAccount(reqVO.getAccountId());
        checkTokenOwner(accessToken, reqVO.getAppCode(), account);
        String phone = reqVO.getPhoneNum();
        // The new phone must be a valid phone number and pass SMS verification before the
        // uniqueness check runs.
        checkAccountNoRightByAccountType(phone, AccountTypeEnum.CELL_PHONE.getValue());
        checkSmsCode(reqVO.getAppCode(), phone, reqVO.getAuthCode());
        if (accountTaken(phone, account.getUserType(), account.getAppCode(), AccountTypeEnum.CELL_PHONE.getValue())) {
            throw new UserCenterRuntimeException(ErrorEnum.ACCOUNT_EXIST);
        }
        // Only phone accounts take the new number as their login; other accounts just get a new
        // related mobile.
        if (AccountTypeEnum.CELL_PHONE.getValue().equals(account.getAccountType())) {
            account.setAccountNo(phone);
        }
        account.setRelatedMobileNumber(phone);
        ucAccountMapper.save(account);
        saveOperate(reqVO.getChannelCode(), AccountOperationEnum.UPDATE_ACCOUNT_NO, "短信修改登录手机号", account.getAccountId(), reqVO);
        return BaseResponse.success(new BaseIdRespVO(account.getUserId(), account.getAccountId()));
    }

    /**
     * 密码正确时发放一次性票据（60 分钟），供 accountCancel 与 updatePasswordV3 使用
     */
    @Override
    public BaseResponse<BaseIdRespVO> pwdVerify(AccountOperateBaseReqVO reqVO) {
        // The ticket is issued only after the password matches, and it is stored under the
        // pwdVerify action for this account.
        UcAccountEntity account = getRightAccount(reqVO.getAccountId());
        checkPassword(account, reqVO.getPassword());
        BaseIdRespVO data = new BaseIdRespVO(account.getUserId(), account.getAccountId());
        data.setUsercenterActionAuthKey(getUsercenterActionAuthKey(account.getAccountId(), PWD_VERIFY_ACTION));
        return BaseResponse.success(data);
    }

    @Override
    public BaseResponse<CheckAccountRepeatRespVO> accountNoVerify(CheckAccountRepeatReqVO reqVO) {
        CheckAccountRepeatRespVO data = new CheckAccountRepeatRespVO();
        // Reports whether the number is taken for this user type and app, with no account type
        // passed to checkAccountExist.
        data.setExist(accountTaken(reqVO.getAccountNo(), reqVO.getUserType(), reqVO.getAppCode(), null));
        return BaseResponse.success(data);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<AccountLoginRespVO> smsLogin(SmsLoginReqVO reqVO, String source) {
        // Registers a password-less phone account on the fly when none exists for this phone.
        return BaseResponse.success(phoneLogin(toLoginReq(reqVO), reqVO.getPhone(), reqVO.getAuthCode(), true, source));
    }

    /**
     * 客户短信登录：只登录已有账户
     */
    @Override
    public BaseResponse<AccountLoginRespVO> smsLogin(CusSmsLoginReqVO reqVO, String source) {
        AccountLoginRespVO data = phoneLogin(toLoginReq(reqVO), reqVO.getPhone(), reqVO.getAuthCode(), false, source);
        // A null result from phoneLogin means no account, and it is turned into NO_EXISTS_ACCOUNT.
        return data == null ? BaseResponse.error(ErrorEnum.NO_EXISTS_ACCOUNT) : BaseResponse.success(data);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<AccountLoginRespVO> smsLoginV2(SmsLoginReqVO reqVO, String source) {
        return smsLogin(reqVO, source);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<AccountLoginRespVO> loginOrRegisterWithPhone(LoginOrRegisterReqVo reqVo, String source) {
        // The request is passed straight in as the login request, so no property copy is needed.
        return BaseResponse.success(phoneLogin(reqVo, reqVo.getPhone(), reqVo.getAuthCode(), true, source));
    }

    /**
     * 无账户时成功但不返回账户体系 id
     */
    @Override
    public BaseResponse<AccountLoginRespVO> loginOrRegisterWithPhoneNo(LoginOrRegisterReqVo reqVo, String source) {
        AccountLoginRespVO data = phoneLogin(reqVo, reqVo.getPhone(), reqVo.getAuthCode(), false, source);
        // Returns success with an empty object, so the caller sees null ids and no token, not an
        // error.
        return BaseResponse.success(data == null ? new AccountLoginRespVO() : data);
    }

    /**
     * 无账户时成功但不登录
     */
    @Override
    public BaseResponse<AccountLoginRespVO> loginWithMail(LoginWithMailReqVo reqVo, String source) {
        // The code is verified even when no account exists; in that case an empty response comes
        // back and no token is issued.
        checkMailCode(reqVo.getEmail(), reqVo.getAuthCode());
        UcAccountEntity account = getAccount(reqVo.getEmail(), reqVo.getUserType(), reqVo.getAppCode());
        return BaseResponse.success(account == null ? new AccountLoginRespVO() : doLogin(reqVo, account, source, "MAIL"));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<AccountLoginRespVO> registerWithMail(RegisterWithMailReqVo reqVo, String source) {
        checkMailCode(reqVo.getEmail(), reqVo.getAuthCode());
        AccountRegisterReqVO registerReqVO = new AccountRegisterReqVO();
        BeanUtils.copyProperties(reqVo, registerReqVO);
        registerReqVO.setAccountNo(reqVo.getEmail());
        registerReqVO.setAccountType(AccountTypeEnum.EMAIL.getValue());
        // An empty password creates the mail account without one.
        registerReqVO.setIgnorePassword(StringUtils.isEmpty(reqVo.getPassword()));
        String accountId = register(registerReqVO).getData().getAccountId();
        return BaseResponse.success(doLogin(reqVo, ucAccountMapper.findByAccountId(accountId), source, "MAIL"));
    }

    /**
     * 只登录已绑定该 openid 的账户
     */
    @Override
    public BaseResponse<AccountLoginRespVO> wxLogin(WeChatLoginReqVO reqVo, String source) {
        // Finds an active binding for this openid, app and user type, then resolves the bound user
        // to an account in the requested app.
        UcWxAuthEntity auth = ucWxAuthMapper.findByWxOpenidAndAppCodeAndUserTypeAndStatus(reqVo.getOpenId(), reqVo.getAppCode(),
                reqVo.getUserType(), WxAuthEnums.WxAuthStatusEnum.NORMAL.getValue()).orElse(null);
        UcAccountEntity account = auth == null ? null : getAccountByUserId(auth.getUserId(), auth.getUserType(), reqVo.getAppCode());
        if (account == null) {
            log.warn("微信登录失败, openid 未绑定账户, openId={}, appCode={}", reqVo.getOpenId(), reqVo.getAppCode());
            return BaseResponse.error(ErrorEnum.NO_BIND_ACCOUNT);
        }
        // wxLoginReq records the openid as the device number and defaults the device type to
        // APPLET.
        return BaseResponse.success(doLogin(wxLoginReq(reqVo, reqVo.getOpenId()), account, source, "WX"));
    }

    /**
     * 手机号取自微信加密数据；无账户则注册，并把 openid 绑定到账户
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<WxPhoneLoginRespVO> wxPhoneLogin(WxPhoneLoginReqVO reqVo, String source) {
        BaseResponse<String> phoneResp = ucWxAuthService.getPhoneNumber(reqVo.getEncrypdata(), reqVo.getIvdata(), reqVo.getSessionId());
        // A null, failed or empty phone response all end in LOGIN_WX_ERROR before any write.
        if (phoneResp == null || !phoneResp.isSuccess() || StringUtils.isEmpty(phoneResp.getData())) {
            log.warn("微信一键登录失败, 未取得手机号, resp={}", JSON.toJSONString(phoneResp));
            return BaseResponse.error(ErrorEnum.LOGIN_WX_ERROR);
        }
        String phone = phoneResp.getData();
        CloudAccountLoginReqVO req = wxLoginReq(reqVo, reqVo.getOpenId());
        UcAccountEntity account = getAccount(phone, reqVo.getUserType(), reqVo.getAppCode());
        // When no account has this phone, a phone account with no password is registered.
        if (account == null) {
            account = registerPhone(req, phone);
        }
        // A binding is inserted only when an openid is given and no active binding exists for it,
        // so repeated logins add no duplicate rows.
        if (StringUtils.isNotEmpty(reqVo.getOpenId()) && !ucWxAuthMapper.findByWxOpenidAndAppCodeAndUserTypeAndStatus(reqVo.getOpenId(),
                reqVo.getAppCode(), account.getUserType(), WxAuthEnums.WxAuthStatusEnum.NORMAL.getValue()).isPresent()) {
            UcWxAuthEntity auth = new UcWxAuthEntity();
            auth.setAccountId(account.getAccountId());
            auth.setAppCode(account.getAppCode());
            auth.setUserId(account.getUserId());
            auth.setUserType(account.getUserType());
            auth.setWxOpenid(reqVo.getOpenId());
            auth.setSubordinateType(reqVo.getSubordinateType());
            auth.setStatus(WxAuthEnums.WxAuthStatusEnum.NORMAL.getValue());
            ucWxAuthMapper.insertSelective(auth);
        }
        // The response copies the ids and token from the login result and adds the decrypted
        // phone.
        AccountLoginRespVO login = doLogin(req, account, source, "WX");
        WxPhoneLoginRespVO data = new WxPhoneLoginRespVO();
        data.setAccountId(login.getAccountId());
        data.setUserId(login.getUserId());
        data.setPhone(phone);
        data.setToken(login.getToken());
        return BaseResponse.success(data);
    }

    /**
     * 校验账户与用户可登录、设备类型有效，返回令牌缓存 key
     */
    public String loginInfoValid(CloudAccountLoginReqVO reqVO, UcAccountEntity account) {
        // Both lookups are called for their checks only, and their results are discarded.
        getRightAccount(account.getAccountId());
        getUser(account.getUserId(), account.getUserType());
        // The device type must be the name of a LoginDeviceType constant such as APPLET, because
        // it becomes part of the cache key.
        if (!EnumUtils.isValidEnum(LoginDeviceType.class, reqVO.getLoginDeviceType())) {
            log.warn("登录设备类型无效, loginDeviceType={}", reqVO.getLoginDeviceType());
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        // There is one key per user, app and device type, so a second login on the same device
        // type replaces the first token.
        return Tokenutil.genTokenKey(account.getUserId(), reqVO.getAppCode(), reqVO.getLoginDeviceType());
    }

    /**
     * 支付宝登录调用：签发令牌并记录登录
     */
    public String genLoginToken(CloudAccountLoginReqVO reqVO, UcAccountEntity account, String tokenKey, String source) {
        // The fixed way ALIPAY makes the login record code ALIPAY_ followed by the device type.
        return genLoginToken(reqVO, account, tokenKey, source, "ALIPAY");
    }

    /**
     * 用应用密钥签发令牌，缓存于 tokenKey（顶替同设备类型的旧令牌），写登录记录（业务编码 登录方式_设备类型）
     */
    private String genLoginToken(CloudAccountLoginReqVO reqVO, UcAccountEntity account, String tokenKey, String source, String way) {
        TokenJson tokenJson = new TokenJson();
        tokenJson.setAppCode(reqVO.getAppCode());
        tokenJson.setChannelCode(reqVO.getChannelCode());
        tokenJson.setAccountId(account.getAccountId());
        tokenJson.setUserId(account.getUserId());
        tokenJson.setDeviceType(reqVO.getLoginDeviceType());
        tokenJson.setDevicenumber(reqVO.getLoginDeviceNum());
        // The token is signed with the app's secret key from getSecryKey.
        String token = Tokenutil.genToken(tokenJson, getSecryKey(reqVO.getAppCode()), TOKEN_EXPIRE_SECONDS);
        // This overwrites any token already under the key, and that makes older tokens for this
        // device type fail validation.
        cacheService.setLoginToken(tokenKey, token, TOKEN_EXPIRE_SECONDS);

        UcLoginRecordEntity record = new UcLoginRecordEntity();
        record.setAccountId(account.getAccountId());
        record.setLoginIp(reqVO.getLoginIp());
        record.setDeviceNumber(reqVO.getLoginDeviceNum());
        record.setDeviceType(reqVO.getLoginDeviceType());
        // Example: way SMS on device type APPLET gives the code SMS_APPLET.
        record.setLoginBussinessCode(way + "_" + reqVO.getLoginDeviceType());
        ucLoginRecordMapper.insert(record);
        log.info("登录成功, accountId={}, way={}, source={}, deviceType={}", account.getAccountId(), way, source, reqVO.getLoginDeviceType());
        return token;
    }

    private AccountLoginRespVO passwordLogin(UserLoginReqVO reqVO, String source) {
        // A missing account throws NO_EXISTS_ACCOUNT, and a wrong password throws WRONG_PASSWORD.
        UcAccountEntity account = existingAccount(reqVO.getAccountNo(), reqVO.getUserType(), reqVO.getAppCode());
        checkPassword(account, reqVO.getPassword());
        return doLogin(toLoginReq(reqVO), account, source, "PWD");
    }

    /**
     * 校验短信验证码后登录手机号账户；无账户时 register 为真则注册，否则返回 null
     */
    private AccountLoginRespVO phoneLogin(CloudAccountLoginReqVO req, String phone, String authCode, boolean register, String source) {
        // The code is verified before the lookup, so a failing code never leads to registration.
        checkSmsCode(req.getAppCode(), phone, authCode);
        UcAccountEntity account = getAccount(phone, req.getUserType(), req.getAppCode());
        if (account == null && !register) {
            return null;
        }
        // Newly registered accounts log in through the same doLogin as existing ones.
        return doLogin(req, account == null ? registerPhone(req, phone) : account, source, "SMS");
    }

    private UcAccountEntity registerPhone(CloudAccountLoginReqVO req, String phone) {
        AccountRegisterReqVO registerReqVO = new AccountRegisterReqVO();
        // Copies user type, app code and other same-named fields from the login request.
        BeanUtils.copyProperties(req, registerReqVO);
        registerReqVO.setAccountNo(phone);
        registerReqVO.setContactMobile(phone);
        registerReqVO.setAccountType(AccountTypeEnum.CELL_PHONE.getValue());
        // No password is hashed, so password login fails for this account until one is set.
        registerReqVO.setIgnorePassword(true);
        return ucAccountMapper.findByAccountId(register(registerReqVO).getData().getAccountId());
    }

    private AccountLoginRespVO doLogin(CloudAccountLoginReqVO req, UcAccountEntity account, String source, String way) {
        // Validation runs before signing, so a bad account state or device type issues no token
        // and writes no login record.
        String tokenKey = loginInfoValid(req, account);
        AccountLoginRespVO resp = new AccountLoginRespVO();
        resp.setToken(genLoginToken(req, account, tokenKey, source, way));
        resp.setAccountId(account.getAccountId());
        resp.setUserId(account.getUserId());
        resp.setUserType(account.getUserType());
        resp.setAccountType(account.getAccountType());
        resp.setAccountNo(account.getAccountNo());
        resp.setAppCode(account.getAppCode());
        resp.setStatus(account.getStatus());
        // The user entity is fetched again here to read its status, separately from the check in
        // loginInfoValid.
        resp.setUserStatus(getUser(account.getUserId(), account.getUserType()).getUserStatus());
        return resp;
    }

    private CloudAccountLoginReqVO toLoginReq(BaseLoginReqVO reqVO) {
        CloudAccountLoginReqVO req = new CloudAccountLoginReqVO();
        // Copies same-named properties; fields with no match stay null.
        BeanUtils.copyProperties(reqVO, req);
        return req;
    }

    /**
     * 微信登录：设备号记为 openid，未给设备类型时为小程序
     */
    private CloudAccountLoginReqVO wxLoginReq(BaseLoginReqVO reqVO, String openId) {
        CloudAccountLoginReqVO req = toLoginReq(reqVO);
        // The openid overrides any device number sent by the client.
        if (StringUtils.isNotEmpty(openId)) {
            req.setLoginDeviceNum(openId);
        }
        if (StringUtils.isEmpty(req.getLoginDeviceType())) {
            req.setLoginDeviceType(LoginDeviceType.APPLET.name());
        }
        return req;
    }

    private UcAccountEntity existingAccount(String accountNo, Short userType, String appCode) {
        // Turns a null lookup into a logged NO_EXISTS_ACCOUNT exception.
        UcAccountEntity account = getAccount(accountNo, userType, appCode);
        if (account == null) {
            log.warn("账户不存在或已注销, accountNo={}, userType={}, appCode={}", accountNo, userType, appCode);
            throw new UserCenterRuntimeException(ErrorEnum.NO_EXISTS_ACCOUNT);
        }
        return account;
    }

    /**
     * 账号已被未注销的账户占用（含禁用）
     */
    private boolean accountTaken(String accountNo, Short userType, String appCode, Short accountType) {
        // Combines a live-account lookup with checkAccountExist. accountType is null when called
        // from accountNoVerify.
        return getAccount(accountNo, userType, appCode) != null || checkAccountExist(accountNo, userType, appCode, accountType);
    }

    private UserEntity getUser(String userId, Short userType) {
        // Dispatches on the user type; an unrecognised value throws UNKNOWN_USER_TYPE.
        UserEnums.UserTypeEnum type = UserEnums.UserTypeEnum.getByTypeValue(userType);
        if (type == UserEnums.UserTypeEnum.PATIENT) {
            return getPatientUserEntity(userId);
        } else if (type == UserEnums.UserTypeEnum.DOCTOR) {
            return getDoctorUserEntity(userId);
        } else if (type == UserEnums.UserTypeEnum.MANAGER) {
            return getManagerUserEntity(userId);
        } else if (type == UserEnums.UserTypeEnum.ORGAN) {
            return getOrganUserEntity(userId);
        }
        throw new UserCenterRuntimeException(ErrorEnum.UNKNOWN_USER_TYPE);
    }

    /**
     * 新建资料待完善的用户；字段先填入患者实体，再复制到其他类型用户的同名属性
     */
    private void saveNewUser(String userId, Short userType, String mobile, String email) {
        // The patient entity acts as a template, and BeanUtils copies its matching properties to
        // the doctor, manager or organ entity, so properties missing from those types are dropped.
        UcPatientUserEntity user = new UcPatientUserEntity();
        user.setUserId(userId);
        user.setUserStatus(UserEnums.UserStatusEnum.IMPERFECT.getUserStatusValue());
        user.setRegisterMobile(mobile);
        user.setContactMobile(mobile);
        user.setEmail(email);
        UserEnums.UserTypeEnum type = UserEnums.UserTypeEnum.getByTypeValue(userType);
        if (type == UserEnums.UserTypeEnum.PATIENT) {
            ucPatientUserMapper.save(user);
        } else if (type == UserEnums.UserTypeEnum.DOCTOR) {
            UcDoctorUserEntity doctor = new UcDoctorUserEntity();
            BeanUtils.copyProperties(user, doctor);
            ucDoctorUserMapper.save(doctor);
        } else if (type == UserEnums.UserTypeEnum.MANAGER) {
            UcManagerUserEntity manager = new UcManagerUserEntity();
            BeanUtils.copyProperties(user, manager);
            ucManagerUserMapper.save(manager);
        } else if (type == UserEnums.UserTypeEnum.ORGAN) {
            UcOrganUserEntity organ = new UcOrganUserEntity();
            BeanUtils.copyProperties(user, organ);
            ucOrganUserMapper.save(organ);
        } else {
            // An unknown user type throws before any user row is saved.
            throw new UserCenterRuntimeException(ErrorEnum.UNKNOWN_USER_TYPE);
        }
    }

    /**
     * 令牌须仍有效且属于该账户的用户
     */
    private void checkTokenOwner(String accessToken, String appCode, UcAccountEntity account) {
        // The key is rebuilt from the token's own fields, so the check is against the session that
        // the token belongs to.
        TokenJson tokenJson = getTokenJson(accessToken, appCode);
        String tokenKey = Tokenutil.genTokenKey(tokenJson.getUserId(), tokenJson.getAppCode(), tokenJson.getDeviceType());
        if (!accessToken.equals(cacheService.getLoginToken(tokenKey))) {
            throw new UserCenterRuntimeException(ErrorEnum.TOKEN_INVALID);
        }
        // Stops a valid token of one user from acting on another user's account.
        if (!account.getUserId().equals(tokenJson.getUserId())) {
            log.warn("令牌与账户不符, accountId={}, tokenUserId={}", account.getAccountId(), tokenJson.getUserId());
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
    }

    /**
     * 校验并作废 pwdVerify 发放的一次性票据
     */
    private void useActionAuthKey(String accountId, String actionAuthKey) {
        // An empty ticket is rejected before any validation lookup.
        if (StringUtils.isEmpty(actionAuthKey)) {
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        valideUsercenterActionAuthKey(accountId, actionAuthKey, PWD_VERIFY_ACTION);
        // Deletes the entry keyed by action, underscore and account id, for example pwdVerify_123,
        // once validation returns, so the ticket cannot be used twice.
        redisUtil.del(PWD_VERIFY_ACTION + "_" + accountId);
    }

    private UcAccountEntity changePassword(String accountId, String passwordOld, String passwordNew, String channelCode, Object reqVO) {
        UcAccountEntity account = getRightAccount(accountId);
        checkPassword(account, passwordOld);
        setPassword(account, passwordNew, channelCode, "修改密码", reqVO);
        return account;
    }

    private void setPassword(UcAccountEntity account, String passwordNew, String channelCode, String remark, Object reqVO) {
        // A fresh salt is drawn each time, so the same password yields a different stored string.
        account.setPassword(hashPassword(passwordNew));
        ucAccountMapper.save(account);
        saveOperate(channelCode, AccountOperationEnum.UPDATE_PASSWORD, remark, account.getAccountId(), reqVO);
    }

    private void saveOperate(String channelCode, AccountOperationEnum operation, String remark, String accountId, Object reqVO) {
        // The request is serialized to JSON through SECRET_FILTER before saving.
        ucAccountOperateMapper.save(new UcAccountOperateEntity(channelCode, operation.getValue(), remark, accountId,
                JSON.toJSONString(reqVO, SECRET_FILTER)));
    }

    private void checkSmsCode(String appCode, String phone, String authCode) {
        SmsVerifiAuthCodeReqVO reqVO = new SmsVerifiAuthCodeReqVO();
        reqVO.setAppCode(appCode);
        reqVO.setPhone(phone);
        reqVO.setAuthCode(authCode);
        // A failed verification throws with a fixed message instead of returning false.
        if (!verifialismsauthcode(reqVO)) {
            throw new UserCenterRuntimeException(ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE, "短信验证码校验失败");
        }
    }

    private void checkMailCode(String email, String authCode) {
        MailVerificationReqVo reqVO = new MailVerificationReqVo();
        reqVO.setEmail(email);
        reqVO.setAuthCode(authCode);
        if (!verifyMailAuthcode(reqVO)) {
            throw new UserCenterRuntimeException(ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE, "邮箱验证码校验失败");
        }
    }

    /**
     * Copies the two ids into the response type used by the V2 and user-center endpoints.
     */
    private BaseUserCenterIdRespVO centerIds(BaseIdRespVO ids) {
        BaseUserCenterIdRespVO data = new BaseUserCenterIdRespVO();
        data.setUserId(ids.getUserId());
        data.setAccountId(ids.getAccountId());
        return data;
    }

    private void checkPassword(UcAccountEntity account, String password) {
        // matchPassword treats a null stored or supplied password as a mismatch.
        if (!matchPassword(password, account.getPassword())) {
            log.warn("密码错误, accountId={}", account.getAccountId());
            throw new UserCenterRuntimeException(ErrorEnum.WRONG_PASSWORD);
        }
    }

    /**
     * 密码摘要：PBKDF2WithHmacSHA256，随机盐，存为 base64(盐)$base64(摘要)
     */
    private static String hashPassword(String password) {
        // An empty password is rejected as INVALID_PARAMETER.
        if (StringUtils.isEmpty(password)) {
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        // A 16-byte salt encodes to 24 base64 characters and the 32-byte digest to 44, so the
        // stored string is 24 + 1 + 44 = 69 characters.
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(pbkdf2(password, salt));
    }

    private static boolean matchPassword(String password, String stored) {
        // A stored value without the separator returns false instead of failing to parse.
        if (password == null || stored == null || !stored.contains("$")) {
            return false;
        }
        String[] parts = stored.split("\\$");
        // Recomputes the digest with the stored salt and compares the two with
        // MessageDigest.isEqual, whose time does not depend on where the bytes differ.
        return MessageDigest.isEqual(Base64.getDecoder().decode(parts[1]), pbkdf2(password, Base64.getDecoder().decode(parts[0])));
    }

    private static byte[] pbkdf2(String password, byte[] salt) {
        try {
            // A key length of 256 bits gives a 32-byte digest.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ROUNDS, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            // A missing algorithm is rethrown unchecked, since no password can be checked without
            // it.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Logs a mobile Alipay user into an account and returns a login token. alipayLogin first gets a
 * phone number, either by AES-decrypting the client's encrypted payload with the app's configured
 * secret (alipayDecryptData) or by exchanging an auth code for the shared Alipay profile. It then
 * looks up the account by user type, app code and phone, and the active Alipay binding by Alipay
 * user id. Depending on which of the two exist, it updates the binding, inserts one, or registers
 * a password-less account and binds it. createAlipayLoginRespVO then issues the token through
 * AccountServiceImpl and assembles the response, while alipayUserinfo only relays the profile from
 * the code exchange.
 */
package com.tormeria.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.alipay.api.internal.util.AlipayEncrypt;
import com.alipay.api.response.AlipayUserInfoShareResponse;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.common.pojo.login.AlipayLoginReqVO;
import com.tormeria.common.pojo.login.AlipayLoginRespVO;
import com.tormeria.common.pojo.login.AlipayUserInfoReqVo;
import com.tormeria.common.pojo.vo.AccountRegisterReqVO;
import com.tormeria.common.pojo.vo.BaseIdRespVO;
import com.tormeria.common.pojo.vo.CloudAccountLoginReqVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.StringUtil;
import com.tormeria.server.enums.AccountEnums;
import com.tormeria.server.enums.UserEnums;
import com.tormeria.server.enums.WxAuthEnums;
import com.tormeria.server.pojo.entity.UcAccountEntity;
import com.tormeria.server.pojo.entity.UcAlipayAuthEntity;
import com.tormeria.server.pojo.entity.UcAlipayConfigEntity;
import com.tormeria.server.pojo.entity.UcPatientUserEntity;
import com.tormeria.server.pojo.vo.AlipayAuthReqVO;
import com.tormeria.server.repository.AlipayAuthMapper;
import com.tormeria.server.repository.UcAccountMapper;
import com.tormeria.server.repository.UcPatientUserMapper;
import com.tormeria.server.service.AlipayAuthService;
import com.tormeria.server.service.AlipayConfigService;
import com.tormeria.server.service.AlipayLoginService;
import com.tormeria.server.service.IAccountService;

import java.util.Objects;
import java.util.Optional;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 支付宝登录service实现类
 */
@Service
public class AlipayLoginServiceImpl implements AlipayLoginService {
    private static final Logger log = LoggerFactory.getLogger(AlipayLoginServiceImpl.class);

    @Autowired
    private AlipayConfigService alipayConfigService;

    @Autowired
    private AlipayAuthService alipayAuthService;

    /**
     * Used only by createAlipayLoginRespVO, for loginInfoValid and genLoginToken; registration
     * goes through iAccountService instead.
     */
    @Autowired
    private AccountServiceImpl accountService;

    @Autowired
    private UcAccountMapper ucAccountMapper;

    /**
     * Writes the bindings (primary-key update or insert), while binding lookups go through
     * alipayAuthService.
     */
    @Autowired
    private AlipayAuthMapper alipayAuthMapper;

    /**
     * Reads the patient record by user id, both right after registration and again just before the
     * response is built.
     */
    @Autowired
    private UcPatientUserMapper ucPatientUserMapper;

    @Autowired
    private IAccountService iAccountService;

    /**
     * @Description 手机端支付宝登陆服务实现方法
     */
    @Override
    @SneakyThrows
    public BaseResponse alipayLogin(String ip, AlipayLoginReqVO alipayLoginReqVO, String source) {
        // Stays null on the encrypted-phone path; each later "response != null" test uses this to
        // choose whether avatar, nickname and Alipay user id come from the Alipay profile or from
        // the request.
        AlipayUserInfoShareResponse response = null;
        String phone = null;
        // An encrypted payload takes precedence; the auth code is used only when encrypdata is
        // blank.
        if (StringUtil.isNotBlank(alipayLoginReqVO.getEncrypdata())) {
            //通过应用唯一编码查询配置信息
            UcAlipayConfigEntity entity = alipayConfigService.getByAppCode(alipayLoginReqVO.getAppCode());
            // The decrypted plaintext is parsed as JSON and its "mobile" field becomes the phone;
            // the config looked up by app code supplies the AES key.
            phone = JSON.parseObject(this.alipayDecryptData(alipayLoginReqVO.getEncrypdata(), entity)).getString("mobile");
        } else {
            AlipayAuthReqVO alipayAuthReqVO = new AlipayAuthReqVO();

            alipayAuthReqVO.setAppCode(alipayLoginReqVO.getAppCode());
            alipayAuthReqVO.setCode(alipayLoginReqVO.getCode());

            // Exchanges the one-time auth code for the user's shared profile, which carries the
            // mobile, user id, avatar and nickname used below.
            BaseResponse<AlipayUserInfoShareResponse> userInfoShareResponseBaseResponse = alipayAuthService.alipayAuth(alipayAuthReqVO);

            response = userInfoShareResponseBaseResponse.getData();

            log.info("支付宝获取个人信息：{}", JSON.toJSONString(response));
            phone = response.getMobile();
        }

        UcAccountEntity ucAccountEntity = null;
        //通过用户类型,应用唯一编码,手机号码查询账户信息
        try {
            // The phone is matched against either the account number or the related mobile number,
            // with no status filter, so disabled accounts are found here and rejected by the
            // status checks below; a query exception ends the login before any binding is touched.
            ucAccountEntity = ucAccountMapper.selectByUserTypeAndAppCodeAndAccountNoOrRelatedMobileNumber(alipayLoginReqVO.getUserType().shortValue(), alipayLoginReqVO.getAppCode(), phone);
        } catch (Exception e) {
            log.error("出现异常:" + e.getMessage(), e);
            return BaseResponse.error("账户查询失败");
        }
        //定义实体返回对象接收查询支付宝授权信息
        UcAlipayAuthEntity ucAlipayAuthEntity = new UcAlipayAuthEntity();
        //根据支付宝id,用户类型,应用编码,状态查询支付宝授权信息
        Optional<UcAlipayAuthEntity> alipayUserIdOptional = alipayAuthService.findByAlipayUserIdAndUserTypeAndAppCodeAndStatus(
                StringUtil.isBlank(alipayLoginReqVO.getAlipayUserId()) && response != null ? response.getUserId() : alipayLoginReqVO.getAlipayUserId(), alipayLoginReqVO.getUserType(), alipayLoginReqVO.getAppCode(), WxAuthEnums.WxAuthStatusEnum.NORMAL.getValue());

        // 患者用户信息
        UcPatientUserEntity patientUserEntity = new UcPatientUserEntity();
        // 如果账户信息不为空且支付宝登陆授权信息存在则修改支付宝授权信息
        if (!Objects.isNull(ucAccountEntity) && alipayUserIdOptional.isPresent()) {
            // Only NORMAL or IMPERFECT accounts may log in; any other status returns an error
            // before the existing binding is modified.
            if (!(UserEnums.UserStatusEnum.NORMAL.getUserStatusValue().equals(ucAccountEntity.getStatus()) || UserEnums.UserStatusEnum.IMPERFECT.getUserStatusValue().equals(ucAccountEntity.getStatus()))) {
                return BaseResponse.error("账号已禁用，无法登陆");
            }

            // Reuses the row that was found, so updateByPrimaryKeySelective targets its primary
            // key; the setters below rebind it to this account's ids, app code and user type.
            ucAlipayAuthEntity = alipayUserIdOptional.get();
            //设置账户唯一id
            ucAlipayAuthEntity.setAccountId(ucAccountEntity.getAccountId());
            //设置应用编码
            ucAlipayAuthEntity.setAppCode(ucAccountEntity.getAppCode());

            // Same rule as the binding lookup: the Alipay profile fills the binding only when the
            // request has no alipayUserId and a profile was fetched. For example, an
            // encrypted-phone login with alipayUserId "u1" stores "u1" with a blank avatar and
            // nickname.
            if (StringUtil.isBlank(alipayLoginReqVO.getAlipayUserId()) && response != null) {
                //设置支付宝头像
                ucAlipayAuthEntity.setHeadPortrait(response.getAvatar());
                //设置支付宝名称
                ucAlipayAuthEntity.setNickname(response.getNickName());
                //设置支付宝id
                ucAlipayAuthEntity.setAlipayUserId(response.getUserId());
            } else {
                //设置支付宝头像
                ucAlipayAuthEntity.setHeadPortrait("");
                //设置支付宝名称
                ucAlipayAuthEntity.setNickname("");
                //设置支付宝id
                ucAlipayAuthEntity.setAlipayUserId(alipayLoginReqVO.getAlipayUserId());
            }
            //设置可用状态
            ucAlipayAuthEntity.setStatus(WxAuthEnums.WxAuthStatusEnum.NORMAL.getValue().intValue());
            //设置从属类型
            ucAlipayAuthEntity.setSubordinateType(alipayLoginReqVO.getSubordinateType());
            //设置用户注册主键
            ucAlipayAuthEntity.setUserId(ucAccountEntity.getUserId());
            //设置用户类型
            ucAlipayAuthEntity.setUserType(ucAccountEntity.getUserType().intValue());

            // 根据主键修改支付宝登陆授权信息
            alipayAuthMapper.updateByPrimaryKeySelective(ucAlipayAuthEntity);
        }
        //如果账户信息存在且支付宝登陆授权信息不存在则新增支付宝授权信息
        if (!Objects.isNull(ucAccountEntity) && !alipayUserIdOptional.isPresent()) {
            // Same status gate, checked before the insert so a disabled account gets no new
            // binding.
            if (!(UserEnums.UserStatusEnum.NORMAL.getUserStatusValue().equals(ucAccountEntity.getStatus()) || UserEnums.UserStatusEnum.IMPERFECT.getUserStatusValue().equals(ucAccountEntity.getStatus()))) {
                return BaseResponse.error("账号已禁用，无法登陆");
            }

            //设置账户唯一id
            ucAlipayAuthEntity.setAccountId(ucAccountEntity.getAccountId());
            //设置应用编码
            ucAlipayAuthEntity.setAppCode(ucAccountEntity.getAppCode());
            if (StringUtil.isBlank(alipayLoginReqVO.getAlipayUserId()) && response != null) {
                //设置支付宝头像
                ucAlipayAuthEntity.setHeadPortrait(response.getAvatar());
                //设置支付宝名称
                ucAlipayAuthEntity.setNickname(response.getNickName());
                //设置支付宝id
                ucAlipayAuthEntity.setAlipayUserId(response.getUserId());
            } else {
                //设置支付宝头像
                ucAlipayAuthEntity.setHeadPortrait("");
                //设置支付宝名称
                ucAlipayAuthEntity.setNickname("");
                //设置支付宝id
                ucAlipayAuthEntity.setAlipayUserId(alipayLoginReqVO.getAlipayUserId());
            }
            //设置可用状态
            ucAlipayAuthEntity.setStatus(WxAuthEnums.WxAuthStatusEnum.NORMAL.getValue().intValue());
            //设置从属类型
            ucAlipayAuthEntity.setSubordinateType(alipayLoginReqVO.getSubordinateType());
            //设置用户注册主键
            ucAlipayAuthEntity.setUserId(ucAccountEntity.getUserId());
            //设置用户类型
            ucAlipayAuthEntity.setUserType(ucAccountEntity.getUserType().intValue());
            // The inserted entity stays in ucAlipayAuthEntity and supplies the Alipay fields of
            // the login response.
            alipayAuthMapper.insert(ucAlipayAuthEntity);
        }
        //如果账户实体对象为空且支付宝登陆授权信息不存在则需要新增账户信息
        if (Objects.isNull(ucAccountEntity) && !alipayUserIdOptional.isPresent()) {
            //注册输入实体对象
            AccountRegisterReqVO registerReqVO = new AccountRegisterReqVO();
            //复制属性
            BeanUtils.copyProperties(alipayLoginReqVO, registerReqVO);

            //毫无意义硬给一个默认值，无密码配置生效就不走密码登陆
            registerReqVO.setPassword("123456");
            //设置无密码配置
            registerReqVO.setIgnorePassword(true);
            //设置账号
            registerReqVO.setAccountNo(phone);
            //设置用户类型
            registerReqVO.setUserType(alipayLoginReqVO.getUserType().shortValue());
            //设置联系手机号
            registerReqVO.setContactMobile(phone);
            //设置账号类型默认为0
            registerReqVO.setAccountType(AccountEnums.AccountTypeEnum.CELL_PHONE.getValue());

            // Registers with ignorePassword set, using the phone as both account number and
            // contact mobile; a failed registration returns LOGIN_WX_ERROR. The new account is
            // then re-read filtered on NORMAL status, so the token is issued for the stored entity
            // rather than the request.
            BaseResponse<BaseIdRespVO> register = iAccountService.register(registerReqVO);
            //注册失败
            if (!register.isSuccess()) {
                return BaseResponse.error(ErrorEnum.LOGIN_WX_ERROR);
            }
            //注册成功
            BaseIdRespVO data = register.getData();

            //根据用户类型,应用编码,状态,手机号查询账户信息
            ucAccountEntity = ucAccountMapper.selectByUserTypeAndAppCodeAndStatusAndAccountNoOrRelatedMobileNumber(alipayLoginReqVO.getUserType().shortValue(), alipayLoginReqVO.getAppCode(), AccountEnums.AccountStatusEnum.NORMAL.getValue(), phone);
            //查询判空处理
            if (ucAccountEntity == null) {
                // A newly registered account that cannot be re-read as NORMAL aborts the login
                // with the same error as a failed registration.
                return BaseResponse.error(ErrorEnum.LOGIN_WX_ERROR);
            }

            //设置用户id
            patientUserEntity.setUserId(data.getUserId());
            //设置联系手机号
            patientUserEntity.setContactMobile(phone);
            //判断用户类型是否为患者
            if (UserEnums.UserTypeEnum.PATIENT.getUserTypeValue().equals(alipayLoginReqVO.getUserType())) {
                //根据用户表用户主键查询用户表信息
                Optional<UcPatientUserEntity> userEntityOptional = ucPatientUserMapper.findByUserId(data.getUserId());
                //判断是否存在
                if (!userEntityOptional.isPresent()) {
                    // For the patient user type, a patient record must already exist for the new
                    // user id; for other user types patientUserEntity keeps only the user id and
                    // contact mobile set above.
                    return BaseResponse.error(ErrorEnum.LOGIN_WX_ERROR);
                }
                //数据库存在患者信息
                if (userEntityOptional.isPresent()) {
                    patientUserEntity = userEntityOptional.get();
                }
            }

            //设置账户唯一id
            ucAlipayAuthEntity.setAccountId(data.getAccountId());
            //设置应用编码
            ucAlipayAuthEntity.setAppCode(alipayLoginReqVO.getAppCode());
            // Here the binding takes its account and user ids from the registration result,
            // because no account existed when the branch began.
            if (StringUtil.isBlank(alipayLoginReqVO.getAlipayUserId()) && response != null) {
                //设置支付宝头像
                ucAlipayAuthEntity.setHeadPortrait(response.getAvatar());
                //设置支付宝名称
                ucAlipayAuthEntity.setNickname(response.getNickName());
                //设置支付宝id
                ucAlipayAuthEntity.setAlipayUserId(response.getUserId());
            } else {
                //设置支付宝头像
                ucAlipayAuthEntity.setHeadPortrait("");
                //设置支付宝名称
                ucAlipayAuthEntity.setNickname("");
                //设置支付宝id
                ucAlipayAuthEntity.setAlipayUserId(alipayLoginReqVO.getAlipayUserId());
            }
            //设置可用状态
            ucAlipayAuthEntity.setStatus(WxAuthEnums.WxAuthStatusEnum.NORMAL.getValue().intValue());
            //设置从属类型
            ucAlipayAuthEntity.setSubordinateType(alipayLoginReqVO.getSubordinateType());
            //设置用户注册主键
            ucAlipayAuthEntity.setUserId(data.getUserId());
            //设置用户类型
            ucAlipayAuthEntity.setUserType(alipayLoginReqVO.getUserType().intValue());
            // Inserts the new binding; ucAccountEntity is now non-null, so the shared response
            // path below runs.
            alipayAuthMapper.insert(ucAlipayAuthEntity);
        }

        // The account is still null only when no account matched the phone but an active binding
        // exists; none of the three branches handles that case, so it ends at the generic login
        // failure.
        if (Objects.nonNull(ucAccountEntity)) {
            // Re-reads the patient record by the account's user id; when none exists, the earlier
            // entity is kept (empty, or holding user id and mobile after registration), so
            // accountStatus in the response may be null.
            patientUserEntity = ucPatientUserMapper.findByUserId(ucAccountEntity.getUserId()).orElse(patientUserEntity);
            return this.createAlipayLoginRespVO(ucAccountEntity, patientUserEntity, ucAlipayAuthEntity, alipayLoginReqVO, ip, source);
        }
        return BaseResponse.error("登陆失败！");
    }

    @Override
    public BaseResponse<AlipayUserInfoShareResponse> alipayUserinfo(AlipayUserInfoReqVo alipayUserInfoReqVo) {
        // Builds the same code-exchange request as the code path of alipayLogin, but only returns
        // the profile and creates or changes no account or binding.
        AlipayAuthReqVO alipayAuthReqVO = new AlipayAuthReqVO();
        alipayAuthReqVO.setCode(alipayUserInfoReqVo.getCode());
        alipayAuthReqVO.setAppCode(alipayUserInfoReqVo.getAppCode());
        // Only the data of this result is passed on, wrapped in a new success response.
        BaseResponse<AlipayUserInfoShareResponse> userInfoShareResponseBaseResponse = alipayAuthService.alipayAuth(alipayAuthReqVO);
        AlipayUserInfoShareResponse response = userInfoShareResponseBaseResponse.getData();
        return BaseResponse.success(response);
    }

    public String alipayDecryptData(String encrypData, UcAlipayConfigEntity entity) throws Exception {
        log.info("支付宝手机号解析入参：{}", encrypData);
        String charset = "UTF-8";
        String encryptType = "AES";
        // A payload without a "response" key makes get return null, so toString throws before
        // decryption is attempted.
        String content = JSON.parseObject(encrypData).get("response").toString();
        log.info("开始解密:{}", content);
        String plainData = null;
        try {
            plainData = AlipayEncrypt.decryptContent(content, encryptType, entity.getSecret(), charset);
        } catch (Exception e) {
            log.error("出现异常:" + e.getMessage(), e);
            throw new Exception("获取支付宝用户手机号解密失败");
        }
        log.info("解密结果:{}", plainData);
        return plainData;
    }

    /**
     * 私有方法:生成返回支付宝登录报文
     */
    private BaseResponse<AlipayLoginRespVO> createAlipayLoginRespVO(UcAccountEntity ucAccountEntity,
                                                                   UcPatientUserEntity patientUserEntity,
                                                                   UcAlipayAuthEntity
                                                                           ucAlipayAuthEntity, AlipayLoginReqVO alipayLoginReqVO,
                                                                   String ip, String source) {
        // 封装DTO对象
        CloudAccountLoginReqVO accountLoginReqVO = new CloudAccountLoginReqVO();
        // The login request carries the device, app and channel fields from the Alipay request,
        // plus the caller-supplied IP.
        accountLoginReqVO.setLoginDeviceNum(alipayLoginReqVO.getLoginDeviceNum());
        accountLoginReqVO.setLoginDeviceType(alipayLoginReqVO.getLoginDeviceType());
        accountLoginReqVO.setAppCode(alipayLoginReqVO.getAppCode());
        accountLoginReqVO.setChannelCode(alipayLoginReqVO.getChannelCode());
        accountLoginReqVO.setLoginIp(ip);
        // The key from loginInfoValid is an input of genLoginToken, so the two calls must stay in
        // this order; source is passed through to the token step.
        String tokenKey = accountService.loginInfoValid(accountLoginReqVO, ucAccountEntity);
        String loginToken = accountService.genLoginToken(accountLoginReqVO, ucAccountEntity, tokenKey, source);
        AlipayLoginRespVO alipayLoginRespVO = new AlipayLoginRespVO();

        // 组装返回支付宝登陆VO
        alipayLoginRespVO.setAccountId(ucAccountEntity.getAccountId());
        // accountStatus comes from the patient record's userStatus, whereas status below is the
        // account's own status.
        alipayLoginRespVO.setAccountStatus(patientUserEntity.getUserStatus());
        alipayLoginRespVO.setAccountType(ucAccountEntity.getAccountType());
        // ucAlipayAuthEntity is always filled by this point, because a non-null account at the
        // call site means the update, insert or registration branch ran and set it.
        alipayLoginRespVO.setAlipayUserId(ucAlipayAuthEntity.getAlipayUserId());
        alipayLoginRespVO.setContactMobile(ucAccountEntity.getRelatedMobileNumber());
        alipayLoginRespVO.setHeadPortrait(ucAlipayAuthEntity.getHeadPortrait());
        alipayLoginRespVO.setAppCode(ucAccountEntity.getAppCode());
        alipayLoginRespVO.setIsActive(ucAccountEntity.getIsActive());
        alipayLoginRespVO.setNickname(ucAlipayAuthEntity.getNickname());
        alipayLoginRespVO.setUserId(ucAccountEntity.getUserId());
        alipayLoginRespVO.setSubordinateType(ucAlipayAuthEntity.getSubordinateType());
        alipayLoginRespVO.setUserType(ucAccountEntity.getUserType().intValue());
        alipayLoginRespVO.setStatus(ucAccountEntity.getStatus().intValue());
        alipayLoginRespVO.setToken(loginToken);
        return BaseResponse.success(alipayLoginRespVO);
    }
}

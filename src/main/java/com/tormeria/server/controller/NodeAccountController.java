/*
 * Exposes the account REST endpoints as thin adapters over injected services: phone, mail,
 * password, SMS-code, WeChat and Alipay login and registration, logout, cancellation, password
 * changes and recovery, token checks and SMS code sending. Most handlers follow one pattern. They
 * read the client IP from the current request with CommonsUtils.getRealIp and store it on the
 * request object as the login IP. They RSA-decode any encrypted password or auth code and write
 * the plain value back. Some also record app code, caller identifier and an action label through
 * MdcUtil. Each then returns the service's BaseResponse directly. The account and Alipay login
 * services also receive a channel string: "small_program", "default" or "integrated_management".
 * Apart from the injected collaborators, no state is kept between calls.
 */
package com.tormeria.server.controller;

import com.alipay.api.response.AlipayUserInfoShareResponse;
import com.tormeria.common.NodeAccountApi;
import com.tormeria.common.pojo.annotation.AccessCheck;
import com.tormeria.common.pojo.login.AlipayLoginReqVO;
import com.tormeria.common.pojo.login.AlipayUserInfoReqVo;
import com.tormeria.common.pojo.login.BaseUserCenterIdRespVO;
import com.tormeria.common.pojo.login.CheckAccountRepeatReqVO;
import com.tormeria.common.pojo.login.CheckAccountRepeatRespVO;
import com.tormeria.common.pojo.login.CusSmsLoginReqVO;
import com.tormeria.common.pojo.login.ManagerUserLoginReqVO;
import com.tormeria.common.pojo.login.PatientRigisterReqVO;
import com.tormeria.common.pojo.login.SmsLoginReqVO;
import com.tormeria.common.pojo.login.UcWxAuthReqVo;
import com.tormeria.common.pojo.login.UcWxAuthRespVo;
import com.tormeria.common.pojo.login.UserLoginReqVO;
import com.tormeria.common.pojo.login.UserRigisterReqVO;
import com.tormeria.common.pojo.login.WeChatLoginReqVO;
import com.tormeria.common.pojo.login.WechatRespVO;
import com.tormeria.common.pojo.login.WxBindingReqVo;
import com.tormeria.common.pojo.login.WxPhoneLoginReqVO;
import com.tormeria.common.pojo.login.WxPhoneLoginRespVO;
import com.tormeria.common.pojo.vo.AccountLoginRespVO;
import com.tormeria.common.pojo.vo.AccountLogoutIReqVO;
import com.tormeria.common.pojo.vo.AccountNoUpdateReqVO;
import com.tormeria.common.pojo.vo.AccountOperateBaseReqVO;
import com.tormeria.common.pojo.vo.BaseIdRespVO;
import com.tormeria.common.pojo.vo.GetWxOpenidReqVO;
import com.tormeria.common.pojo.vo.GetWxOpenidRespVO;
import com.tormeria.common.pojo.vo.GetbackPasswordReqVO;
import com.tormeria.common.pojo.vo.LoginOrRegisterReqVo;
import com.tormeria.common.pojo.vo.LoginWithMailReqVo;
import com.tormeria.common.pojo.vo.OperateWxInfoSomeReqVo;
import com.tormeria.common.pojo.vo.OperateWxInfoSomeRespVo;
import com.tormeria.common.pojo.vo.RegisterWithMailReqVo;
import com.tormeria.common.pojo.vo.UpdateLoginPhoneBySmsReqVO;
import com.tormeria.common.pojo.vo.UpdatePasswordReqVO;
import com.tormeria.common.pojo.vo.UpdatePasswordV3ReqVO;
import com.tormeria.common.pojo.vo.UserUniqueIdentifyReqVo;
import com.tormeria.common.pojo.vo.UserUniqueIdentifyRespVo;
import com.tormeria.common.pojo.vo.VercodeRespVo;
import com.tormeria.common.pojo.vo.WxAppletReqVO;
import com.tormeria.common.pojo.vo.push.SmsSendAuthCodeReqVO;
import com.tormeria.common.pojo.vo.push.SmsSendAuthCodeRspVO;
import com.tormeria.common.pojo.vo.push.SmsVerifiAuthcodeReqVo;
import com.tormeria.common.token.TokenBody;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.CommonsUtils;
import com.tormeria.framework.utils.MdcUtil;
import com.tormeria.server.annotation.PreventDuplication;
import com.tormeria.server.service.AlipayLoginService;
import com.tormeria.server.service.IAccessTokenService;
import com.tormeria.server.service.IAccountService;
import com.tormeria.server.service.ICommonService;
import com.tormeria.server.service.IPushCenterService;
import com.tormeria.server.service.IUcWxAuthService;
import com.tormeria.server.service.impl.UserServiceImpl;
import com.tormeria.server.util.RSAUtils;

import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 账户接口
 */
@RestController
@AccessCheck(AccessCheck.PermissionType.ACCESS_TOKEN_API)
public class NodeAccountController  implements NodeAccountApi {

    /**
     * Used only by validateAccessTokenV2, to log the URL being checked.
     */
    private static final Logger log = LoggerFactory.getLogger(NodeAccountController.class);

    /**
     * Handles most of the login, registration, password and account-change endpoints; each call
     * gets the request object after the IP has been stamped and any fields decoded, plus a channel
     * string where one applies.
     */
    @Autowired
    private IAccountService accountService;

    /**
     * Backs the WeChat endpoints: applet authorization, openid lookup, authorization query by
     * condition, phone-number retrieval and profile updates.
     */
    @Autowired
    private IUcWxAuthService ucWxAuthService;

    /**
     * Used only by the two validateAccessToken endpoints.
     */
    @Autowired
    private IAccessTokenService accessTokenService;

    /**
     * Supplies the image verification code for getVercode.
     */
    @Autowired
    private ICommonService commonService;

    /**
     * Sends and verifies SMS auth codes, with and without a sign header.
     */
    @Autowired
    private IPushCenterService pushCenterService;

    /**
     * Spring injects a proxy here that resolves to the HTTP request of the calling thread, so one
     * field serves concurrent calls; logout and patientRegister declare their own request
     * parameter, which shadows this field.
     */
    @Resource
    private HttpServletRequest request;

    /**
     * Handles the Alipay login and Alipay user-information endpoints.
     */
    @Autowired
    private AlipayLoginService alipayLoginService;

    /**
     * Injected as the concrete UserServiceImpl rather than an interface; used only by
     * getUniqueIdentify.
     */
    @Autowired
    private UserServiceImpl userService;


    /**
     * 手机号码登录(有则登录、无则注册)
     */
    @Override
    @PreventDuplication
    public BaseResponse<AccountLoginRespVO> loginOrRegisterWithPhone(@RequestBody @Valid LoginOrRegisterReqVo reqVO) {
        // The IP is resolved and written into the body before delegation, so any loginIp value the
        // client put in the body is overwritten with the address seen by the server.
        String headerIp = CommonsUtils.getRealIp(request);
        reqVO.setLoginIp(headerIp);
        // This method and loginOrRegisterWithPhoneNo carry @PreventDuplication; both pass the
        // "small_program" channel.
        return accountService.loginOrRegisterWithPhone(reqVO, "small_program");
    }

    /**
     * 手机号码登录(有则登录、无则不放回账户体系id)
     */
    @Override
    @PreventDuplication
    public BaseResponse<AccountLoginRespVO> loginOrRegisterWithPhoneNo(@RequestBody LoginOrRegisterReqVo reqVO) {
        // Unlike loginOrRegisterWithPhone, this body has no @Valid, so Spring applies no
        // bean-validation constraints to it before the service call.
        String headerIp = CommonsUtils.getRealIp(request);
        reqVO.setLoginIp(headerIp);
        return accountService.loginOrRegisterWithPhoneNo(reqVO, "small_program");
    }

    /**
     * 邮箱登录（有则登录 无则不做处理）
     */
    @Override
    public BaseResponse<AccountLoginRespVO> loginWithMail(@RequestBody @Valid LoginWithMailReqVo reqVO) {
        // Mail login and mail registration both pass the "default" channel, while the phone
        // endpoints above pass "small_program".
        String headerIp = CommonsUtils.getRealIp(request);
        reqVO.setLoginIp(headerIp);
        return accountService.loginWithMail(reqVO, "default");
    }


    /**
     * 邮箱注册登录
     */
    @Override
    public BaseResponse<AccountLoginRespVO> registerWithMail(@RequestBody @Valid RegisterWithMailReqVo reqVo) {
        String headerIp = CommonsUtils.getRealIp(request);
        reqVo.setLoginIp(headerIp);
        return accountService.registerWithMail(reqVo, "default");
    }

    /**
     * 登录
     */
    @Override
    @AccessCheck(AccessCheck.PermissionType.OPEN_API)
    public BaseResponse<AccountLoginRespVO> login(@RequestBody @Validated UserLoginReqVO userLoginReqVO) {
        // This is the only method with its own @AccessCheck, which sets OPEN_API here in place of
        // the class-level ACCESS_TOKEN_API; the password goes to the service as received, with no
        // RSA decoding.
        String headerIp = CommonsUtils.getRealIp(request);
        userLoginReqVO.setLoginIp(headerIp);
        // The app code, account number and action label are recorded before the service call.
        MdcUtil.setCallerUserMethod(userLoginReqVO.getAppCode(), userLoginReqVO.getAccountNo(), "账户登录");
        return accountService.login(userLoginReqVO, "small_program");
    }

    /**
     * 登录：密码经RSA解密
     */
    @Override
    public BaseResponse<AccountLoginRespVO> loginV2(@RequestBody @Valid UserLoginReqVO userLoginReqVO) {
        String headerIp = CommonsUtils.getRealIp(request);
        // The password arrives RSA-encoded and is replaced by its decoded form before delegation;
        // unlike login, this variant uses @Valid and the "integrated_management" channel.
        String password = RSAUtils.decode(userLoginReqVO.getPassword());
        userLoginReqVO.setPassword(password);
        userLoginReqVO.setLoginIp(headerIp);
        return accountService.loginV2(userLoginReqVO, "integrated_management");
    }

    /**
     * 验证码登录
     */
    public BaseResponse<AccountLoginRespVO> loginWithVercode(@RequestBody @Valid UserLoginReqVO userLoginReqVO) {
        String headerIp = CommonsUtils.getRealIp(request);
        // The password field is RSA-decoded and written back, then the body goes to
        // loginWithVercode with the "default" channel.
        String password = RSAUtils.decode(userLoginReqVO.getPassword());
        userLoginReqVO.setPassword(password);
        userLoginReqVO.setLoginIp(headerIp);
        return accountService.loginWithVercode(userLoginReqVO, "default");
    }

    /**
     * 后台用户密码加短信验证码登录
     */
    public BaseResponse<AccountLoginRespVO> loginManagerWithpwAndsmscode(@RequestBody @Valid ManagerUserLoginReqVO managerUserLoginReqVO) {
        String headerIp = CommonsUtils.getRealIp(request);
        // Both values are decoded before any setter runs, so if either decode throws, no field of
        // the request has been changed yet.
        String password = RSAUtils.decode(managerUserLoginReqVO.getPassword());
        String authCode = RSAUtils.decode(managerUserLoginReqVO.getAuthCode());
        managerUserLoginReqVO.setPassword(password);
        managerUserLoginReqVO.setLoginIp(headerIp);
        managerUserLoginReqVO.setAuthCode(authCode);
        return accountService.loginManagerWithpwAndsmscode(managerUserLoginReqVO, "default");
    }


    /**
     * 登出
     */
    @Override
    public BaseResponse<BaseUserCenterIdRespVO> logout(@RequestBody @Validated AccountLogoutIReqVO accountLogoutIReqVO,
            @RequestHeader("accessToken") String accessToken, HttpServletRequest request) {
        // The IP comes from the request parameter, which shadows the injected field; the
        // accessToken header value and the IP go to the service as separate arguments rather than
        // on the body.
        String headerIp = CommonsUtils.getRealIp(request);
        return accountService.logout(accountLogoutIReqVO, headerIp, accessToken);
    }

    /**
     * 账户注销
     */
    @Override
    public BaseResponse<BaseIdRespVO> accountCancel(@RequestBody @Validated AccountOperateBaseReqVO accountOperateBaseReqVO,
            @RequestHeader("accessToken") String accessToken) {
        // The account id is recorded as the caller identifier, and the accessToken header value
        // goes to the service alongside the body.
        MdcUtil.setCallerUserMethod(accountOperateBaseReqVO.getAppCode(),
                accountOperateBaseReqVO.getAccountId(), "账户注销");
        return accountService.accountCancel(accountOperateBaseReqVO, accessToken);
    }

    /**
     * 修改登录账户号
     */
    @Override
    public BaseResponse<BaseIdRespVO> updateAccountNo(@RequestBody @Validated AccountNoUpdateReqVO accountNoUpdateReqVO,
            @RequestHeader("accessToken") String accessToken) {
        // Same shape as accountCancel: record the account id, then forward the body and header
        // token.
        MdcUtil.setCallerUserMethod(accountNoUpdateReqVO.getAppCode(), accountNoUpdateReqVO.getAccountId(), "登录帐号修改");
        return accountService.updateAccountNo(accountNoUpdateReqVO, accessToken);
    }

    /**
     * 短信修改登录手机号
     */
    @Override
    public BaseResponse<BaseIdRespVO> updateLoginPhoneBySms(@RequestBody @Valid UpdateLoginPhoneBySmsReqVO reqVO,
            @RequestHeader("accessToken") String accessToken) {
        // The phone number from the body is the identifier recorded for this action.
        MdcUtil.setCallerUserMethod(reqVO.getAppCode(), reqVO.getPhoneNum(), "更换账户手机号");
        return accountService.updateLoginPhoneBySms(reqVO, accessToken);
    }

    /**
     * 登录密码校验
     */
    @Override
    public BaseResponse<BaseIdRespVO> pwdVerify(@RequestBody @Validated AccountOperateBaseReqVO accountPwdVerifyReqVO) {
        // No IP or token is attached; the body alone goes to the service.
        MdcUtil.setCallerUserMethod(accountPwdVerifyReqVO.getAppCode(), accountPwdVerifyReqVO.getAccountId(), "登录密码校验");
        return accountService.pwdVerify(accountPwdVerifyReqVO);
    }

    /**
     * 检查账户号对应的账户是否存在
     */
    @Override
    public BaseResponse<CheckAccountRepeatRespVO> accountNoVerify(@RequestBody @Validated CheckAccountRepeatReqVO checkAccountRepeatReqVO) {
        // Records the account number being checked; no IP is attached.
        MdcUtil.setCallerUserMethod(checkAccountRepeatReqVO.getAppCode(), checkAccountRepeatReqVO.getAccountNo(), "检查账户");
        return accountService.accountNoVerify(checkAccountRepeatReqVO);
    }

    /**
     * 忘记密码 修改密码
     */
    @Override
    public BaseResponse<BaseUserCenterIdRespVO> getbackpassword(@RequestBody @Validated GetbackPasswordReqVO getbackPasswordReqVO) {
        // The auth code and new password are passed as received, with no RSA decoding, unlike
        // getbackpasswordV2 and getbackpasswordV3.
        MdcUtil.setCallerUserMethod(getbackPasswordReqVO.getAppCode(), getbackPasswordReqVO.getAccountNo(), "忘记密码");
        String headerIp = CommonsUtils.getRealIp(request);
        getbackPasswordReqVO.setLoginIp(headerIp);
        return accountService.getbackPassword(getbackPasswordReqVO);
    }

    /**
     * 忘记密码 修改密码（验证码和新密码经RSA解密）
     */
    @Override
    public BaseResponse<BaseUserCenterIdRespVO> getbackpasswordV2(@RequestBody @Valid GetbackPasswordReqVO getbackPasswordReqVO) {
        // This variant records no MDC entry; it decodes the auth code and new password and
        // delegates to getbackPasswordV2.
        String headerIp = CommonsUtils.getRealIp(request);
        getbackPasswordReqVO.setLoginIp(headerIp);
        String authcode = RSAUtils.decode(getbackPasswordReqVO.getAuthCode());
        String password = RSAUtils.decode(getbackPasswordReqVO.getPasswordNew());
        getbackPasswordReqVO.setAuthCode(authcode);
        getbackPasswordReqVO.setPasswordNew(password);
        return accountService.getbackPasswordV2(getbackPasswordReqVO);
    }

    /**
     * 忘记密码接口
     */
    @Override
    public BaseResponse<BaseUserCenterIdRespVO> getbackpasswordV3(@RequestBody @Valid GetbackPasswordReqVO getbackPasswordReqVO) {
        // Decodes the same two fields as getbackpasswordV2 but delegates to getbackPassword, the
        // method getbackpassword also calls, so that one service method is reached both with
        // fields as sent and with RSA-decoded fields.
        MdcUtil.setCallerUserMethod(getbackPasswordReqVO.getAppCode(), getbackPasswordReqVO.getAccountNo(), "忘记密码");
        String headerIp = CommonsUtils.getRealIp(request);
        getbackPasswordReqVO.setLoginIp(headerIp);
        String authcode = RSAUtils.decode(getbackPasswordReqVO.getAuthCode());
        String password = RSAUtils.decode(getbackPasswordReqVO.getPasswordNew());
        getbackPasswordReqVO.setAuthCode(authcode);
        getbackPasswordReqVO.setPasswordNew(password);
        return accountService.getbackPassword(getbackPasswordReqVO);
    }

    /**
     * 修改密码v3接口
     */
    @Override
    public BaseResponse<BaseUserCenterIdRespVO> updatePasswordV3(@RequestBody @Validated UpdatePasswordV3ReqVO reqVO) {
        // Only the new password is decoded; the rest of the body goes to updatePasswordV3 as
        // received.
        String headerIp = CommonsUtils.getRealIp(request);
        reqVO.setLoginIp(headerIp);
        String password = RSAUtils.decode(reqVO.getPasswordNew());
        reqVO.setPasswordNew(password);
        return accountService.updatePasswordV3(reqVO);
    }


    /**
     * 修改密码接口
     */
    @Override
    public BaseResponse<BaseUserCenterIdRespVO> updatePassword(@RequestBody @Validated UpdatePasswordReqVO reqVO) {
        // The new password is not RSA-decoded here, and the call goes to updatePasswordV2.
        String headerIp = CommonsUtils.getRealIp(request);
        reqVO.setLoginIp(headerIp);
        return accountService.updatePasswordV2(reqVO);
    }

    /**
     * 获取微信小程序授权信息
     */
    @Override
    public BaseResponse<WechatRespVO> getWxApplet(@RequestBody @Validated WxAppletReqVO wxAppletReqVO) {

        // Pure delegation: no IP or MDC entry is added.
        return ucWxAuthService.getWxApplet(wxAppletReqVO);
    }

    /**
     * 微信获取 openid
     */
    @Override
    public BaseResponse<GetWxOpenidRespVO> getWxOpenid(@RequestBody GetWxOpenidReqVO getWxOpenidReqVO) {
        // The body has no @Valid or @Validated, so no bean validation runs before the service
        // call.
        return ucWxAuthService.getWxOpenid(getWxOpenidReqVO);
    }

    /**
     * 微信登录
     */
    @Override
    public BaseResponse<AccountLoginRespVO> wxLogin(@RequestBody @Validated WeChatLoginReqVO weChatLoginReqVO) {
        // The openId is the caller identifier recorded; no login IP is set on this request, unlike
        // wxPhoneLogin.
        MdcUtil.setCallerUserMethod(weChatLoginReqVO.getAppCode(), weChatLoginReqVO.getOpenId(), "app-微信授权登录");
        return accountService.wxLogin(weChatLoginReqVO, "default");
    }

    /**
     * 微信手机号一键登录
     */
    @Override
    public BaseResponse<WxPhoneLoginRespVO> wxPhoneLogin(@RequestBody @Validated WxPhoneLoginReqVO wxPhoneLoginReqVO) {
        // The channel code is the caller identifier recorded; the "small_program" channel is
        // passed, as for the phone login endpoints.
        MdcUtil.setCallerUserMethod(wxPhoneLoginReqVO.getAppCode(), wxPhoneLoginReqVO.getChannelCode(), "微信手机号一键登录");
        String headerIp = CommonsUtils.getRealIp(request);
        wxPhoneLoginReqVO.setLoginIp(headerIp);
        return accountService.wxPhoneLogin(wxPhoneLoginReqVO, "small_program");
    }

    /**
     * 短信验证码登录
     */
    @Override
    public BaseResponse<AccountLoginRespVO> smsLogin(@RequestBody @Validated CusSmsLoginReqVO reqVO) {
        String headerIp = CommonsUtils.getRealIp(request);
        // Only the auth code is decoded; this variant takes CusSmsLoginReqVO and passes the
        // "default" channel, while smsLoginV2 takes SmsLoginReqVO and passes
        // "integrated_management".
        String authcode = RSAUtils.decode(reqVO.getAuthCode());
        reqVO.setLoginIp(headerIp);
        reqVO.setAuthCode(authcode);
        return accountService.smsLogin(reqVO, "default");
    }

    /**
     * 短信验证码登录：综合管理端
     */
    @Override
    public BaseResponse<AccountLoginRespVO> smsLoginV2(@RequestBody @Validated SmsLoginReqVO reqVO) {
        String headerIp = CommonsUtils.getRealIp(request);
        reqVO.setLoginIp(headerIp);
        String authcode = RSAUtils.decode(reqVO.getAuthCode());
        reqVO.setAuthCode(authcode);
        return accountService.smsLoginV2(reqVO, "integrated_management");
    }

    /**
     * 账户注册
     */
    @Override
    public BaseResponse<BaseUserCenterIdRespVO> register(@RequestBody @Validated UserRigisterReqVO userRigisterReqVO) {
        // Returns only an id response and sets no IP, whereas patientRegister stamps the IP and
        // returns an AccountLoginRespVO.
        MdcUtil.setCallerUserMethod(userRigisterReqVO.getAppCode(), userRigisterReqVO.getAccountNo(), "账户注册");
        return accountService.register(userRigisterReqVO);
    }

    /**
     * 患者端账户注册
     */
    @Override
    public BaseResponse<AccountLoginRespVO> patientRegister(@RequestBody @Valid PatientRigisterReqVO patientRigisterReqVO,
            HttpServletRequest request) {
        // The IP is read from the request parameter, which shadows the injected field.
        MdcUtil.setCallerUserMethod(patientRigisterReqVO.getAppCode(), patientRigisterReqVO.getChannelCode(), "患者端账户注册");
        String headerIp = CommonsUtils.getRealIp(request);
        patientRigisterReqVO.setLoginIp(headerIp);
        return accountService.patientRegister(patientRigisterReqVO, "default");
    }

    /**
     * 绑定微信接口：直接返回成功
     */
    @Override
    public BaseResponse<BaseUserCenterIdRespVO> wxBinding(@RequestBody @Valid WxBindingReqVo wxBindingReqVo) {

        return BaseResponse.success();
    }

    /**
     * 按条件查询微信授权信息
     */
    @Override
    public BaseResponse<UcWxAuthRespVo> getWxAuthByCondition(@RequestBody @Valid UcWxAuthReqVo ucWxAuthReqVo) {

        return ucWxAuthService.getWxAuthByCondition(ucWxAuthReqVo);
    }

    /**
     * 获取手机号
     */
    @Override
    public BaseResponse<String> getPhoneNumber(String encrypdata, String ivdata, String sessionId) {
        // The encrypted data, IV and session id are passed through unchanged; no decoding happens
        // here.
        return ucWxAuthService.getPhoneNumber(encrypdata, ivdata, sessionId);
    }

    /**
     * 校验accessToken
     */
    @Override
    public BaseResponse<TokenBody> validateAccessToken(@RequestParam("accessToken") String accessToken) {

        // The token comes from the accessToken request parameter, not from the header that logout
        // and accountCancel read.
        return accessTokenService.validateAccessToken(accessToken);
    }

    /**
     * 校验accessToken及访问的url
     */
    @Override
    public BaseResponse<TokenBody> validateAccessTokenV2(@RequestParam("accessToken") String accessToken,
            @RequestParam("url") String url) {
        // Only the URL is logged here, not the token.
        log.info("接口:[/validateAccessToken] 开始accessToken校验! 参数:\t url:[" + url + "]");
        return accessTokenService.validateAccessTokenV2(accessToken, url);
    }

    /**
     * 获取验证码
     */
    @Override
    public BaseResponse<VercodeRespVo> getVercode(@RequestParam(required = false, defaultValue = "100") int width,
            @RequestParam(required = false, defaultValue = "40") int height) {
        // When width or height is absent, the request-parameter defaults give 100 by 40; any other
        // values go to the service without bounds checks here.
        return commonService.getVerCode(width, height);
    }

    /**
     * 更改微信头像/昵称等信息
     */
    @Override
    public BaseResponse<OperateWxInfoSomeRespVo> operateWxInfoSome(@RequestBody @Valid OperateWxInfoSomeReqVo operateWxInfoSomeReqVo) {
        // The user id is the recorded caller identifier.
        MdcUtil.setCallerUserMethod(operateWxInfoSomeReqVo.getAppCode(), operateWxInfoSomeReqVo.getUserId(), "更改微信头像昵称等信息");
        return ucWxAuthService.operateWxInfoSome(operateWxInfoSomeReqVo);
    }

    /**
     * 发送短信验证码
     */
    @Override
    public BaseResponse<SmsSendAuthCodeRspVO> sendAuthCode(@RequestBody @Valid SmsSendAuthCodeReqVO reqVO) {
        // The phone from the body is recorded as the caller identifier.
        MdcUtil.setCallerUserMethod(reqVO.getAppCode(), reqVO.getPhone(), "发送短信验证码");
        return pushCenterService.sendAuthCode(reqVO);
    }

    /**
     * 发送短信验证码:sign加密
     */
    @Override
    public BaseResponse<SmsSendAuthCodeRspVO> sendAuthCodWithMd5(@RequestHeader String sign,
            @RequestBody @Valid SmsSendAuthCodeReqVO reqVO) {
        MdcUtil.setCallerUserMethod(reqVO.getAppCode(), reqVO.getPhone(), "发送sign短信验证码");
        // The sign header is required and goes to the service as a separate argument next to the
        // body.
        return pushCenterService.sendAuthCodeWithMd5(sign, reqVO);
    }

    /**
     * 发送短信验证码:sign加密
     */
    @Override
    public BaseResponse<SmsSendAuthCodeRspVO> sendAuthCodWithMd5V2(@RequestHeader String sign,
            @RequestBody @Valid SmsSendAuthCodeReqVO reqVO) {
        // Same inputs as sendAuthCodWithMd5, but no MDC entry is recorded and the call goes to
        // sendAuthCodeWithMd5V2.
        return pushCenterService.sendAuthCodeWithMd5V2(sign, reqVO);
    }


    /**
     * 校验短信验证码
     */
    @Override
    public BaseResponse verifialismsauthcode(@RequestBody @Valid SmsVerifiAuthcodeReqVo reqVO) {
        // The auth code is RSA-decoded and written back before delegation, so the service receives
        // the plaintext code.
        String authcode = RSAUtils.decode(reqVO.getAuthCode());
        reqVO.setAuthCode(authcode);
        return pushCenterService.verifialismsauthcode(reqVO);
    }
    /**
     * *集成账户体系对外alipay登录接口
     */
    @Override
    public BaseResponse alipaylogin(@RequestBody AlipayLoginReqVO alipayLoginReqVO){
        // Unlike the account login endpoints, the IP goes to the service as a separate argument
        // instead of being set on the body; the body carries no validation annotation.
        String headerIp = CommonsUtils.getRealIp(request);
        return alipayLoginService.alipayLogin(headerIp,alipayLoginReqVO, "default");
    }

    /**
     * *支付宝获取用户信息
     */
    @RequestMapping(value = "/alipayuserInfo", method = RequestMethod.POST)
    @ApiOperation(value = "支付宝获取用户信息")
    @Override
    public BaseResponse<AlipayUserInfoShareResponse> alipayUserinfo(@RequestBody AlipayUserInfoReqVo alipayUserInfoReqVo){
        // This method declares its own POST mapping at /alipayuserInfo with a Swagger description,
        // and the body goes to the service unchanged.
        return alipayLoginService.alipayUserinfo(alipayUserInfoReqVo);
    }

    /**
     * *获取用户支付宝/微信唯一标识
     */
    @RequestMapping(value = "/getuniqueidentify",method = RequestMethod.POST)
    @ApiOperation(value = "获取用户支付宝/微信唯一标识")
    @Override
    public BaseResponse<UserUniqueIdentifyRespVo> getUniqueIdentify(@RequestBody UserUniqueIdentifyReqVo userUniqueIdentifyReqVo){
        // Mapped by POST at /getuniqueidentify and handled by the concrete UserServiceImpl rather
        // than accountService.
        return userService.getUniqueIdentify(userUniqueIdentifyReqVo);
    }
}

/*
 * Declares the account endpoints: login variants, registration, password recovery and change,
 * account changes, token checks, captcha and SMS codes, and Alipay and Wx helpers. The Spring MVC
 * mapping annotations here are inherited by the implementing controller. Most calls bind one JSON
 * body DTO and return BaseResponse, and most login flows answer with AccountLoginRespVO. Calls
 * that change an account also require an accessToken header, while token validation receives the
 * token as a request parameter instead.
 */
package com.tormeria.common;

import com.alipay.api.response.AlipayUserInfoShareResponse;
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

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 账户接口: 请求路径与参数绑定, 由 NodeAccountController 实现
 */
public interface NodeAccountApi {

    /**
     * Both phone endpoints bind the same LoginOrRegisterReqVo (phone, authCode and device fields),
     * so only the path tells the two apart.
     */
    @PostMapping("/loginOrRegisterWithPhone")
    BaseResponse<AccountLoginRespVO> loginOrRegisterWithPhone(@RequestBody LoginOrRegisterReqVo reqVO);

    @PostMapping("/loginOrRegisterWithPhoneNo")
    BaseResponse<AccountLoginRespVO> loginOrRegisterWithPhoneNo(@RequestBody LoginOrRegisterReqVo reqVO);

    @PostMapping("/loginWithMail")
    BaseResponse<AccountLoginRespVO> loginWithMail(@RequestBody LoginWithMailReqVo reqVO);

    @PostMapping("/registerWithMail")
    BaseResponse<AccountLoginRespVO> registerWithMail(@RequestBody RegisterWithMailReqVo reqVo);

    /**
     * login, loginV2 and loginWithVercode all bind UserLoginReqVO, so a field added for one of
     * them is accepted by all three.
     */
    @PostMapping("/login")
    BaseResponse<AccountLoginRespVO> login(@RequestBody UserLoginReqVO userLoginReqVO);

    @PostMapping("/loginV2")
    BaseResponse<AccountLoginRespVO> loginV2(@RequestBody UserLoginReqVO userLoginReqVO);

    @PostMapping("/loginWithVercode")
    BaseResponse<AccountLoginRespVO> loginWithVercode(@RequestBody UserLoginReqVO userLoginReqVO);

    /**
     * ManagerUserLoginReqVO carries password and SMS authCode together, so both arrive in a single
     * request.
     */
    @PostMapping("/loginManagerWithpwAndsmscode")
    BaseResponse<AccountLoginRespVO> loginManagerWithpwAndsmscode(@RequestBody ManagerUserLoginReqVO managerUserLoginReqVO);

    /**
     * The accessToken header is required, so a request without it is rejected with 400 before the
     * body is used. The raw HttpServletRequest is also handed to the implementation.
     */
    @PostMapping("/logout")
    BaseResponse<BaseUserCenterIdRespVO> logout(@RequestBody AccountLogoutIReqVO accountLogoutIReqVO,
            @RequestHeader("accessToken") String accessToken, HttpServletRequest request);

    /**
     * accountCancel, updateAccountNo and updateLoginPhoneBySms all require the accessToken header.
     * The first two bind AccountOperateBaseReqVO or its subclass, which carry the password and the
     * usercenterActionAuthKey field.
     */
    @PostMapping("/accountCancel")
    BaseResponse<BaseIdRespVO> accountCancel(@RequestBody AccountOperateBaseReqVO accountOperateBaseReqVO,
            @RequestHeader("accessToken") String accessToken);

    @PostMapping("/updateAccountNo")
    BaseResponse<BaseIdRespVO> updateAccountNo(@RequestBody AccountNoUpdateReqVO accountNoUpdateReqVO,
            @RequestHeader("accessToken") String accessToken);

    @PostMapping("/updateLoginPhoneBySms")
    BaseResponse<BaseIdRespVO> updateLoginPhoneBySms(@RequestBody UpdateLoginPhoneBySmsReqVO reqVO,
            @RequestHeader("accessToken") String accessToken);

    /**
     * Takes no accessToken header, unlike accountCancel, although it binds the same
     * AccountOperateBaseReqVO type. It returns BaseIdRespVO, whose usercenterActionAuthKey field
     * has the same name as the one that request type carries.
     */
    @PostMapping("/pwdVerify")
    BaseResponse<BaseIdRespVO> pwdVerify(@RequestBody AccountOperateBaseReqVO accountPwdVerifyReqVO);

    /**
     * The request pairs accountNo with userType. The answer is the boxed Boolean exist in
     * CheckAccountRepeatRespVO.
     */
    @PostMapping("/accountNoVerify")
    BaseResponse<CheckAccountRepeatRespVO> accountNoVerify(@RequestBody CheckAccountRepeatReqVO checkAccountRepeatReqVO);

    /**
     * All three recovery versions bind the same GetbackPasswordReqVO, so they differ only by path
     * and implementation.
     */
    @PostMapping("/getbackpassword")
    BaseResponse<BaseUserCenterIdRespVO> getbackpassword(@RequestBody GetbackPasswordReqVO getbackPasswordReqVO);

    @PostMapping("/getbackpasswordV2")
    BaseResponse<BaseUserCenterIdRespVO> getbackpasswordV2(@RequestBody GetbackPasswordReqVO getbackPasswordReqVO);

    @PostMapping("/getbackpasswordV3")
    BaseResponse<BaseUserCenterIdRespVO> getbackpasswordV3(@RequestBody GetbackPasswordReqVO getbackPasswordReqVO);

    @PostMapping("/updatePasswordV3")
    BaseResponse<BaseUserCenterIdRespVO> updatePasswordV3(@RequestBody UpdatePasswordV3ReqVO reqVO);

    @PostMapping("/updatePassword")
    BaseResponse<BaseUserCenterIdRespVO> updatePassword(@RequestBody UpdatePasswordReqVO reqVO);

    @PostMapping("/getWxApplet")
    BaseResponse<WechatRespVO> getWxApplet(@RequestBody WxAppletReqVO wxAppletReqVO);

    @PostMapping("/getWxOpenid")
    BaseResponse<GetWxOpenidRespVO> getWxOpenid(@RequestBody GetWxOpenidReqVO getWxOpenidReqVO);

    @PostMapping("/wxLogin")
    BaseResponse<AccountLoginRespVO> wxLogin(@RequestBody WeChatLoginReqVO weChatLoginReqVO);

    @PostMapping("/wxPhoneLogin")
    BaseResponse<WxPhoneLoginRespVO> wxPhoneLogin(@RequestBody WxPhoneLoginReqVO wxPhoneLoginReqVO);

    /**
     * CusSmsLoginReqVO adds no fields to SmsLoginReqVO, so smsLogin and smsLoginV2 accept the same
     * JSON body.
     */
    @PostMapping("/smsLogin")
    BaseResponse<AccountLoginRespVO> smsLogin(@RequestBody CusSmsLoginReqVO reqVO);

    @PostMapping("/smsLoginV2")
    BaseResponse<AccountLoginRespVO> smsLoginV2(@RequestBody SmsLoginReqVO reqVO);

    @PostMapping("/register")
    BaseResponse<BaseUserCenterIdRespVO> register(@RequestBody UserRigisterReqVO userRigisterReqVO);

    /**
     * Besides the body, it receives the raw HttpServletRequest, as logout does.
     */
    @PostMapping("/patientRegister")
    BaseResponse<AccountLoginRespVO> patientRegister(@RequestBody PatientRigisterReqVO patientRigisterReqVO,
            HttpServletRequest request);

    /**
     * WxBindingReqVo declares no fields, so any JSON object binds to it.
     */
    @PostMapping("/wxBinding")
    BaseResponse<BaseUserCenterIdRespVO> wxBinding(@RequestBody WxBindingReqVo wxBindingReqVo);

    @PostMapping("/getWxAuthByCondition")
    BaseResponse<UcWxAuthRespVo> getWxAuthByCondition(@RequestBody UcWxAuthReqVo ucWxAuthReqVo);

    /**
     * All three values are required request parameters, not a JSON body, and a missing one gives
     * 400. WxPhoneLoginReqVO carries fields with the same three names, and sessionId also appears
     * in WechatRespVO from getWxApplet.
     */
    @PostMapping("/getPhoneNumber")
    BaseResponse<String> getPhoneNumber(@RequestParam("encrypdata") String encrypdata,
            @RequestParam("ivdata") String ivdata, @RequestParam("sessionId") String sessionId);

    /**
     * The token is a required request parameter here, not the accessToken header used by the
     * account-changing calls. The answer is a TokenBody.
     */
    @PostMapping("/validateAccessToken")
    BaseResponse<TokenBody> validateAccessToken(@RequestParam("accessToken") String accessToken);

    /**
     * V2 adds a required url parameter next to the token, so a call that omits it is rejected with
     * 400.
     */
    @PostMapping("/validateAccessTokenV2")
    BaseResponse<TokenBody> validateAccessTokenV2(@RequestParam("accessToken") String accessToken,
            @RequestParam("url") String url);

    /**
     * Both sizes are optional. A bare GET gets width 100 and height 40, and the defaults are
     * needed because a missing primitive int cannot be null. A non-numeric value fails conversion
     * with 400.
     */
    @GetMapping("/getVercode")
    BaseResponse<VercodeRespVo> getVercode(@RequestParam(value = "width", required = false, defaultValue = "100") int width,
            @RequestParam(value = "height", required = false, defaultValue = "40") int height);

    @PostMapping("/operateWxInfoSome")
    BaseResponse<OperateWxInfoSomeRespVo> operateWxInfoSome(@RequestBody OperateWxInfoSomeReqVo operateWxInfoSomeReqVo);

    @PostMapping("/sendAuthCode")
    BaseResponse<SmsSendAuthCodeRspVO> sendAuthCode(@RequestBody SmsSendAuthCodeReqVO reqVO);

    /**
     * sendAuthCodWithMd5 and its V2 add a required sign header. The body is the same
     * SmsSendAuthCodeReqVO as sendAuthCode.
     */
    @PostMapping("/sendAuthCodWithMd5")
    BaseResponse<SmsSendAuthCodeRspVO> sendAuthCodWithMd5(@RequestHeader("sign") String sign,
            @RequestBody SmsSendAuthCodeReqVO reqVO);

    @PostMapping("/sendAuthCodWithMd5V2")
    BaseResponse<SmsSendAuthCodeRspVO> sendAuthCodWithMd5V2(@RequestHeader("sign") String sign,
            @RequestBody SmsSendAuthCodeReqVO reqVO);

    /**
     * Raw BaseResponse, as with alipaylogin below, so neither payload type is checked at compile
     * time.
     */
    @PostMapping("/verifialismsauthcode")
    BaseResponse verifialismsauthcode(@RequestBody SmsVerifiAuthcodeReqVo reqVO);

    @PostMapping("/alipaylogin")
    BaseResponse alipaylogin(@RequestBody AlipayLoginReqVO alipayLoginReqVO);

    /** 路径 /alipayuserInfo 由控制器声明 */
    BaseResponse<AlipayUserInfoShareResponse> alipayUserinfo(@RequestBody AlipayUserInfoReqVo alipayUserInfoReqVo);

    /** 路径 /getuniqueidentify 由控制器声明 */
    BaseResponse<UserUniqueIdentifyRespVo> getUniqueIdentify(@RequestBody UserUniqueIdentifyReqVo userUniqueIdentifyReqVo);
}

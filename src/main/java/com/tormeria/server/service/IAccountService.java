package com.tormeria.server.service;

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
import com.tormeria.common.pojo.vo.GetbackPasswordReqVO;
import com.tormeria.common.pojo.vo.LoginOrRegisterReqVo;
import com.tormeria.common.pojo.vo.LoginWithMailReqVo;
import com.tormeria.common.pojo.vo.RegisterWithMailReqVo;
import com.tormeria.common.pojo.vo.UpdateLoginPhoneBySmsReqVO;
import com.tormeria.common.pojo.vo.UpdatePasswordReqVO;
import com.tormeria.common.pojo.vo.UpdatePasswordV3ReqVO;
import com.tormeria.framework.response.BaseResponse;

public interface IAccountService {

    /**
     * 账号登录
     *
     * @param userLoginReqVO
     * @return
     */
    BaseResponse<AccountLoginRespVO> login(UserLoginReqVO userLoginReqVO, String source);

    /**
     * 用户登录v2
     *
     * @param userLoginReqVO
     * @param source
     * @return
     */
    BaseResponse<AccountLoginRespVO> loginV2(UserLoginReqVO userLoginReqVO, String source);

    /**
     * @Description 账号注册
     */
    BaseResponse<BaseIdRespVO> register(AccountRegisterReqVO accountRegisterReqVO);

    /**
     * @param resetUserReq
     * @return : com.tormeria.framework.response.BaseResponse<com.tormeria.common.pojo.login.BaseUserCenterIdRespVO>
     */
    BaseResponse<BaseUserCenterIdRespVO> register(UserRigisterReqVO resetUserReq);

    /**
     * 推送tokenKey redis失效通知用户中心
     * @param accountLogoutIReqVO：
     * @param ip               :
     * @return : com.tormeria.framework.response.BaseResponse<com.tormeria.common.pojo.login.BaseUserCenterIdRespVO>
     */
    BaseResponse<BaseUserCenterIdRespVO> logout(AccountLogoutIReqVO accountLogoutIReqVO, String ip, String accessToken);

    /**
     * @Description 账号注销
     */
    BaseResponse<BaseIdRespVO> accountCancel(AccountOperateBaseReqVO accountOperateBaseReqVO, String accessToken);

    /**
     * @Description 更改密码
     */
    BaseResponse<BaseIdRespVO> updatePassword(AccountPasswordUpdateReqVO accountPasswordUpdateReqVO, String userId);

    /**
     * @Description 通过密码更改账号
     */
    BaseResponse<BaseIdRespVO> updateAccountNo(AccountNoUpdateReqVO accountNoUpdateReqVO, String accessToken);

    /**
     * @Description 注销账号密码校验
     */
    BaseResponse<BaseIdRespVO> pwdVerify(AccountOperateBaseReqVO accountOperateBaseReqVO);

    /**
     * @Description 校验账号是否重复
     */
    BaseResponse<CheckAccountRepeatRespVO> accountNoVerify(CheckAccountRepeatReqVO checkAccountRepeatReqVO);

    /**
     * @param :getbackPasswordReq
     * @return : com.tormeria.framework.response.BaseResponse<com.tormeria.common.pojo.login.BaseUserCenterIdRespVO>
     */
    BaseResponse<BaseUserCenterIdRespVO> getbackPassword(GetbackPasswordReqVO reqVO);

    /**
     * 短信登录/注册
     *
     * @param reqVO
     * @return
     */
    BaseResponse<AccountLoginRespVO> smsLogin(SmsLoginReqVO reqVO, String source);

    /**
     * 客户短信登录
     *
     * @param reqVO
     * @param source
     * @return
     */
    BaseResponse<AccountLoginRespVO> smsLogin(CusSmsLoginReqVO reqVO, String source);

    /**
     * 短信登录/注册v2
     *
     * @param reqVO
     * @param source
     * @return
     */
    BaseResponse<AccountLoginRespVO> smsLoginV2(SmsLoginReqVO reqVO, String source);

    /**
     * 病患注册登录
     *
     * @param reqVO
     * @param source
     * @return
     */
    BaseResponse<AccountLoginRespVO> patientRegister(PatientRigisterReqVO reqVO, String source);

    /**
     * 通过短信验证码修改登录手机号
     *
     * @param reqVO
     * @return
     *
     */
    BaseResponse<BaseIdRespVO> updateLoginPhoneBySms(UpdateLoginPhoneBySmsReqVO reqVO, String accessToken);

    /**
     * 快速登录or注册
     *
     * @return
     */
    BaseResponse<AccountLoginRespVO> loginOrRegisterWithPhone(LoginOrRegisterReqVo accountLoginReqVo,String source);

    /**
     * 手机号登录
     *
     * @return
     */
    BaseResponse<AccountLoginRespVO> loginOrRegisterWithPhoneNo(LoginOrRegisterReqVo reqVo,String source);

    /**
     * 邮箱登录
     *
     * @param reqVo reqVo
     * @return
     */
    BaseResponse<AccountLoginRespVO> loginWithMail(LoginWithMailReqVo reqVo, String source);

    /**
     * 邮箱注册
     *
     * @param reqVo reqVo
     * @return
     */
    BaseResponse<AccountLoginRespVO> registerWithMail(RegisterWithMailReqVo reqVo, String source);

    /**
     * 微信授权登录
     *
     * @param reqVo reqVo
     * @return
     */
    BaseResponse<AccountLoginRespVO> wxLogin(WeChatLoginReqVO reqVo, String source);

    /**
     * 微信一键登录
     *
     * @param reqVo reqVo
     * @param source
     * @return
     */
    BaseResponse<WxPhoneLoginRespVO> wxPhoneLogin(WxPhoneLoginReqVO reqVo, String source);

    /**
     * 修改密码v2
     * @param reqVO reqVO
     * @return
     */
    BaseResponse<BaseUserCenterIdRespVO> updatePasswordV2(UpdatePasswordReqVO reqVO);

    /**
     * 找回密码v2
     * @param reqVO reqVO
     * @return
     */
    BaseResponse<BaseUserCenterIdRespVO> getbackPasswordV2(GetbackPasswordReqVO reqVO);

    /**
     * 修改密码v3
     * @param reqVO reqVO
     * @return
     */
    BaseResponse<BaseUserCenterIdRespVO> updatePasswordV3(UpdatePasswordV3ReqVO reqVO);

    /**
     * 用户名 + 图形验证码登录
     * @param userLoginReqVO reqVO
     * @param source
     * @return
     */
    BaseResponse<AccountLoginRespVO> loginWithVercode(UserLoginReqVO userLoginReqVO, String source);

    /**
     * 心音管理端p+密码+短信验证码登录
     * @param reqVO reqVO
     * @param source
     * @return
     */
    BaseResponse<AccountLoginRespVO> loginManagerWithpwAndsmscode(ManagerUserLoginReqVO reqVO, String source);

}

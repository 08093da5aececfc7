/*
 * WeChat authorisation contract covering mini-program info, openid lookup, stored authorisation by
 * condition, phone number retrieval and operateWxInfoSome.
 */
package com.tormeria.server.service;

import com.tormeria.common.pojo.login.UcWxAuthReqVo;
import com.tormeria.common.pojo.login.UcWxAuthRespVo;
import com.tormeria.common.pojo.login.WechatRespVO;
import com.tormeria.common.pojo.vo.GetWxOpenidReqVO;
import com.tormeria.common.pojo.vo.GetWxOpenidRespVO;
import com.tormeria.common.pojo.vo.OperateWxInfoSomeReqVo;
import com.tormeria.common.pojo.vo.OperateWxInfoSomeRespVo;
import com.tormeria.common.pojo.vo.WxAppletReqVO;
import com.tormeria.framework.response.BaseResponse;

/**
 * 微信授权服务
 */
public interface IUcWxAuthService {

    BaseResponse<WechatRespVO> getWxApplet(WxAppletReqVO wxAppletReqVO);

    BaseResponse<GetWxOpenidRespVO> getWxOpenid(GetWxOpenidReqVO getWxOpenidReqVO);

    BaseResponse<UcWxAuthRespVo> getWxAuthByCondition(UcWxAuthReqVo ucWxAuthReqVo);

    /**
     * Takes the encrypted data, its IV and a session id, and returns the phone number as a String
     * inside BaseResponse.
     */
    BaseResponse<String> getPhoneNumber(String encrypdata, String ivdata, String sessionId);

    BaseResponse<OperateWxInfoSomeRespVo> operateWxInfoSome(OperateWxInfoSomeReqVo operateWxInfoSomeReqVo);
}

/*
 * Contract for Alipay login and for fetching Alipay user info.
 */
package com.tormeria.server.service;

import com.alipay.api.response.AlipayUserInfoShareResponse;
import com.tormeria.common.pojo.login.AlipayLoginReqVO;
import com.tormeria.common.pojo.login.AlipayUserInfoReqVo;
import com.tormeria.framework.response.BaseResponse;

/**
 * 支付宝登录服务
 */
public interface AlipayLoginService {

    /**
     * ip and source come from the caller beside the request; the raw BaseResponse leaves the body
     * type open.
     */
    BaseResponse alipayLogin(String ip, AlipayLoginReqVO alipayLoginReqVO, String source);

    BaseResponse<AlipayUserInfoShareResponse> alipayUserinfo(AlipayUserInfoReqVo alipayUserInfoReqVo);
}

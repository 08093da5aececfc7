/*
 * Service contract for Alipay authorisation: exchanging an authorisation code for member info and
 * finding a stored authorisation.
 */
package com.tormeria.server.service;

import com.alipay.api.response.AlipayUserInfoShareResponse;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.server.pojo.entity.UcAlipayAuthEntity;
import com.tormeria.server.pojo.vo.AlipayAuthReqVO;

import java.util.Optional;

/**
 * 支付宝授权服务
 */
public interface AlipayAuthService {

    /**
     * 用授权码换取令牌并查询支付宝会员信息
     */
    BaseResponse<AlipayUserInfoShareResponse> alipayAuth(AlipayAuthReqVO alipayAuthReqVO);

    /**
     * Empty Optional when no authorisation matches all four values.
     */
    Optional<UcAlipayAuthEntity> findByAlipayUserIdAndUserTypeAndAppCodeAndStatus(String alipayUserId, Short userType, String appCode, Short status);
}

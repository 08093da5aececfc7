/*
 * Carries the app code and the Alipay authorisation code into AlipayAuthService.alipayAuth.
 */
package com.tormeria.server.pojo.vo;

import lombok.Data;

/**
 * 支付宝授权请求：用授权码换取用户信息
 */
@Data
public class AlipayAuthReqVO {
    private String appCode;
    private String code;
}

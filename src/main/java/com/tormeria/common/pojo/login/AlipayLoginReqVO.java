/*
 * Alipay login body. It inherits appCode, channelCode and the login device fields through
 * BaseLoginReqVO.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 支付宝登录请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AlipayLoginReqVO extends BaseLoginReqVO {
    private String encrypdata;
    private String code;
    private String alipayUserId;
    private Integer subordinateType;
}

/*
 * SMS login body. CusSmsLoginReqVO extends it without adding any field.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 短信验证码登录请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SmsLoginReqVO extends BaseLoginReqVO {
    private String phone;
    private String authCode;
}

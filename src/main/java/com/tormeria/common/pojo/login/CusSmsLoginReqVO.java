package com.tormeria.common.pojo.login;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 客户短信验证码登录请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CusSmsLoginReqVO extends SmsLoginReqVO {
}

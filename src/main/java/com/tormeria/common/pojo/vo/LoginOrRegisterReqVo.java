/*
 * Phone and authCode body for both loginOrRegisterWithPhone endpoints. It inherits the device and
 * IP fields from CloudAccountLoginReqVO.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 手机号登录或注册请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class LoginOrRegisterReqVo extends CloudAccountLoginReqVO {
    private String phone;
    private String authCode;
}

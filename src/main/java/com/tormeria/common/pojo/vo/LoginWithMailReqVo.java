/*
 * Holds an email and an auth code on top of the inherited CloudAccountLoginReqVO fields; equality
 * and toString cover both sets.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 邮箱登录请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class LoginWithMailReqVo extends CloudAccountLoginReqVO {
    private String email;
    private String authCode;
}

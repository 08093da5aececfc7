/*
 * A slimmer login result than AccountLoginRespVO: the two ids, phone and token.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;

/**
 * 微信手机号一键登录响应
 */
@Data
public class WxPhoneLoginRespVO {
    private String accountId;
    private String userId;
    private String phone;
    private String token;
}

/*
 * Alipay login result combining account fields, user fields and the token. The account codes are
 * Shorts while subordinateType, userType and status are Integers.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;

/**
 * 支付宝登录响应
 */
@Data
public class AlipayLoginRespVO {
    private String accountId;
    private Short accountStatus;
    private Short accountType;
    private String alipayUserId;
    private String contactMobile;
    private String headPortrait;
    private String appCode;
    private Short isActive;
    private String nickname;
    private String userId;
    private Integer subordinateType;
    private Integer userType;
    private Integer status;
    private String token;
}

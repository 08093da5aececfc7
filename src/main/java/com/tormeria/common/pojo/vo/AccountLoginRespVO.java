/*
 * Login result carrying the token with the account and user identity, the user and account type
 * codes, and separate account and user status codes.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 账户登录响应
 */
@Data
public class AccountLoginRespVO {
    private String token;
    private String accountId;
    private String userId;
    private Short userType;
    private Short accountType;
    private String accountNo;
    private String appCode;
    /** 账户状态 AccountEnums.AccountStatusEnum */
    private Short status;
    /** 用户状态 UserEnums.UserStatusEnum（0 待完善资料） */
    private Short userStatus;
}

/*
 * Id pair response that can also carry the usercenterActionAuthKey that pwdVerify returns.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户id与账户id响应
 */
@Data
@NoArgsConstructor
public class BaseIdRespVO {
    private String userId;
    private String accountId;
    /** pwdVerify 发放的一次性票据（60 分钟） */
    private String usercenterActionAuthKey;

    public BaseIdRespVO(String userId, String accountId) {
        this.userId = userId;
        this.accountId = accountId;
    }
}

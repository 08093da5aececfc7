/*
 * Unlike UpdatePasswordReqVO, it has no old-password field, only the new password, the account id,
 * the login IP and a one-time key.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 修改密码v3请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UpdatePasswordV3ReqVO extends BaseReqVO {
    private String loginIp;
    private String passwordNew;
    private String accountId;
    /** pwdVerify 发放的一次性票据 */
    private String usercenterActionAuthKey;
}

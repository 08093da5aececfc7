/*
 * Asks for a password change on one account, giving the old and new passwords and the login IP;
 * the inherited fields count in equality.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 修改密码请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UpdatePasswordReqVO extends BaseReqVO {
    private String loginIp;
    private String accountId;
    private String passwordOld;
    private String passwordNew;
}

/*
 * Manager login body that sends the password and the SMS authCode together.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 后台用户密码加短信验证码登录请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ManagerUserLoginReqVO extends BaseLoginReqVO {
    private String accountNo;
    private String password;
    private String authCode;
}

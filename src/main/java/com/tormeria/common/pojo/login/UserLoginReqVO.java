/*
 * Account and password login body. vercodeKey and vercodeValue are its captcha fields.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 账号密码登录请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserLoginReqVO extends BaseLoginReqVO {
    private String accountNo;
    private String password;
    private String vercodeKey;
    private String vercodeValue;
}

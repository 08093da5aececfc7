/*
 * Account registration body. ignorePassword is a boxed Boolean, so null, true and false are three
 * distinct values for any code that reads it.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 账号注册请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AccountRegisterReqVO extends BaseReqVO {
    private String password;
    private Boolean ignorePassword;
    private String accountNo;
    private Short userType;
    private String contactMobile;
    private Short accountType;
}

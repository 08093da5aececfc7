/*
 * Carries the new phone number, the account to change and the SMS auth code, plus the inherited
 * BaseReqVO fields.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 短信修改登录手机号请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UpdateLoginPhoneBySmsReqVO extends BaseReqVO {
    private String phoneNum;
    private String accountId;
    private String authCode;
}

/*
 * Base for account operations. accountCancel and pwdVerify bind it directly, and
 * AccountNoUpdateReqVO extends it.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 账户操作请求基类
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AccountOperateBaseReqVO extends BaseReqVO {
    private String accountId;
    private String password;
    /** pwdVerify 发放的一次性票据 */
    private String usercenterActionAuthKey;
}

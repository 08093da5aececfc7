/*
 * Body for updateAccountNo. It inherits accountId, password and usercenterActionAuthKey, and adds
 * the target account number.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 修改登录账户号请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AccountNoUpdateReqVO extends AccountOperateBaseReqVO {
    private String newAccountNo;
}

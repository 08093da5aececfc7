/*
 * Password change body holding an accountId together with the old and the new password.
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
public class AccountPasswordUpdateReqVO extends BaseReqVO {
    private String accountId;
    private String passwordOld;
    private String passwordNew;
}

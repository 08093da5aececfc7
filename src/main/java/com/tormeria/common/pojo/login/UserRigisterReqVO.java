/*
 * Registration body that extends BaseReqVO directly, so it has no device or IP fields. userType
 * and accountType are nullable Shorts.
 */
package com.tormeria.common.pojo.login;

import com.tormeria.common.pojo.vo.BaseReqVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 账户注册请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserRigisterReqVO extends BaseReqVO {
    private String accountNo;
    private String password;
    private Short userType;
    private Short accountType;
}

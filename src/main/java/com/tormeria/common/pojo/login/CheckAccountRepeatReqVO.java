/*
 * Request for accountNoVerify. The accountNo is paired with a nullable userType.
 */
package com.tormeria.common.pojo.login;

import com.tormeria.common.pojo.vo.BaseReqVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 校验账号是否存在请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CheckAccountRepeatReqVO extends BaseReqVO {
    private String accountNo;
    private Short userType;
}

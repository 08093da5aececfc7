/*
 * getUserLoginInfo body. It has the same userId and @NotNull userType pair as GetUserInfoReqVO,
 * but no subordinateType.
 */
package com.tormeria.common.pojo.vo;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 查询用户登录信息请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class GetUserLoginInfoReqVO extends BaseReqVO {
    private String userId;
    @NotNull
    private Short userType;
}

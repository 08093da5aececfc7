/*
 * getUserInfo body. Only userType is @NotNull, while userId and subordinateType may be null.
 */
package com.tormeria.common.pojo.vo;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 查询个人信息请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class GetUserInfoReqVO extends BaseReqVO {
    private String userId;
    @NotNull
    private Short userType;
    private Short subordinateType;
}

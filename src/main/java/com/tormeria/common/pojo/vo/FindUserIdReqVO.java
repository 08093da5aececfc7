/*
 * One lookup item: a reqId with its userType.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 查询用户id请求项
 */
@Data
public class FindUserIdReqVO {
    private Short userType;
    private String reqId;
}

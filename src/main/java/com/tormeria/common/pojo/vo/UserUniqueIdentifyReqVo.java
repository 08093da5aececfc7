/*
 * Lookup key made of a type code, a user id and an Integer user type.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 查询支付宝/微信唯一标识请求，type：1 微信，2 支付宝
 */
@Data
public class UserUniqueIdentifyReqVo {
    private Integer type;
    private String userId;
    private Integer userType;
}

/*
 * One lookup key: a user id and its Short user type.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 查询最后登录设备请求
 */
@Data
public class UserLastLoginDeviceReqVo {
    private String userId;
    private Short userType;
}

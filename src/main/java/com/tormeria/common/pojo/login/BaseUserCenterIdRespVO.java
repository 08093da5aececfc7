/*
 * Id pair returned by register, logout, wxBinding and the password calls.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;

/**
 * 用户中心标识响应
 */
@Data
public class BaseUserCenterIdRespVO {
    private String userId;
    private String accountId;
}

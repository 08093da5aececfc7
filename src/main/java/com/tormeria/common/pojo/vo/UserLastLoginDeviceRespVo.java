/*
 * One result row: account and user ids with the device number and device type.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 最后登录设备响应
 */
@Data
public class UserLastLoginDeviceRespVo {
    private String accountId;
    private String userId;
    private String deviceNumber;
    private String deviceType;
}

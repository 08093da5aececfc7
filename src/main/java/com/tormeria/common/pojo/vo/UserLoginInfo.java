/*
 * Ties an account id to a channel code and a device number.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 用户某一设备的登录信息
 */
@Data
public class UserLoginInfo {
    private String accountId;
    private String channelCode;
    private String deviceNumber;
}

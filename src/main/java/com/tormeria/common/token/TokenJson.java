/*
 * Holds app, channel, account, user, device type and device number; because devicenumber is
 * lowercase, its accessors are getDevicenumber and setDevicenumber.
 */
package com.tormeria.common.token;

import lombok.Data;

/**
 * 登录令牌携带的信息，deviceType 为 LoginDeviceType 的名称
 */
@Data
public class TokenJson {
    private String appCode;
    private String channelCode;
    private String accountId;
    private String userId;
    private String deviceType;
    private String devicenumber;
}

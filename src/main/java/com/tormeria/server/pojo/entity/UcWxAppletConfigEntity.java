/*
 * Mini-program credentials, one row per appIdType, read by
 * UcWxAppletConfigMapper.selectByAppIdType.
 */
package com.tormeria.server.pojo.entity;

import lombok.Data;

/**
 * 微信小程序配置 uc_wx_applet_config
 */
@Data
public class UcWxAppletConfigEntity {
    private Integer id;
    private String appIdType;
    private String appletId;
    private String appletSecret;
}

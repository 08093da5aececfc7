/*
 * Login record row, written by UcLoginRecordMapper.insert and read back as an account's latest
 * record.
 */
package com.tormeria.server.pojo.entity;

import lombok.Data;

/**
 * 登录记录 uc_login_record
 */
@Data
public class UcLoginRecordEntity {
    private Integer id;
    private String accountId;
    private String loginIp;
    /** 设备号；微信登录时为 openid */
    private String deviceNumber;
    private String deviceType;
    /** 形如 xxx_设备类型 */
    private String loginBussinessCode;
}

/*
 * Login base used by LoginOrRegisterReqVo. It repeats the four fields of BaseLoginReqVO in a
 * separate hierarchy.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 登录请求基类：登录设备与登录IP
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CloudAccountLoginReqVO extends BaseReqVO {
    private String loginDeviceNum;
    private String loginDeviceType;
    private String loginIp;
    private Short userType;
}

/*
 * Shared login fields on top of appCode and channelCode. CloudAccountLoginReqVO declares the same
 * four fields separately, so a change here does not reach it.
 */
package com.tormeria.common.pojo.login;

import com.tormeria.common.pojo.vo.BaseReqVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 登录类请求的公共属性，loginDeviceType 取 LoginDeviceType 的名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BaseLoginReqVO extends BaseReqVO {
    private String loginIp;
    private Short userType;
    private String loginDeviceType;
    private String loginDeviceNum;
}

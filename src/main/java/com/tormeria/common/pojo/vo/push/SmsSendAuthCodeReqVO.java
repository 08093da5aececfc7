/*
 * The phone number to send to; equality includes the BaseReqVO fields, but toString here does not.
 */
package com.tormeria.common.pojo.vo.push;

import com.tormeria.common.pojo.vo.BaseReqVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 发送短信验证码请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SmsSendAuthCodeReqVO extends BaseReqVO {
    private String phone;
}

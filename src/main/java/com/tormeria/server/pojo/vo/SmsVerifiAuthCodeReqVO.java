/*
 * Verification request naming the app, phone number and submitted SMS code.
 */
package com.tormeria.server.pojo.vo;

import lombok.Data;

/**
 * 推送中心短信验证码校验请求（JSON 与 SmsVerifiAuthcodeReqVo 同形）
 */
@Data
public class SmsVerifiAuthCodeReqVO {
    private String appCode;
    private String phone;
    private String authCode;
    /** "D"：校验后删除 */
    private String operate;
}

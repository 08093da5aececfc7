/*
 * Result of getWxApplet. sessionId is the same name that getPhoneNumber and WxPhoneLoginReqVO
 * take.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;

/**
 * 微信小程序授权信息
 */
@Data
public class WechatRespVO {
    private String openId;
    private String sessionId;
}

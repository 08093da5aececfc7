/*
 * Returns only the bizId string of the send.
 */
package com.tormeria.common.pojo.vo.push;

import lombok.Data;

/**
 * 发送短信验证码响应
 */
@Data
public class SmsSendAuthCodeRspVO {
    private String bizId;
}

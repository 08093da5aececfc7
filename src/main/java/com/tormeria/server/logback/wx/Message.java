/*
 * msgtype is an enum, so it serializes as the constant's name.
 */
package com.tormeria.server.logback.wx;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

/**
 * 企业微信群机器人消息
 */
@Data
public class Message {
    private MessageTypeEnum msgtype;
    private JSONObject text;
}

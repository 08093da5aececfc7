/*
 * The snake_case field msg_type yields the accessors getMsg_type and setMsg_type.
 */
package com.tormeria.server.logback.fs;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

/**
 * 飞书机器人消息
 */
@Data
public class FeiShuMessage {
    private String msg_type;
    private JSONObject content;
}

/*
 * Two independent String fields; fastjson leaves out whichever is null by default.
 */
package com.tormeria.server.logback;

import lombok.Data;

/**
 * 文本消息体：飞书用 text，企业微信用 content
 */
@Data
public class TextMessage {
    private String text;
    private String content;
}

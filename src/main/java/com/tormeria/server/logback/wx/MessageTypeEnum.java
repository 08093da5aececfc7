/*
 * The only constant, text, is lowercase, so its name equals the wire value.
 */
package com.tormeria.server.logback.wx;

/**
 * 企业微信消息类型，名称即报文中的 msgtype
 */
public enum MessageTypeEnum {
    text
}

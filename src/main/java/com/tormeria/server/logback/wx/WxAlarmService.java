/*
 * Same one-method contract as FsAlarmService, returning success as a boolean.
 */
package com.tormeria.server.logback.wx;

/**
 * 企业微信报警
 */
public interface WxAlarmService {

    boolean alarm(String messageText);
}

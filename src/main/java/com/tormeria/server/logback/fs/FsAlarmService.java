/*
 * One-method contract: send the text and report success as a boolean.
 */
package com.tormeria.server.logback.fs;

/**
 * 飞书报警
 */
public interface FsAlarmService {

    boolean alarm(String messageText);
}

/*
 * Logback appender that passes each message reaching monitor to a FeiShuAlarm built from the
 * configured webhook URL.
 */
package com.tormeria.server.logback.fs;

import com.tormeria.server.logback.AbstractAlarmAppender;

import lombok.Setter;

/**
 * ERROR 日志经飞书机器人报警，webHookUrl 由 logback 配置注入
 */
public class FsAlarmAppender extends AbstractAlarmAppender {

    @Setter
    private String webHookUrl;

    private FeiShuAlarm feiShuAlarm;

    @Override
    public void start() {
        // Built in start, after logback has applied setWebHookUrl from the configuration, so the
        // URL is present before super.start runs.
        feiShuAlarm = new FeiShuAlarm(webHookUrl);
        super.start();
    }

    @Override
    protected void monitor(String message) {
        feiShuAlarm.alarm(message);
    }
}

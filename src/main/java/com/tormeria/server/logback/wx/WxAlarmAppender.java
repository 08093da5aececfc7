/*
 * Logback appender that forwards messages from monitor to a WechatAlarm and gives it a dedicated
 * thread pool, created in start and shut down in stop.
 */
package com.tormeria.server.logback.wx;

import com.tormeria.server.logback.AbstractAlarmAppender;

import lombok.Setter;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * ERROR 日志经企业微信群机器人报警，webHookUrl 由 logback 配置注入
 */
public class WxAlarmAppender extends AbstractAlarmAppender {

    @Setter
    private String webHookUrl;

    private WechatAlarm wechatAlarm;

    private ThreadPoolTaskExecutor executor;

    @Override
    public void start() {
        executor = new ThreadPoolTaskExecutor();
        // Daemon threads cannot keep the JVM running if stop is never called.
        executor.setDaemon(true);
        executor.initialize();
        wechatAlarm = new WechatAlarm(webHookUrl);
        // The pool is attached before super.start, so it is ready by the time monitor can run.
        wechatAlarm.setTaskExecutePool(executor);
        super.start();
    }

    @Override
    public void stop() {
        // The appender stops first and only then shuts its pool down.
        super.stop();
        executor.shutdown();
    }

    @Override
    protected void monitor(String message) {
        wechatAlarm.alarm(message);
    }
}

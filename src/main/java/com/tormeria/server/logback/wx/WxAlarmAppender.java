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

    @Override
    public void start() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setDaemon(true);
        executor.initialize();
        wechatAlarm = new WechatAlarm(webHookUrl);
        wechatAlarm.setTaskExecutePool(executor);
        super.start();
    }

    @Override
    protected void monitor(String message) {
        wechatAlarm.alarm(message);
    }
}

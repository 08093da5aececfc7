/*
 * Sends text alarms to a webhook without blocking the caller. alarm logs the text, then queues a
 * task on this instance's own thread pool. The task builds a FeiShuMessage through buildParam and
 * passes it, with the stored URL, to MessageManager.sendMessage. Only the one-argument constructor
 * sets the URL and creates the pool.
 */
package com.tormeria.server.logback.fs;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.server.logback.MessageManager;
import com.tormeria.server.logback.TextMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeiShuAlarm implements FsAlarmService {

    private static final Logger log = LoggerFactory.getLogger(FeiShuAlarm.class);

    private String webHookUrl;

    private ExecutorService executor;


    public FeiShuAlarm() {

    }

    public FeiShuAlarm(String webHookUrl) {
        this.webHookUrl = webHookUrl;
        executor = Executors.newCachedThreadPool();
    }

    private FeiShuMessage buildParam(String messageText) {
        FeiShuMessage message = new FeiShuMessage();
        message.setMsg_type("text");
        TextMessage textMessage = new TextMessage();
        textMessage.setText(messageText);
        // Round-trips the TextMessage through a JSON string, so the content field holds a
        // JSONObject of the bean's serialized properties rather than the bean itself.
        JSONObject text = JSONObject.parseObject(JSONObject.toJSONString(textMessage));
        message.setContent(text);
        return message;
    }


    @Override
    public boolean alarm(String messageText) {
        log.info("messageText={}", messageText);
        log.info("executor={}", executor);
        executor.execute(() -> {
            try {
                FeiShuMessage message = buildParam(messageText);
                MessageManager.sendMessage(message, webHookUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // True only means the task was queued; a failed send is printed from the pool thread and
        // never reaches the caller.
        return true;
    }
}

/*
 * Follows the same asynchronous alarm path as the fs webhook sender, with two differences. The
 * thread pool is a Spring ThreadPoolTaskExecutor injected through setTaskExecutePool rather than
 * one the class creates. The message is typed MessageTypeEnum.text and carries the text under its
 * text field.
 */
package com.tormeria.server.logback.wx;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.server.logback.MessageManager;
import com.tormeria.server.logback.TextMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * @ Description : 微信业务哦
 */
public class WechatAlarm implements WxAlarmService {

    private String webHookUrl;
    private ThreadPoolTaskExecutor threadPoolExecutor;

    /**
     * Setter injection supplies the pool that alarm dereferences, so injection must happen before
     * the first alarm call.
     */
    @Autowired
    public void setTaskExecutePool(ThreadPoolTaskExecutor taskExecutePool) {
        this.threadPoolExecutor = taskExecutePool;
    }

    public WechatAlarm() {

    }

    public WechatAlarm(String webHookUrl) {
        this.webHookUrl = webHookUrl;
    }


    private Message buildParam(String messageText) {
        Message message = new Message();
        message.setMsgtype(MessageTypeEnum.text);
        TextMessage textMessage = new TextMessage();
        textMessage.setContent(messageText);
        // The JSON round-trip turns the TextMessage into a JSONObject, so setText receives the
        // bean's serialized properties.
        JSONObject text = JSONObject.parseObject(JSONObject.toJSONString(textMessage));
        message.setText(text);
        return message;
    }


    @Override
    public boolean alarm(String messageText) {
        threadPoolExecutor.execute(() -> {
            try {
                Message message = buildParam(messageText);
                MessageManager.sendMessage(message, webHookUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Returns true as soon as the task is handed to the executor; delivery errors are only
        // printed.
        return true;
    }
}

/*
 * Static helper that serializes any message object with fastjson, POSTs it to a webhook URL and
 * returns the response body as text.
 */
package com.tormeria.server.logback;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * 向群机器人 webhook 发送消息
 */
public final class MessageManager {

    /**
     * One client is shared by all calls and pinned to HTTP/1.1.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    private MessageManager() {
    }

    /**
     * 以 JSON POST 消息（企业微信 Message 或飞书 FeiShuMessage），返回 webhook 的应答
     */
    public static String sendMessage(Object message, String webHookUrl) throws IOException, InterruptedException {
        // URI.create throws IllegalArgumentException on a malformed URL before anything is sent.
        HttpRequest request = HttpRequest.newBuilder(URI.create(webHookUrl))
                .header("Content-Type", "application/json; charset=utf-8")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(message)))
                .build();
        // send blocks the calling thread until the whole body is read; replies with non-2xx status
        // come back as text rather than being thrown.
        return CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}

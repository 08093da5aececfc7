/*
 * Sends a JSON body by HTTP POST and returns the response body as a String, using one shared
 * RestTemplate with default settings.
 */
package com.tormeria.server.util;

import com.alibaba.fastjson.JSONObject;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * 静态 HTTP 调用工具
 */
public final class RestTemplateUtils {

    private static final RestTemplate REST_TEMPLATE = new RestTemplate();

    public static String post(String url, JSONObject params, MediaType mediaType) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(mediaType);
        // The caller picks the content type, but the body is always params serialized by fastjson.
        // With the default error handler, a non-2xx response raises an exception instead of
        // returning a body.
        return REST_TEMPLATE.postForObject(url, new HttpEntity<>(params.toJSONString(), headers), String.class);
    }
}

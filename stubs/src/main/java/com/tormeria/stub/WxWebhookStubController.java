/** Stand-in for the WeCom (企业微信) and FeiShu (飞书) group-robot webhooks that the ERROR-log alarms post to: each logs the message, refuses one not in its robot's text shape. */
package com.tormeria.stub;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class WxWebhookStubController {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @PostMapping("/stub/wx/webhook")
    public Map<String, Object> receive(@RequestBody Map<String, Object> body) {
        // Any key is accepted here, unlike WeCom, which rejects an unknown webhook key.
        if (!(body.get(String.valueOf(body.get("msgtype"))) instanceof Map)) {
            return Map.of("errcode", 40008, "errmsg", "invalid message type");
        }
        log.info("企业微信报警消息: {}", body);
        return Map.of("errcode", 0, "errmsg", "ok");
    }

    @PostMapping("/stub/fs/webhook")
    public Map<String, Object> receiveFeiShu(@RequestBody Map<String, Object> body) {
        Object content = body.get("content");
        if (!"text".equals(body.get("msg_type")) || !(content instanceof Map) || !(((Map<?, ?>) content).get("text") instanceof String)) {
            return Map.of("code", 9499, "msg", "Bad Request");
        }
        log.info("飞书报警消息: {}", body);
        return Map.of("code", 0, "msg", "success");
    }
}

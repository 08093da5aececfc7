/** Stand-in for the WeCom (企业微信) group-robot webhook that the ERROR-log alarm posts to: logs the message, refuses one without its msgtype body. */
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
        if (!(body.get(String.valueOf(body.get("msgtype"))) instanceof Map)) {
            return Map.of("errcode", 40008, "errmsg", "invalid message type");
        }
        log.info("企业微信报警消息: {}", body);
        return Map.of("errcode", 0, "errmsg", "ok");
    }
}

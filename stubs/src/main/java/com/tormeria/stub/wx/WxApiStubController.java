/** Stand-in for the WeChat API (api.weixin.qq.com) at projprops.wx-chat-open-id-domain: login codes, access tokens, URL links, subscribe messages. */
package com.tormeria.stub.wx;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The openid is derived from appid and code (the same code gives the same openid, as for one user of one app);
 * every jscode2session call hands out a fresh random session_key, with which WeChat encrypts the user's data
 * (phone number: AES-128-CBC, PKCS#7, key = base64-decoded session_key) until the next login.
 */
@RestController
public class WxApiStubController {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final SecureRandom random = new SecureRandom();
    /** access_token -> appid */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    /**
     * The secret is not read or checked in this stub. A js_code is never used up: sending it again
     * gives the same openid. WeChat checks the secret and rejects a code that has already been
     * used.
     */
    @GetMapping("/sns/jscode2session")
    public Map<String, Object> jscode2session(@RequestParam String appid, @RequestParam(name = "js_code", required = false) String jsCode) {
        if (StringUtils.isBlank(jsCode)) {
            return error(41008, "missing code");
        }
        byte[] sessionKey = new byte[16];
        random.nextBytes(sessionKey);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("openid", openid(appid, jsCode));
        answer.put("session_key", Base64.getEncoder().encodeToString(sessionKey));
        log.info("微信小程序登录 appid={} code={} -> {}", appid, jsCode, answer.get("openid"));
        return answer;
    }

    @GetMapping("/sns/oauth2/access_token")
    public Map<String, Object> oauth2AccessToken(@RequestParam String appid, @RequestParam(required = false) String code) {
        if (StringUtils.isBlank(code)) {
            return error(41008, "missing code");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", newToken(appid));
        answer.put("expires_in", 7200);
        answer.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        answer.put("openid", openid(appid, code));
        // The scope is a fixed value here, while WeChat reports the scope the user authorised.
        answer.put("scope", "snsapi_base");
        log.info("微信公众号网页授权 appid={} code={} -> {}", appid, code, answer.get("openid"));
        return answer;
    }

    /**
     * No secret or grant_type is checked. Tokens handed out here never lapse despite expires_in
     * 7200, and older tokens stay valid, unlike WeChat, where they expire.
     */
    @GetMapping("/cgi-bin/token")
    public Map<String, Object> token(@RequestParam String appid) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", newToken(appid));
        answer.put("expires_in", 7200);
        return answer;
    }

    @PostMapping("/wxa/generate_urllink")
    public Map<String, Object> generateUrllink(@RequestParam("access_token") String accessToken, @RequestBody Map<String, Object> body) {
        String appid = accessTokens.get(accessToken);
        if (appid == null) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        Map<String, Object> answer = error(0, "ok");
        answer.put("url_link", "https://wxaurl.cn/" + hash(appid + "|" + body.get("path") + "?" + body.get("query")).substring(0, 11));
        log.info("生成小程序链接 appid={} body={} -> {}", appid, body, answer.get("url_link"));
        return answer;
    }

    @PostMapping("/cgi-bin/message/subscribe/send")
    public Map<String, Object> subscribeSend(@RequestParam("access_token") String accessToken, @RequestBody Map<String, Object> body) {
        if (!accessTokens.containsKey(accessToken)) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (StringUtils.isBlank((String) body.get("touser"))) {
            return error(40003, "invalid openid");
        }
        // Unlike WeChat, nothing reaches the user: the message is only logged.
        log.info("微信订阅消息（未真正发送）: {}", body);
        Map<String, Object> answer = error(0, "ok");
        answer.put("msgid", random.nextInt(Integer.MAX_VALUE));
        return answer;
    }

    private String newToken(String appid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, appid);
        return token;
    }

    private static String openid(String appid, String code) {
        return "o" + hash(appid + "|" + code).substring(0, 27);
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> error(int errcode, String errmsg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errcode", errcode);
        answer.put("errmsg", errmsg);
        return answer;
    }
}

/** Stand-in for the Alipay open-platform gateway (openapi.alipay.com/gateway.do), at the gateway_url of the uc_alipay_config row. */
package com.tormeria.stub.alipay;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.AlipayApiException;
import com.alipay.api.internal.util.AlipaySignature;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Checks the app's RSA2 request signature (app public key in stub/alipay/app-public-key.txt) and signs every answer
 * RSA2 with stub/alipay/gateway-private-key.txt, whose public half is the row's alipay_public_key.
 * An auth code stands for one Alipay user: user id and mobile are derived from the code.
 */
@RestController
public class AlipayGatewayStubController {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final String gatewayPrivateKey = read("stub/alipay/gateway-private-key.txt");
    private final String appPublicKey = read("stub/alipay/app-public-key.txt");
    /** access_token -> auth code it was issued for */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    @PostMapping("/stub/alipay/gateway.do")
    public String gateway(@RequestParam Map<String, String> params) throws AlipayApiException {
        String method = params.get("method");
        if (!AlipaySignature.rsaCheckV2(params, appPublicKey, "UTF-8", "RSA2")) {
            return answer("error_response", error("40002", "Invalid Arguments", "isv.invalid-signature", "验签出错"));
        }
        JSONObject body;
        if ("alipay.system.oauth.token".equals(method)) {
            // Only the code parameter is read and grant_type is ignored, so a refresh request,
            // which Alipay's gateway answers with a new token, gets the code-invalid error here
            // because it carries no code.
            body = oauthToken(params.get("code"));
        } else if ("alipay.user.info.share".equals(method)) {
            body = userInfoShare(params.get("auth_token"));
        } else if ("alipay.open.app.mini.templatemessage.send".equals(method)) {
            body = templateMessageSend(JSON.parseObject(params.get("biz_content")));
        } else {
            body = error("40002", "Invalid Arguments", "isv.invalid-method", "不存在的方法名");
        }
        return answer(body.containsKey("sub_code") ? "error_response" : method.replace('.', '_') + "_response", body);
    }

    private JSONObject oauthToken(String code) {
        if (StringUtils.isBlank(code)) {
            return error("40002", "Invalid Arguments", "isv.code-invalid", "授权码code无效");
        }
        // Alipay accepts an auth code only once and only for a few minutes. This stub accepts the
        // same code any number of times and issues a fresh token each time. It keeps every token
        // in memory with no expiry, whatever expires_in reports.
        String token = "authusrB" + UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, code);
        log.info("支付宝授权码换令牌 code={} -> user_id={}", code, userId(code));
        return new JSONObject(true).fluentPut("user_id", userId(code)).fluentPut("access_token", token)
                .fluentPut("expires_in", "1296000").fluentPut("refresh_token", "authusrR" + UUID.randomUUID().toString().replace("-", ""))
                .fluentPut("re_expires_in", "2592000");
    }

    private JSONObject userInfoShare(String authToken) {
        String code = authToken == null ? null : accessTokens.get(authToken);
        if (code == null) {
            return error("20001", "Insufficient Token Permissions", "aop.invalid-auth-token", "无效的访问令牌");
        }
        String userId = userId(code);
        return new JSONObject(true).fluentPut("code", "10000").fluentPut("msg", "Success").fluentPut("user_id", userId)
                .fluentPut("avatar", "https://tfs.alipayobjects.com/images/partner/" + userId + ".png")
                .fluentPut("nick_name", "支付宝用户" + userId.substring(12)).fluentPut("mobile", "13" + digits(code, 9));
    }

    private JSONObject templateMessageSend(JSONObject biz) {
        if (biz == null || StringUtils.isBlank(biz.getString("to_user_id"))) {
            return error("40004", "Business Failed", "USER_ID_INVALID", "用户ID无效");
        }
        // Alipay delivers the template message to the user, but this stub only logs it and answers
        // success.
        log.info("支付宝小程序模板消息（未真正发送）: {}", biz);
        return new JSONObject(true).fluentPut("code", "10000").fluentPut("msg", "Success");
    }

    /** Alipay's layout: {"<node>":<content>,"sign":"<RSA2 of content>"} */
    private String answer(String node, JSONObject body) throws AlipayApiException {
        String content = body.toJSONString();
        return "{\"" + node + "\":" + content + ",\"sign\":\"" + AlipaySignature.sign(content, gatewayPrivateKey, "UTF-8", "RSA2") + "\"}";
    }

    private static String userId(String code) {
        return "2088" + digits(code, 12);
    }

    /** the first n decimal digits of the code's MD5 */
    private static String digits(String code, int n) {
        String decimal = new BigInteger(1, DigestUtils.md5Digest(code.getBytes(StandardCharsets.UTF_8))).toString();
        return decimal.substring(0, n);
    }

    private static JSONObject error(String code, String msg, String subCode, String subMsg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg).fluentPut("sub_code", subCode).fluentPut("sub_msg", subMsg);
    }

    private static String read(String resource) {
        try (InputStream in = new ClassPathResource(resource).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

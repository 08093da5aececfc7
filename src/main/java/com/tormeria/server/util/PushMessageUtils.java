/*
 * Sends card bind and unbind notices to users: WeChat subscribe messages for both, and an Alipay
 * mini program template message for unbind. Each WeChat send first fetches a client-credential
 * token with the project's appid and secret, then posts a message containing the patient name. The
 * Alipay send builds biz_content JSON and executes it through the client configured for the
 * appCode. Every exception is caught and logged, so a failed notice never reaches the caller and
 * nothing is retried.
 */
package com.tormeria.server.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.request.AlipayOpenAppMiniTemplatemessageSendRequest;
import com.alipay.api.response.AlipayOpenAppMiniTemplatemessageSendResponse;
import com.tormeria.server.config.ProjProperties;
import com.tormeria.server.service.AlipayConfigService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 绑卡/解绑卡通知: 微信订阅消息与支付宝小程序模板消息, 发送失败只记录日志
 */
@Component
public class PushMessageUtils {

    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * The same string serves as the WeChat template_id and as the Alipay user_template_id.
     */
    private static final String BIND_TEMPLATE = "card_bind_notice";
    private static final String UNBIND_TEMPLATE = "card_unbind_notice";

    @Autowired
    private ProjProperties projProperties;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private AlipayConfigService alipayConfigService;

    public void bindWx(String patientName, String wxOpenid, String appCode) {
        sendWx(BIND_TEMPLATE, patientName, wxOpenid, appCode);
    }

    public void unbindWx(String patientName, String wxOpenid, String appCode) {
        sendWx(UNBIND_TEMPLATE, patientName, wxOpenid, appCode);
    }

    public void unbindAli(String patientName, String cardNo, String alipayUserId, String appCode) {
        try {
            JSONObject data = new JSONObject();
            // keyword1 carries the patient name and keyword2 the card number, each wrapped as an
            // object with a single value field.
            data.put("keyword1", new JSONObject().fluentPut("value", patientName));
            data.put("keyword2", new JSONObject().fluentPut("value", cardNo));
            JSONObject biz = new JSONObject();
            biz.put("to_user_id", alipayUserId);
            biz.put("user_template_id", UNBIND_TEMPLATE);
            // data is embedded in biz_content as a JSON string, not as a nested object.
            biz.put("data", data.toJSONString());
            AlipayOpenAppMiniTemplatemessageSendRequest request = new AlipayOpenAppMiniTemplatemessageSendRequest();
            request.setBizContent(biz.toJSONString());
            // getClient throws for an unknown appCode, and the catch below absorbs that as well.
            AlipayOpenAppMiniTemplatemessageSendResponse response = alipayConfigService.getClient(appCode).execute(request);
            // A business failure from Alipay shows up only in this log as success=false; it does
            // not throw.
            log.info("支付宝解绑卡通知 appCode={},alipayUserId={},success={},body={}", appCode, alipayUserId, response.isSuccess(), response.getBody());
        } catch (Exception e) {
            log.error("支付宝解绑卡通知失败 appCode={},alipayUserId={}", appCode, alipayUserId, e);
        }
    }

    private void sendWx(String templateId, String patientName, String wxOpenid, String appCode) {
        try {
            String domain = projProperties.getWxChatOpenIdDomain();
            String tokenResult = restTemplate.getForObject(domain + "/cgi-bin/token?grant_type=client_credential&appid={appid}&secret={secret}",
                    String.class, projProperties.getWxAppid(), projProperties.getWxSecret());
            // A token is fetched anew for every message; nothing is cached between sends.
            String accessToken = JSON.parseObject(tokenResult).getString("access_token");
            JSONObject body = new JSONObject();
            body.put("touser", wxOpenid);
            body.put("template_id", templateId);
            // The only template field filled is thing1, which holds the patient name.
            body.put("data", new JSONObject().fluentPut("thing1", new JSONObject().fluentPut("value", patientName)));
            String result = restTemplate.postForObject(domain + "/cgi-bin/message/subscribe/send?access_token={token}",
                    body, String.class, accessToken);
            // The reply's errcode is not inspected; the raw result is only logged.
            log.info("微信绑卡通知 appCode={},openid={},template={},result={}", appCode, wxOpenid, templateId, result);
        } catch (Exception e) {
            // Catching Exception means a failed notice, including a missing token or unparsable
            // reply, never propagates to the caller.
            log.error("微信绑卡通知失败 appCode={},openid={},template={}", appCode, wxOpenid, templateId, e);
        }
    }
}

/** Stand-in for the push centre (projprops.tormeria-domain + /cloud/push/...): "sends" SMS and mail codes by logging the message, and checks them. */
package com.tormeria.stub.push;

import com.tormeria.framework.response.BaseResponse;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/cloud/push")
public class PushCentreStubController {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private PushOutbox outbox;

    @PostMapping("/alismsapi/sendalismsauthcode")
    public BaseResponse<Map<String, String>> sendSms(@RequestBody Map<String, String> req) {
        String phone = req.get("phone");
        if (!StringUtils.hasText(phone)) {
            return BaseResponse.error("手机号不能为空");
        }
        String code = outbox.newCode(phone);
        log.info("短信 -> {} (appCode={}): 您的验证码为{}，请勿泄露给他人。", phone, req.get("appCode"), code);
        return BaseResponse.success(Map.of("bizId", UUID.randomUUID().toString()));
    }

    @PostMapping("/alismsapi/verifialismsauthcode")
    public BaseResponse<Void> verifySms(@RequestBody Map<String, String> req) {
        return verify(req.get("phone"), req.get("authCode"), req.get("operate"));
    }

    @PostMapping("/mail/send")
    public BaseResponse<Void> sendMail(@RequestBody Map<String, String> req) {
        String email = req.get("email");
        if (!StringUtils.hasText(email)) {
            return BaseResponse.error("邮箱不能为空");
        }
        String code = outbox.newCode(email);
        log.info("邮件 -> {}: 主题「验证码」，正文「您的验证码为{}，请勿泄露给他人。」", email, code);
        return BaseResponse.success();
    }

    @PostMapping("/mail/verify")
    public BaseResponse<Void> verifyMail(@RequestBody Map<String, String> req) {
        return verify(req.get("email"), req.get("authCode"), req.get("operate"));
    }

    private BaseResponse<Void> verify(String address, String code, String operate) {
        if (!outbox.check(address, code, "D".equals(operate))) {
            log.info("验证码校验失败 address={}", address);
            return BaseResponse.error("验证码错误或已失效");
        }
        log.info("验证码校验通过 address={},operate={}", address, operate);
        return BaseResponse.success();
    }
}

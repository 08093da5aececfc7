package com.tormeria.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.stub.push.PushOutbox;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.DigestUtils;

/**
 * 需要短信/邮件验证码的接口：验证码由推送中心替身（经 HTTP）发出与校验，测试从替身的发件记录读取验证码，如同用户读短信
 */
class SmsJobTest extends JobTest {

    @Autowired
    private PushOutbox outbox;
    @Value("${projprops.sms-sign-secret}")
    private String signSecret;

    @Test
    void sendAuthCodeSendsACode() throws Exception {
        String phone = newPhone();
        JSONObject resp = post("/sendAuthCode", base().fluentPut("phone", phone));
        assertEquals("1", resp.getString("code"), resp.toJSONString());
        assertTrue(resp.getJSONObject("data").getString("bizId").length() > 0);
        assertNotNull(outbox.codeSentTo(phone));
    }

    @Test
    void signedSendsNeedTheirOwnMd5Sign() throws Exception {
        String phone = newPhone();
        String phone2 = newPhone();
        String v1 = md5(phone + APP + signSecret);
        String v2 = md5(APP + "WEB" + phone2 + signSecret);
        assertEquals("10002", post("/sendAuthCodWithMd5", base().fluentPut("phone", phone), "sign", md5(phone + APP)).getString("errCode"));
        assertEquals("10002", post("/sendAuthCodWithMd5V2", base().fluentPut("phone", phone2), "sign", md5(phone2 + APP + signSecret)).getString("errCode"));
        assertNull(outbox.codeSentTo(phone), "a refused sign sends nothing");
        assertNull(outbox.codeSentTo(phone2));
        assertEquals("1", post("/sendAuthCodWithMd5", base().fluentPut("phone", phone), "sign", v1).getString("code"));
        assertEquals("1", post("/sendAuthCodWithMd5V2", base().fluentPut("phone", phone2), "sign", v2.toUpperCase()).getString("code"));
        assertTrue(outbox.codeSentTo(phone) != null && outbox.codeSentTo(phone2) != null);
    }

    @Test
    void verifialismsauthcodePassesARightCode() throws Exception {
        String phone = newPhone();
        JSONObject resp = post("/verifialismsauthcode", base().fluentPut("phone", phone).fluentPut("authCode", rsa(send(phone))));
        assertEquals("1", resp.getString("code"), resp.toJSONString());
    }

    @Test
    void smsLoginLogsAKnownPhoneInOnly() throws Exception {
        JSONObject acc = registerAndLogin(0);
        String phone = acc.getString("accountNo");
        JSONObject resp = post("/smsLogin", login(phone, rsa(send(phone))));
        assertEquals(acc.getString("accountId"), data(resp).getString("accountId"), resp.toJSONString());
        String unknown = newPhone();
        assertEquals("20001", post("/smsLogin", login(unknown, rsa(send(unknown)))).getString("errCode"));
    }

    @Test
    void smsLoginV2RegistersAnUnknownPhoneAndLogsItIn() throws Exception {
        String phone = newPhone();
        JSONObject first = data(post("/smsLoginV2", login(phone, rsa(send(phone)))));
        assertTrue(first.getString("token").length() > 0);
        assertEquals(phone, first.getString("accountNo"));
        assertEquals(first.getString("accountId"), data(post("/smsLoginV2", login(phone, rsa(send(phone))))).getString("accountId"));
    }

    @Test
    void loginOrRegisterWithPhoneRegistersWhereasPhoneNoOnlyLogsIn() throws Exception {
        String phone = newPhone();
        JSONObject reg = data(post("/loginOrRegisterWithPhone", login(phone, send(phone))));
        assertTrue(reg.getString("token").length() > 0);
        JSONObject known = data(post("/loginOrRegisterWithPhoneNo", login(phone, send(phone))));
        assertEquals(reg.getString("accountId"), known.getString("accountId"));
        String unknown = newPhone();
        JSONObject none = post("/loginOrRegisterWithPhoneNo", login(unknown, send(unknown)));
        assertEquals("1", none.getString("code"), none.toJSONString());
        assertNull(data(none).getString("accountId"));
        assertEquals("20001", pwLogin(unknown, "x").getString("errCode"), "nothing registered");
    }

    @Test
    void patientRegisterCreatesAPatientAccountAndLogsItIn() throws Exception {
        String phone = newPhone();
        JSONObject req = login(phone, send(phone)).fluentPut("accountNo", phone).fluentPut("password", "Passw0rd");
        JSONObject reg = data(post("/patientRegister", req));
        assertEquals(0, reg.getIntValue("userType"));
        assertTrue(reg.getString("token").length() > 0);
        assertEquals(reg.getString("accountId"), data(pwLogin(phone, "Passw0rd")).getString("accountId"));
    }

    @Test
    void updateLoginPhoneBySmsMovesTheLoginToTheNewPhone() throws Exception {
        JSONObject acc = registerAndLogin(0);
        String phone = newPhone();
        JSONObject req = base().fluentPut("accountId", acc.getString("accountId")).fluentPut("phoneNum", phone).fluentPut("authCode", send(phone));
        assertEquals("10001", post("/updateLoginPhoneBySms", req, "accessToken", registerAndLogin(0).getString("token")).getString("errCode"),
                "another user's token");
        JSONObject resp = post("/updateLoginPhoneBySms", req, "accessToken", acc.getString("token"));
        assertEquals("1", resp.getString("code"), resp.toJSONString());
        assertEquals(acc.getString("accountId"), data(pwLogin(phone, "Passw0rd")).getString("accountId"));
        assertEquals("20001", pwLogin(acc.getString("accountNo"), "Passw0rd").getString("errCode"));
    }

    @Test
    void getbackpasswordV1V2V3SetTheNewPassword() throws Exception {
        String phone = registerAndLogin(0).getString("accountNo");
        String[] paths = {"/getbackpassword", "/getbackpasswordV2", "/getbackpasswordV3"};
        for (int i = 0; i < paths.length; i++) {
            String code = send(phone);
            String pw = "New" + i + "pass";
            boolean plain = i == 0;
            JSONObject resp = post(paths[i], getback(phone, plain ? code : rsa(code), plain ? pw : rsa(pw)));
            assertEquals("1", resp.getString("code"), paths[i] + resp.toJSONString());
            assertEquals("1", pwLogin(phone, pw).getString("code"), paths[i]);
        }
    }

    @Test
    void loginManagerWithpwAndsmscodeNeedsPasswordAndCode() throws Exception {
        JSONObject acc = registerAndLogin(2);
        String phone = acc.getString("accountNo");
        JSONObject req = login(phone, rsa(send(phone))).fluentPut("userType", 2).fluentPut("accountNo", phone);
        JSONObject resp = post("/loginManagerWithpwAndsmscode", req.fluentPut("password", rsa("Passw0rd")));
        assertEquals(acc.getString("accountId"), data(resp).getString("accountId"), resp.toJSONString());
        req.fluentPut("authCode", rsa(send(phone))).fluentPut("password", rsa("wrong"));
        assertEquals("20009", post("/loginManagerWithpwAndsmscode", req).getString("errCode"));
    }

    @Test
    void registerWithMailThenLoginWithMail() throws Exception {
        String email = "m" + newPhone() + "@example.com";
        JSONObject reg = data(post("/registerWithMail", mail(email, sendMail(email)).fluentPut("password", "Passw0rd")));
        assertEquals(1, reg.getIntValue("accountType"));
        assertTrue(reg.getString("token").length() > 0);
        JSONObject login = data(post("/loginWithMail", mail(email, sendMail(email))));
        assertEquals(reg.getString("accountId"), login.getString("accountId"));
        String unknown = "u" + newPhone() + "@example.com";
        JSONObject none = post("/loginWithMail", mail(unknown, sendMail(unknown)));
        assertEquals("1", none.getString("code"), none.toJSONString());
        assertNull(data(none).getString("accountId"));
    }

    @Test
    void wrongOrReusedCodeIsRefusedAndChangesNothing() throws Exception {
        String phone = newPhone();
        String code = send(phone);
        JSONObject verify = base().fluentPut("phone", phone);
        assertEquals("90002", post("/verifialismsauthcode", verify.fluentPut("authCode", rsa(wrong(code)))).getString("errCode"));
        assertEquals("1", post("/verifialismsauthcode", verify.fluentPut("authCode", rsa(code))).getString("code"),
                "a wrong try leaves the right code valid");
        assertEquals("90002", post("/verifialismsauthcode", verify).getString("errCode"), "a code passes once");
    }

    /** Asks the service to send an SMS code and reads it as the phone's owner would. */
    private String send(String phone) throws Exception {
        JSONObject resp = post("/sendAuthCode", base().fluentPut("phone", phone));
        assertEquals("1", resp.getString("code"), resp.toJSONString());
        return outbox.codeSentTo(phone);
    }

    /** The client asks the push centre for a mail code (its mail-send path) and reads the mail. */
    private String sendMail(String email) throws Exception {
        assertEquals("1", post("/cloud/push/mail/send", new JSONObject().fluentPut("email", email)).getString("code"));
        return outbox.codeSentTo(email);
    }

    private static String wrong(String code) {
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000);
    }

    private JSONObject base() {
        return new JSONObject().fluentPut("appCode", APP).fluentPut("channelCode", "WEB");
    }

    private JSONObject login(String phone, String authCode) {
        return base().fluentPut("phone", phone).fluentPut("authCode", authCode).fluentPut("userType", 0)
                .fluentPut("loginDeviceType", "H5").fluentPut("loginDeviceNum", "dev-" + phone);
    }

    private JSONObject mail(String email, String authCode) {
        return base().fluentPut("email", email).fluentPut("authCode", authCode).fluentPut("userType", 0)
                .fluentPut("loginDeviceType", "PC").fluentPut("loginDeviceNum", "dev-" + email);
    }

    private JSONObject getback(String phone, String authCode, String passwordNew) {
        return base().fluentPut("accountNo", phone).fluentPut("userType", 0).fluentPut("authCode", authCode)
                .fluentPut("passwordNew", passwordNew);
    }

    private JSONObject pwLogin(String accountNo, String password) throws Exception {
        return post("/login", base().fluentPut("accountNo", accountNo).fluentPut("password", password).fluentPut("userType", 0)
                .fluentPut("loginDeviceType", "H5").fluentPut("loginDeviceNum", "dev-" + accountNo));
    }

    private static JSONObject data(JSONObject resp) {
        assertEquals("1", resp.getString("code"), resp.toJSONString());
        return resp.getJSONObject("data");
    }

    private static String md5(String s) {
        return DigestUtils.md5DigestAsHex(s.getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Exercises the WeChat and Alipay login endpoints end to end through MockMvc, with one test per
 * endpoint and two tests that expect refusals. Most WeChat tests first call /getWxApplet to get a
 * sessionId and openId. They then build the encrypted phone payload a mini-program would send,
 * using the session key read from Redis, and post it to /wxPhoneLogin; the resulting userId is
 * then looked up through the other endpoints. Alipay tests post to /alipaylogin with either an
 * auth code or phone data encrypted under the app's configured secret. Each response is a JSON
 * envelope whose "code" is "1" on success and "0" on refusal, checked by assertOk and
 * assertRefused.
 */
package com.tormeria.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.internal.util.AlipayEncrypt;
import com.tormeria.server.service.AlipayConfigService;
import com.tormeria.server.service.impl.UcWxAuthServiceImpl;
import com.tormeria.server.util.RedisUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 微信与支付宝登录类接口：服务经 HTTP 调用 stubs/ 中的微信 API 与支付宝网关替身
 */
class WxAlipayJobTest extends JobTest {

    /**
     * Read directly by the tests to check that a session was stored and to fetch its session key
     * for encryption.
     */
    @Autowired
    private RedisUtil redisUtil;
    /**
     * Supplies the app's configured secret so alipayEncryptPhone encrypts with the same key the
     * service decrypts with.
     */
    @Autowired
    private AlipayConfigService alipayConfigService;

    // ---------- 每个接口一个测试 ----------

    @Test
    void getWxApplet() throws Exception {
        JSONObject data = applet(newCode());
        // The Redis key is the same one wxEncryptPhone reads, so this check also guarantees the
        // later encryption helpers can find the key.
        assertTrue(redisUtil.get(UcWxAuthServiceImpl.WX_SESSION_PREFIX + data.getString("sessionId")) != null);
    }

    @Test
    void getPhoneNumber() throws Exception {
        JSONObject applet = applet(newCode());
        String phone = newPhone();
        // enc[0] is the Base64 ciphertext and enc[1] the Base64 IV, both under this applet's own
        // session key, so decryption must succeed.
        String[] enc = wxEncryptPhone(applet.getString("sessionId"), phone);
        // getPhoneNumber sends form parameters rather than a JSON body, so it goes through MockMvc
        // directly instead of post.
        JSONObject resp = getPhoneNumber(enc[0], enc[1], applet.getString("sessionId"));
        // On success, "data" is the decrypted phone as a plain string rather than a nested object.
        assertEquals(phone, resp.getString("data"), resp.toString());
    }

    @Test
    void getWxOpenid() throws Exception {
        JSONObject resp = post("/getWxOpenid", base().fluentPut("code", newCode()));
        assertOk(resp);
        assertNotNull(resp.getJSONObject("data").getString("openId"), resp.toString());
    }

    @Test
    void wxPhoneLogin() throws Exception {
        String phone = newPhone();
        JSONObject resp = wxPhoneLogin(applet(newCode()), phone);
        assertOk(resp);
        assertEquals(phone, resp.getJSONObject("data").getString("phone"));
        assertTrue(resp.getJSONObject("data").getString("token").length() > 0);

        // The existing account's accountNo is passed as the phone, and the login must resolve to
        // that account's userId instead of creating a new one.
        JSONObject existing = registerAndLogin(0);
        resp = wxPhoneLogin(applet(newCode()), existing.getString("accountNo"));
        assertOk(resp);
        assertEquals(existing.getString("userId"), resp.getJSONObject("data").getString("userId"));
    }

    @Test
    void wxPhoneLoginWithSubordinateTypeShowsInGetUserInfo() throws Exception {
        JSONObject applet = applet(newCode());
        // subordinateType 1 is stored with the WeChat binding; getUserInfo must be queried with
        // the same subordinateType to see it as status 1.
        String userId = wxPhoneLogin(applet, newPhone(), 1).getJSONObject("data").getString("userId");
        JSONObject req = new JSONObject().fluentPut("appCode", APP).fluentPut("userId", userId).fluentPut("userType", 0).fluentPut("subordinateType", 1);
        JSONObject wx = post("/getUserInfo", req).getJSONObject("data").getJSONObject("wxAuthInfo");
        assertEquals(1, wx.getIntValue("status"), wx.toString());
        assertEquals(applet.getString("openId"), wx.getString("wxOpenid"));
    }

    @Test
    void wxLogin() throws Exception {
        JSONObject applet = applet(newCode());
        String userId = wxPhoneLogin(applet, newPhone()).getJSONObject("data").getString("userId");
        // Login by openId alone works here only because wxPhoneLogin bound it first; wxRefusals
        // shows an unbound openId is refused.
        JSONObject resp = post("/wxLogin", loginBase().fluentPut("openId", applet.getString("openId")));
        assertOk(resp);
        assertEquals(userId, resp.getJSONObject("data").getString("userId"));
    }

    @Test
    void wxBinding() throws Exception {
        assertOk(post("/wxBinding", base()));
    }

    @Test
    void getWxAuthByConditionAndOperateWxInfoSome() throws Exception {
        JSONObject applet = applet(newCode());
        String userId = wxPhoneLogin(applet, newPhone()).getJSONObject("data").getString("userId");
        // Looked up by openId first, then by userId and userType after the update, so both lookup
        // paths are covered.
        JSONObject auth = post("/getWxAuthByCondition", base().fluentPut("wxOpenid", applet.getString("openId"))).getJSONObject("data");
        assertEquals(userId, auth.getString("userId"));
        assertEquals(1, auth.getIntValue("status"));

        // Only nickname and headPortrait are sent; the second lookup checks both changed while the
        // openId stayed the same.
        assertOk(post("/operateWxInfoSome", base().fluentPut("userId", userId).fluentPut("nickname", "Xiao Ming")
                .fluentPut("headPortrait", "https://img/a.png")));
        auth = post("/getWxAuthByCondition", base().fluentPut("userId", userId).fluentPut("userType", 0)).getJSONObject("data");
        assertEquals(applet.getString("openId"), auth.getString("wxOpenid"));
        assertEquals("Xiao Ming", auth.getString("nickname"));
        assertEquals("https://img/a.png", auth.getString("headPortrait"));
    }

    @Test
    void getMiniProgramLink() throws Exception {
        // Built from an empty object rather than base(), so the request carries appIdType but no
        // appCode or channelCode.
        JSONObject resp = post("/getMiniProgramLink", JSON.parseObject("{}").fluentPut("appIdType", APP)
                .fluentPut("path", "pages/index/index").fluentPut("query", "id=1"));
        assertOk(resp);
        assertNotNull(resp.getString("data"));
    }

    @Test
    void alipayloginWithCode() throws Exception {
        String code = newCode();
        // A code login returns alipayUserId and a token; repeating the same code must reach the
        // same userId.
        JSONObject first = alipayLogin(new JSONObject().fluentPut("code", code));
        assertOk(first);
        JSONObject data = first.getJSONObject("data");
        assertTrue(data.getString("alipayUserId") != null && data.getString("token").length() > 0, data.toString());

        // 同一支付宝用户再次登录：手机号已有账户，登录该账户
        JSONObject again = alipayLogin(new JSONObject().fluentPut("code", code));
        assertOk(again);
        assertEquals(data.getString("userId"), again.getJSONObject("data").getString("userId"));
    }

    @Test
    void alipayloginWithEncrypdata() throws Exception {
        JSONObject existing = registerAndLogin(0);
        // The phone is the existing account's accountNo and the alipayUserId is fresh, so the
        // match to the existing userId can only come from the phone.
        JSONObject resp = alipayLogin(new JSONObject().fluentPut("encrypdata", alipayEncryptPhone(existing.getString("accountNo")))
                .fluentPut("alipayUserId", newAlipayUserId()));
        assertOk(resp);
        assertEquals(existing.getString("userId"), resp.getJSONObject("data").getString("userId"));

        String phone = newPhone();
        // A fresh phone with a fresh alipayUserId must create a different account whose
        // contactMobile is that phone.
        resp = alipayLogin(new JSONObject().fluentPut("encrypdata", alipayEncryptPhone(phone)).fluentPut("alipayUserId", newAlipayUserId()));
        assertOk(resp);
        assertEquals(phone, resp.getJSONObject("data").getString("contactMobile"));
        assertNotEquals(existing.getString("userId"), resp.getJSONObject("data").getString("userId"));
    }

    @Test
    void alipayUserinfo() throws Exception {
        JSONObject resp = post("/alipayuserInfo", base().fluentPut("code", newCode()));
        assertOk(resp);
        assertNotNull(resp.getJSONObject("data").getString("userId"), resp.toString());
    }

    @Test
    void getuniqueidentify() throws Exception {
        JSONObject applet = applet(newCode());
        String wxUser = wxPhoneLogin(applet, newPhone()).getJSONObject("data").getString("userId");
        // Type 1 resolves the WeChat openId bound by wxPhoneLogin, and type 2 resolves the
        // alipayUserId from the code login.
        JSONObject resp = post("/getuniqueidentify", identify(1, wxUser));
        assertEquals(applet.getString("openId"), resp.getJSONObject("data").getString("uniqueIdentify"), resp.toString());

        JSONObject ali = alipayLogin(new JSONObject().fluentPut("code", newCode())).getJSONObject("data");
        resp = post("/getuniqueidentify", identify(2, ali.getString("userId")));
        assertEquals(ali.getString("alipayUserId"), resp.getJSONObject("data").getString("uniqueIdentify"), resp.toString());
    }

    // ---------- 拒绝的情形 ----------

    @Test
    void wxRefusals() throws Exception {
        // 未绑定的 openid 不能登录
        assertRefused(post("/wxLogin", loginBase().fluentPut("openId", applet(newCode()).getString("openId"))));
        // 微信拒绝空 code；未配置的小程序
        assertRefused(post("/getWxApplet", base().fluentPut("appIdType", APP).fluentPut("code", "")));
        // Unknown appIdType with a valid fresh code isolates the missing configuration as the
        // cause of refusal.
        assertRefused(post("/getWxApplet", base().fluentPut("appIdType", "NO_SUCH_APPLET").fluentPut("code", newCode())));
        // 未知会话；用别的会话密钥加密的数据
        JSONObject applet = applet(newCode());
        // Encrypted under a second, unrelated session's key, so the payload is well-formed but
        // undecryptable with any other session.
        String[] enc = wxEncryptPhone(applet(newCode()).getString("sessionId"), newPhone());
        // An unknown sessionId has no stored key and must be refused.
        assertRefused(getPhoneNumber(enc[0], enc[1], "no-such-session"));
        // This session exists but its key differs from the one used to encrypt, so decryption must
        // fail.
        assertRefused(getPhoneNumber(enc[0], enc[1], applet.getString("sessionId")));
        // 没有微信授权的用户
        String userId = registerAndLogin(0).getString("userId");
        // An account created by registerAndLogin has no WeChat authorisation, so lookups, updates
        // and type 1 identify calls on it are all refused.
        assertRefused(post("/getWxAuthByCondition", base().fluentPut("userId", userId)));
        assertRefused(post("/operateWxInfoSome", base().fluentPut("userId", userId).fluentPut("nickname", "x")));
        assertRefused(post("/getuniqueidentify", identify(1, userId)));
    }

    @Test
    void alipayRefusals() throws Exception {
        // 网关拒绝空授权码
        assertRefused(alipayLogin(new JSONObject().fluentPut("code", "")));
        // 未配置支付宝的应用
        assertRefused(post("/alipayuserInfo", base().fluentPut("appCode", "NO_SUCH_APP").fluentPut("code", newCode())));
        // 只用微信登录过的用户没有支付宝标识
        String wxUser = wxPhoneLogin(applet(newCode()), newPhone()).getJSONObject("data").getString("userId");
        // Type 2 asks for an Alipay identity that this WeChat-only user never obtained.
        assertRefused(post("/getuniqueidentify", identify(2, wxUser)));
    }

    // ---------- helpers ----------

    private static String newCode() {
        // A random UUID makes each code unique, so each call yields a new session and openId.
        return "code-" + UUID.randomUUID();
    }

    private static String newAlipayUserId() {
        // Built from the prefix, newPhone() without its first three characters, and a trailing
        // "0".
        return "2088" + newPhone().substring(3) + "0";
    }

    private static JSONObject base() {
        // channelCode "WX" is the default; alipayLogin overrides it with "ALIPAY" because a later
        // put on the same key replaces it.
        return new JSONObject().fluentPut("appCode", APP).fluentPut("channelCode", "WX");
    }

    private static JSONObject loginBase() {
        // Adds the login fields (userType 0 plus device type and number) shared by wxLogin,
        // wxPhoneLogin and alipaylogin.
        return base().fluentPut("userType", 0).fluentPut("loginDeviceType", "APPLET").fluentPut("loginDeviceNum", "mp-device");
    }

    private static JSONObject identify(int type, String userId) {
        // type 1 asks for the WeChat identity and type 2 for the Alipay one, as the
        // getuniqueidentify tests show.
        return new JSONObject().fluentPut("type", type).fluentPut("userId", userId).fluentPut("userType", 0);
    }

    private JSONObject applet(String code) throws Exception {
        // Asserts success itself, so refusal tests that need a failing /getWxApplet call post
        // directly.
        JSONObject resp = post("/getWxApplet", base().fluentPut("appIdType", APP).fluentPut("code", code));
        assertOk(resp);
        return resp.getJSONObject("data");
    }

    private JSONObject wxPhoneLogin(JSONObject applet, String phone) throws Exception {
        // Delegates with a null subordinateType, the form used by every caller except the
        // subordinate-type test.
        return wxPhoneLogin(applet, phone, null);
    }

    private JSONObject wxPhoneLogin(JSONObject applet, String phone, Integer subordinateType) throws Exception {
        String[] enc = wxEncryptPhone(applet.getString("sessionId"), phone);
        JSONObject resp = post("/wxPhoneLogin", loginBase().fluentPut("openId", applet.getString("openId")).fluentPut("subordinateType", subordinateType)
                .fluentPut("encrypdata", enc[0]).fluentPut("ivdata", enc[1]).fluentPut("sessionId", applet.getString("sessionId")));
        assertOk(resp);
        return resp;
    }

    private JSONObject alipayLogin(JSONObject body) throws Exception {
        // fluentPutAll runs last, so entries in body override the shared login fields.
        return post("/alipaylogin", loginBase().fluentPut("channelCode", "ALIPAY").fluentPutAll(body));
    }

    private JSONObject getPhoneNumber(String encrypdata, String ivdata, String sessionId) throws Exception {
        // Form parameters go on the query/form rather than a JSON body, and the raw response text
        // is parsed back into JSON.
        return JSON.parseObject(mvc.perform(MockMvcRequestBuilders.post("/getPhoneNumber").param("encrypdata", encrypdata)
                .param("ivdata", ivdata).param("sessionId", sessionId)).andReturn().getResponse().getContentAsString());
    }

    /**
     * Plays WeChat's client: encrypts the phone data the way WeChat hands it to a mini-program (AES-128-CBC,
     * PKCS#7, key = the session's session_key). The session_key never reaches the client; the service keeps it
     * in Redis under its sessionId, so the test reads it from there.
     */
    private String[] wxEncryptPhone(String sessionId, String phone) throws Exception {
        // The session key is stored Base64 in Redis; decoding gives the raw AES key bytes.
        byte[] key = Base64.getDecoder().decode((String) redisUtil.get(UcWxAuthServiceImpl.WX_SESSION_PREFIX + sessionId));
        // 16 bytes matches the AES block size required for a CBC IV; a fresh random IV each call
        // makes repeated encryptions of the same phone differ.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        // The service must take the phone from this JSON, since the tests compare the returned
        // phone with the one placed here.
        String plain = new JSONObject().fluentPut("phoneNumber", phone).fluentPut("purePhoneNumber", phone).fluentPut("countryCode", "86")
                .fluentPut("watermark", new JSONObject().fluentPut("appid", "wxdemoappid")).toJSONString();
        // The JCE name PKCS5Padding pads AES to 16-byte blocks as PKCS#7 does; for example, a
        // 100-byte plaintext becomes 112 bytes of ciphertext.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        Base64.Encoder b64 = Base64.getEncoder();
        // Returns the ciphertext first and the IV second, matching the encrypdata and ivdata order
        // callers use.
        return new String[] {b64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))), b64.encodeToString(iv)};
    }

    /** Plays Alipay's client (my.getPhoneNumber): the phone data AES-encrypted with the app's key from its configuration row. */
    private String alipayEncryptPhone(String phone) throws Exception {
        // getByAppCode must find a configuration row for APP, or the call below has no secret to
        // encrypt with.
        String secret = alipayConfigService.getByAppCode(APP).getSecret();
        String plain = new JSONObject().fluentPut("code", "10000").fluentPut("msg", "Success").fluentPut("mobile", phone).toJSONString();
        // The Alipay SDK's AES encryption of the plaintext is wrapped under "response", and this
        // whole JSON string is sent as encrypdata.
        return new JSONObject().fluentPut("response", AlipayEncrypt.encryptContent(plain, "AES", secret, "UTF-8")).toJSONString();
    }

    private static void assertOk(JSONObject resp) {
        // The full response is the failure message, so a failed check shows the service's msg and
        // errCode.
        assertEquals("1", resp.getString("code"), String.valueOf(resp));
    }

    private static void assertRefused(JSONObject resp) {
        // Only "0" counts as refused, so a request that throws or returns another code still fails
        // the test.
        assertEquals("0", resp.getString("code"), String.valueOf(resp));
    }
}

/*
 * Drives the account and token endpoints through MockMvc. The JobTest base supplies post,
 * registerAndLogin, newPhone, rsa, APP and mvc as used here. Most tests start from a freshly
 * registered account that logs in with Passw0rd, then check the response's code, errCode or data
 * fields. Some also read Redis or the database through the injected beans to see effects the
 * responses do not show. Request bodies come from the small builders at the end, and callers
 * change one field at a time with fluentPut.
 */
package com.tormeria.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.common.token.TokenJson;
import com.tormeria.server.pojo.entity.UcAccountEntity;
import com.tormeria.server.repository.UcAccountMapper;
import com.tormeria.server.repository.UcLoginRecordMapper;
import com.tormeria.server.service.ICacheService;
import com.tormeria.server.util.RedisUtil;
import com.tormeria.server.util.Tokenutil;

import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 账号、密码与令牌的接口：注册、登录、登出、注销、改账号、改密码、令牌校验、图形验证码
 */
class AccountJobTest extends JobTest {

    /**
     * Lets a test read the captcha answer stored under its vercodeKey.
     */
    @Autowired
    private RedisUtil redisUtil;
    /**
     * Lets a test put a token straight into the login-token cache without logging in, as the
     * forged-token case does.
     */
    @Autowired
    private ICacheService cacheService;
    /**
     * Reads and rewrites account rows directly, for example to disable an account.
     */
    @Autowired
    private UcAccountMapper accountMapper;
    @Autowired
    private UcLoginRecordMapper loginRecordMapper;

    @Test
    void registerCreatesEachUserTypeImperfectAndRefusesTheSameNumber() throws Exception {
        // User types 0 to 3 are all accepted. Each round registers a new number, so the duplicate
        // check inside the loop concerns only the number just used.
        for (int userType = 0; userType <= 3; userType++) {
            JSONObject login = registerAndLogin(userType);
            assertEquals(0, login.getIntValue("userStatus"), "user imperfect");
            assertEquals(userType, login.getIntValue("userType"));
            // Here code "1" marks success, and a failure carries an errCode instead.
            assertEquals("1", validate(login.getString("token")).getString("code"));
            JSONObject again = post("/register", reg(login.getString("accountNo"), userType));
            assertEquals("20008", again.getString("errCode"), again.toJSONString());
        }
        // User type 4 is refused with 20104, and a five-digit number is refused with 20005.
        assertEquals("20104", post("/register", reg(newPhone(), 4)).getString("errCode"));
        assertEquals("20005", post("/register", reg("12345", 0)).getString("errCode"));
    }

    @Test
    void passwordLoginsReturnTokenAndIdsAndWriteLoginRecord() throws Exception {
        JSONObject first = registerAndLogin(0);
        String phone = first.getString("accountNo");
        // The login inside registerAndLogin is recorded as PWD_H5. After the PC login below, the
        // last record reads PWD_PC, so the business code follows the login's device type.
        assertEquals("PWD_H5", loginRecordMapper.selectLastByAccountId(first.getString("accountId")).getLoginBussinessCode());

        // The V2 and captcha logins get the password through rsa(...), while /login takes it as
        // plain text.
        JSONObject v2 = post("/loginV2", login(phone, rsa("Passw0rd")).fluentPut("loginDeviceType", "ANDROID"));
        assertEquals(first.getString("accountId"), v2.getJSONObject("data").getString("accountId"), v2.toJSONString());
        // The header supplies the client address that loginWithVercode sees, and ip() makes a new
        // one for each call.
        JSONObject vercode = post("/loginWithVercode", login(phone, rsa("Passw0rd")).fluentPut("loginDeviceType", "PC"),
                "X-Forwarded-For", ip());
        assertEquals(first.getString("userId"), vercode.getJSONObject("data").getString("userId"), vercode.toJSONString());
        assertEquals("PWD_PC", loginRecordMapper.selectLastByAccountId(first.getString("accountId")).getLoginBussinessCode());
        // one token per device type: the H5 one still lives beside the ANDROID and PC ones
        assertEquals("1", validate(first.getString("token")).getString("code"));
    }

    @Test
    void passwordLoginRefusesWrongPasswordUnknownOrDisabledAccountAndBadDevice() throws Exception {
        String phone = registerAndLogin(0).getString("accountNo");
        // A wrong password gives 20009 both as plain text and wrapped by rsa.
        assertEquals("20009", post("/login", login(phone, "wrong")).getString("errCode"));
        assertEquals("20009", post("/loginV2", login(phone, rsa("wrong"))).getString("errCode"));
        assertEquals("20001", post("/login", login(newPhone(), "Passw0rd")).getString("errCode"));
        // The account was registered as user type 0, so asking for type 1 finds no account and
        // gives the same 20001 as an unknown number.
        assertEquals("20001", post("/login", login(phone, "Passw0rd").fluentPut("userType", 1)).getString("errCode"));
        assertEquals("10001", post("/login", login(phone, "Passw0rd").fluentPut("loginDeviceType", "TV")).getString("errCode"));

        UcAccountEntity account = accountMapper.selectByAccountNoAndAppCode(phone, APP);
        // The stored password differs from the plain text the user sent.
        assertNotEquals("Passw0rd", account.getPassword());
        // Status 2 on the account row makes even the correct password fail, with 20002.
        account.setStatus((short) 2);
        accountMapper.save(account);
        assertEquals("20002", post("/login", login(phone, "Passw0rd")).getString("errCode"));
    }

    @Test
    void captchaIsDemandedAfterThreeLoginsOfOnePhone() throws Exception {
        String phone = registerAndLogin(0).getString("accountNo");
        String ip = ip();
        // Three logins of the same phone from one address pass without a captcha, and the fourth
        // is answered with 20203.
        for (int i = 0; i < 3; i++) {
            assertEquals("1", post("/loginWithVercode", login(phone, rsa("Passw0rd")), "X-Forwarded-For", ip).getString("code"));
        }
        assertEquals("20203", post("/loginWithVercode", login(phone, rsa("Passw0rd")), "X-Forwarded-For", ip).getString("errCode"));

        JSONObject captcha = vercode();
        // "0000" serves as a wrong answer, which gives 20205.
        JSONObject wrong = login(phone, rsa("Passw0rd")).fluentPut("vercodeKey", captcha.getString("vercodeKey")).fluentPut("vercodeValue", "0000");
        assertEquals("20205", post("/loginWithVercode", wrong, "X-Forwarded-For", ip).getString("errCode"));
        captcha = vercode();
        JSONObject right = login(phone, rsa("Passw0rd")).fluentPut("vercodeKey", captcha.getString("vercodeKey"))
                .fluentPut("vercodeValue", redisUtil.get(captcha.getString("vercodeKey")).toString().toLowerCase());
        assertEquals("1", post("/loginWithVercode", right, "X-Forwarded-For", ip).getString("code"));
        // the captcha is spent by its check
        assertEquals("20205", post("/loginWithVercode", right, "X-Forwarded-For", ip).getString("errCode"));
    }

    @Test
    void getVercodeGivesPngAndKey() throws Exception {
        JSONObject captcha = vercode();
        byte[] png = Base64.getDecoder().decode(captcha.getString("vercodeImg"));
        // 0x89 followed by "PNG" opens the PNG file signature, so vercodeImg is a Base64-encoded
        // PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // The Redis entry under vercodeKey holds a four-character answer.
        assertEquals(4, redisUtil.get(captcha.getString("vercodeKey")).toString().length());
    }

    @Test
    void logoutEndsTheToken() throws Exception {
        String token = registerAndLogin(0).getString("token");
        // For logout the token travels in the accessToken header, while validate() sends it as a
        // request parameter.
        JSONObject out = post("/logout", new JSONObject().fluentPut("appCode", APP), "accessToken", token);
        assertEquals("1", out.getString("code"), out.toJSONString());
        assertEquals("30003", validate(token).getString("errCode"));
    }

    @Test
    void validateAccessTokenAcceptsOnlyTheLiveSignedToken() throws Exception {
        JSONObject first = registerAndLogin(0);
        String token = first.getString("token");
        JSONObject ok = validate(token);
        // The validated token's payload comes back as data.tokenJson, with the account's userId
        // and the H5 device type that login() uses.
        assertEquals(first.getString("userId"), ok.getJSONObject("data").getJSONObject("tokenJson").getString("userId"));
        assertEquals("H5", ok.getJSONObject("data").getJSONObject("tokenJson").getString("deviceType"));
        // The V2 check takes a url parameter along with the token.
        JSONObject v2 = JSON.parseObject(mvc.perform(MockMvcRequestBuilders.post("/validateAccessTokenV2").param("accessToken", token)
                .param("url", "/user/getUserInfo")).andReturn().getResponse().getContentAsString());
        assertEquals("1", v2.getString("code"));

        // a second login on the same device type replaces the first token
        String second = post("/login", login(first.getString("accountNo"), "Passw0rd")).getJSONObject("data").getString("token");
        assertEquals("30003", validate(token).getString("errCode"));
        assertEquals("1", validate(second).getString("code"));

        // a forged one is refused even while cached under its key
        TokenJson json = JSON.parseObject(JSON.toJSONString(ok.getJSONObject("data").getJSONObject("tokenJson")), TokenJson.class);
        // The forged token carries the real TokenJson but is signed with another secret.
        String forged = Tokenutil.genToken(json, "not-the-app-secret", 600);
        cacheService.setLoginToken(Tokenutil.genTokenKey(json.getUserId(), APP, "H5"), forged, 60);
        // The answer is 30001, not the 30003 that a logged-out or replaced token gets.
        assertEquals("30001", validate(forged).getString("errCode"));
    }

    @Test
    void pwdVerifyThenAccountCancelStopsLogin() throws Exception {
        JSONObject acc = registerAndLogin(0);
        JSONObject other = registerAndLogin(0);
        assertEquals("20009", post("/pwdVerify", op(acc).fluentPut("password", "wrong")).getString("errCode"));
        // A correct password yields usercenterActionAuthKey, the ticket that accountCancel and
        // updatePasswordV3 require.
        String key = post("/pwdVerify", op(acc).fluentPut("password", "Passw0rd")).getJSONObject("data").getString("usercenterActionAuthKey");

        // A made-up key is refused with 10001, and so is a real key sent with another user's
        // token, so the ticket only works for the account that earned it.
        assertEquals("10001", post("/accountCancel", op(acc).fluentPut("usercenterActionAuthKey", "bad"), "accessToken", acc.getString("token"))
                .getString("errCode"));
        assertEquals("10001", post("/accountCancel", op(acc).fluentPut("usercenterActionAuthKey", key), "accessToken", other.getString("token"))
                .getString("errCode"));
        JSONObject cancel = post("/accountCancel", op(acc).fluentPut("usercenterActionAuthKey", key), "accessToken", acc.getString("token"));
        assertEquals("1", cancel.getString("code"), cancel.toJSONString());

        // After cancellation the number cannot log in (20001), and the old token fails with 30003.
        assertEquals("20001", post("/login", login(acc.getString("accountNo"), "Passw0rd")).getString("errCode"));
        assertEquals("30003", validate(acc.getString("token")).getString("errCode"));
        // the number is free again
        assertEquals("1", post("/register", reg(acc.getString("accountNo"), 0)).getString("code"));
    }

    @Test
    void updateAccountNoMovesTheLogin() throws Exception {
        JSONObject acc = registerAndLogin(0);
        String taken = registerAndLogin(0).getString("accountNo");
        String newNo = newPhone();
        String token = acc.getString("token");
        // Changing the number needs the current password (20009 if wrong) and a number no other
        // account holds (20008, as for a duplicate registration).
        assertEquals("20009", post("/updateAccountNo", op(acc).fluentPut("password", "x").fluentPut("newAccountNo", newNo), "accessToken", token)
                .getString("errCode"));
        assertEquals("20008", post("/updateAccountNo", op(acc).fluentPut("password", "Passw0rd").fluentPut("newAccountNo", taken),
                "accessToken", token).getString("errCode"));
        JSONObject upd = post("/updateAccountNo", op(acc).fluentPut("password", "Passw0rd").fluentPut("newAccountNo", newNo), "accessToken", token);
        assertEquals("1", upd.getString("code"), upd.toJSONString());
        // After the change the new number logs in, and the old number is unknown (20001).
        assertEquals("1", post("/login", login(newNo, "Passw0rd")).getString("code"));
        assertEquals("20001", post("/login", login(acc.getString("accountNo"), "Passw0rd")).getString("errCode"));
    }

    @Test
    void accountNoVerifyTellsWhetherTaken() throws Exception {
        String phone = registerAndLogin(0).getString("accountNo");
        JSONObject req = new JSONObject().fluentPut("appCode", APP).fluentPut("accountNo", phone).fluentPut("userType", 0);
        assertEquals(true, post("/accountNoVerify", req).getJSONObject("data").getBoolean("exist"));
        // The same req object is changed by fluentPut for the second call, which swaps in an
        // unused number.
        assertEquals(false, post("/accountNoVerify", req.fluentPut("accountNo", newPhone())).getJSONObject("data").getBoolean("exist"));
    }

    @Test
    void updatePasswordAndV3ReplaceThePassword() throws Exception {
        JSONObject acc = registerAndLogin(0);
        String phone = acc.getString("accountNo");
        // updatePassword checks passwordOld. A wrong one gives 20009, and a correct one sets
        // passwordNew, which is sent as plain text.
        assertEquals("20009", post("/updatePassword", op(acc).fluentPut("passwordOld", "x").fluentPut("passwordNew", "N1")).getString("errCode"));
        assertEquals("1", post("/updatePassword", op(acc).fluentPut("passwordOld", "Passw0rd").fluentPut("passwordNew", "N1")).getString("code"));
        assertEquals("1", post("/login", login(phone, "N1")).getString("code"));
        assertEquals("20009", post("/login", login(phone, "Passw0rd")).getString("errCode"));

        String key = post("/pwdVerify", op(acc).fluentPut("password", "N1")).getJSONObject("data").getString("usercenterActionAuthKey");
        // V3 takes the ticket instead of the old password, with the new password wrapped by rsa.
        JSONObject v3 = op(acc).fluentPut("usercenterActionAuthKey", key).fluentPut("passwordNew", rsa("N2"));
        assertEquals("1", post("/updatePasswordV3", v3).getString("code"));
        assertEquals("1", post("/login", login(phone, "N2")).getString("code"));
        assertEquals("20009", post("/login", login(phone, "N1")).getString("errCode"));
        // the ticket is one-time
        assertEquals("10001", post("/updatePasswordV3", v3.fluentPut("passwordNew", rsa("N3"))).getString("errCode"));
    }

    /**
     * Registration body with the fixed password Passw0rd, which later logins reuse.
     */
    private JSONObject reg(String accountNo, int userType) {
        return new JSONObject().fluentPut("appCode", APP).fluentPut("channelCode", "WEB").fluentPut("accountNo", accountNo)
                .fluentPut("password", "Passw0rd").fluentPut("userType", userType).fluentPut("accountType", 0);
    }

    /**
     * Login body for a type-0 user on device type H5 with device number dev-1. Tests override
     * userType or loginDeviceType with fluentPut.
     */
    private JSONObject login(String accountNo, String password) {
        return new JSONObject().fluentPut("appCode", APP).fluentPut("channelCode", "WEB").fluentPut("accountNo", accountNo)
                .fluentPut("password", password).fluentPut("userType", 0).fluentPut("loginDeviceType", "H5").fluentPut("loginDeviceNum", "dev-1");
    }

    /**
     * Operation body that names the account by accountId. The caller adds the password, the ticket
     * or new values.
     */
    private JSONObject op(JSONObject account) {
        return new JSONObject().fluentPut("appCode", APP).fluentPut("channelCode", "WEB").fluentPut("accountId", account.getString("accountId"));
    }

    /**
     * Sends the token as a form parameter and parses the raw response body.
     */
    private JSONObject validate(String token) throws Exception {
        return JSON.parseObject(mvc.perform(MockMvcRequestBuilders.post("/validateAccessToken").param("accessToken", token))
                .andReturn().getResponse().getContentAsString());
    }

    /**
     * Returns only the data object, which carries vercodeImg and vercodeKey.
     */
    private JSONObject vercode() throws Exception {
        return JSON.parseObject(mvc.perform(MockMvcRequestBuilders.get("/getVercode")).andReturn().getResponse().getContentAsString())
                .getJSONObject("data");
    }

    private static String ip() {
        return "10." + ThreadLocalRandom.current().nextInt(250) + "." + ThreadLocalRandom.current().nextInt(250) + ".1";
    }
}

/*
 * Exercises the medical card endpoints through the JobTest base. Every test registers fresh
 * patient accounts with user() and binds cards for random valid identity numbers at the configured
 * organs. It checks answers with ok(), which requires code "1" and returns data in the wanted
 * type. Expected values come from earlier responses, such as cardId, patientId and credNo, rather
 * than fixed data. Some checks use JdbcTemplate to read release times or to lift a user's patient
 * limit.
 */
package com.tormeria.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.utils.IdCardUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 就诊卡接口: 注册/绑定、查询、解绑、批量绑定、强制绑定（卡中心为 stubs/ 中的内存替身）
 * 机构配置见 stubs/src/main/resources/stub/organ-config.json: LYCITYYS 上限 5, BDDYZYY 上限 2 且解绑 600 秒后释放,
 * HZSLYY 上限 1 且卡即时释放、席位 600 秒后释放, 10000000 不限
 */
class CardJobTest extends JobTest {

    private static final String LY = "LYCITYYS";
    private static final String BD = "BDDYZYY";
    private static final String HZ = "HZSLYY";
    private static final String PLATFORM = "10000000";

    /**
     * Runs SQL directly against the tables the tests inspect or seed.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void registerOrBindCard() throws Exception {
        JSONObject u = user();
        String credNo = idCard();
        // The response echoes credNo, userId and the phone as accountNo, and assigns a cardNo.
        JSONObject d = ok(post("/registerOrBindCard", card(u, credNo, LY)));
        assertEquals(credNo, d.getString("credNo"));
        assertEquals(u.getString("userId"), d.getString("userId"));
        assertEquals(u.getString("accountNo"), d.getString("accountNo"));
        assertNotNull(d.getString("cardNo"));
    }

    @Test
    void registerOrBindCardNewWithPassport() throws Exception {
        JSONObject u = user();
        // A passport number is "E" plus eight digits, for example E12345678. With credTypeCode 03
        // it comes back exactly as sent.
        String passport = "E" + ThreadLocalRandom.current().nextInt(10_000_000, 100_000_000);
        JSONObject d = ok(post("/registerOrBindCardNew", card(u, passport, LY).fluentPut("credTypeCode", "03")));
        assertEquals(passport, d.getString("credNo"));
    }

    @Test
    void credentialIsConvertedOrRefused() throws Exception {
        JSONObject u = user();
        String id15 = idCard15();
        // A 15-digit identity number is stored in its 18-digit form.
        assertEquals(IdCardUtil.convert15CardTo18(id15), ok(post("/registerOrBindCard", card(u, id15, LY))).getString("credNo"));
        // Replacing the final character with Z makes the 18-digit number invalid, and it is
        // refused with 50004.
        String bad = idCard().substring(0, 17) + "Z";
        assertEquals("50004", post("/registerOrBindCard", card(u, bad, LY)).getString("errCode"));
    }

    @Test
    void fivePatientsUnlessListed() throws Exception {
        JSONObject u = user();
        String first = idCard();
        // These five patients are bound at PLATFORM, which has no organ limit, so the sixth
        // patient's 50002 comes from the per-user patient limit, not from card slots.
        ok(post("/registerOrBindCard", card(u, first, PLATFORM)));
        for (int i = 0; i < 4; i++) {
            ok(post("/registerOrBindCard", card(u, idCard(), PLATFORM)));
        }
        String sixth = idCard();
        assertEquals("50002", post("/registerOrBindCard", card(u, sixth, PLATFORM)).getString("errCode"));
        // a patient already bound may get another card
        ok(post("/registerOrBindCard", card(u, first, LY)));
        // Listing the phone in no_limit_to_bind_card lifts the patient limit for that user, so the
        // sixth patient now binds.
        jdbc.update("INSERT INTO no_limit_to_bind_card (phone) VALUES (?)", u.getString("accountNo"));
        ok(post("/registerOrBindCard", card(u, sixth, PLATFORM)));
    }

    @Test
    void organCardSlotsCountUnreleasedCards() throws Exception {
        JSONObject u = user();
        String cardId = ok(post("/registerOrBindCard", card(u, idCard(), BD))).getString("cardId");
        ok(post("/registerOrBindCard", card(u, idCard(), BD)));
        String third = idCard();
        // BDDYZYY allows two cards, so a third card, for a new patient, gets 50003.
        assertEquals("50003", post("/registerOrBindCard", card(u, third, BD)).getString("errCode"));
        ok(post("/unbindCard", unbind(u, cardId)));
        // The unbound card still holds its slot until its release time, so the third card is still
        // refused.
        assertEquals("50003", post("/registerOrBindCard", card(u, third, BD)).getString("errCode"));
        // slots of the platform organ are unlimited; an organ without configuration is refused
        ok(post("/registerOrBindCard", card(u, third, PLATFORM)));
        // The user has three patients here, two at BD and third at PLATFORM, which is below five,
        // so the 90001 for NO_SUCH_ORGAN does not come from the patient limit.
        assertEquals("90001", post("/registerOrBindCard", card(u, idCard(), "NO_SUCH_ORGAN")).getString("errCode"));
        // the slot is held until its own release time, not the card's
        ok(post("/unbindCard", unbind(u, ok(post("/registerOrBindCard", card(u, third, HZ))).getString("cardId"))));
        // At HZSLYY the card is freed at once but its slot is not, so a new patient is refused
        // with 50003. The user has at most four patients (two at BD, third, and this one), so the
        // patient limit of five is not what refuses it.
        assertEquals("50003", post("/registerOrBindCard", card(u, idCard(), HZ)).getString("errCode"));
    }

    @Test
    void getCardCount() throws Exception {
        JSONObject c = boundCard(LY);
        // organCodeReqVO lists the organs to count, and the answers come back in the same order:
        // LY with its one card, BD with none.
        JSONArray d = ok(post("/getCardCount", base().fluentPut("userId", c.get("userId")).fluentPut("organCodeReqVO", List.of(LY, BD))), JSONArray.class);
        assertEquals(LY, d.getJSONObject(0).getString("organCode"));
        assertEquals(1, d.getJSONObject(0).getIntValue("count"));
        assertEquals(0, d.getJSONObject(1).getIntValue("count"));
    }

    @Test
    void getCardLog() throws Exception {
        JSONObject c = boundCard(LY);
        JSONArray d = ok(post("/getCardLog", base().fluentPut("cardId", c.get("cardId"))), JSONArray.class);
        assertEquals(1, d.size());
        // A fresh bind leaves one log row with status 0. Unbinding adds a row with status 1, as
        // unbindCard shows.
        assertEquals(0, d.getJSONObject(0).getIntValue("status"));
        assertEquals(c.getString("accountId"), d.getJSONObject(0).getString("accountId"));
    }

    @Test
    void getCardListForManage() throws Exception {
        JSONObject c = boundCard(LY);
        JSONObject u = c.getJSONObject("user");
        // Binding the same credNo at PLATFORM gives one patient two cards. With pageSize 1 that
        // makes 2 rows over 2 pages, but patientTotal is 1.
        ok(post("/registerOrBindCard", card(u, c.getString("credNo"), PLATFORM)));
        JSONObject d = ok(post("/getCardListForManage", base().fluentPut("searchParam", u.get("accountNo")).fluentPut("pageSize", 1)));
        assertEquals(2, d.getIntValue("total"));
        assertEquals(2, d.getIntValue("pages"));
        assertEquals(1, d.getIntValue("patientTotal"));
        JSONObject row = d.getJSONArray("pageData").getJSONObject(0);
        String credNo = c.getString("credNo");
        // The mask keeps the first 4 and the last 4 characters of the 18-character credNo, since
        // substring(14) is the last four: 4 + 10 stars + 4 = 18.
        assertEquals(credNo.substring(0, 4) + "**********" + credNo.substring(14), row.getString("credNo"));
        String phone = u.getString("accountNo");
        // The phone keeps 3 leading and 4 trailing digits, so 13812345678 would become
        // 138****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), row.getString("accountNo"));
        assertTrue(row.getString("cardNo").contains("*"), row.toString());
    }

    @Test
    void getCardDetailForManage() throws Exception {
        JSONObject c = boundCard(LY);
        JSONObject d = ok(post("/getCardDetailForManage", base().fluentPut("cardId", c.get("cardId")).fluentPut("userId", c.get("userId"))));
        assertEquals(c.getString("credNo"), d.getString("credNo"));
        assertEquals(c.getJSONObject("user").getString("accountNo"), d.getString("accountNo"));
        // A card bound through card() reports the sign type name 其他.
        assertEquals("其他", d.getString("signTypeName"));
    }

    @Test
    void getByCardNo() throws Exception {
        JSONObject c = boundCard(LY);
        JSONObject d = ok(post("/getByCardNo", new JSONObject().fluentPut("cardNo", c.get("cardNo")).fluentPut("userId", c.get("userId"))));
        assertEquals(c.getString("cardId"), d.getString("cardId"));
        // A cardNo looked up with another userId gets code "0", not an error code.
        assertEquals("0", post("/getByCardNo", new JSONObject().fluentPut("cardNo", c.get("cardNo")).fluentPut("userId", "nobody")).getString("code"));
    }

    @Test
    void getUserCardList() throws Exception {
        JSONObject c = boundCard(LY);
        // Results are grouped per patient: the row's relation is 本人, and its cards sit in
        // userCardListRespVOS.
        JSONArray d = ok(post("/getUserCardList", base().fluentPut("userId", c.get("userId")).fluentPut("organCode", LY).fluentPut("cardType", "1")), JSONArray.class);
        assertEquals(1, d.size());
        assertEquals("本人", d.getJSONObject(0).getString("relation"));
        JSONObject cardRow = d.getJSONObject(0).getJSONArray("userCardListRespVOS").getJSONObject(0);
        assertEquals(c.getString("cardId"), cardRow.getString("cardId"));
        assertEquals(c.getString("credNo"), cardRow.getString("credNo"));
    }

    @Test
    void getUserBindPatientInfo() throws Exception {
        JSONObject c = boundCard(LY);
        JSONArray d = ok(post("/getUserBindPatientInfo", base().fluentPut("userId", c.get("userId")).fluentPut("organCode", LY)), JSONArray.class);
        assertEquals(1, d.size());
        // identityCode is the credNo the card was bound with.
        assertEquals(c.getString("credNo"), d.getJSONObject(0).getString("identityCode"));
        assertEquals(c.getString("patientId"), d.getJSONObject(0).getString("patientId"));
    }

    @Test
    void getUserList() throws Exception {
        JSONObject c = boundCard(LY);
        // getUserList maps a patientId to the userIds bound to it, here only the one holder.
        assertEquals(List.of(c.getString("userId")), userList(c.getString("patientId")));
    }

    @Test
    void unbindCard() throws Exception {
        JSONObject c = boundCard(BD);
        JSONObject u = c.getJSONObject("user");
        // unbindCard answers with the unbound cardId and adds a log row with status 1.
        assertEquals(c.getString("cardId"), ok(post("/unbindCard", unbind(u, c.getString("cardId")))).getString("cardId"));
        JSONArray logs = ok(post("/getCardLog", base().fluentPut("cardId", c.get("cardId"))), JSONArray.class);
        assertEquals(2, logs.size());
        assertEquals(1, logs.getJSONObject(1).getIntValue("status"));
        // TIMESTAMPDIFF in seconds measures each release time from the unbind time, and for
        // BDDYZYY both come out at 600.
        Map<String, Object> row = jdbc.queryForMap("SELECT unbind_reason, TIMESTAMPDIFF(SECOND, unbind_time, card_release_time) AS card_delay,"
                + " TIMESTAMPDIFF(SECOND, unbind_time, slot_release_time) AS slot_delay FROM uc_user_card_bind WHERE card_id = ?", c.getString("cardId"));
        assertEquals("不再使用", row.get("unbind_reason"));
        assertEquals(600L, ((Number) row.get("card_delay")).longValue());
        assertEquals(600L, ((Number) row.get("slot_delay")).longValue());
        // After the unbind the manage detail query finds no card and answers code "0". An unknown
        // cardId on unbind gives 50001.
        assertEquals("0", post("/getCardDetailForManage", base().fluentPut("cardId", c.get("cardId")).fluentPut("userId", c.get("userId"))).getString("code"));
        assertEquals("50001", post("/unbindCard", unbind(u, "no-such-card")).getString("errCode"));
    }

    @Test
    void updateCardInfo() throws Exception {
        JSONObject c = boundCard(LY);
        // relation and the guardian fields are updated in place, and the detail query reads them
        // back.
        ok(post("/updateCardInfo", new JSONObject().fluentPut("userId", c.get("userId")).fluentPut("cardId", c.get("cardId"))
                .fluentPut("relation", 1).fluentPut("guardianName", "李四").fluentPut("guardianTel", "13800000000")));
        JSONObject d = ok(post("/getCardDetailForManage", base().fluentPut("cardId", c.get("cardId")).fluentPut("userId", c.get("userId"))));
        assertEquals(1, d.getIntValue("relation"));
        assertEquals("李四", d.getString("guardianName"));
        // An unknown cardId is answered with code "0" rather than an errCode.
        assertEquals("0", post("/updateCardInfo", new JSONObject().fluentPut("userId", c.get("userId")).fluentPut("cardId", "no-such-card").fluentPut("relation", 1)).getString("code"));
    }

    @Test
    void bindCardList() throws Exception {
        JSONObject u = user();
        String credNo = idCard();
        ok(post("/bindCardList", card(u, credNo, LY)));
        // The batch bind endpoint takes the same body as registerOrBindCard, and the bound patient
        // is then found without an organ filter.
        JSONObject found = ok(post("/getUserBindPatientInfo", base().fluentPut("userId", u.get("userId"))), JSONArray.class).getJSONObject(0);
        assertEquals(credNo, found.getString("identityCode"));
    }

    @Test
    void hyBindCardList() throws Exception {
        JSONObject u = user();
        String credNo = idCard();
        ok(post("/hyBindCardList", card(u, credNo, LY)));
        JSONObject found = ok(post("/getUserBindPatientInfo", base().fluentPut("userId", u.get("userId"))), JSONArray.class).getJSONObject(0);
        assertEquals(credNo, found.getString("identityCode"));
    }

    @Test
    void bindListAnswersBoundCardWithItsPhoneAndTakesOverUnboundOne() throws Exception {
        JSONObject a = user();
        JSONObject b = user();
        String credNo = idCard();
        ok(post("/bindCardList", card(a, credNo, LY)));
        for (String path : List.of("/bindCardList", "/hyBindCardList")) {
            // While A holds the card, both batch endpoints answer B with code -2 and A's phone,
            // unmasked, as data.
            JSONObject r = post(path, card(b, credNo, LY));
            assertEquals("-2", r.getString("code"), r.toString());
            assertEquals(a.getString("accountNo"), r.getString("data"));
        }
        JSONObject patient = ok(post("/getUserBindPatientInfo", base().fluentPut("userId", a.get("userId"))), JSONArray.class).getJSONObject(0);
        String cardId = ok(post("/getUserCardList", base().fluentPut("userId", a.get("userId"))), JSONArray.class)
                .getJSONObject(0).getJSONArray("userCardListRespVOS").getJSONObject(0).getString("cardId");
        // Once A has unbound, a batch bind from B takes over the patient, so getUserList for that
        // patientId lists B alone.
        ok(post("/unbindCard", unbind(a, cardId)));
        ok(post("/bindCardList", card(b, credNo, LY)));
        assertEquals(List.of(b.getString("userId")), userList(patient.getString("patientId")));
    }

    @Test
    void bindListTakesNothingOverWhenALaterCardIsBound() throws Exception {
        JSONObject a = user();
        JSONObject b = user();
        String credNo = idCard();
        // B binds and unbinds one card, then binds a second card of type 1702 for the same credNo,
        // so the patient still has a bound card.
        ok(post("/unbindCard", unbind(b, ok(post("/registerOrBindCard", card(b, credNo, LY))).getString("cardId"))));
        ok(post("/registerOrBindCard", card(b, credNo, LY).fluentPut("cardTypeCode", "1702")));
        for (String path : List.of("/bindCardList", "/hyBindCardList")) {
            // With a card of that patient still bound, both endpoints answer -2 and give A no
            // card, so nothing is taken over.
            assertEquals("-2", post(path, card(a, credNo, LY)).getString("code"), path);
            assertTrue(ok(post("/getUserCardList", base().fluentPut("userId", a.get("userId"))), JSONArray.class).isEmpty(), path);
        }
    }

    @Test
    void forceBinding() throws Exception {
        JSONObject c = boundCard(LY);
        JSONObject b = user();
        // forceBinding moves the existing card to B: the same cardId comes back with B's userId,
        // and B becomes the patient's only user.
        JSONObject d = ok(post("/forceBinding", card(b, c.getString("credNo"), LY)));
        assertEquals(c.getString("cardId"), d.getString("cardId"));
        assertEquals(b.getString("userId"), d.getString("userId"));
        assertEquals(List.of(b.getString("userId")), userList(c.getString("patientId")));
        JSONArray logs = ok(post("/getCardLog", base().fluentPut("cardId", c.get("cardId"))), JSONArray.class);
        // The log shows the original bind (0), A's forced unbind (1) and B's bind (0), in that
        // order.
        assertEquals(List.of(0, 1, 0), logs.stream().map(l -> ((JSONObject) l).getIntValue("status")).toList());
    }

    @Test
    void forceBindingKeepsHolderWhenRequesterIsRefused() throws Exception {
        JSONObject c = boundCard(BD);
        JSONObject b = user();
        ok(post("/registerOrBindCard", card(b, idCard(), BD)));
        ok(post("/registerOrBindCard", card(b, idCard(), BD)));
        // B already holds two BD cards, the BDDYZYY limit, so forcing a third onto B is refused
        // with 50003.
        assertEquals("50003", post("/forceBinding", card(b, c.getString("credNo"), BD)).getString("errCode"));
        assertEquals(List.of(c.getString("userId")), userList(c.getString("patientId")));
        // The holder is untouched and the card log still has its single bind row, so the refusal
        // comes before any unbind.
        assertEquals(1, ok(post("/getCardLog", base().fluentPut("cardId", c.get("cardId"))), JSONArray.class).size());
    }

    @Test
    void getCardList() throws Exception {
        JSONObject c = boundCard(LY);
        // This variant takes form parameters and the V2 variant a JSON body, and both answer with
        // the holder.
        MockHttpServletRequestBuilder req = MockMvcRequestBuilders.post("/getCardList").param("credNo", c.getString("credNo")).param("organCode", LY);
        assertCardHolder(c, ok(send(req), JSONArray.class));
    }

    @Test
    void getCardListV2() throws Exception {
        JSONObject c = boundCard(LY);
        assertCardHolder(c, ok(post("/v2/getCardList", new JSONObject().fluentPut("credNo", c.get("credNo")).fluentPut("organCode", LY)), JSONArray.class));
    }

    private void assertCardHolder(JSONObject c, JSONArray d) {
        assertEquals(1, d.size());
        JSONObject row = d.getJSONObject(0);
        assertEquals(c.getString("userId"), row.getString("userId"));
        assertEquals(c.getString("accountId"), row.getString("accountId"));
        String phone = c.getJSONObject("user").getString("accountNo");
        // tel is masked like the phone in the manage list, keeping 3 leading and 4 trailing
        // digits.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), row.getString("tel"));
    }

    /** A new user with one card bound at the organ: the card detail plus user, accountId and credNo. */
    private JSONObject boundCard(String organCode) throws Exception {
        JSONObject u = user();
        // fluentPut writes into the response's data object itself, so the result is the bind data
        // with two added keys.
        return ok(post("/registerOrBindCard", card(u, idCard(), organCode))).fluentPut("user", u).fluentPut("accountId", u.get("accountId"));
    }

    private JSONObject send(MockHttpServletRequestBuilder req) throws Exception {
        // Reads the body as UTF-8 explicitly, because MockHttpServletResponse otherwise falls back
        // to ISO-8859-1, which would garble Chinese text.
        return JSON.parseObject(mvc.perform(req).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /** Login data of a new patient account: userId, accountId, accountNo. */
    private JSONObject user() throws Exception {
        // Patients are registered as user type 0.
        return registerAndLogin(0);
    }

    private static JSONObject base() {
        return new JSONObject().fluentPut("appCode", APP).fluentPut("channelCode", "WEB");
    }

    private static JSONObject card(JSONObject u, String credNo, String organCode) {
        // The defaults are card type 1701, credential type 01 and the phone as tel. Tests override
        // fields such as credTypeCode or cardTypeCode with fluentPut.
        return base().fluentPut("userId", u.get("userId")).fluentPut("accountId", u.get("accountId")).fluentPut("tel", u.get("accountNo"))
                .fluentPut("organCode", organCode).fluentPut("organName", "机构" + organCode).fluentPut("cardTypeCode", "1701")
                .fluentPut("credTypeCode", "01").fluentPut("credNo", credNo).fluentPut("patientName", "张三").fluentPut("isPerson", 0).fluentPut("operateUser", 0);
    }

    private static JSONObject unbind(JSONObject u, String cardId) {
        // Every unbind gives the reason 不再使用, which the unbindCard test reads back from the
        // database.
        return base().fluentPut("userId", u.get("userId")).fluentPut("accountId", u.get("accountId")).fluentPut("cardId", cardId)
                .fluentPut("unbindReason", "不再使用").fluentPut("operateUser", 0);
    }

    private List<String> userList(String patientId) throws Exception {
        // Sent as a GET with patientId as a query parameter, and data is a JSON array of userId
        // strings.
        return ok(send(MockMvcRequestBuilders.get("/getUserList").param("patientId", patientId)), JSONArray.class).toJavaList(String.class);
    }

    private static JSONObject ok(JSONObject resp) {
        return ok(resp, JSONObject.class);
    }

    private static <T> T ok(JSONObject resp, Class<T> type) {
        // The whole response is the failure message, so an unexpected errCode shows in the test
        // report.
        assertEquals("1", resp.getString("code"), resp.toString());
        // getObject converts data to the requested type, here JSONObject or JSONArray.
        return resp.getObject("data", type);
    }

    private static String idCard15() {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // The number is area 110101, a two-digit year from 50 to 98, a month from 1 to 12, a day
        // from 1 to 28 so every date exists, and three random digits. For example, year 87, month
        // 3, day 15 and sequence 42 give 110101870315042.
        return String.format("110101%02d%02d%02d%03d", 50 + r.nextInt(49), 1 + r.nextInt(12), 1 + r.nextInt(28), r.nextInt(1000));
    }

    private static String idCard() {
        // An 18-digit number is made by converting a random 15-digit one with IdCardUtil, the same
        // helper the conversion test uses for its expected value.
        return IdCardUtil.convert15CardTo18(idCard15());
    }
}

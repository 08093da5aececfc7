package com.tormeria.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 接口测试基类：服务在真实端口上运行（替身服务经 HTTP 访问），MariaDB 与 Redis 由 .ci/services.sh 启动
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = "server.port=${test.port:18080}")
@AutoConfigureMockMvc
public abstract class JobTest {

    protected static final String APP = "DEMO";

    @Autowired
    protected MockMvc mvc;

    /** POST a JSON body; headers come in name/value pairs. Returns the BaseResponse as JSON. */
    protected JSONObject post(String path, Object body, String... headers) throws Exception {
        MockHttpServletRequestBuilder req = MockMvcRequestBuilders.post(path).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : JSON.toJSONString(body));
        for (int i = 0; i + 1 < headers.length; i += 2) {
            req.header(headers[i], headers[i + 1]);
        }
        return JSON.parseObject(mvc.perform(req).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100_000_000));
    }

    /** Registers an account of the given user type with a new phone number and logs it in; returns the login data. */
    protected JSONObject registerAndLogin(int userType) throws Exception {
        String phone = newPhone();
        JSONObject reg = post("/register", JSON.parseObject("{}").fluentPut("appCode", APP).fluentPut("channelCode", "WEB")
                .fluentPut("accountNo", phone).fluentPut("password", "Passw0rd").fluentPut("userType", userType).fluentPut("accountType", 0));
        if (!"1".equals(reg.getString("code"))) {
            throw new IllegalStateException("register failed: " + reg);
        }
        JSONObject login = post("/login", JSON.parseObject("{}").fluentPut("appCode", APP).fluentPut("channelCode", "WEB")
                .fluentPut("accountNo", phone).fluentPut("password", "Passw0rd").fluentPut("userType", userType)
                .fluentPut("loginDeviceType", "H5").fluentPut("loginDeviceNum", "dev-" + phone));
        if (!"1".equals(login.getString("code"))) {
            throw new IllegalStateException("login failed: " + login);
        }
        return login.getJSONObject("data").fluentPut("accountNo", phone);
    }

    /** The client side of RSAUtils: PKCS#1 v1.5 with rsa/public.pem, base64. */
    protected static String rsa(String plain) throws Exception {
        try (InputStream in = JobTest.class.getResourceAsStream("/rsa/public.pem")) {
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----", "");
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(pem))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        }
    }
}

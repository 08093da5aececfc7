/*
 * Decrypts client-supplied RSA ciphertext into UTF-8 text. The private key is read once from the
 * classpath resource /rsa/private.pem when the class is first initialized. decode builds a fresh
 * Cipher on each call and turns every Base64 or decryption failure into the same parameter error.
 */
package com.tormeria.server.util;

import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.server.exception.UserCenterRuntimeException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RSA 解密: 客户端用 rsa/public.pem 加密(PKCS#1 v1.5, base64), 服务端用 rsa/private.pem 解密
 */
public final class RSAUtils {

    private static final Logger log = LoggerFactory.getLogger(RSAUtils.class);
    /**
     * Set in the static initializer, so a missing or unparsable key file stops class
     * initialization and the first use of RSAUtils fails, not a later decode.
     */
    private static final PrivateKey PRIVATE_KEY = loadPrivateKey();

    public static String decode(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            // A new Cipher per call, because a Cipher holds state between init and doFinal.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, PRIVATE_KEY);
            // The MIME decoder skips line breaks and other non-Base64 characters, so wrapped
            // ciphertext is accepted.
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.warn("RSA解密失败: {}", e.getMessage());
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
    }

    private static PrivateKey loadPrivateKey() {
        try (InputStream in = RSAUtils.class.getResourceAsStream("/rsa/private.pem")) {
            // Removing the dashed header and footer leaves only the Base64 body, and the MIME
            // decoder below skips the line breaks. The body must be PKCS#8 DER.
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII)
                    .replaceAll("-----[A-Z ]+-----", "");
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
        } catch (Exception e) {
            throw new IllegalStateException("RSA私钥加载失败", e);
        }
    }
}

/*
 * Issues and checks HS256 JWTs whose one custom claim is a TokenJson, stored as a JSON string
 * under "tokenJson". genToken and parse derive the signing key the same way from an app secret, so
 * a token verifies only with the secret it was made with. appCodeOf reads the payload without
 * verifying it, so the caller can pick which secret to pass to parse. genTokenKey builds the cache
 * key under which a login token is kept.
 */
package com.tormeria.server.util;

import com.alibaba.fastjson.JSON;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.common.token.TokenBody;
import com.tormeria.common.token.TokenJson;
import com.tormeria.common.token.exception.TokenParseException;
import com.tormeria.server.exception.UserCenterRuntimeException;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Date;

/**
 * 登录令牌工具: JWT(HS256), 密钥为应用 token 密钥的 SHA-256 摘要
 */
public final class Tokenutil {

    private static final String CLAIM_TOKEN_JSON = "tokenJson";

    /**
     * 令牌缓存 key: 一个用户在一个应用的一种设备类型上只有一个令牌
     */
    public static String genTokenKey(String userId, String appCode, String deviceType) {
        // Example: userId u1, appCode APP and deviceType H5 give uc_login_token_u1_APP_H5. A new
        // login on the same device type therefore writes over the earlier entry.
        return "uc_login_token_" + userId + "_" + appCode + "_" + deviceType;
    }

    public static String genToken(TokenJson json, String secryKey, long expireSeconds) {
        long now = System.currentTimeMillis();
        // The expiry is the issue time plus expireSeconds*1000 ms, so 600 gives a token that lasts
        // ten minutes. The claim holds a JSON string, not a nested object, which is the form parse
        // and appCodeOf read back.
        return Jwts.builder()
                .claim(CLAIM_TOKEN_JSON, JSON.toJSONString(json))
                .setIssuedAt(new Date(now))
                .setExpiration(new Date(now + expireSeconds * 1000))
                .signWith(signingKey(secryKey), SignatureAlgorithm.HS256)
                .compact();
    }

    /**
     * 校验签名与有效期并解析令牌
     */
    public static TokenBody parse(String token, String secryKey) throws TokenParseException {
        try {
            // parseClaimsJws checks both the signature and the exp claim. A wrongly signed or
            // expired token throws a JwtException.
            String json = Jwts.parserBuilder().setSigningKey(signingKey(secryKey)).build()
                    .parseClaimsJws(token).getBody().get(CLAIM_TOKEN_JSON, String.class);
            TokenBody body = new TokenBody();
            body.setTokenJson(JSON.parseObject(json, TokenJson.class));
            return body;
        } catch (JwtException | IllegalArgumentException e) {
            throw new TokenParseException(e.getMessage(), e);
        }
    }

    /**
     * 未验签读出令牌载荷中的应用编码, 仅用于选取验签密钥
     */
    public static String appCodeOf(String token) {
        try {
            // A JWT is header.payload.signature in unpadded Base64url, which the URL decoder
            // accepts, and index 1 is the payload. A token with no dot, bad Base64 or a payload
            // without the claim all end in a RuntimeException, which becomes TOKEN_PARSE_FAIL.
            String payload = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
            return JSON.parseObject(JSON.parseObject(payload).getString(CLAIM_TOKEN_JSON), TokenJson.class).getAppCode();
        } catch (RuntimeException e) {
            throw new UserCenterRuntimeException(ErrorEnum.TOKEN_PARSE_FAIL);
        }
    }

    private static Key signingKey(String secryKey) {
        try {
            // SHA-256 yields 32 bytes whatever the secret's length. That meets the 256-bit minimum
            // hmacShaKeyFor requires for HS256, so even a secret such as "abc" gives a usable key.
            return Keys.hmacShaKeyFor(MessageDigest.getInstance("SHA-256").digest(secryKey.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

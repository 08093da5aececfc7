package com.tormeria.server.util;

import com.alibaba.fastjson.JSON;
import com.tormeria.common.token.TokenBody;
import com.tormeria.common.token.TokenJson;
import com.tormeria.common.token.exception.TokenParseException;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * 登录令牌工具: JWT(HS256), 密钥为应用 token 密钥的 SHA-256 摘要
 */
public final class Tokenutil {

    private static final String CLAIM_TOKEN_JSON = "tokenJson";

    private Tokenutil() {
    }

    /**
     * 令牌缓存 key: 一个用户在一个应用的一种设备类型上只有一个令牌
     */
    public static String genTokenKey(String userId, String appCode, String deviceType) {
        return "uc_login_token_" + userId + "_" + appCode + "_" + deviceType;
    }

    public static String genToken(TokenJson json, String secryKey, long expireSeconds) {
        long now = System.currentTimeMillis();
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
            String json = Jwts.parserBuilder().setSigningKey(signingKey(secryKey)).build()
                    .parseClaimsJws(token).getBody().get(CLAIM_TOKEN_JSON, String.class);
            TokenBody body = new TokenBody();
            body.setTokenJson(JSON.parseObject(json, TokenJson.class));
            return body;
        } catch (JwtException | IllegalArgumentException e) {
            throw new TokenParseException(e.getMessage(), e);
        }
    }

    private static Key signingKey(String secryKey) {
        try {
            return Keys.hmacShaKeyFor(MessageDigest.getInstance("SHA-256").digest(secryKey.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stores, reads and removes login tokens by key; setLoginToken takes a lifetime in seconds.
 */
package com.tormeria.server.service;

/**
 * 登录令牌缓存服务, tokenKey 由 Tokenutil.genTokenKey 生成
 */
public interface ICacheService {

    String getLoginToken(String tokenKey);

    void setLoginToken(String tokenKey, String token, long seconds);

    void removeLoginToken(String tokenKey);
}

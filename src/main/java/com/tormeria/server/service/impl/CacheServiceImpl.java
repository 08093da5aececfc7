/*
 * Stores, reads and deletes login tokens in Redis through RedisUtil. Each token sits under a
 * caller-supplied tokenKey with an expiry given in seconds.
 */
package com.tormeria.server.service.impl;

import com.tormeria.server.service.ICacheService;
import com.tormeria.server.util.RedisUtil;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 登录令牌缓存：Redis 中 tokenKey -> 当前有效的令牌
 */
@Service
public class CacheServiceImpl implements ICacheService {

    @Resource
    private RedisUtil redisUtil;

    @Override
    public String getLoginToken(String tokenKey) {
        Object token = redisUtil.get(tokenKey);
        // A missing or expired key yields null, and any stored value comes back through toString.
        return token == null ? null : token.toString();
    }

    @Override
    public void setLoginToken(String tokenKey, String token, long seconds) {
        // seconds is the time-to-live handed to RedisUtil for this key.
        redisUtil.set(tokenKey, token, seconds);
    }

    @Override
    public void removeLoginToken(String tokenKey) {
        redisUtil.del(tokenKey);
    }
}

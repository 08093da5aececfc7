/*
 * Thin wrapper over the injected RedisTemplate for string-keyed values. Methods without a unit
 * take seconds, and every call goes straight to Redis with no local state.
 */
package com.tormeria.server.util;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 操作工具, 时间单位默认为秒
 */
@Component("redisUtil")
public class RedisUtil {

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public void set(String key, Object value) {
        redisTemplate.opsForValue().set(key, value);
    }

    public boolean set(String key, Object value, long time) {
        redisTemplate.opsForValue().set(key, value, time, TimeUnit.SECONDS);
        // Always returns true, because a failed write surfaces as an exception from the template.
        return true;
    }

    public void set(String key, Object value, long time, TimeUnit unit) {
        redisTemplate.opsForValue().set(key, value, time, unit);
    }

    public boolean hasKey(String key) {
        // The template returns a boxed Boolean. Boolean.TRUE.equals turns a null into false
        // instead of failing on unboxing.
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    /**
     * 剩余有效秒数, 小于等于0表示已过期或无过期时间
     */
    public long getExpire(String key) {
        Long expire = redisTemplate.getExpire(key, TimeUnit.SECONDS);
        // A null answer becomes -2, the value Redis reports for a missing key, so callers treat it
        // as expired.
        return expire == null ? -2 : expire;
    }

    public void del(String key) {
        redisTemplate.delete(key);
    }
}

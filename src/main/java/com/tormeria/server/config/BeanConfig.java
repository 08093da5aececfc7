/*
 * Registers two beans: a default RestTemplate and a RedisTemplate that writes keys as plain
 * strings and values as JSON.
 */
package com.tormeria.server.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.web.client.RestTemplate;

/**
 * HTTP 客户端与 Redis 模板（键为字符串，值为 JSON）
 */
@Configuration
public class BeanConfig {

    @Bean
    public RestTemplate restTemplate() {
        // A plain RestTemplate with no timeouts, interceptors or message converters configured
        // beyond the defaults.
        return new RestTemplate();
    }

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(factory);
        // String keys are stored as their UTF-8 text rather than as JDK-serialized bytes, so the
        // same key can be read from other Redis clients.
        template.setKeySerializer(new StringRedisSerializer());
        // GenericJackson2JsonRedisSerializer writes type information with each value, so a read
        // returns the original class rather than a generic map.
        template.setValueSerializer(new GenericJackson2JsonRedisSerializer());
        return template;
    }
}

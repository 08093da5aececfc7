/*
 * Publishes two kinds of events as JSON on Redis pub/sub channels. For token invalidation it
 * decodes the token to rebuild the cache key and deletes the cached login token. It then announces
 * the key, user, app, device type and cause. Patient bind and unbind events are published without
 * any cache change.
 */
package com.tormeria.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.common.token.TokenJson;
import com.tormeria.server.enums.CommonEnums;
import com.tormeria.server.enums.UserEnums;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.IMessageService;
import com.tormeria.server.util.Tokenutil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 消息发布服务: 事件以 JSON 发布到 Redis 频道
 */
@Service
public class MessageServiceImpl extends BaseService implements IMessageService {

    /** 登录令牌失效事件频道 */
    private static final String TOKEN_INVALID_CHANNEL = "uc:token-invalid";
    /** 患者绑定/解绑事件频道 */
    private static final String PATIENT_ACTION_CHANNEL = "uc:patient-action";

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Override
    public void tokenInvalidMsg(String token, CommonEnums.TokenInvalidCause cause) {
        // A blank token is a no-op and publishes nothing.
        if (StringUtils.isBlank(token)) {
            log.info("令牌为空，无需失效，cause={}", cause);
            return;
        }
        // appCode is read out of the token and passed with it to getTokenJson. The key is rebuilt
        // from user, app and device type, so it must be composed the same way as when the login
        // token was cached, or the removal misses.
        String appCode = Tokenutil.appCodeOf(token);
        TokenJson tokenJson = getTokenJson(token, appCode);
        String tokenKey = Tokenutil.genTokenKey(tokenJson.getUserId(), appCode, tokenJson.getDeviceType());
        // The cache entry is removed before the event is sent, so a subscriber reacting to the
        // event finds the token already gone.
        cacheService.removeLoginToken(tokenKey);
        JSONObject event = new JSONObject().fluentPut("tokenKey", tokenKey).fluentPut("userId", tokenJson.getUserId())
                .fluentPut("appCode", appCode).fluentPut("deviceType", tokenJson.getDeviceType()).fluentPut("cause", cause);
        // Pub/sub delivery is fire-and-forget: subscribers not listening at this moment never
        // receive the event.
        stringRedisTemplate.convertAndSend(TOKEN_INVALID_CHANNEL, event.toJSONString());
        log.info("登录令牌已失效，event={}", event);
    }

    @Override
    public void patientActionMsg(String userId, String patientId, UserEnums.PatientInfoStatusEnum action) {
        JSONObject event = new JSONObject().fluentPut("userId", userId).fluentPut("patientId", patientId).fluentPut("action", action);
        stringRedisTemplate.convertAndSend(PATIENT_ACTION_CHANNEL, event.toJSONString());
        log.info("患者绑定事件已发布，event={}", event);
    }
}

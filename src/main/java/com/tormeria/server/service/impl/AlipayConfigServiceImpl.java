/*
 * Loads an application's Alipay settings by appCode and builds an SDK client from them. getClient
 * goes through getByAppCode, so each client gets the same not-found check and placeholder
 * resolution. A new DefaultAlipayClient is built on every call and nothing is cached here.
 */
package com.tormeria.server.service.impl;

import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.server.exception.UserCenterRuntimeException;
import com.tormeria.server.pojo.entity.UcAlipayConfigEntity;
import com.tormeria.server.repository.UcAlipayConfigMapper;
import com.tormeria.server.service.AlipayConfigService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 支付宝应用配置服务
 */
@Service
public class AlipayConfigServiceImpl implements AlipayConfigService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private UcAlipayConfigMapper alipayConfigMapper;
    @Autowired
    private Environment environment;

    /**
     * 应用的支付宝配置；网关地址可引用配置项（如演示数据的 http://localhost:${server.port}/...），在此解析
     */
    @Override
    public UcAlipayConfigEntity getByAppCode(String appCode) {
        UcAlipayConfigEntity entity = alipayConfigMapper.getByAppCode(appCode);
        // An unknown appCode is reported as a parameter error, so callers never receive null.
        if (entity == null) {
            log.warn("支付宝配置不存在 appCode={}", appCode);
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER, "支付宝配置不存在");
        }
        // Placeholders such as ${server.port} are filled from the Spring environment. Text without
        // placeholders passes through unchanged, and unresolvable placeholders are left as
        // written. The returned entity itself is modified.
        entity.setGatewayUrl(environment.resolvePlaceholders(entity.getGatewayUrl()));
        return entity;
    }

    @Override
    public AlipayClient getClient(String appCode) {
        UcAlipayConfigEntity config = getByAppCode(appCode);
        // Requests go out as JSON in UTF-8, signed with RSA2 using the app's private key. Alipay's
        // public key is used to verify responses.
        return new DefaultAlipayClient(config.getGatewayUrl(), config.getAppId(), config.getPrivateKey(),
                "json", "UTF-8", config.getAlipayPublicKey(), "RSA2");
    }
}

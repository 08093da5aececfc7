/*
 * Supplies per-app Alipay configuration and an AlipayClient built from it.
 */
package com.tormeria.server.service;

import com.alipay.api.AlipayClient;
import com.tormeria.server.pojo.entity.UcAlipayConfigEntity;

/**
 * 支付宝应用配置服务
 */
public interface AlipayConfigService {

    UcAlipayConfigEntity getByAppCode(String appCode);

    /** 按应用的支付宝配置建的客户端（RSA2） */
    AlipayClient getClient(String appCode);
}

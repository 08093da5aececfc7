package com.tormeria.server.service;

import com.tormeria.server.pojo.entity.UcAlipayConfigEntity;

/**
 * 支付宝应用配置服务
 */
public interface AlipayConfigService {

    UcAlipayConfigEntity getByAppCode(String appCode);
}

/*
 * Loads the Alipay configuration of one appCode; null when the app has none.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcAlipayConfigEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 支付宝应用配置 uc_alipay_config
 */
@Mapper
public interface UcAlipayConfigMapper {

    UcAlipayConfigEntity getByAppCode(@Param("appCode") String appCode);
}

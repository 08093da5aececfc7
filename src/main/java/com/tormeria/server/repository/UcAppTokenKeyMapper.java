/*
 * Fetches the token signing key row of an appCode, or null when none exists.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcAppTokenKeyEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 应用的 token 签名密钥 uc_app_token_key
 */
@Mapper
public interface UcAppTokenKeyMapper {

    UcAppTokenKeyEntity getByAppCode(@Param("appCode") String appCode);
}

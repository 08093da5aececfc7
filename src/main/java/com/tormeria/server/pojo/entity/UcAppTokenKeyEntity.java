package com.tormeria.server.pojo.entity;

import lombok.Data;

/**
 * 应用的 token 签名密钥 uc_app_token_key（列 key 为保留字，需加引号）
 */
@Data
public class UcAppTokenKeyEntity {
    private Integer id;
    private String appCode;
    /**
     * Signing key for this app's tokens, read by appCode from uc_app_token_key.
     */
    private String key;
}

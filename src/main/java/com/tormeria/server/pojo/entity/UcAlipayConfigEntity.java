package com.tormeria.server.pojo.entity;

import lombok.Data;

/**
 * 支付宝应用配置 uc_alipay_config，按 appCode 一行
 */
@Data
public class UcAlipayConfigEntity {
    private Integer id;
    /**
     * Lookup key for this row; the mapper fetches one config per appCode.
     */
    private String appCode;
    private String appId;
    /** 支付宝网关地址 */
    private String gatewayUrl;
    /** 应用私钥 */
    private String privateKey;
    /** 支付宝公钥（验签） */
    private String alipayPublicKey;
    /** 手机号密文的 AES 密钥 */
    private String secret;
}

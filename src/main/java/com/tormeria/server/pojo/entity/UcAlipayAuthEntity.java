/*
 * Alipay authorization row tying an account, app code and user to an Alipay user id, with
 * nickname, head portrait and subordinate type; status is an Integer here, not a Short.
 */
package com.tormeria.server.pojo.entity;

import lombok.Data;

/**
 * 支付宝授权 uc_alipay_auth
 */
@Data
public class UcAlipayAuthEntity {
    private Integer id;
    private String accountId;
    private String appCode;
    private String userId;
    private Integer userType;
    private String alipayUserId;
    private String nickname;
    private String headPortrait;
    /** 1 为正常，同 WxAuthEnums.WxAuthStatusEnum.NORMAL */
    private Integer status;
    private Integer subordinateType;
}

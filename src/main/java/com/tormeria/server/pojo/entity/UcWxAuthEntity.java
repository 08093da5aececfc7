/*
 * WeChat authorisation row linking an openid to an account and user within one appCode, read and
 * updated through UcWxAuthMapper.
 */
package com.tormeria.server.pojo.entity;

import lombok.Data;

/**
 * 微信授权 uc_wx_auth
 */
@Data
public class UcWxAuthEntity {
    private Integer id;
    private String accountId;
    private String appCode;
    private String userId;
    private Short userType;
    private Short subordinateType;
    private String wxOpenid;
    /** WxAuthEnums.WxAuthStatusEnum 的值 */
    private Short status;
    private String nickname;
    private String headPortrait;
}

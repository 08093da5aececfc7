/*
 * Body for wxPhoneLogin. encrypdata, ivdata and sessionId are the same names that getPhoneNumber
 * takes as separate request parameters.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 微信手机号一键登录请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WxPhoneLoginReqVO extends BaseLoginReqVO {
    private String openId;
    private String encrypdata;
    private String ivdata;
    private String sessionId;
    private Short subordinateType;
}

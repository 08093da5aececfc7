/*
 * Two-field view of a WeChat authorization: a Short status code and the openid.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 微信授权信息，属性与 UcWxAuthEntity 同名复制
 */
@Data
public class UcWxAuthInfo {
    private Short status;
    private String wxOpenid;
}

/*
 * getWxOpenid result carrying only the openId.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 微信获取openid响应
 */
@Data
public class GetWxOpenidRespVO {
    private String openId;
}

/*
 * Wx login body keyed by openId, plus the inherited device fields.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 微信授权登录请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WeChatLoginReqVO extends BaseLoginReqVO {
    private String openId;
}

package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 微信获取openid请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class GetWxOpenidReqVO extends BaseReqVO {
    /** 公众号网页授权 code */
    private String code;
}

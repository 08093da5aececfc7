package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 图形验证码响应
 */
@Data
public class VercodeRespVo {
    /** 验证码文本在 Redis 中的 key，登录时作为 vercodeKey 传回 */
    private String vercodeKey;
    /** PNG 图片的 base64 */
    private String vercodeImg;
}

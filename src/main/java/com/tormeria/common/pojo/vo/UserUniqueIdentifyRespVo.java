/*
 * Returns the type code alongside the unique identifier string.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 支付宝/微信唯一标识响应
 */
@Data
public class UserUniqueIdentifyRespVo {
    private Integer type;
    private String uniqueIdentify;
}

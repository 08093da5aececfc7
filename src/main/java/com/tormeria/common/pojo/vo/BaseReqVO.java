/*
 * Root of the request types that extend it, giving each one appCode and channelCode.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 请求参数基类：应用编码与渠道编码
 */
@Data
public class BaseReqVO {
    private String appCode;
    private String channelCode;
}

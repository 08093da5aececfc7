/*
 * Carries only an Alipay code, plus appCode and channelCode from BaseReqVO.
 */
package com.tormeria.common.pojo.login;

import com.tormeria.common.pojo.vo.BaseReqVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 支付宝获取用户信息请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AlipayUserInfoReqVo extends BaseReqVO {
    private String code;
}

/*
 * Card-number lookup scoped to a user id, without any BaseReqVO fields.
 */
package com.tormeria.common.pojo.vo.card;

import lombok.Data;

/**
 * 按卡号查询就诊卡请求
 */
@Data
public class CardDetailReqVo {
    private String cardNo;
    private String userId;
}

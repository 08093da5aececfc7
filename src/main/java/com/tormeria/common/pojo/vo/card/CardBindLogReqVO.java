/*
 * Asks for the bind-log entries of one card by card id; the BaseReqVO fields join equality and
 * toString.
 */
package com.tormeria.common.pojo.vo.card;

import com.tormeria.common.pojo.vo.BaseReqVO;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 查询就诊卡绑定日志请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CardBindLogReqVO extends BaseReqVO {
    private String cardId;
}

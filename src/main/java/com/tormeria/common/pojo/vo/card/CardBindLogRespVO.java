/*
 * One bind-log entry linking an account and a card, with a Short status, an Integer bind id and an
 * operator code.
 */
package com.tormeria.common.pojo.vo.card;

import lombok.Data;

/**
 * 就诊卡绑定日志
 */
@Data
public class CardBindLogRespVO {
    private String accountId;
    private String cardId;
    /** 绑定状态: CardBindStatus 序号 */
    private Short status;
    private Integer bindId;
    private Short operateUser;
}

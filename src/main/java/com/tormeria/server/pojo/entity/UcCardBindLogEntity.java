/*
 * One row of the card bind/unbind log, built through its constructor and written by
 * UcCardBindLogMapper.save.
 */
package com.tormeria.server.pojo.entity;

import com.tormeria.server.enums.CardEnums;

import lombok.Data;

/**
 * 就诊卡绑定/解绑日志 uc_card_bind_log
 */
@Data
public class UcCardBindLogEntity {
    private Integer id;
    private String accountId;
    private String cardId;
    private CardEnums.CardBindStatus status;
    /** uc_user_card_bind.id */
    private Integer bindId;
    private Short operateUser;

    public UcCardBindLogEntity(String accountId, String cardId, CardEnums.CardBindStatus status, Integer bindId, Short operateUser) {
        this.accountId = accountId;
        this.cardId = cardId;
        this.status = status;
        this.bindId = bindId;
        this.operateUser = operateUser;
    }
}

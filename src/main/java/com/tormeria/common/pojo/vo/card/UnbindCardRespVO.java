/*
 * Built from an UnbindCardReqVO by copying its card, user and account ids.
 */
package com.tormeria.common.pojo.vo.card;

import lombok.Data;

/**
 * 解绑就诊卡结果: 回显请求中的卡与用户
 */
@Data
public class UnbindCardRespVO {
    private String cardId;
    private String userId;
    private String accountId;

    /**
     * A null reqVO throws NullPointerException, and since this constructor exists, Lombok adds no
     * no-arg one.
     */
    public UnbindCardRespVO(UnbindCardReqVO reqVO) {
        this.cardId = reqVO.getCardId();
        this.userId = reqVO.getUserId();
        this.accountId = reqVO.getAccountId();
    }
}

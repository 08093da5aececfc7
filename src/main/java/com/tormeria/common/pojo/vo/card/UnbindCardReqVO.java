/*
 * Names the user, account and card to unbind, with a reason text and an operator code;
 * UnbindCardRespVO's constructor copies the three ids back out.
 */
package com.tormeria.common.pojo.vo.card;

import com.tormeria.common.pojo.vo.BaseReqVO;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 解绑就诊卡请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UnbindCardReqVO extends BaseReqVO {
    private String userId;
    private String accountId;
    private String cardId;
    private String unbindReason;
    private Short operateUser;
}

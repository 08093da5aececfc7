/*
 * Asks for one user's cards, with an organ code and the cardType switch; the BaseReqVO fields join
 * equality and toString.
 */
package com.tormeria.common.pojo.vo.card;

import com.tormeria.common.pojo.vo.BaseReqVO;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 查询用户就诊卡列表请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UcCardListReqVO extends BaseReqVO {
    private String userId;
    private String organCode;
    /** "1" 仅查本机构(支持聚合卡时) */
    private String cardType;
}

/*
 * Lookup key of a credential number and an organ code.
 */
package com.tormeria.common.pojo.vo.card;

import lombok.Data;

/**
 * 按证件号和机构查询卡列表请求
 */
@Data
public class GetCardListVO {
    private String credNo;
    private String organCode;
}

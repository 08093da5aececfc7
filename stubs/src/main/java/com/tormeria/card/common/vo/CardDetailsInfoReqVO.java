/** Stand-in for the card centre's client library (not served anywhere): only the members this service calls. */
package com.tormeria.card.common.vo;

import lombok.Data;

/**
 * 就诊卡详情查询请求
 */
@Data
public class CardDetailsInfoReqVO {
    private String cardId;
    private String channelCode;
    private String credNo;
    private String organCode;
}

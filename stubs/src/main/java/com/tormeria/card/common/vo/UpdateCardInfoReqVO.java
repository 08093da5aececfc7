/** Stand-in for the card centre's client library (not served anywhere): only the members this service calls. */
package com.tormeria.card.common.vo;

import lombok.Data;

/**
 * 更新就诊卡绑定信息请求
 */
@Data
public class UpdateCardInfoReqVO {
    private String userId;
    private String cardId;
    private Short relation;
    private Integer faceRecognition;
    private String guardianName;
    private String guardianTel;
    private String guardianCredNo;
}

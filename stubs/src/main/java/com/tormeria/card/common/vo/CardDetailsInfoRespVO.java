/** Stand-in for the card centre's client library (not served anywhere): only the members this service calls. */
package com.tormeria.card.common.vo;

import lombok.Data;

/**
 * 就诊卡详情
 */
@Data
public class CardDetailsInfoRespVO {
    private String cardId;
    private String cardNo;
    private String tel;
    private String cardTypeCode;
    private String cardTypeName;
    private String patientId;
    private String patientName;
    private String organCode;
    private String organName;
    private String credNo;
    private String credTypeCode;
    private String credTypeName;
    /** 性别 1:男 2:女 */
    private Short gender;
    private Integer cardStatus;
    private String cardStatusDesc;
    /** 出生日期 yyyy-MM-dd */
    private String birth;
    private String organPmi;
    private String qrCodeImg;
    private String qrCodeText;
    private String ehcHealthCode;
}

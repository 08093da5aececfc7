/*
 * One card under a patient: card id and type, credential number, organPmi, QR code image and text,
 * health code, relation and last update time.
 */
package com.tormeria.common.pojo.vo.card;

import java.util.Date;

import lombok.Data;

/**
 * 用户某患者名下的就诊卡
 */
@Data
public class UserCardListRespVO {
    private String cardId;
    private String cardType;
    private String credNo;
    private String organPmi;
    private String qrCodeImg;
    private String qrCodeText;
    private String ehcHealthCode;
    /** 与患者关系: UserRelationEnum 的值 */
    private Short relation;
    private Date updateTime;
}

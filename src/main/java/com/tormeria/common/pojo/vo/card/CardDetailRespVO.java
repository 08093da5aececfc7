/*
 * Full view of one card: its type, the patient and credential, the issuing organ, the binding user
 * with bind status, sign type and relation, and the guardian contact data. Codes travel alongside
 * display names (cardTypeName, credTypeName, organName, signTypeName); birthdate is a String and
 * bindTime a Date.
 */
package com.tormeria.common.pojo.vo.card;

import java.util.Date;

import lombok.Data;

/**
 * 就诊卡详情
 */
@Data
public class CardDetailRespVO {
    private String cardId;
    private String cardNo;
    private String cardTypeCode;
    private String cardTypeName;
    private String patientId;
    private String patientName;
    private String credTypeCode;
    private String credTypeName;
    private String credNo;
    private String tel;
    private String organCode;
    private String organName;
    private String birthdate;
    /** 0 未知, 1 男, 2 女 */
    private Short gender;
    private String accountNo;
    private String userId;
    private Short bindStatus;
    private Short signType;
    private String signTypeName;
    private Short relation;
    private Date bindTime;
    private Integer faceRecognition;
    private String guardianTel;
    private String guardianName;
    private String guardianCredNo;
}

/*
 * One row of the management card list: card and status, issuing organ, patient and credential, and
 * the bound user and account with bind time. Unlike CardDetailRespVO, it has an Integer cardStatus
 * with a text description, and birthdate is a Date.
 */
package com.tormeria.common.pojo.vo.card;

import java.util.Date;

import lombok.Data;

/**
 * 管理端就诊卡列表行
 */
@Data
public class CardListRespVO {
    private String cardId;
    private String cardNo;
    private String cardTypeCode;
    private String cardTypeName;
    private Integer cardStatus;
    private String cardStatusDesc;
    private String organCode;
    private String organName;
    private String patientId;
    private String patientName;
    private String credTypeCode;
    private String credTypeName;
    private String credNo;
    private Short gender;
    private Date birthdate;
    private String tel;
    private String userId;
    private String accountNo;
    private Date bindTime;
}

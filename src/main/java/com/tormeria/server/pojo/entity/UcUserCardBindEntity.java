/*
 * Binding between a user and a medical card, carrying card, organisation, patient and guardian
 * details; bindStatus filters most UcUserCardBindMapper lookups.
 */
package com.tormeria.server.pojo.entity;

import com.tormeria.server.enums.CardEnums;
import com.tormeria.server.enums.UserEnums;

import java.util.Date;

import lombok.Data;

/**
 * 用户与就诊卡的绑定关系 uc_user_card_bind（枚举字段按序号存储）
 */
@Data
public class UcUserCardBindEntity {
    private Integer id;
    private String userId;
    private String cardId;
    private String cardNo;
    private String cardTypeCode;
    private String cardTypeName;
    private String organCode;
    private String organName;
    private String patientId;
    private String patientName;
    /**
     * The enums are stored by ordinal, so reordering or inserting constants in CardEnums or
     * UserEnums changes what existing rows mean.
     */
    private CardEnums.CardBindStatus bindStatus;
    private CardEnums.CardSignType signType;
    private UserEnums.UserRelationEnum relation;
    private Date bindTime;
    private Date unbindTime;
    private String unbindReason;
    /** 解绑后卡的释放时间 */
    private Date cardReleaseTime;
    /** 解绑后绑卡席位的释放时间 */
    private Date slotReleaseTime;
    private Integer faceRecognition;
    private String relationImg;
    private String guardianName;
    private String guardianTel;
    private String guardianCredNo;
}

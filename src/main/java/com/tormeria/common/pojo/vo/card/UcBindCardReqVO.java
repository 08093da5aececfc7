/*
 * Card-binding request: the user and account doing it, the patient's name and phone, the target
 * organ, the relation, an Integer face-recognition value, a relation image and guardian details.
 * UcRegisterCardReqVO extends it, so fields added here also appear in register requests.
 */
package com.tormeria.common.pojo.vo.card;

import com.tormeria.common.pojo.vo.BaseReqVO;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 绑定就诊卡请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UcBindCardReqVO extends BaseReqVO {
    private String userId;
    private String accountId;
    private String tel;
    private String patientName;
    private String organCode;
    private String organName;
    /** 与患者关系: UserRelationEnum 的值 */
    private Short isPerson;
    private Integer faceRecognition;
    private String relationImg;
    private String guardianTel;
    private String guardianName;
    private String guardianCredNo;
    private Short operateUser;
}

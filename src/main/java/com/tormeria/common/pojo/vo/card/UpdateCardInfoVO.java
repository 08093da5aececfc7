/*
 * Targets one card of one user and carries the new relation, the face-recognition value and the
 * guardian details to store.
 */
package com.tormeria.common.pojo.vo.card;

import lombok.Data;

/**
 * 更新就诊卡信息请求
 */
@Data
public class UpdateCardInfoVO {
    private String userId;
    private String cardId;
    private Short relation;
    private Integer faceRecognition;
    private String guardianName;
    private String guardianTel;
    private String guardianCredNo;
}

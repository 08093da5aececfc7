/*
 * Groups a user's cards under one patient; relation here is a String description, unlike the Short
 * relation on each card.
 */
package com.tormeria.common.pojo.vo.card;

import java.util.List;

import lombok.Data;

/**
 * 用户绑定的患者及其就诊卡
 */
@Data
public class UserPatientListRespVO {
    private String patientId;
    private String patientName;
    /** 与患者关系描述 */
    private String relation;
    private List<UserCardListRespVO> userCardListRespVOS;
}

/*
 * Pairs one patient id with a Short relation code and is used as a list element by UserInfoRespVO
 * and UserUpdateInfoReqVO.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 用户关联的患者
 */
@Data
public class PatientInfoVO {
    private String patientId;
    private Short userRelation;
}

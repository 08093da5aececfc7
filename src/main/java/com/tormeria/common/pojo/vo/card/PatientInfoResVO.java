/*
 * Lists a patient by id and name along with the identityCode value.
 */
package com.tormeria.common.pojo.vo.card;

import lombok.Data;

/**
 * 用户绑定的患者证件信息
 */
@Data
public class PatientInfoResVO {
    /** 证件号 */
    private String identityCode;
    private String patientId;
    private String patientName;
}

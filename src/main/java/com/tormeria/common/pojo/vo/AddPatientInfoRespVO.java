/*
 * Returns patientId as a String but patientInfoId as an Integer.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 绑定患者响应
 */
@Data
public class AddPatientInfoRespVO {
    private String patientId;
    private String userId;
    private Integer patientInfoId;
}

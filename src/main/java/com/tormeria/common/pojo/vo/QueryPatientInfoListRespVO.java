/*
 * One row of a patient list: id, name, credential type code and credential number.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 患者列表项，属性与患者中心 PatientInfoListRespVO 同名复制
 */
@Data
public class QueryPatientInfoListRespVO {
    private String patientId;
    private String name;
    private String credTypeCode;
    private String credNo;
}

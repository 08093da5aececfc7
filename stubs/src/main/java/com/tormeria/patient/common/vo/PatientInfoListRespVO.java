/** Stand-in for the patient-centre client library (not served anywhere): only the members this service calls. */
package com.tormeria.patient.common.vo;

import lombok.Data;

/**
 * 批量查询患者的响应条目。
 */
@Data
public class PatientInfoListRespVO {
    private String patientId;
    private String name;
    private String credTypeCode;
    private String credNo;
}

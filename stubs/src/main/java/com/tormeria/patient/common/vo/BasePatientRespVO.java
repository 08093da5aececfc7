/** Stand-in for the patient-centre client library (not served anywhere): only the members this service calls. */
package com.tormeria.patient.common.vo;

import lombok.Data;

/**
 * 患者中心保存/修改患者的响应。
 */
@Data
public class BasePatientRespVO {
    private String patientId;
}

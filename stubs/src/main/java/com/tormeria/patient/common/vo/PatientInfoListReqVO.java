/** Stand-in for the patient-centre client library (not served anywhere): only the members this service calls. */
package com.tormeria.patient.common.vo;

import java.util.List;

import lombok.Data;

/**
 * 按 patientId 批量查询患者的请求。
 */
@Data
public class PatientInfoListReqVO {
    private String appCode;
    private String channelCode;
    private List<String> patientIds;
}

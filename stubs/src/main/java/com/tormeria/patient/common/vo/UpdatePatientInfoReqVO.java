/** Stand-in for the patient-centre client library (not served anywhere): only the members this service calls. */
package com.tormeria.patient.common.vo;

import lombok.Data;

/**
 * 修改患者的请求。
 */
@Data
public class UpdatePatientInfoReqVO {
    private String patientId;
    private String appCode;
    private String channelCode;
    private String name;
    private String credTypeCode;
    private String credNo;
}

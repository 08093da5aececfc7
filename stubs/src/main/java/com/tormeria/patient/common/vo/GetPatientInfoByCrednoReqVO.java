/** Stand-in for the patient-centre client library (not served anywhere): only the members this service calls. */
package com.tormeria.patient.common.vo;

import lombok.Data;

/**
 * 按证件查询患者的请求。
 */
@Data
public class GetPatientInfoByCrednoReqVO {
    private String appCode;
    private String channelCode;
    private String credTypeCode;
    private String credNo;
}

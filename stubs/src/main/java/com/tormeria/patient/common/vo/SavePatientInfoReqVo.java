/** Stand-in for the patient-centre client library (not served anywhere): only the members this service calls. */
package com.tormeria.patient.common.vo;

import lombok.Data;

/**
 * 新建患者的请求。
 */
@Data
public class SavePatientInfoReqVo {
    private String appCode;
    private String channelCode;
    private String name;
    private String credTypeCode;
    private String credNo;
}

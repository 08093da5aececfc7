/** Stand-in for the card centre's client library (not served anywhere): only the members this service calls. */
package com.tormeria.card.common.vo;

import lombok.Data;

/**
 * 患者信息查询请求
 */
@Data
public class PatientInfoReqVO {
    private String patientId;
    private String appCode;
    private String channelCode;
    private String hospitalId;
}

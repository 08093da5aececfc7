/** Stand-in for the card centre's client library (not served anywhere): only the members this service calls. */
package com.tormeria.card.common.vo;

import lombok.Data;

/**
 * 患者信息
 */
@Data
public class PatientInfoRespVO {
    private String patientId;
    private String name;
    private String credNo;
}

/** Stand-in for the patient-centre client library (not served anywhere): only the members this service calls. */
package com.tormeria.patient.common.enums;

import com.tormeria.framework.response.IError;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 患者中心错误码。
 */
@Getter
@AllArgsConstructor
public enum PatientErrorEnum implements IError {
    PATIENT_NOT_EXIT("P0001", "患者不存在"),
    INFO_NOT_UPDATE("P0002", "患者信息无变化，无需更新");

    private final String errCode;
    private final String msg;
}

/*
 * Audit row for one patient bind or unbind action, built in one step by the constructor and
 * written by UcPatientOperateMapper.save.
 */
package com.tormeria.server.pojo.entity;

import lombok.Data;

/**
 * 患者绑定/解绑操作记录 uc_patient_operate
 */
@Data
public class UcPatientOperateEntity {
    private Integer id;
    private String accountId;
    private String userId;
    private String patientId;
    /** uc_patient_info.id */
    private Integer patientInfoId;
    private Short patientInfoStatus;
    /** UserEnums.PatientOperatorEnum 的值 */
    private Short operator;

    public UcPatientOperateEntity(String accountId, String userId, String patientId, Integer patientInfoId,
                                  Short patientInfoStatus, Short operator) {
        this.accountId = accountId;
        this.userId = userId;
        this.patientId = patientId;
        this.patientInfoId = patientInfoId;
        this.patientInfoStatus = patientInfoStatus;
        this.operator = operator;
    }
}

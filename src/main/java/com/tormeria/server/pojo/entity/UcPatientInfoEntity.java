/*
 * Link row between a user and a patient, saved through UcPatientInfoMapper.save.
 */
package com.tormeria.server.pojo.entity;

import java.util.Date;

import lombok.Data;

/**
 * 用户与患者的绑定关系 uc_patient_info
 */
@Data
public class UcPatientInfoEntity {
    private Integer id;
    /**
     * UcPatientInfoMapper queries by this value together with patientId or the link status.
     */
    private String userId;
    private String patientId;
    /** UserEnums.UserRelationEnum 的序号 */
    private Short userRelation;
    /** UserEnums.PatientInfoStatusEnum 的值 */
    private Short patientInfoStatus;
    private Date createTime;
    private Date updateTime;
}

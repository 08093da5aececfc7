/*
 * Returns the account, user and patient ids involved in the unlink.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 解绑患者响应
 */
@Data
public class UnlinkPatientRespVO {
    private String accountId;
    private String userId;
    private String patientId;
}

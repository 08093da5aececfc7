/*
 * Identifies the account, user and patient to unlink; UnlinkPatientRespVO has the same three
 * fields, so values can be copied across by name.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 解绑患者请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UnlinkPatientReqVO extends BaseReqVO {
    private String accountId;
    private String userId;
    private String patientId;
}

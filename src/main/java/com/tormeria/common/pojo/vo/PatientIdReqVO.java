/*
 * Adds a single patient id to the BaseReqVO fields; Lombok equality and toString include the
 * inherited ones.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 通过患者id查询请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PatientIdReqVO extends BaseReqVO {
    private String patientId;
}

/*
 * Lookup result whose only field is the doctor's userId.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 医生信息响应
 */
@Data
public class DoctorInfoRespVO {
    private String userId;
}

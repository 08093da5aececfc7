/*
 * Body for queryDoctorByDoctorId. doctorId is its only field beyond appCode and channelCode.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 通过医生id查询请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DoctorIdReqVO extends BaseReqVO {
    private String doctorId;
}

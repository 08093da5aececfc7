/*
 * bindingPatient body that names a patient by name, credential type and number, with
 * bindingRelation as a Short code.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 绑定患者请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AddPatientInfoReqVO extends BaseReqVO {
    private String userId;
    private String name;
    private String credNo;
    private String credTypeCode;
    private Short bindingRelation;
}

/*
 * Has the same three fields as ManagerUserLoginReqVO but is bound by patientRegister.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 患者端账户注册请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PatientRigisterReqVO extends BaseLoginReqVO {
    private String accountNo;
    private String password;
    private String authCode;
}

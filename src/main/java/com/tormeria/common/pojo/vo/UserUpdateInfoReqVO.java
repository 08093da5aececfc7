/*
 * Profile fields to fill in or change for one user, keyed by account id, user type and user id,
 * plus the linked patients as PatientInfoVO items. birthDay is a java.util.Date here, while
 * UserInfoRespVO returns birthDate as a String.
 */
package com.tormeria.common.pojo.vo;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 完善/修改个人信息请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UserUpdateInfoReqVO extends BaseReqVO {
    private String accountId;
    private Short userType;
    private String userId;
    private List<PatientInfoVO> ucPatientInfoList;
    private String credNo;
    private String credType;
    private String name;
    private String nation;
    private Short gender;
    private Date birthDay;
    private String realnameId;
    private String headPortrait;
    private String contactMobile;
}

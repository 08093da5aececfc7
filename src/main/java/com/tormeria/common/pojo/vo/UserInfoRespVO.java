/*
 * Flat profile returned for a user: identity and credential data, contact numbers, account number
 * and type, real-name status, a nested WeChat auth view and the list of linked patients. Status,
 * gender and type fields are Short codes, and birthDate is a String, not a Date.
 */
package com.tormeria.common.pojo.vo;

import java.util.List;

import lombok.Data;

/**
 * 个人信息响应
 */
@Data
public class UserInfoRespVO {
    private String userId;
    private String birthDate;
    private String contactMobile;
    private String credNo;
    private String credType;
    private String email;
    private Short gender;
    private String headPortrait;
    private String introduction;
    private String name;
    private String nation;
    private String nickName;
    private String realnameId;
    private Short realnameStatus;
    private String registerMobile;
    private Short userStatus;
    private String dataId;
    private String accountNo;
    private UcWxAuthInfo wxAuthInfo;
    private Short accountType;
    private String relatedMobileNumber;
    private List<PatientInfoVO> patientInfos;
}

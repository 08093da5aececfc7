/*
 * One account row linking an account id to a user id and user type, with login identifiers, a
 * password digest, status, isActive and language. Codes are Shorts and language is a String, so
 * enum values must be converted on read and write.
 */
package com.tormeria.server.pojo.entity;

import lombok.Data;

/**
 * 账户 uc_account
 */
@Data
public class UcAccountEntity {
    private Integer id;
    private String accountId;
    private String userId;
    /** UserEnums.UserTypeEnum 的值 */
    private Short userType;
    private String appCode;
    /** AccountEnums.AccountTypeEnum 的值 */
    private Short accountType;
    private String accountNo;
    private String loginName;
    private String email;
    private String relatedMobileNumber;
    /** 密码摘要，从不存明文 */
    private String password;
    /** AccountEnums.AccountStatusEnum 的值 */
    private Short status;
    private Short isActive;
    /** LangEnum 的值 */
    private String language;
}

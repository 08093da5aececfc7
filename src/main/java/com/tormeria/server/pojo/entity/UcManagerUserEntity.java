/*
 * Manager user row extending UserEntity; Lombok equality and toString include the three inherited
 * fields as well.
 */
package com.tormeria.server.pojo.entity;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 管理员用户 uc_manager_user
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UcManagerUserEntity extends UserEntity {
    /**
     * UcManagerUserMapper.selectByBaseId looks rows up by this value, apart from userId.
     */
    private String baseId;
    private String name;
    private String nation;
    private Short gender;
    private Date dob;
    private String credType;
    private String credNo;
    private String email;
    private String headPortrait;
    private String contactMobile;
    private String registerMobile;
    private String realnameId;
    /** UserEnums.RealnameStatusEnum 的值 */
    private Short realnameStatus;
}

/*
 * Doctor user row on top of UserEntity, so Lombok equality and toString also take the inherited
 * id, userId and userStatus.
 */
package com.tormeria.server.pojo.entity;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 医生用户 uc_doctor_user
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UcDoctorUserEntity extends UserEntity {
    /**
     * Kept separate from userId; UcDoctorUserMapper finds rows by either value.
     */
    private String doctorId;
    private String name;
    private String nickname;
    private String nation;
    private Short gender;
    private Date dob;
    private String credType;
    private String credNo;
    private String email;
    private String headPortrait;
    private String personalizedSignature;
    private String contactMobile;
    private String registerMobile;
    private String realnameId;
    /** UserEnums.RealnameStatusEnum 的值 */
    private Short realnameStatus;
}

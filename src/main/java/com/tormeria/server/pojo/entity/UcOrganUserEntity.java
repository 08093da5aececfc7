/*
 * Organisation user row extending UserEntity, with its own organisation details.
 */
package com.tormeria.server.pojo.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 机构用户 uc_organ_user
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UcOrganUserEntity extends UserEntity {
    /**
     * UcOrganUserMapper.selectByOrganId looks rows up by this value.
     */
    private String organId;
    private String organName;
    private String organIcon;
    private String briefIntroduction;
    private String contactMobile;
}

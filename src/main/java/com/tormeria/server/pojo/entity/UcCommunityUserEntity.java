/*
 * Community user row; Lombok equals, hashCode and toString also cover the id, userId and
 * userStatus inherited from UserEntity.
 */
package com.tormeria.server.pojo.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 社区用户 uc_community_user
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UcCommunityUserEntity extends UserEntity {
    private String name;
    /** 证件号 */
    private String cardNo;
    private String registerMobile;
}

/*
 * Base of the user row types here; subclasses include these fields in Lombok equality.
 */
package com.tormeria.server.pojo.entity;

import lombok.Data;

/**
 * 用户基类：患者、医生、管理员、机构、社区用户表的公共字段
 */
@Data
public class UserEntity {
    private Integer id;
    private String userId;
    /** UserEnums.UserStatusEnum 的值 */
    private Short userStatus;
}

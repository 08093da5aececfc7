/*
 * Maps one row: an Integer id and a phone string.
 */
package com.tormeria.server.pojo.entity;

import lombok.Data;

/**
 * 绑卡数量不受限的手机号白名单 no_limit_to_bind_card
 */
@Data
public class NoLimitToBindCardEntity {
    private Integer id;
    private String phone;
}

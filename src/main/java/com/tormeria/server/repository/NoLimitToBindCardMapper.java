/*
 * Reads the whitelist row for a phone number; MyBatis returns null when the phone is not listed.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.NoLimitToBindCardEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 绑卡数量不受限的手机号白名单 no_limit_to_bind_card
 */
@Mapper
public interface NoLimitToBindCardMapper {

    NoLimitToBindCardEntity queryByPhone(@Param("phone") String phone);
}

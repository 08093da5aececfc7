/*
 * MyBatis mapper over Alipay authorisation rows: lookups by user or by Alipay user id, plus insert
 * and update.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcAlipayAuthEntity;

import java.util.List;
import java.util.Optional;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 支付宝授权 uc_alipay_auth
 */
@Mapper
public interface AlipayAuthMapper {

    /**
     * userType is an Integer here and in findByUserIdAndUserType but a Short in the status lookup,
     * so callers pass different boxed types.
     */
    List<UcAlipayAuthEntity> findByUserIdAndUserTypeList(@Param("userId") String userId, @Param("userType") Integer userType);

    /**
     * The Optional is empty when no row matches; MyBatis throws if more than one row does.
     */
    Optional<UcAlipayAuthEntity> findByUserIdAndUserType(@Param("userId") String userId, @Param("userType") Integer userType);

    Optional<UcAlipayAuthEntity> findByAlipayUserIdAndUserTypeAndAppCodeAndStatus(@Param("alipayUserId") String alipayUserId,
            @Param("userType") Short userType, @Param("appCode") String appCode, @Param("status") Short status);

    int updateByPrimaryKeySelective(UcAlipayAuthEntity record);

    int insert(UcAlipayAuthEntity record);
}

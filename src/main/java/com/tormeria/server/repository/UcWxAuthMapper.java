/*
 * WeChat authorisation data access: Optional lookups by user, type, subordinate type, status or
 * openid, a conditional lookup, insert, and an update of nickname and avatar.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcWxAuthEntity;

import java.util.Optional;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 微信授权 uc_wx_auth
 */
@Mapper
public interface UcWxAuthMapper {

    /**
     * Empty Optional when nothing matches; MyBatis throws when a single-result query returns more
     * than one row, so the filters passed must select at most one.
     */
    Optional<UcWxAuthEntity> findByUserIdAndUserType(@Param("userId") String userId, @Param("userType") Short userType);

    Optional<UcWxAuthEntity> findByUserIdAndUserTypeAndSubordinateType(@Param("userId") String userId, @Param("userType") Short userType,
            @Param("subordinateType") Short subordinateType);

    Optional<UcWxAuthEntity> findByUserIdAndUserTypeAndStatus(@Param("userId") String userId, @Param("userType") Short userType,
            @Param("status") Short status);

    Optional<UcWxAuthEntity> findByWxOpenidAndAppCodeAndUserTypeAndStatus(@Param("wxOpenid") String wxOpenid, @Param("appCode") String appCode,
            @Param("userType") Short userType, @Param("status") Short status);

    /**
     * Returns the number of rows inserted.
     */
    int insertSelective(UcWxAuthEntity record);

    /** 按应用及给出的条件（用户、用户类型、openid）查询，正常授权优先 */
    Optional<UcWxAuthEntity> findByCondition(@Param("appCode") String appCode, @Param("userId") String userId,
            @Param("userType") Short userType, @Param("wxOpenid") String wxOpenid);

    /** 更新用户正常授权的微信昵称与头像，返回更新行数 */
    int updateWxInfoByUserId(@Param("appCode") String appCode, @Param("userId") String userId,
            @Param("nickname") String nickname, @Param("headPortrait") String headPortrait);
}

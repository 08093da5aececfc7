/*
 * Organisation user persistence: save picks insert or update from the id, and lookups by userId or
 * organId return Optional.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcOrganUserEntity;

import java.util.Optional;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 机构用户 uc_organ_user
 */
@Mapper
public interface UcOrganUserMapper {

    default int save(UcOrganUserEntity record) {
        if (record.getId() == null) {
            return insertSelective(record);
        } else {
            return updateByPrimaryKeySelective(record);
        }
    }

    int insertSelective(UcOrganUserEntity record);

    int updateByPrimaryKeySelective(UcOrganUserEntity record);

    /**
     * Empty Optional when nothing matches; more than one matching row makes MyBatis throw.
     */
    Optional<UcOrganUserEntity> selectByUserId(@Param("userId") String userId);

    Optional<UcOrganUserEntity> selectByOrganId(@Param("organId") String organId);
}

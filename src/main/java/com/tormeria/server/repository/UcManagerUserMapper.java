/*
 * Manager user persistence with an id-driven save and Optional lookups by userId or baseId.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcManagerUserEntity;

import java.util.Optional;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 管理员用户 uc_manager_user
 */
@Mapper
public interface UcManagerUserMapper {

    /**
     * A null id inserts; otherwise the row with that id is updated and the affected row count
     * returned.
     */
    default int save(UcManagerUserEntity record) {
        if (record.getId() == null) {
            return insertSelective(record);
        } else {
            return updateByPrimaryKeySelective(record);
        }
    }

    int insertSelective(UcManagerUserEntity record);

    int updateByPrimaryKeySelective(UcManagerUserEntity record);

    Optional<UcManagerUserEntity> selectByUserId(@Param("userId") String userId);

    Optional<UcManagerUserEntity> selectByBaseId(@Param("baseId") String baseId);
}

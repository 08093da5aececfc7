/*
 * MyBatis mapper for patient-user rows, with a default save that chooses between insert and
 * update.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcPatientUserEntity;

import java.util.Optional;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface UcPatientUserMapper {

    /**
     * A null id marks a new row: a record with id null goes to insertSelective, one with id 7 to
     * updateByPrimaryKeySelective. The record itself must be non-null, and the int is the
     * affected-row count.
     */
    default int save(UcPatientUserEntity record) {
        if (record.getId() == null) {
            return insertSelective(record);
        } else {
            return updateByPrimaryKeySelective(record);
        }
    }

    Optional<UcPatientUserEntity> findByUserId(@Param("userId") String userId);

    int insertSelective(UcPatientUserEntity record);

    int updateByPrimaryKeySelective(UcPatientUserEntity record);

    void updateById(UcPatientUserEntity record);

    UcPatientUserEntity findById(int id);


}

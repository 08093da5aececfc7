/*
 * Doctor user persistence: save picks insert or update from the id, and reads go by userId or
 * doctorId.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcDoctorUserEntity;

import java.util.List;
import java.util.Optional;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 医生用户 uc_doctor_user
 */
@Mapper
public interface UcDoctorUserMapper {

    default int save(UcDoctorUserEntity record) {
        if (record.getId() == null) {
            return insertSelective(record);
        } else {
            return updateByPrimaryKeySelective(record);
        }
    }

    int insertSelective(UcDoctorUserEntity record);

    int updateByPrimaryKeySelective(UcDoctorUserEntity record);

    /**
     * The Optional is empty when no row matches, so callers test isPresent instead of comparing
     * with null.
     */
    Optional<UcDoctorUserEntity> selectByUserId(@Param("userId") String userId);

    /**
     * MyBatis throws if more than one doctor row matches this single-result lookup.
     */
    Optional<UcDoctorUserEntity> selectByDoctorId(@Param("doctorId") String doctorId);

    /** 返回 userId 列表 */
    List<String> findByDoctorIdAndAppCode(@Param("doctorId") String doctorId, @Param("appCode") String appCode);
}

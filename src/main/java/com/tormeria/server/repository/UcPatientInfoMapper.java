/*
 * MyBatis mapper for user–patient links: saving one or many records, and lookups by user, patient
 * and link status in single, list and Optional forms.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcPatientInfoEntity;

import java.util.List;
import java.util.Optional;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 用户与患者的绑定关系 uc_patient_info
 */
@Mapper
public interface UcPatientInfoMapper {

    /**
     * Inserts when id is null, otherwise updates by primary key and returns the row count.
     */
    default int save(UcPatientInfoEntity record) {
        if (record.getId() == null) {
            return insertSelective(record);
        } else {
            return updateByPrimaryKeySelective(record);
        }
    }

    /**
     * Saves records one at a time in list order and discards the counts; an empty list does
     * nothing, a null list throws NullPointerException, and a failure part way leaves earlier
     * records written unless a surrounding transaction rolls back.
     */
    default void saveAll(List<UcPatientInfoEntity> records) {
        for (UcPatientInfoEntity record : records) {
            save(record);
        }
    }

    int insertSelective(UcPatientInfoEntity record);

    int updateByPrimaryKeySelective(UcPatientInfoEntity record);

    UcPatientInfoEntity selectByPatientIdAndUserId(@Param("patientId") String patientId, @Param("userId") String userId);

    List<UcPatientInfoEntity> findListByUserIdAndPatientInfoStatus(@Param("userId") String userId,
            @Param("patientInfoStatus") Short patientInfoStatus);

    /**
     * Wraps the list query in Optional.ofNullable; MyBatis gives an empty list when no row
     * matches, so the Optional is normally present and callers should also check isEmpty.
     */
    default Optional<List<UcPatientInfoEntity>> findByUserIdAndPatientInfoStatus(@Param("userId") String userId,
            @Param("patientInfoStatus") Short patientInfoStatus) {
        return Optional.ofNullable(findListByUserIdAndPatientInfoStatus(userId, patientInfoStatus));
    }

    UcPatientInfoEntity getPatientInfoByUIdandPIdandPS(@Param("userId") String userId, @Param("patientId") String patientId,
            @Param("patientInfoStatus") Short patientInfoStatus);

    List<UcPatientInfoEntity> findByUserId(@Param("userId") String userId);

    Optional<UcPatientInfoEntity> findByPatientIdAndPatientInfoStatus(@Param("patientId") String patientId,
            @Param("patientInfoStatus") Short patientInfoStatus);

    Optional<UcPatientInfoEntity> selectByPatientIdAndPatientStatus(@Param("patientId") String patientId,
            @Param("patientInfoStatus") Short patientInfoStatus);

    List<UcPatientInfoEntity> selectListByPatientIdAndPatientStatus(@Param("patientId") String patientId,
            @Param("patientInfoStatus") Short patientInfoStatus);
}

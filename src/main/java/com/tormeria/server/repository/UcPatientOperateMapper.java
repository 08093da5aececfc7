/*
 * Stores patient operation audit rows; save inserts constructor-built records, whose id is null,
 * and updates records that already carry an id.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcPatientOperateEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 患者绑定/解绑操作记录 uc_patient_operate
 */
@Mapper
public interface UcPatientOperateMapper {

    default int save(UcPatientOperateEntity record) {
        if (record.getId() == null) {
            return insertSelective(record);
        } else {
            return updateByPrimaryKeySelective(record);
        }
    }

    int insertSelective(UcPatientOperateEntity record);

    int updateByPrimaryKeySelective(UcPatientOperateEntity record);
}

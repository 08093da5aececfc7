/*
 * Persists account operation records through save, which inserts a record whose id is null and
 * otherwise updates by primary key.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcAccountOperateEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 账户操作记录 uc_account_operate
 */
@Mapper
public interface UcAccountOperateMapper {

    default int save(UcAccountOperateEntity record) {
        if (record.getId() == null) {
            return insertSelective(record);
        } else {
            return updateByPrimaryKeySelective(record);
        }
    }

    int insertSelective(UcAccountOperateEntity record);

    int updateByPrimaryKeySelective(UcAccountOperateEntity record);
}

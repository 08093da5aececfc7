/*
 * Inserts login records and reads an account's latest one; per the entity, WeChat logins keep the
 * openid in deviceNumber.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcLoginRecordEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 登录记录 uc_login_record
 */
@Mapper
public interface UcLoginRecordMapper {

    /**
     * Null when the account has no login record.
     */
    UcLoginRecordEntity selectLastByAccountId(@Param("accountId") String accountId);

    UcLoginRecordEntity selectLastWxOpenidByAccountId(@Param("accountId") String accountId);

    int insert(UcLoginRecordEntity record);
}

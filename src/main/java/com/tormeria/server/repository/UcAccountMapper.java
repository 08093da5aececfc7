/*
 * MyBatis mapper for account rows: one save entry point plus lookups by account id, user id,
 * account number, email or login name, filtered by user type, app code and status.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcAccountEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 账户 uc_account
 */
@Mapper
public interface UcAccountMapper {

    /**
     * Chooses insert or update from the id alone: a null id inserts, any other id updates and
     * returns the updated row count, which is 0 when no row has that id.
     */
    default int save(UcAccountEntity record) {
        if (record.getId() == null) {
            return insertSelective(record);
        } else {
            return updateByPrimaryKeySelective(record);
        }
    }

    int insertSelective(UcAccountEntity record);

    int updateByPrimaryKeySelective(UcAccountEntity record);

    /**
     * List form of the single-row lookup below; use it where several rows can match, because a
     * single-row select makes MyBatis throw once more than one row comes back.
     */
    List<UcAccountEntity> selectListByUserTypeAndAppCodeAndAccountNoOrRelatedMobileNumber(@Param("userType") Short userType,
            @Param("appCode") String appCode, @Param("accountNo") String accountNo);

    List<UcAccountEntity> selectListByUserIdAndUserTypeAndAppCode(@Param("userId") String userId, @Param("userType") Short userType,
            @Param("appCode") String appCode);

    /**
     * Returns null, not an Optional, when no account has the id, so callers must null-check.
     */
    UcAccountEntity findByAccountId(@Param("accountId") String accountId);

    UcAccountEntity selectByUserTypeAndAppCodeAndStatusAndAccountNoOrRelatedMobileNumber(@Param("userType") Short userType,
            @Param("appCode") String appCode, @Param("status") Short status, @Param("accountNo") String accountNo);

    UcAccountEntity selectByUserTypeAndAppCodeAndStatusAndEmail(@Param("userType") Short userType, @Param("appCode") String appCode,
            @Param("status") Short status, @Param("email") String email);

    List<UcAccountEntity> selectListByUserTypeAndAppCodeAndStatusAndAccountNoOrLoginName(@Param("userType") Short userType,
            @Param("appCode") String appCode, @Param("status") Short status, @Param("accountNo") String accountNo);

    UcAccountEntity selectByUserTypeAndAppCodeAndAccountNoOrRelatedMobileNumber(@Param("userType") Short userType,
            @Param("appCode") String appCode, @Param("accountNo") String accountNo);

    UcAccountEntity selectByAccountNoAndAppCode(@Param("accountNo") String accountNo, @Param("appCode") String appCode);

    UcAccountEntity selectByUserId(@Param("userId") String userId);

    UcAccountEntity findByUserIdAndUserType(@Param("userId") String userId, @Param("userType") Short userType);
}

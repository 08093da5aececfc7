/*
 * Writes card bind log rows and reads back one card's history.
 */
package com.tormeria.server.repository;

import com.tormeria.common.pojo.vo.card.CardBindLogRespVO;
import com.tormeria.server.pojo.entity.UcCardBindLogEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 就诊卡绑定/解绑日志 uc_card_bind_log
 */
@Mapper
public interface UcCardBindLogMapper {

    /**
     * Entities built by their constructor have a null id, so save inserts them.
     */
    default int save(UcCardBindLogEntity record) {
        if (record.getId() == null) {
            return insertSelective(record);
        } else {
            return updateByPrimaryKeySelective(record);
        }
    }

    int insertSelective(UcCardBindLogEntity record);

    int updateByPrimaryKeySelective(UcCardBindLogEntity record);

    /**
     * Maps rows straight to CardBindLogRespVO rather than to the entity.
     */
    List<CardBindLogRespVO> findByCardId(@Param("cardId") String cardId);
}

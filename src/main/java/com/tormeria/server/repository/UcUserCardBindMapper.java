/*
 * MyBatis mapper for user–card bindings: save, per-organ counts, single-binding lookups by card id
 * or number, paged and patient-level listings, per-user listings and guardian updates. Bind status
 * goes in as CardEnums.CardBindStatus, while updateByUserIdAndCardId takes relation as a Short.
 */
package com.tormeria.server.repository;

import com.github.pagehelper.Page;
import com.tormeria.common.pojo.vo.card.CardListRespVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.server.enums.CardEnums;
import com.tormeria.server.pojo.bo.OrganBindCountBO;
import com.tormeria.server.pojo.entity.UcUserCardBindEntity;
import com.tormeria.server.pojo.vo.UcUserCardBindVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 用户与就诊卡的绑定关系 uc_user_card_bind
 */
@Mapper
public interface UcUserCardBindMapper {

    /**
     * A null id inserts a new binding; any other id updates that row and returns the affected
     * count.
     */
    default int save(UcUserCardBindEntity record) {
        if (record.getId() == null) {
            return insertSelective(record);
        } else {
            return updateByPrimaryKeySelective(record);
        }
    }

    int insertSelective(UcUserCardBindEntity record);

    int updateByPrimaryKeySelective(UcUserCardBindEntity record);

    List<OrganBindCountBO> getCardCount(@Param("organCodeList") List<String> organCodeList, @Param("userId") String userId,
            @Param("bindStatus") CardEnums.CardBindStatus bindStatus);

    UcUserCardBindEntity findOneByUserIdAndCardId(@Param("userId") String userId, @Param("cardId") String cardId);

    /** userId 为空时不按用户过滤 */
    UcUserCardBindEntity findByBindStatusAndCardId(@Param("bindStatus") CardEnums.CardBindStatus bindStatus, @Param("cardId") String cardId,
            @Param("userId") String userId);

    /**
     * Only cardNo and userId are passed to this query.
     */
    UcUserCardBindEntity findByBindStatusAndCardNo(@Param("cardNo") String cardNo, @Param("userId") String userId);

    /**
     * Returns a PageHelper Page; paging applies only when PageHelper.startPage runs on the same
     * thread right before this call, otherwise every matching row comes back.
     */
    Page<CardListRespVO> findByStatus(@Param("bindStatus") CardEnums.CardBindStatus bindStatus, @Param("cardTypeCode") String cardTypeCode,
            @Param("organCode") String organCode, @Param("startTime") String startTime, @Param("endTime") String endTime,
            @Param("searchParam") String searchParam, @Param("appCode") String appCode, @Param("organIdList") List<String> organIdList);

    /** 每个患者一行 */
    List<CardListRespVO> findByStatusPatientNum(@Param("bindStatus") CardEnums.CardBindStatus bindStatus, @Param("cardTypeCode") String cardTypeCode,
            @Param("organCode") String organCode, @Param("startTime") String startTime, @Param("endTime") String endTime,
            @Param("searchParam") String searchParam, @Param("appCode") String appCode, @Param("organIdList") List<String> organIdList);

    /**
     * bindStatus narrows one user's bindings; rows come back as full entities rather than response
     * VOs.
     */
    List<UcUserCardBindEntity> findByUserId(@Param("userId") String userId, @Param("bindStatus") CardEnums.CardBindStatus bindStatus);

    List<UserPatientListRespVO> findByUserIdAndOrganCode(@Param("userId") String userId, @Param("organCodes") List<String> organCodes,
            @Param("bindStatus") CardEnums.CardBindStatus bindStatus);

    List<UserCardListRespVO> findByUserIdAndOrganCodeAndBindStatus(@Param("userId") String userId, @Param("organCodes") List<String> organCodes,
            @Param("patientId") String patientId, @Param("bindStatus") CardEnums.CardBindStatus bindStatus,
            @Param("patientName") String patientName);

    /**
     * relation is a Short, so callers convert from UserEnums.UserRelationEnum, which the entity
     * stores by ordinal; the int is the number of rows updated, 0 when the user and card have no
     * binding.
     */
    int updateByUserIdAndCardId(@Param("userId") String userId, @Param("cardId") String cardId, @Param("relation") Short relation,
            @Param("faceRecognition") Integer faceRecognition, @Param("guardianName") String guardianName,
            @Param("guardianTel") String guardianTel, @Param("guardianCredNo") String guardianCredNo);

    /** 绑定了该患者的 userId */
    List<String> getUserList(@Param("patientId") String patientId);

    /**
     * Returns an empty list when no binding matches.
     */
    List<UcUserCardBindVO> findAccountByCardNo(@Param("cardNo") String cardNo, @Param("bindStatus") CardEnums.CardBindStatus bindStatus);

    /**
     * Null when the card has no binding; MyBatis throws if the query yields more than one row.
     */
    UcUserCardBindEntity selectBindByCardId(@Param("cardId") String cardId);

    List<UcUserCardBindEntity> findListByUserIdAndOrganCode(@Param("userId") String userId, @Param("organCode") String organCode);
}

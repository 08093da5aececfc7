/*
 * Declares the card endpoints as Spring MVC mappings on an interface, so the implementing
 * controller inherits each path and parameter binding. Every method except getUserList is a POST
 * that takes one JSON body DTO. getUserList is a GET that reads its id from the query string. Each
 * method returns a BaseResponse wrapper. Five endpoints (registerOrBindCard, bindCardList,
 * hyBindCardList, registerOrBindCardNew and forceBinding) bind the same UcRegisterCardReqVO, so a
 * field change there alters the contract of all five at once.
 */
package com.tormeria.common;

import com.tormeria.common.pojo.vo.card.CardBindLogReqVO;
import com.tormeria.common.pojo.vo.card.CardBindLogRespVO;
import com.tormeria.common.pojo.vo.card.CardDetailQueryReqVO;
import com.tormeria.common.pojo.vo.card.CardDetailReqVo;
import com.tormeria.common.pojo.vo.card.CardDetailRespVO;
import com.tormeria.common.pojo.vo.card.CardListQueryReqVO;
import com.tormeria.common.pojo.vo.card.OrganBindCountRespVO;
import com.tormeria.common.pojo.vo.card.OrganCodeListReqVO;
import com.tormeria.common.pojo.vo.card.PatientInfoResVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UcRegisterCardReqVO;
import com.tormeria.common.pojo.vo.card.UnbindCardReqVO;
import com.tormeria.common.pojo.vo.card.UnbindCardRespVO;
import com.tormeria.common.pojo.vo.card.UpdateCardInfoVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 就诊卡接口: 请求路径与参数绑定, 由 CardController 实现
 */
public interface CardApi {

    @PostMapping("/getCardCount")
    BaseResponse<List<OrganBindCountRespVO>> getCardCount(@RequestBody OrganCodeListReqVO reqVo);

    @PostMapping("/getCardLog")
    BaseResponse<List<CardBindLogRespVO>> getCardLog(@RequestBody CardBindLogReqVO reqVo);

    /**
     * Returns an untyped Map. Nothing here fixes its keys or value types, so callers depend on
     * whatever the implementation puts into it.
     */
    @PostMapping("/getCardListForManage")
    BaseResponse<Map<String, Object>> getCardListForManage(@RequestBody CardListQueryReqVO reqVo);

    @PostMapping("/getCardDetailForManage")
    BaseResponse<CardDetailRespVO> getCardDetailForManage(@RequestBody CardDetailQueryReqVO reqVo);

    @PostMapping("/unbindCard")
    BaseResponse<UnbindCardRespVO> unbindCard(@RequestBody UnbindCardReqVO reqVo);

    @PostMapping("/getUserCardList")
    BaseResponse<List<UserPatientListRespVO>> getUserCardList(@RequestBody UcCardListReqVO reqVo);

    /**
     * Raw BaseResponse, so the payload type is unchecked at compile time. bindCardList and
     * hyBindCardList are declared the same way.
     */
    @PostMapping("/updateCardInfo")
    BaseResponse updateCardInfo(@RequestBody UpdateCardInfoVO reqVO);

    @GetMapping("/getUserList")
    BaseResponse<List<String>> getUserList(@RequestParam("patientId") String patientId);

    /**
     * registerOrBindCard, registerOrBindCardNew and forceBinding return the same CardDetailRespVO
     * as the two detail lookups, so a change to that DTO reaches all five responses.
     */
    @PostMapping("/registerOrBindCard")
    BaseResponse<CardDetailRespVO> registerOrBindCard(@RequestBody UcRegisterCardReqVO reqVo);

    @PostMapping("/bindCardList")
    BaseResponse bindCardList(@RequestBody UcRegisterCardReqVO reqVO);

    @PostMapping("/getByCardNo")
    BaseResponse<CardDetailRespVO> getByCardNo(@RequestBody CardDetailReqVo cardDetailReqVo);

    @PostMapping("/hyBindCardList")
    BaseResponse hyBindCardList(@RequestBody UcRegisterCardReqVO reqVO);

    /**
     * Binds the same UcCardListReqVO as getUserCardList but answers with PatientInfoResVO items
     * instead of UserPatientListRespVO.
     */
    @PostMapping("/getUserBindPatientInfo")
    BaseResponse<List<PatientInfoResVO>> getUserBindPatientInfo(@RequestBody UcCardListReqVO reqVo);

    @PostMapping("/registerOrBindCardNew")
    BaseResponse<CardDetailRespVO> registerOrBindCardNew(@RequestBody UcRegisterCardReqVO reqVo);

    @PostMapping("/forceBinding")
    BaseResponse<CardDetailRespVO> forceBinding(@RequestBody UcRegisterCardReqVO reqVo);
}

package com.tormeria.server.service;

import com.tormeria.common.pojo.vo.card.CardDetailQueryReqVO;
import com.tormeria.common.pojo.vo.card.CardDetailReqVo;
import com.tormeria.common.pojo.vo.card.CardDetailRespVO;
import com.tormeria.common.pojo.vo.card.CardListQueryReqVO;
import com.tormeria.common.pojo.vo.card.GetCardListVO;
import com.tormeria.common.pojo.vo.card.OrganBindCountRespVO;
import com.tormeria.common.pojo.vo.card.OrganCodeListReqVO;
import com.tormeria.common.pojo.vo.card.PatientInfoResVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UcRegisterCardReqVO;
import com.tormeria.common.pojo.vo.card.UnbindCardReqVO;
import com.tormeria.common.pojo.vo.card.UnbindCardRespVO;
import com.tormeria.common.pojo.vo.card.UpdateCardInfoVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.model.ExcelData;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.server.pojo.vo.UcUserCardBindVO;

import java.util.List;
import java.util.Map;

/**
 * registerOrBindCard, forceBinding, bindCardList and hyBindCardList all take UcRegisterCardReqVO,
 * so the method chosen decides the binding path. validateSplit and flag are boxed Booleans and can
 * arrive null. isSen is a String, and only "1" is documented, as masked output. getCardList
 * returns an untyped Map. updateCardInfo, bindCardList and hyBindCardList return a raw
 * BaseResponse with no payload type. cardExcel returns ExcelData directly, outside the
 * BaseResponse envelope.
 */
public interface ICardBindService {

    /**
     * 获取机构卡数量
     *
     * @param organCodeList organCodeList
     * @return
     */
    BaseResponse<List<OrganBindCountRespVO>> getBindCount(OrganCodeListReqVO organCodeList);

    /**
     *  解绑卡信息
     * @param unbindCardReqVO unbindCardReqVO
     * @return
     */
    BaseResponse<UnbindCardRespVO> unbindCard(UnbindCardReqVO unbindCardReqVO);

    /**
     *
     * @param reqVO reqVO
     * @param isSen 是否脱敏(1:脱敏)
     * @return
     */
    BaseResponse<Map<String,Object>> getCardList (CardListQueryReqVO reqVO,String isSen);

    /**
     * 卡详情
     *
     * @param reqVO reqVO
     * @return
     */
    BaseResponse<CardDetailRespVO> getCardDetail(CardDetailQueryReqVO reqVO);

    /**
     *
     * @param reqVo reqVo
     * @return
     */
    BaseResponse<CardDetailRespVO> getByCardNo(CardDetailReqVo reqVo);

    /**
     * 根据patientid查询卡信息
     */
    BaseResponse<List<UserPatientListRespVO>> getUserCardList(UcCardListReqVO ucCardListReqVO);


    /**
     * 根据patientid查询患者信息
     */
    BaseResponse<List<PatientInfoResVO>> getUserBindPatientInfo(UcCardListReqVO ucCardListReqVO);

    /**
     * 修改卡信息
     */
    BaseResponse updateCardInfo(UpdateCardInfoVO reqVO);

    /**
     * 查询绑定卡用户ID列表
     * @param patientId
     * @return
     */
    BaseResponse<List<String>> getUserList(String patientId);

    /**
     *  导出卡信息
     */
    ExcelData cardExcel(CardListQueryReqVO reqVO);

    /**
     * 注册或者绑卡
     * @param reqVO reqVO
     * @param validateSplit 是否验证订单
     * @return
     */
    BaseResponse<CardDetailRespVO> registerOrBindCard(UcRegisterCardReqVO reqVO,Boolean validateSplit);



    /**
     *  批量绑定生育豆卡通道
     * @param reqVO
     * @return
     */
    BaseResponse bindCardList(UcRegisterCardReqVO reqVO);

    /**
     * 批量绑定睡眠卡通道
     * @param reqVO
     * @return
     */
    BaseResponse hyBindCardList(UcRegisterCardReqVO reqVO);

    /**
     * 获取卡片详情
     * @param reqVO
     * @return
     */
    BaseResponse<List<UcUserCardBindVO>> getCardListResp(GetCardListVO reqVO);

    /**
     * 新绑卡迁移
     * @param reqVO
     * @param flag 是否需要校验购买
     * @return
     */
    BaseResponse<CardDetailRespVO> forceBinding(UcRegisterCardReqVO reqVO,Boolean flag);
}

/** Stand-in for the card centre's client library (not served anywhere): only the members this service calls. */
package com.tormeria.card.client;

import java.util.List;

import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.card.common.vo.RegisterCardReqVO;
import com.tormeria.card.common.vo.RegisterCardReqVONew;
import com.tormeria.card.common.vo.UpdateCardInfoReqVO;
import com.tormeria.framework.response.BaseResponse;

/**
 * 就诊卡中心：卡注册、绑定、查询与更新
 */
public interface ICardServiceFeginClient {

    BaseResponse<CardDetailsInfoRespVO> getCardDetail(CardDetailsInfoReqVO reqVO);

    BaseResponse<List<CardDetailsInfoRespVO>> getCardDetailByCredNo(CardDetailsInfoReqVO reqVO);

    BaseResponse<CardDetailsInfoRespVO> registerOrBindCard(RegisterCardReqVO reqVO);

    BaseResponse<CardDetailsInfoRespVO> registerOrBindCardByPassport(RegisterCardReqVONew reqVO);

    BaseResponse<List<CardDetailsInfoRespVO>> bindListCard(RegisterCardReqVO reqVO);

    BaseResponse<List<CardDetailsInfoRespVO>> hybindListCard(RegisterCardReqVO reqVO);

    BaseResponse<?> saveOrUpdate(List<CardDetailsInfoRespVO> cards);

    BaseResponse<CardDetailsInfoRespVO> updateCardInfo(UpdateCardInfoReqVO reqVO);
}

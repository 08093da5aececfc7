/*
 * Returns a card's bind and unbind history as CardBindLogRespVO rows wrapped in BaseResponse.
 */
package com.tormeria.server.service;

import com.tormeria.common.pojo.vo.card.CardBindLogReqVO;
import com.tormeria.common.pojo.vo.card.CardBindLogRespVO;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;

/**
 * 绑卡日志服务
 */
public interface ICardBindLogService {

    BaseResponse<List<CardBindLogRespVO>> getCardBindLog(CardBindLogReqVO reqVo);
}

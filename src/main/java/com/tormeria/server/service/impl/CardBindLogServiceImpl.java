/*
 * Returns every bind and unbind log row for one card. It relies on the cardBindLogMapper and log
 * it inherits from BaseService.
 */
package com.tormeria.server.service.impl;

import com.tormeria.common.pojo.vo.card.CardBindLogReqVO;
import com.tormeria.common.pojo.vo.card.CardBindLogRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.ICardBindLogService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 绑卡日志服务: 按就诊卡查询绑定/解绑记录
 */
@Service
public class CardBindLogServiceImpl extends BaseService implements ICardBindLogService {

    @Override
    public BaseResponse<List<CardBindLogRespVO>> getCardBindLog(CardBindLogReqVO reqVo) {
        List<CardBindLogRespVO> logs = cardBindLogMapper.findByCardId(reqVo.getCardId());
        // The count is logged before the list is wrapped unchanged in a success response. An empty
        // list still yields success, with no entries.
        log.info("查询绑卡日志 cardId={}, 共{}条", reqVo.getCardId(), logs.size());
        return BaseResponse.success(logs);
    }
}

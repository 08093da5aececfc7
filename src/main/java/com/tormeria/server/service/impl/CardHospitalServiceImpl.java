/*
 * Fetches an organization's configuration from the card service through a Feign client and unwraps
 * its BaseResponse envelope into a plain value. Callers must handle null, which stands for a
 * non-successful reply. The full reply is serialized into the warning log so the failure can be
 * traced.
 */
package com.tormeria.server.service.impl;

import com.tormeria.card.client.ICardHospitalFeignClient;
import com.tormeria.card.common.vo.OrganConfigReqVO;
import com.tormeria.card.common.vo.OrganConfigRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.JsonUtil;
import com.tormeria.server.service.ICardHospitalService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 医院(机构)配置服务: 从卡中心读取机构配置, 卡中心应答失败时返回 null
 */
@Service
public class CardHospitalServiceImpl implements ICardHospitalService {

    private final Logger log = LoggerFactory.getLogger(CardHospitalServiceImpl.class);

    @Autowired
    private ICardHospitalFeignClient cardHospitalFeignClient;

    @Override
    public OrganConfigRespVO getOrganConfig(String organCode) {
        // Only organCode is sent; the request's second field is left null.
        BaseResponse<OrganConfigRespVO> resp = cardHospitalFeignClient.getOrganConfig(new OrganConfigReqVO(organCode, null));
        if (!resp.isSuccess()) {
            log.warn("获取机构配置失败,organCode={},响应={}", organCode, JsonUtil.convertObject(resp));
            return null;
        }
        // On success the data is returned as-is, so it is null if the card service sent none.
        return resp.getData();
    }
}

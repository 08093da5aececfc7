/*
 * Fetches an organisation's configuration by organCode.
 */
package com.tormeria.server.service;

import com.tormeria.card.common.vo.OrganConfigRespVO;

/**
 * 医院(机构)配置服务
 */
public interface ICardHospitalService {

    OrganConfigRespVO getOrganConfig(String organCode);
}

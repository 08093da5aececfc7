/** Stand-in for the card centre's client library (not served anywhere): only the members this service calls. */
package com.tormeria.card.client;

import com.tormeria.card.common.vo.OrganConfigReqVO;
import com.tormeria.card.common.vo.OrganConfigRespVO;
import com.tormeria.framework.response.BaseResponse;

/**
 * 就诊卡中心：机构配置
 */
public interface ICardHospitalFeignClient {

    BaseResponse<OrganConfigRespVO> getOrganConfig(OrganConfigReqVO reqVO);
}

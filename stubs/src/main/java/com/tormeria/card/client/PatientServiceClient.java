/** Stand-in for the card centre's client library (not served anywhere): only the members this service calls. */
package com.tormeria.card.client;

import com.tormeria.card.common.vo.PatientInfoReqVO;
import com.tormeria.card.common.vo.PatientInfoRespVO;
import com.tormeria.framework.response.BaseResponse;

/**
 * 就诊卡中心：患者信息
 */
public interface PatientServiceClient {

    BaseResponse<PatientInfoRespVO> getPatientInfo(PatientInfoReqVO reqVO);
}

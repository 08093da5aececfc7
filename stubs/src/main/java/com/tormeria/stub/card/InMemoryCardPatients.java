/** Stand-in for the card centre's patient service: answers from the patients the card store created. */
package com.tormeria.stub.card;

import com.tormeria.card.client.PatientServiceClient;
import com.tormeria.card.common.vo.PatientInfoReqVO;
import com.tormeria.card.common.vo.PatientInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import org.springframework.stereotype.Component;

/**
 * 卡中心患者信息查询
 */
@Component
public class InMemoryCardPatients implements PatientServiceClient {

    private final InMemoryCardCentre cardCentre;

    public InMemoryCardPatients(InMemoryCardCentre cardCentre) {
        this.cardCentre = cardCentre;
    }

    @Override
    public BaseResponse<PatientInfoRespVO> getPatientInfo(PatientInfoReqVO reqVO) {
        PatientInfoRespVO patient = cardCentre.findPatient(reqVO.getPatientId());
        return patient == null ? BaseResponse.error("患者不存在: " + reqVO.getPatientId()) : BaseResponse.success(patient);
    }
}

/** Stand-in for the patient-centre client library (not served anywhere): only the members this service calls. */
package com.tormeria.patient.client;

import java.util.List;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.patient.common.vo.BasePatientRespVO;
import com.tormeria.patient.common.vo.GetPatientInfoByCrednoReqVO;
import com.tormeria.patient.common.vo.PatientInfoListReqVO;
import com.tormeria.patient.common.vo.PatientInfoListRespVO;
import com.tormeria.patient.common.vo.PatientInfoRespVO;
import com.tormeria.patient.common.vo.SavePatientInfoReqVo;
import com.tormeria.patient.common.vo.UpdatePatientInfoReqVO;

/**
 * 患者中心客户端。
 */
public interface PatientServiceClient {

    /**
     * 按证件查患者；不存在时 errCode 为 PatientErrorEnum.PATIENT_NOT_EXIT。
     */
    BaseResponse<PatientInfoRespVO> getPatientInfoBycredNo(GetPatientInfoByCrednoReqVO reqVO);

    BaseResponse<BasePatientRespVO> savePatientInfo(SavePatientInfoReqVo reqVO);

    /**
     * 修改患者；无变化时 errCode 为 PatientErrorEnum.INFO_NOT_UPDATE。
     */
    BaseResponse<BasePatientRespVO> updatePatientInfo(UpdatePatientInfoReqVO reqVO);

    BaseResponse<List<PatientInfoListRespVO>> listPersonByIds(PatientInfoListReqVO reqVO);
}

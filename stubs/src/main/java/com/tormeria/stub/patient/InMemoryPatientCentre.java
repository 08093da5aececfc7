/** Stand-in for the patient centre behind com.tormeria.patient.client.PatientServiceClient (a Feign client in the original): keeps patients in memory. */
package com.tormeria.stub.patient;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.UUIDUtils;
import com.tormeria.patient.client.PatientServiceClient;
import com.tormeria.patient.common.enums.PatientErrorEnum;
import com.tormeria.patient.common.vo.BasePatientRespVO;
import com.tormeria.patient.common.vo.GetPatientInfoByCrednoReqVO;
import com.tormeria.patient.common.vo.PatientInfoListReqVO;
import com.tormeria.patient.common.vo.PatientInfoListRespVO;
import com.tormeria.patient.common.vo.PatientInfoRespVO;
import com.tormeria.patient.common.vo.SavePatientInfoReqVo;
import com.tormeria.patient.common.vo.UpdatePatientInfoReqVO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 内存中的患者中心：患者按 patientId 保存，并按（证件类型, 证件号）建索引。
 */
@Component
public class InMemoryPatientCentre implements PatientServiceClient {
    private final Logger log = LoggerFactory.getLogger(InMemoryPatientCentre.class);

    private final Map<String, PatientInfoListRespVO> byId = new ConcurrentHashMap<>();
    private final Map<String, String> idByCred = new ConcurrentHashMap<>();

    @Override
    public BaseResponse<PatientInfoRespVO> getPatientInfoBycredNo(GetPatientInfoByCrednoReqVO reqVO) {
        String patientId = idByCred.get(credKey(reqVO.getCredTypeCode(), reqVO.getCredNo()));
        if (patientId == null) {
            return BaseResponse.error(PatientErrorEnum.PATIENT_NOT_EXIT);
        }
        PatientInfoRespVO resp = new PatientInfoRespVO();
        resp.setPatientId(patientId);
        return BaseResponse.success(resp);
    }

    @Override
    public synchronized BaseResponse<BasePatientRespVO> savePatientInfo(SavePatientInfoReqVo reqVO) {
        PatientInfoListRespVO patient = new PatientInfoListRespVO();
        patient.setPatientId(UUIDUtils.getUUID());
        patient.setName(reqVO.getName());
        patient.setCredTypeCode(reqVO.getCredTypeCode());
        patient.setCredNo(reqVO.getCredNo());
        byId.put(patient.getPatientId(), patient);
        idByCred.put(credKey(patient.getCredTypeCode(), patient.getCredNo()), patient.getPatientId());
        log.info("患者中心新建患者{}", patient);
        return BaseResponse.success(basePatient(patient.getPatientId()));
    }

    @Override
    public synchronized BaseResponse<BasePatientRespVO> updatePatientInfo(UpdatePatientInfoReqVO reqVO) {
        PatientInfoListRespVO old = byId.get(reqVO.getPatientId());
        if (old == null) {
            return BaseResponse.error(PatientErrorEnum.PATIENT_NOT_EXIT);
        }
        PatientInfoListRespVO patient = new PatientInfoListRespVO();
        patient.setPatientId(old.getPatientId());
        patient.setName(reqVO.getName());
        patient.setCredTypeCode(reqVO.getCredTypeCode());
        patient.setCredNo(reqVO.getCredNo());
        if (patient.equals(old)) {
            return BaseResponse.error(PatientErrorEnum.INFO_NOT_UPDATE);
        }
        String oldKey = credKey(old.getCredTypeCode(), old.getCredNo());
        idByCred.remove(oldKey, old.getPatientId());
        idByCred.put(credKey(patient.getCredTypeCode(), patient.getCredNo()), patient.getPatientId());
        byId.put(patient.getPatientId(), patient);
        log.info("患者中心修改患者{} -> {}", old, patient);
        return BaseResponse.success(basePatient(patient.getPatientId()));
    }

    @Override
    public BaseResponse<List<PatientInfoListRespVO>> listPersonByIds(PatientInfoListReqVO reqVO) {
        return BaseResponse.success(reqVO.getPatientIds().stream().map(byId::get)
                .filter(Objects::nonNull).collect(Collectors.toList()));
    }

    private static String credKey(String credTypeCode, String credNo) {
        return credTypeCode + ":" + credNo;
    }

    private static BasePatientRespVO basePatient(String patientId) {
        BasePatientRespVO resp = new BasePatientRespVO();
        resp.setPatientId(patientId);
        return resp;
    }
}

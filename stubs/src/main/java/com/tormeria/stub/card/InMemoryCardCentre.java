/** Stand-in for the card centre's card service: cards and the patients they belong to, kept in memory. */
package com.tormeria.stub.card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.tormeria.card.client.ICardServiceFeginClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.card.common.vo.PatientInfoRespVO;
import com.tormeria.card.common.vo.RegisterCardReqVO;
import com.tormeria.card.common.vo.RegisterCardReqVONew;
import com.tormeria.card.common.vo.UpdateCardInfoReqVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.response.IError;
import com.tormeria.framework.utils.IdCardUtil;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

/**
 * 就诊卡中心：卡按卡ID、卡号、证件（证件类型+证件号）保存；同一证件为同一患者，同一机构同一卡类型为同一张卡
 */
@Component
public class InMemoryCardCentre implements ICardServiceFeginClient {
    private final Logger log = LoggerFactory.getLogger(InMemoryCardCentre.class);

    private static final String VIRTUAL_CARD = "1703";
    private static final Map<String, String> CRED_TYPE_NAMES = Map.of("01", "居民身份证", "09", "居民户口簿", "03", "护照");
    private static final String INVALID_REQUEST = "证件类型、证件号、患者姓名和机构不能为空";

    /** 卡号自启动时刻递增，重启后不与库中已有绑定的卡号重复 */
    private long lastCardNo = System.currentTimeMillis();
    private final Map<String, CardDetailsInfoRespVO> cards = new HashMap<>();
    private final Map<String, String> cardIdByNo = new HashMap<>();
    private final Map<String, Set<String>> cardIdsByCred = new HashMap<>();
    private final Map<String, PatientInfoRespVO> patients = new HashMap<>();
    private final Map<String, String> patientIdByCred = new HashMap<>();

    @Override
    public synchronized BaseResponse<CardDetailsInfoRespVO> getCardDetail(CardDetailsInfoReqVO reqVO) {
        CardDetailsInfoRespVO card = cards.get(reqVO.getCardId());
        return card == null ? BaseResponse.error(IError.DATA_NOT_EXIST, "就诊卡不存在: " + reqVO.getCardId()) : BaseResponse.success(copy(card));
    }

    @Override
    public synchronized BaseResponse<List<CardDetailsInfoRespVO>> getCardDetailByCredNo(CardDetailsInfoReqVO reqVO) {
        return BaseResponse.success(cards.values().stream()
                .filter(c -> Objects.equals(c.getCredNo(), reqVO.getCredNo()))
                .filter(c -> reqVO.getOrganCode() == null || reqVO.getOrganCode().equals(c.getOrganCode()))
                .map(this::copy).collect(Collectors.toList()));
    }

    @Override
    public synchronized BaseResponse<CardDetailsInfoRespVO> registerOrBindCard(RegisterCardReqVO reqVO) {
        CardDetailsInfoRespVO card = findOrRegister(reqVO);
        return card == null ? BaseResponse.error(INVALID_REQUEST) : BaseResponse.success(copy(card));
    }

    @Override
    public BaseResponse<CardDetailsInfoRespVO> registerOrBindCardByPassport(RegisterCardReqVONew reqVO) {
        return registerOrBindCard(reqVO);
    }

    @Override
    public synchronized BaseResponse<List<CardDetailsInfoRespVO>> bindListCard(RegisterCardReqVO reqVO) {
        if (findOrRegister(reqVO) == null) {
            return BaseResponse.error(INVALID_REQUEST);
        }
        List<CardDetailsInfoRespVO> list = new ArrayList<>();
        for (String cardId : cardIdsByCred.get(credKey(reqVO.getCredTypeCode(), reqVO.getCredNo()))) {
            CardDetailsInfoRespVO card = cards.get(cardId);
            if (reqVO.getOrganCode().equals(card.getOrganCode())) {
                list.add(copy(card));
            }
        }
        return BaseResponse.success(list);
    }

    @Override
    public BaseResponse<List<CardDetailsInfoRespVO>> hybindListCard(RegisterCardReqVO reqVO) {
        return bindListCard(reqVO);
    }

    @Override
    public synchronized BaseResponse<?> saveOrUpdate(List<CardDetailsInfoRespVO> list) {
        for (CardDetailsInfoRespVO card : list) {
            CardDetailsInfoRespVO saved = copy(card);
            if (saved.getCardId() == null) {
                saved.setCardId(cardIdByNo.getOrDefault(saved.getCardNo(), newId()));
            }
            store(saved);
        }
        return BaseResponse.success();
    }

    @Override
    public synchronized BaseResponse<CardDetailsInfoRespVO> updateCardInfo(UpdateCardInfoReqVO reqVO) {
        CardDetailsInfoRespVO card = cards.get(reqVO.getCardId());
        if (card == null) {
            return BaseResponse.error(IError.DATA_NOT_EXIST, "就诊卡不存在: " + reqVO.getCardId());
        }
        log.info("卡中心更新绑定信息: cardNo={}, {}", card.getCardNo(), reqVO);
        return BaseResponse.success(copy(card));
    }

    synchronized PatientInfoRespVO findPatient(String patientId) {
        return patients.get(patientId);
    }

    /** 同一证件在同一机构、同一卡类型下已有卡则返回该卡，否则为该证件的患者新建一张卡；入参不全返回null */
    private CardDetailsInfoRespVO findOrRegister(RegisterCardReqVO req) {
        if (StringUtils.isAnyBlank(req.getCredTypeCode(), req.getCredNo(), req.getPatientName(), req.getOrganCode())) {
            return null;
        }
        String cred = credKey(req.getCredTypeCode(), req.getCredNo());
        for (String cardId : cardIdsByCred.getOrDefault(cred, Set.of())) {
            CardDetailsInfoRespVO card = cards.get(cardId);
            if (req.getOrganCode().equals(card.getOrganCode()) && Objects.equals(card.getCardTypeCode(), req.getCardTypeCode())) {
                return card;
            }
        }
        PatientInfoRespVO patient = patients.get(patientIdByCred.get(cred));
        if (patient == null) {
            patient = new PatientInfoRespVO();
            patient.setPatientId(newId());
            patient.setName(req.getPatientName());
            patient.setCredNo(req.getCredNo());
            patients.put(patient.getPatientId(), patient);
            patientIdByCred.put(cred, patient.getPatientId());
        }
        CardDetailsInfoRespVO card = new CardDetailsInfoRespVO();
        card.setCardId(newId());
        card.setCardNo(String.valueOf(++lastCardNo));
        card.setCardTypeCode(req.getCardTypeCode());
        card.setCardTypeName(VIRTUAL_CARD.equals(req.getCardTypeCode()) ? "虚拟卡" : "就诊卡");
        card.setOrganCode(req.getOrganCode());
        card.setOrganName(req.getOrganName());
        card.setPatientId(patient.getPatientId());
        card.setPatientName(patient.getName());
        card.setCredTypeCode(req.getCredTypeCode());
        card.setCredTypeName(CRED_TYPE_NAMES.getOrDefault(req.getCredTypeCode(), "其他证件"));
        card.setCredNo(req.getCredNo());
        card.setTel(req.getTel());
        if (IdCardUtil.validateIdCard18(req.getCredNo())) {
            card.setBirth(IdCardUtil.getBirthByIdCard2(req.getCredNo()));
            card.setGender("M".equals(IdCardUtil.getGenderByIdCard(req.getCredNo())) ? (short) 1 : (short) 2);
        }
        card.setCardStatus(1);
        card.setCardStatusDesc("正常");
        card.setOrganPmi(patient.getPatientId());
        card.setQrCodeText(card.getCardNo());
        store(card);
        log.info("卡中心新建就诊卡: cardNo={}, organCode={}, patientId={}", card.getCardNo(), card.getOrganCode(), card.getPatientId());
        return card;
    }

    private void store(CardDetailsInfoRespVO card) {
        CardDetailsInfoRespVO old = cards.put(card.getCardId(), card);
        if (old != null) {
            cardIdByNo.remove(old.getCardNo());
            cardIdsByCred.getOrDefault(credKey(old.getCredTypeCode(), old.getCredNo()), new LinkedHashSet<>()).remove(old.getCardId());
        }
        cardIdByNo.put(card.getCardNo(), card.getCardId());
        cardIdsByCred.computeIfAbsent(credKey(card.getCredTypeCode(), card.getCredNo()), k -> new LinkedHashSet<>()).add(card.getCardId());
    }

    private static String credKey(String credTypeCode, String credNo) {
        return credTypeCode + ":" + credNo;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private CardDetailsInfoRespVO copy(CardDetailsInfoRespVO card) {
        CardDetailsInfoRespVO c = new CardDetailsInfoRespVO();
        BeanUtils.copyProperties(card, c);
        return c;
    }
}

/*
 * Manages the link between user accounts and medical cards held by a separate card service:
 * binding and registering cards, unbinding them, listing and exporting bound cards, and reading
 * card details. Binding rows, bind logs and patient-info rows are stored through mappers, while
 * card, patient and organ data come from Feign clients, and each result is merged from both sides.
 * Registration runs a fixed chain of checks before the card service is called: account lookup,
 * credential format, a five-distinct-patient limit unless whitelisted, and a per-organ slot limit.
 * After that call, handleCardResp writes the binding and pushes a notice. Unbinding stamps release
 * times that the slot check later reads, so both paths share the slotReleaseTime rule.
 */
package com.tormeria.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.card.client.ICardHospitalFeignClient;
import com.tormeria.card.client.ICardServiceFeginClient;
import com.tormeria.card.client.PatientServiceClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.card.common.vo.OrganConfigReqVO;
import com.tormeria.card.common.vo.OrganConfigRespVO;
import com.tormeria.card.common.vo.PatientInfoReqVO;
import com.tormeria.card.common.vo.PatientInfoRespVO;
import com.tormeria.card.common.vo.RegisterCardReqVO;
import com.tormeria.card.common.vo.RegisterCardReqVONew;
import com.tormeria.card.common.vo.UpdateCardInfoReqVO;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.common.pojo.vo.BaseReqVO;
import com.tormeria.common.pojo.vo.card.CardDetailQueryReqVO;
import com.tormeria.common.pojo.vo.card.CardDetailReqVo;
import com.tormeria.common.pojo.vo.card.CardDetailRespVO;
import com.tormeria.common.pojo.vo.card.CardListQueryReqVO;
import com.tormeria.common.pojo.vo.card.CardListRespVO;
import com.tormeria.common.pojo.vo.card.GetCardListVO;
import com.tormeria.common.pojo.vo.card.OrganBindCountRespVO;
import com.tormeria.common.pojo.vo.card.OrganCodeListReqVO;
import com.tormeria.common.pojo.vo.card.PatientInfoResVO;
import com.tormeria.common.pojo.vo.card.UcBindCardReqVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UcRegisterCardReqVO;
import com.tormeria.common.pojo.vo.card.UnbindCardReqVO;
import com.tormeria.common.pojo.vo.card.UnbindCardRespVO;
import com.tormeria.common.pojo.vo.card.UpdateCardInfoVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.model.ExcelData;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.response.IError;
import com.tormeria.framework.utils.DateUtils;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.framework.utils.JsonUtil;
import com.tormeria.framework.utils.SensitiveInfoUtils;
import com.tormeria.server.enums.CardEnums;
import com.tormeria.server.enums.CommonEnums;
import com.tormeria.server.enums.UserEnums;
import com.tormeria.server.exception.UserCenterRuntimeException;
import com.tormeria.server.pojo.bo.OrganBindCountBO;
import com.tormeria.server.pojo.entity.NoLimitToBindCardEntity;
import com.tormeria.server.pojo.entity.UcAccountEntity;
import com.tormeria.server.pojo.entity.UcAlipayAuthEntity;
import com.tormeria.server.pojo.entity.UcCardBindLogEntity;
import com.tormeria.server.pojo.entity.UcPatientInfoEntity;
import com.tormeria.server.pojo.entity.UcUserCardBindEntity;
import com.tormeria.server.pojo.entity.UcWxAuthEntity;
import com.tormeria.server.pojo.vo.UcUserCardBindVO;
import com.tormeria.server.repository.AlipayAuthMapper;
import com.tormeria.server.repository.NoLimitToBindCardMapper;
import com.tormeria.server.repository.UcAccountMapper;
import com.tormeria.server.repository.UcWxAuthMapper;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.ICardBindService;
import com.tormeria.server.service.ICardHospitalService;
import com.tormeria.server.util.PushMessageUtils;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class CardBindServiceImpl extends BaseService implements ICardBindService {
    /**
     * Card service client. It handles registration and binding (plain, passport and list
     * variants), card detail lookups by id or credential number, card info updates and the final
     * saveOrUpdate of bound card lists.
     */
    @Autowired
    private ICardServiceFeginClient cardServiceFeginClient;

    /**
     * Used only by getUserBindPatientInfo to fetch each bound patient's name and credential
     * number.
     */
    @Autowired
    private PatientServiceClient patientServiceClient;

    /**
     * Returns organ configuration wrapped in BaseResponse. unbindCard needs its release times, and
     * getOrganCodes reads its status.
     */
    @Autowired
    private ICardHospitalFeignClient cardHospitaFeignClient;

    /**
     * Unlike the Feign client above, getOrganConfig here returns the config itself, and
     * checkUserCanBindCard treats an empty result as a service error.
     */
    @Autowired
    private ICardHospitalService cardHospitaService;

    @Autowired
    private MessageSource messageSource;

    // 性别代码 1:男性，2:女性
    public static final Short M = 1;
    /**
     * Gender codes written by buildCardDetail. MAN is the value compared against
     * IdCardUtil.getGenderByIdCard output, and there any non-empty result other than MAN maps to
     * F.
     */
    public static final Short F = 2;
    // 男性
    public static final String MAN = "M";

    /**
     * Credential type codes for the ID card and the household register. checkRegisterCredParams
     * validates numbers only for these two types, and any other type passes unchecked.
     */
    private static String ID_CARD_CODE = "01";

    private static String HOUSEHOLD_CARD_CODE = "09";

    @Autowired
    protected UcAccountMapper cardUcAccountMapper;

    /**
     * Whitelist lookup keyed by the account number; a hit lets registerOrBindCard skip the
     * five-patient limit.
     */
    @Autowired
    private NoLimitToBindCardMapper noLimitToBindCardMapper;

    /**
     * Sends bind and unbind notices; only the app codes matched in bindPushMessage and
     * unbindPushMessage reach it.
     */
    @Autowired
    private PushMessageUtils pushMessageUtils;

    /**
     * WeChat and Alipay authorization lookups, used to find the open id or Alipay user id that a
     * notice is pushed to.
     */
    @Autowired
    private UcWxAuthMapper accountUcWxAuthMapper;

    @Autowired
    private AlipayAuthMapper alipayAuthMapper;

    /**
     * 获取每个医院的绑卡数量
     */
    @Override
    public BaseResponse<List<OrganBindCountRespVO>> getBindCount(OrganCodeListReqVO organCodeListReqVo) {
        List<OrganBindCountRespVO> organBindCountRespList = new ArrayList<>();
        //获取该用户下所有的医院CODE
        List<String> organList = organCodeListReqVo.getOrganCodeReqVO();
        //根据医院CODE获取医院绑卡数量，如果该医院没有绑卡记录的，数不存在此数据
        List<OrganBindCountBO> cardCountlist = cardBindMapper.getCardCount(organList, organCodeListReqVo.getUserId(), CardEnums.CardBindStatus.BIND);
        Map<String, Long> cardCountMap = new HashMap<>();
        for (OrganBindCountBO organBindCountBo : cardCountlist) {
            //若查询到某个医院的绑卡数量，则放入map中
            cardCountMap.put(organBindCountBo.getOrganCode(), organBindCountBo.getBindCount());
        }
        //将每个医院绑卡数量放入返回数据中
        for (String organCode : organList) {
            // Output follows the order of the requested organ list with one entry per code, so a
            // duplicated code yields two entries. Example: request [A, B] with the mapper
            // returning only A with 3 gives A=3 and B=0.
            OrganBindCountRespVO organBindCountRespVO = new OrganBindCountRespVO();
            organBindCountRespVO.setOrganCode(organCode);
            if (cardCountMap.containsKey(organCode)) {
                organBindCountRespVO.setCount(cardCountMap.get(organCode));
            } else {
                //若在cardCountlist中未找到该医院，则其绑卡数量为0
                organBindCountRespVO.setCount(0L);
            }
            organBindCountRespList.add(organBindCountRespVO);

        }
        return BaseResponse.success(organBindCountRespList);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<UnbindCardRespVO> unbindCard(UnbindCardReqVO reqVo) {
        log.info("解绑就诊卡请求参数={}", JsonUtil.convertObject(reqVo));

        // Looks up the binding by user and card regardless of status. A missing row is the only
        // case answered with BIND_CARD_NOT_EXIST.
        UcUserCardBindEntity userBind = cardBindMapper.findOneByUserIdAndCardId(reqVo.getUserId(), reqVo.getCardId());
        if (userBind != null) {
            // The response echoes the request and is returned as success even when the binding was
            // already unbound. In that case nothing is changed, but the unbind notice below is
            // still sent.
            UnbindCardRespVO data = new UnbindCardRespVO(reqVo);
            if (CardEnums.CardBindStatus.BIND.equals(userBind.getBindStatus())) {
                OrganConfigReqVO organConfigReq = new OrganConfigReqVO(userBind.getOrganCode(), reqVo.getChannelCode());
                // Organ config is fetched before anything is modified, so a failed config call
                // returns an error and leaves the binding untouched.
                BaseResponse<OrganConfigRespVO> hospitalResp = cardHospitaFeignClient.getOrganConfig(organConfigReq);
                if (!hospitalResp.isSuccess()) {
                    log.warn("获取就诊卡所属机构信息失败,organCode={},响应={}", userBind.getOrganCode(), JsonUtil.convertObject(hospitalResp));
                    return BaseResponse.error(IError.FEIGN_FAIL, hospitalResp.getMsg());
                }

                // Sets UNBIND status, unbind time and the card and slot release times from the
                // organ config on the entity in memory. The save below persists them together with
                // the unbind reason.
                unbindCard(userBind, hospitalResp.getData());
                userBind.setUnbindReason(reqVo.getUnbindReason());
                cardBindMapper.save(userBind);

                // The log row records the caller's accountId and operateUser rather than the
                // binding's owner, and links to the binding by its id.
                UcCardBindLogEntity unbindLong = new UcCardBindLogEntity(reqVo.getAccountId(),reqVo.getCardId(), CardEnums.CardBindStatus.UNBIND, userBind.getId(), reqVo.getOperateUser());
                log.info("绑卡日志保存对象,unbindLong = {}", unbindLong);
                cardBindLogMapper.save(unbindLong);
            }
            // 解绑发消息
            unbindPushMessage(reqVo, userBind);

            return BaseResponse.success(data);
        }

        return BaseResponse.error(ErrorEnum.BIND_CARD_NOT_EXIST);
    }

    private void unbindPushMessage(UnbindCardReqVO reqVo, UcUserCardBindEntity userBind) {
        // Only the two listed app codes get notices: the first gets WeChat and Alipay, the second
        // WeChat only, and every other code falls to the empty default. A null app code makes the
        // string switch throw NullPointerException, which inside the unbind transaction rolls the
        // unbind back.
        switch (reqVo.getAppCode()) {
            case "LYCITYYS":
                wxUnbind(reqVo, userBind);
                aliUnbind(reqVo, userBind);
                break;
            case "BDDYZYY":
                wxUnbind(reqVo, userBind);
                break;
            default:
        }
    }

    private void aliUnbind(UnbindCardReqVO reqVo, UcUserCardBindEntity userBind) {
        log.info("aliUnbind");
        // Every Alipay auth row for the user with user type 0 is considered. Each one with a
        // non-empty Alipay user id gets its own notice carrying the patient name and card number.
        List<UcAlipayAuthEntity> byUserIdAndUserTypeList = alipayAuthMapper.findByUserIdAndUserTypeList(reqVo.getUserId(), 0);
        if (!CollectionUtils.isEmpty(byUserIdAndUserTypeList)) {
            for (UcAlipayAuthEntity ucAlipayAuthEntity : byUserIdAndUserTypeList) {
                if (StringUtils.isNotEmpty(ucAlipayAuthEntity.getAlipayUserId())) {
                    pushMessageUtils.unbindAli(userBind.getPatientName(), userBind.getCardNo(), ucAlipayAuthEntity.getAlipayUserId(), reqVo.getAppCode());
                }
            }
        }
    }

    private void wxUnbind(UnbindCardReqVO reqVo, UcUserCardBindEntity userBind) {
        log.info("wxUnbind");
        // Only the user's PATIENT-type WeChat auth is used. With no row or an empty open id no
        // notice is sent, and the notice carries only the patient name.
        Optional<UcWxAuthEntity> byUserIdAndUserType = accountUcWxAuthMapper.findByUserIdAndUserType(reqVo.getUserId(), UserEnums.UserTypeEnum.PATIENT.getUserTypeValue());
        if (byUserIdAndUserType.isPresent()) {
            UcWxAuthEntity ucWxAuthEntity = byUserIdAndUserType.get();
            if (StringUtils.isNotEmpty(ucWxAuthEntity.getWxOpenid())) {
                pushMessageUtils.unbindWx(userBind.getPatientName(), ucWxAuthEntity.getWxOpenid(), reqVo.getAppCode());
            }
        }
    }


    @Override
    public BaseResponse<CardDetailRespVO> getCardDetail(CardDetailQueryReqVO cardDetailQueryReqVO) {
        log.info("查询卡详情入参：{}", JSON.toJSONString(cardDetailQueryReqVO));
        //获取用户和就诊卡绑定记录
        UcUserCardBindEntity ucUserCardBindEntity = cardBindMapper.findByBindStatusAndCardId(CardEnums.CardBindStatus.BIND, cardDetailQueryReqVO.getCardId(), cardDetailQueryReqVO.getUserId());
        log.info("获取详情实体返回值{}", JsonUtil.convertObject(ucUserCardBindEntity));
        if (ucUserCardBindEntity == null) {
            log.warn("未查询到卡绑定详情，cardId = {}", cardDetailQueryReqVO.getCardId());
            return BaseResponse.error(IError.DATA_NOT_EXIST, "未查询到卡绑定详情!");
        }
        //获取卡中心的就诊卡基本信息，主要获取卡对应的患者信息
        BaseResponse<CardDetailsInfoRespVO> data = getCardDetailsInfoRespVOFromCardService(cardDetailQueryReqVO);
        //构建就诊卡详情返回对像
        if (!data.isSuccess()) {
            log.warn("未从就诊卡中心查询到卡基础信息！");
            return BaseResponse.error(IError.DATA_NOT_EXIST, "未从就诊卡中心查询到卡基础信息！");
        }
        // Card-service data forms the base of the response. The binding row then supplies status,
        // sign type, relation, bind time and guardian fields on top of it.
        CardDetailRespVO cardDetailRespVO = buildCardDetail(data.getData(), ucUserCardBindEntity, cardDetailQueryReqVO);
        log.info("获取详情组装返回值{}", JsonUtil.convertObject(cardDetailRespVO));
        return BaseResponse.success(cardDetailRespVO);
    }

    @Override
    public BaseResponse<CardDetailRespVO> getByCardNo(CardDetailReqVo cardDetailReqVo) {
        // Unlike getCardDetail, this reads only local data: the binding row is found by card
        // number and user, and its same-named properties are copied into the response.
        UcUserCardBindEntity ucUserCardBindEntity = cardBindMapper.findByBindStatusAndCardNo( cardDetailReqVo.getCardNo(), cardDetailReqVo.getUserId());
        if (null == ucUserCardBindEntity) {
            return BaseResponse.error(IError.DATA_NOT_EXIST, "未查询到卡绑定详情!");
        }
        log.info("获取详情实体返回值{}", JsonUtil.convertObject(ucUserCardBindEntity));

        CardDetailRespVO cardDetailRespVO = new CardDetailRespVO();
        BeanUtils.copyProperties(ucUserCardBindEntity,cardDetailRespVO);
        log.info("cardDetailRespVO值为{}:", JSON.toJSONString(cardDetailRespVO));
        String credNo = cardDetailRespVO.getCredNo();
        // Birthdate and gender are filled only when the copied credential number passes the
        // 18-digit check. A 15-digit or other credential leaves both as copied.
        if (credNo != null) {
            if (IdCardUtil.validateIdCard18(credNo)) {
                cardDetailRespVO.setBirthdate(IdCardUtil.getBirthByIdCard2(credNo));
                //证件号码解析性别
                String gender = IdCardUtil.getGenderByIdCard(credNo);
                // Gender M maps to MALE, F to FEMALE and any other parser result to UNKNOWNGENDER,
                // each enum value converted to a short.
                if (MAN.equals(gender)) {
                    cardDetailRespVO.setGender(CommonEnums.GenderTypeEnum.MALE.getValue().shortValue());
                } else if ("F".equals(gender)) {
                    cardDetailRespVO.setGender(CommonEnums.GenderTypeEnum.FEMALE.getValue().shortValue());
                } else {
                    cardDetailRespVO.setGender(CommonEnums.GenderTypeEnum.UNKNOWNGENDER.getValue().shortValue());
                }
            }
        }
        return BaseResponse.success(cardDetailRespVO);
    }

    /**
     * 对查询就诊卡详情接口响应内容敏感信息脱敏处理
     *
     * @param cardDetailRespVO
     */
    private void DetailBySen(CardDetailRespVO cardDetailRespVO) {
        // Masks each non-empty field in place: account number and phone with the mobile-phone
        // mask, card number with cnapsCode and credential number with the ID-card mask. Empty or
        // null fields are left as they are.
        String accountNo = cardDetailRespVO.getAccountNo();
        //账号
        if (StringUtils.isNotEmpty(accountNo)) {
            cardDetailRespVO.setAccountNo(SensitiveInfoUtils.mobilePhone(accountNo));
        }
        //卡号
        String cardNo = cardDetailRespVO.getCardNo();
        if (StringUtils.isNotEmpty(cardNo)) {
            cardDetailRespVO.setCardNo(SensitiveInfoUtils.cnapsCode(cardNo));
        }
        //绑定人手机号
        String tel = cardDetailRespVO.getTel();
        if (StringUtils.isNotEmpty(tel)) {
            cardDetailRespVO.setTel(SensitiveInfoUtils.mobilePhone(tel));
        }
        //绑定人身份证
        String credNo = cardDetailRespVO.getCredNo();
        if (StringUtils.isNotEmpty(credNo)) {
            cardDetailRespVO.setCredNo(SensitiveInfoUtils.idCard(credNo));
        }
    }

    @Override
    public BaseResponse<Map<String, Object>> getCardList(CardListQueryReqVO cardListQueryReqVO, String isSen) {
        Map<String, Object> map = new HashMap<>();
        log.info("============管理端查询就诊卡执行开始============");
        long startTime = System.currentTimeMillis();
        // A search term that matches an account number under this app code is replaced by that
        // account's userId, so the mapper then filters by user. A term with no matching account is
        // passed on unchanged.
        if (StringUtils.isNotBlank(cardListQueryReqVO.getSearchParam())) {
            //如果是账号先获取用户ID
            UcAccountEntity ucAccountEntity = cardUcAccountMapper.selectByAccountNoAndAppCode(cardListQueryReqVO.getSearchParam(), cardListQueryReqVO.getAppCode());
            if (null != ucAccountEntity && StringUtils.isNotEmpty(ucAccountEntity.getUserId())) {
                cardListQueryReqVO.setSearchParam(ucAccountEntity.getUserId());
            }
        }
        //管理端按医院筛选就诊卡
        List<String> organIdList = StringUtils.isNotBlank(cardListQueryReqVO.getOrganIds()) ? Arrays.asList(cardListQueryReqVO.getOrganIds().split(",")) : null;
        //未指定来源时分页查询已绑定的就诊卡
        if (StringUtils.isEmpty(cardListQueryReqVO.getSource())) {
            // organIdList is null when organIds is blank, otherwise the comma-split ids, e.g.
            // "a,b" gives [a, b]. Paging and the card-detail merge run only when no source is
            // given; with a source set, the map gets just patientTotal.
            log.info("============查询条件根据绑定账号获取userId执行结束,共耗时" + (System.currentTimeMillis() - startTime) + ",即将执行分页查询============");
            // PageHelper applies the page to the next query run on this thread, so no other query
            // may run between startPage and findByStatus. The returned Page carries the total and
            // page count used below.
            PageHelper.startPage(cardListQueryReqVO.getPageNum(), cardListQueryReqVO.getPageSize());
            Page<CardListRespVO> byStatus = cardBindMapper.findByStatus(CardEnums.CardBindStatus.BIND, cardListQueryReqVO.getCardTypeCode(),
                    cardListQueryReqVO.getOrganCode(), cardListQueryReqVO.getStartTime(), cardListQueryReqVO.getEndTime(),
                    cardListQueryReqVO.getSearchParam(), cardListQueryReqVO.getAppCode(), organIdList);
            log.info("============就诊卡分页查询执行结束,共耗时" + (System.currentTimeMillis() - startTime) + ",查询到记录一共有" + byStatus.size() + "条,即将调用卡服务完善信息============");
            if (byStatus.size() > 0) {
                // Each row on the page costs one card-service call. A missing detail leaves the
                // row with its local values, and masking with isSen "1" runs after the merge, so
                // merged fields are masked too.
                for (CardListRespVO cardListRespVO : byStatus) {
                    CardDetailsInfoReqVO cardStatusReqVO = new CardDetailsInfoReqVO();
                    cardStatusReqVO.setCardId(cardListRespVO.getCardId());
                    //发送查询卡状态和信息给卡中心
                    BaseResponse<CardDetailsInfoRespVO> cardStatusFromCardService = getCardStatusFromCardService(cardStatusReqVO);
                    //卡详细信息组合
                    if (null != cardStatusFromCardService.getData()) {
                        this.buildCardListRespVO(cardListRespVO, cardStatusFromCardService.getData());
                    } else {
                        log.info("综合管理平台获取列表数据异常，未查询到卡详细：{}", JsonUtil.convertObject(cardStatusReqVO));
                    }

                    if ("1".equals(isSen)) {
                        this.CardListBySen(cardListRespVO);
                    }
                }
            }
            log.info("============调用卡服务完善信息结束,共耗时" + (System.currentTimeMillis() - startTime) + ",即将查询统计信息============");
            // data holds the Page itself, which cardExcel reads back by casting, while pageData
            // holds the plain result list.
            map.put("total", byStatus.getTotal());
            map.put("pageData", byStatus.getResult());
            map.put("pages", byStatus.getPages());
            map.put("data", byStatus);
        }
        //查询用户数量
        List<CardListRespVO> byStatusPatientNum = cardBindMapper.findByStatusPatientNum(CardEnums.CardBindStatus.BIND, cardListQueryReqVO.getCardTypeCode(),
                cardListQueryReqVO.getOrganCode(), cardListQueryReqVO.getStartTime(), cardListQueryReqVO.getEndTime(),
                cardListQueryReqVO.getSearchParam(), cardListQueryReqVO.getAppCode(), organIdList);
        // patientTotal is the row count from the unpaged patient query with the same filters, so
        // it covers all pages; a null or empty result gives 0.
        if (null != byStatusPatientNum && byStatusPatientNum.size() > 0) {
            map.put("patientTotal", byStatusPatientNum.size());
        } else {
            map.put("patientTotal", 0);
        }
        log.info("============统计信息查询结束,全部执行完成,共耗时" + (System.currentTimeMillis() - startTime));
        return BaseResponse.success(map);
    }

    /**
     * 对查询就诊卡列表接口响应内容敏感信息脱敏处理
     *
     * @param cardListRespVO
     */
    private void CardListBySen(CardListRespVO cardListRespVO) {
        //绑定人手机号
        String tel = cardListRespVO.getTel();
        // Same masking as DetailBySen, applied to list rows: phone and account via mobilePhone,
        // credential via idCard and card number via cnapsCode, with empty values skipped.
        if (StringUtils.isNotEmpty(tel)) {
            cardListRespVO.setTel(SensitiveInfoUtils.mobilePhone(tel));
        }
        //账号
        String accountNo = cardListRespVO.getAccountNo();
        if (StringUtils.isNotEmpty(accountNo)) {
            cardListRespVO.setAccountNo(SensitiveInfoUtils.mobilePhone(accountNo));
        }
        //绑定人身份证
        String credNo = cardListRespVO.getCredNo();
        if (StringUtils.isNotEmpty(credNo)) {
            cardListRespVO.setCredNo(SensitiveInfoUtils.idCard(credNo));
        }
        //卡号
        String cardNo = cardListRespVO.getCardNo();
        if (StringUtils.isNotEmpty(cardNo)) {
            cardListRespVO.setCardNo(SensitiveInfoUtils.cnapsCode(cardNo));
        }
    }

    /**
     * 校验一个人名下绑定去重后身份证号是否满5个
     *
     * @param userId   用户账号
     * @param credNo   证件号
     */
    private void checkFivePatients(String userId,String credNo ) {
        // The set holds the distinct credential numbers across the user's bound cards. A card
        // whose detail cannot be loaded adds nothing, and a null credential counts as one entry.
        Set<String> credNos = new HashSet<>();
        List<UcUserCardBindEntity> byUserId = cardBindMapper.findByUserId(userId, CardEnums.CardBindStatus.BIND);
        for (UcUserCardBindEntity uucbe : byUserId) {
            CardDetailQueryReqVO cardDetailQueryReqVO = new CardDetailQueryReqVO();
            cardDetailQueryReqVO.setCardId(uucbe.getCardId());
            cardDetailQueryReqVO.setUserId(userId);
            // Goes through getCardDetail, so each bound card costs a local lookup plus a
            // card-service call.
            BaseResponse<CardDetailRespVO> cardDetail = this.getCardDetail(cardDetailQueryReqVO);
            if (cardDetail.isSuccess()) {
                CardDetailRespVO data = cardDetail.getData();
                if (null != data) {
                    credNos.add(data.getCredNo());
                }
            }
        }
        log.info("校验5个人身份证号[{}]",credNos.toString());
        // Rejects only when five or more distinct people are already bound and the new credential
        // is not one of them. Example: with five distinct numbers bound, a new card for one of
        // those five passes, while a sixth person throws CARD_BIND_FULL; four distinct numbers
        // plus duplicates also pass.
        if (credNos.size() >= 5 && !credNos.contains(credNo)) {
            throw new UserCenterRuntimeException(ErrorEnum.CARD_BIND_FULL);
        }
    }

    /**
     * 虚拟卡参数处理，卡类型为"1703"时使用平台机构信息
     *
     * @param reqVo
     */
    private void virualCardReq(UcRegisterCardReqVO reqVo) {
        //虚拟卡参数处理
        if ("1703".equals(reqVo.getCardTypeCode())) {
            // Overwrites the organ in the request, so every later step sees the platform organ
            // "10000000", including the slot check and the card-service call. getOrganCodes also
            // adds this organ to lookups.
            reqVo.setOrganCode("10000000");
            reqVo.setOrganName("演示机构");
        }
    }

    /**
     * 调用卡服务保存或查询就诊卡判断是否已绑定
     * @param registerCardResp
     */
    private void checkCardNo(BaseResponse<CardDetailsInfoRespVO> registerCardResp, String cardTypeCode) {
        // Runs only after a successful card-service call that returned data, and skips card type
        // 1703. It looks up a BIND row for the returned card id with a null user argument, and any
        // row found refuses the bind with PATIENT_ALREADY_BIND.
        if (registerCardResp.isSuccess() && null != registerCardResp.getData() && !"1703".equals(cardTypeCode)) {
            UcUserCardBindEntity byBindStatusAndCardId = cardBindMapper.findByBindStatusAndCardId(CardEnums.CardBindStatus.BIND, registerCardResp.getData().getCardId(), null);
            if (Objects.nonNull(byBindStatusAndCardId)) {
                throw new UserCenterRuntimeException(ErrorEnum.PATIENT_ALREADY_BIND);
            }
        }
    }

    /**
     * 绑定根据绑定账号获取userId
     *
     * @param reqVo
     * @return 账号不存在时返回true
     */
    private boolean getuserIdByAccountNo(UcRegisterCardReqVO reqVo) {
        // A lookup happens when an account number is given or when the user id is missing, and the
        // found account's userId and accountId overwrite the request's. Returns true only when
        // that lookup finds no account. A request with a user id and no account number is left as
        // is and returns false.
        if (StringUtils.isNotEmpty(reqVo.getAccountNo()) || StringUtils.isEmpty(reqVo.getUserId())) {
            UcAccountEntity ucAccountEntity = cardUcAccountMapper.selectByAccountNoAndAppCode(reqVo.getAccountNo(), reqVo.getAppCode());
            log.info("根据账号和平台Code查询账号数据:" + ucAccountEntity);
            if (null == ucAccountEntity) {
                return true;
            }
            reqVo.setUserId(ucAccountEntity.getUserId());
            reqVo.setAccountId(ucAccountEntity.getAccountId());
        }
        return false;
    }


    /**
     * 根据client的userId和机构code查询卡列表
     * @param reqVo
     * @return
     */
    @Override
    public BaseResponse<List<UserPatientListRespVO>> getUserCardList(UcCardListReqVO reqVo) {
        log.info("获取卡列表入参：{}", JsonUtil.convertObject(reqVo));
        // organCodes stays null when no organ is given, and that null goes to both mapper queries.
        // Otherwise getOrganCodes decides whether the platform organ is included.
        List<String> organCodes = null;
        if (StringUtils.isNotEmpty(reqVo.getOrganCode())) {
            organCodes = getOrganCodes(reqVo);
        }
        log.info("获取卡列表organCodes：{}",organCodes);
        // This query yields one entry per bound patient. The inner query then loads that patient's
        // bound cards under the same organ filter, matched by patient id and name.
        List<UserPatientListRespVO> byUserIdAndOrganCode = cardBindMapper.findByUserIdAndOrganCode(reqVo.getUserId(), organCodes, CardEnums.CardBindStatus.BIND);
        log.info("卡绑定信息：{}",JSON.toJSONString(byUserIdAndOrganCode));
        //卡中心查询详细信息
        if (null != byUserIdAndOrganCode && byUserIdAndOrganCode.size() > 0) {
            for (UserPatientListRespVO userPatientListRespVO : byUserIdAndOrganCode) {
                List<UserCardListRespVO> byUserIdAndOrganCodeAndBindStatus = cardBindMapper.findByUserIdAndOrganCodeAndBindStatus(reqVo.getUserId(), organCodes,
                        userPatientListRespVO.getPatientId(), CardEnums.CardBindStatus.BIND, userPatientListRespVO.getPatientName());
                if (null == byUserIdAndOrganCodeAndBindStatus) {
                    continue;
                }
                for (UserCardListRespVO userCardListRespVO : byUserIdAndOrganCodeAndBindStatus) {
                    //非虚拟卡时查询卡详情，获取健康码二维码
                    if (!"1703".equals(userCardListRespVO.getCardType())) {
                        // Cards of type 1703 skip this call and keep only local fields. Other
                        // cards get organ PMI, QR code image and text, health code and credential
                        // number when the card service returns data.
                        CardDetailsInfoReqVO cardStatusReqVO = new CardDetailsInfoReqVO();
                        cardStatusReqVO.setCardId(userCardListRespVO.getCardId());
                        //发送查询卡状态和信息给卡中心
                        BaseResponse<CardDetailsInfoRespVO> cardStatusFromCardService = getCardStatusFromCardService(cardStatusReqVO);
                        CardDetailsInfoRespVO cardDetailsInfoRespVO = cardStatusFromCardService.getData();
                        if (Objects.nonNull(cardDetailsInfoRespVO)){
                            userCardListRespVO.setOrganPmi(cardDetailsInfoRespVO.getOrganPmi());
                            userCardListRespVO.setQrCodeImg(cardDetailsInfoRespVO.getQrCodeImg());
                            userCardListRespVO.setQrCodeText(cardDetailsInfoRespVO.getQrCodeText());
                            userCardListRespVO.setEhcHealthCode(cardDetailsInfoRespVO.getEhcHealthCode());
                            userCardListRespVO.setCredNo(cardDetailsInfoRespVO.getCredNo());
                        }
                    }
                }
                userPatientListRespVO.setUserCardListRespVOS(byUserIdAndOrganCodeAndBindStatus);
                //按最近一次更新的就诊卡设置与患者的关系
                Optional<UserCardListRespVO> optional = byUserIdAndOrganCodeAndBindStatus.stream().max(Comparator.comparing(UserCardListRespVO::getUpdateTime));
                // The relation shown for the patient comes from the card with the latest
                // updateTime, translated to its description. A null relation on that card leaves
                // the patient's relation unset.
                if (optional.isPresent()) {
                    UserCardListRespVO userCardListRespVO = optional.get();
                    log.info("最近一次绑定卡：{}", JSON.toJSONString(userCardListRespVO));
                    if (null != userCardListRespVO.getRelation()) {
                        String userRelationDesc = UserEnums.UserRelationEnum.getEnumByCode(userCardListRespVO.getRelation()).getUserRelationDesc();
                        userPatientListRespVO.setRelation(userRelationDesc);
                    }
                }
            }
        }

        return BaseResponse.success(byUserIdAndOrganCode);
    }

    /**
     * 获取用户绑定的患者证件信息
     * @param reqVo
     * @return
     */
    @Override
    public BaseResponse<List<PatientInfoResVO>> getUserBindPatientInfo(UcCardListReqVO reqVo) {
        log.info("获取用户绑定患者入参：{}", JSON.toJSONString(reqVo));
        // Builds one entry per bound patient for whom the patient service succeeds with data.
        // Failures are skipped, so the list can be shorter than the patient list or empty.
        List<PatientInfoResVO> patientInfoResVOList = new ArrayList<>();
        List<String> organCodes = null;
        if (StringUtils.isNotEmpty(reqVo.getOrganCode())) {
            organCodes = getOrganCodes(reqVo);
        }
        //根据医院code用户id获取到用户绑定的患者信息
        List<UserPatientListRespVO> byUserIdAndOrganCode = cardBindMapper.findByUserIdAndOrganCode(reqVo.getUserId(), organCodes, CardEnums.CardBindStatus.BIND);
        log.info("根据医院code用户id获取到用户绑定的患者信息：{}",JSON.toJSONString(byUserIdAndOrganCode));
        //卡中心查询详细信息
        if (null != byUserIdAndOrganCode && byUserIdAndOrganCode.size() > 0) {
            for (UserPatientListRespVO userPatientListRespVO : byUserIdAndOrganCode) {
                PatientInfoReqVO patientInfoReqVO = new PatientInfoReqVO();
                patientInfoReqVO.setPatientId(userPatientListRespVO.getPatientId());
                patientInfoReqVO.setAppCode(reqVo.getAppCode());
                patientInfoReqVO.setChannelCode(reqVo.getChannelCode());
                // The request's organ code is sent as hospitalId, with app and channel codes
                // passed through.
                patientInfoReqVO.setHospitalId(reqVo.getOrganCode());
                log.info("查询card服务获取患者详情入参patientInfoReqVO：{}",JSON.toJSONString(patientInfoReqVO));
                BaseResponse<PatientInfoRespVO> patientInfo = patientServiceClient.getPatientInfo(patientInfoReqVO);
                log.info("card服务返回的患者详情：{}",JSON.toJSONString(patientInfo));
                if(patientInfo.isSuccess() && patientInfo.getData()!=null){
                    PatientInfoResVO patientInfoResVO = new PatientInfoResVO();
                    patientInfoResVO.setIdentityCode(patientInfo.getData().getCredNo());
                    patientInfoResVO.setPatientId(patientInfo.getData().getPatientId());
                    patientInfoResVO.setPatientName(patientInfo.getData().getName());
                    patientInfoResVOList.add(patientInfoResVO);
                }
            }
        }
        return BaseResponse.success(patientInfoResVOList);
    }

    private List<String> getOrganCodes(UcCardListReqVO reqVo) {
        //查询该机构是否支持聚合卡
        Boolean hospitalStatus = false;
        OrganConfigReqVO organConfigReqVO = new OrganConfigReqVO();
        organConfigReqVO.setOrganCode(reqVo.getOrganCode());
        organConfigReqVO.setChannelCode(reqVo.getChannelCode());
        // A config failure or missing data counts as not supporting aggregate cards, which only
        // widens the organ list below.
        BaseResponse<OrganConfigRespVO> organConfig = cardHospitaFeignClient.getOrganConfig(organConfigReqVO);
        log.info("获取结构信息：{}",JsonUtil.convertObject(organConfig));
        // Compared with equals, so a null status from the config is simply treated as false.
        Integer status = 1;

        if (null != organConfig.getData() && status.equals(organConfig.getData().getStatus())) {
            //机构状态为1时视为支持聚合卡
            hospitalStatus = true;
        }
        List<String> organCodes = new ArrayList<>();
        // Example: status 1 with cardType "1" gives [organCode]; any other combination gives
        // [organCode, "10000000"], which adds the platform organ.
        if (hospitalStatus && "1".equals(reqVo.getCardType())) {
            organCodes.add(reqVo.getOrganCode());
        } else {
            //查询该医院及平台机构下的患者
            organCodes.add(reqVo.getOrganCode());
            organCodes.add("10000000");
        }
        return organCodes;
    }

    @Override
    public BaseResponse updateCardInfo(UpdateCardInfoVO reqVO) {

        // The local binding row is updated first with relation, face recognition and guardian
        // fields. The same request is then copied by matching property names into the card-service
        // update.
        cardBindMapper.updateByUserIdAndCardId(reqVO.getUserId(),reqVO.getCardId(),reqVO.getRelation(),
                reqVO.getFaceRecognition(),reqVO.getGuardianName(),reqVO.getGuardianTel(),reqVO.getGuardianCredNo());

        UpdateCardInfoReqVO updateCardInfoReqVO = new UpdateCardInfoReqVO();
        BeanUtils.copyProperties(reqVO,updateCardInfoReqVO);

        BaseResponse<CardDetailsInfoRespVO> cardDetailsInfoRespVOBaseResponse = cardServiceFeginClient.updateCardInfo(updateCardInfoReqVO);
        // The result here depends only on the card-service response.
        if(cardDetailsInfoRespVOBaseResponse.isSuccess()) {
            return  BaseResponse.success();
        }

        return BaseResponse.error("fail!");
    }

    @Override
    public BaseResponse<List<String>> getUserList(String patientId) {
        return BaseResponse.success(cardBindMapper.getUserList(patientId));
    }


    @Override
    public ExcelData cardExcel(CardListQueryReqVO reqVo) {
        // Calls getCardList with isSen "0", so exported rows are not masked, and only the page
        // given by pageNum and pageSize is exported. When a source is set the map has no data
        // entry, the cast yields null and the sheet has titles but no rows.
        BaseResponse<Map<String, Object>> cardList = getCardList(reqVo,"0");
        Page<CardListRespVO> data = (Page<CardListRespVO>) cardList.getData().get("data");
        ExcelData excelData = new ExcelData();
        excelData.setName("卡列表");
        excelData.setRows(cardToExcel(data == null ? new ArrayList<>() : data));
        // Titles and row cells must stay in the same order, and cardTitle and cardRow each produce
        // twelve columns.
        excelData.setTitles(cardTitle());
        return excelData;
    }


    /**
     * 绑卡/注册用户就诊卡
     *
     * @param reqVo 参数
     * @return 绑卡详情
     */
    @Override
    public BaseResponse<CardDetailRespVO> registerOrBindCard(UcRegisterCardReqVO reqVo,Boolean functionSwitch) {
        //虚拟卡参数处理
        virualCardReq(reqVo);
        // Must run after virualCardReq and before anything that reads userId, since it may replace
        // userId and accountId using the account number.
        if (getuserIdByAccountNo(reqVo)) { return BaseResponse.error(ErrorEnum.NO_BIND_ACCOUNT, "绑定账号不存在！"); }
        log.info("无卡注册或绑定入参:{}", JsonUtil.convertObject(reqVo));
        //更新用户信息 绑卡保持原来的userId上
        UcAccountEntity ucAccountEntity = cardUcAccountMapper.selectByUserId(reqVo.getUserId());
        // The account found by userId supplies the account number used as the whitelist key below.
        if (null == ucAccountEntity) {
            return BaseResponse.error("该患者userId不存在");
        }
        //校验证件类型证件号
        if (!functionSwitch){
           // Credential format checks, including the 15-to-18 digit conversion, run only when
           // functionSwitch is false, which is the same case that uses the plain card-service call
           // below.
           checkRegisterCredParams(reqVo);
        }

        //验证白名单绑卡不限制
        NoLimitToBindCardEntity noLimitToBindCardEntity = null;
        // Any error from the whitelist query is logged and treated as not whitelisted, so the
        // five-patient limit then applies.
        try {
            noLimitToBindCardEntity = noLimitToBindCardMapper.queryByPhone(ucAccountEntity.getAccountNo());
        }catch (Exception e){
            log.error("未配置白名单表或查询报错：{}",e);
        }

        // 不在白名单时，卡去重后不能大于5个
        if (Objects.isNull(noLimitToBindCardEntity)){
            checkFivePatients(reqVo.getUserId(), reqVo.getCredNo());
        }
        //校验用户在当前医院绑卡数量， 根据当前用户绑定医院，获取相关医院绑卡上限并与当前绑定卡数量做比较
        checkUserCanBindCard(reqVo.getUserId(), reqVo.getOrganCode(), reqVo.getChannelCode());


        //是否机构id支持
        BaseResponse<CardDetailsInfoRespVO> registerCardResp = null;
        // All limit checks above throw before the card service is contacted. With functionSwitch
        // true, the request is copied into RegisterCardReqVONew for the passport call; otherwise
        // buildregisterCardVO copies it for the plain call.
        if (functionSwitch) {
            RegisterCardReqVONew reqVONew = new RegisterCardReqVONew();
            BeanUtils.copyProperties(reqVo,reqVONew);
            log.info("无卡注册或绑定调用卡服务入参:{}", JsonUtil.convertObject(reqVONew));
            registerCardResp = cardServiceFeginClient.registerOrBindCardByPassport(reqVONew);
        } else {
            RegisterCardReqVO reqVO = buildregisterCardVO(reqVo);
            log.info("无卡注册或绑定调用卡服务入参:{}", JsonUtil.convertObject(reqVO));
            registerCardResp = cardServiceFeginClient.registerOrBindCard(reqVO);
        }

        log.info("无卡注册或绑定调用卡服务返回值:{}", JsonUtil.convertObject(registerCardResp));
        //如果不是虚拟卡，进行校验
        checkCardNo(registerCardResp,reqVo.getCardTypeCode());
        // handleCardResp writes the binding, log and patient info and pushes the notice only when
        // the response is a success.
        return handleCardResp(reqVo, registerCardResp, CardEnums.CardSignType.OTHER);
    }

    /**
     * 绑定卡集合
     *
     * @param reqVo
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse bindCardList(UcRegisterCardReqVO reqVo) {
        //转换入参
        RegisterCardReqVO reqVO = buildregisterCardVO(reqVo);
        log.info("示例甲医院绑定卡集合调用卡服务入参:{}", JsonUtil.convertObject(reqVO));

        // No account lookup, credential check or limit check runs here, unlike registerOrBindCard.
        // The list returned by the card service goes straight to handleCardResp.
        try {
            //调用卡服务并返回值判断
            BaseResponse<List<CardDetailsInfoRespVO>> listBaseResponse =  cardServiceFeginClient.bindListCard(reqVO);
            log.info("示例甲医院绑定卡集合调用卡服务返回值:{}", JsonUtil.convertObject(listBaseResponse));
            if (!listBaseResponse.isSuccess()) {
                // Code "-1" passes the card-service message through with no data.
                return new BaseResponse("-1", listBaseResponse.getMsg(), null);
            }
            List<CardDetailsInfoRespVO> data = listBaseResponse.getData();
            String boundTel = this.handleCardResp(reqVo, data, CardEnums.CardSignType.OTHER);
            // A non-null phone means one card in the list was already bound. handleCardResp has
            // marked the transaction rollback-only, so rows saved for earlier cards are undone,
            // and code "-2" returns that phone.
            if (boundTel != null) {
                return new BaseResponse("-2", "重复绑卡", boundTel);
            }
        } catch (Exception e) {
            log.error("bindCardList error ,e=", e);
            return BaseResponse.error("bindCardList error");
        }
        return BaseResponse.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse hyBindCardList(UcRegisterCardReqVO reqVo) {
        //转换入参
        RegisterCardReqVO reqVO = buildregisterCardVO(reqVo);

        log.info("示例乙医院绑定卡集合调用卡服务入参:{}", JsonUtil.convertObject(reqVO));


        //校验卡去重后不能大于5个
        checkFivePatients(reqVo.getUserId(), reqVo.getCredNo());

        // Same flow as bindCardList, but the five-patient check runs first and throws outside the
        // try block, so its exception reaches the caller. This variant also uses the
        // hybindListCard endpoint.
        try {
            //调用卡服务并返回值判断
            BaseResponse<List<CardDetailsInfoRespVO>> listBaseResponse =  cardServiceFeginClient.hybindListCard(reqVO);
            log.info("示例乙医院绑定卡集合调用卡服务返回值:{}", JsonUtil.convertObject(listBaseResponse));
            if (!listBaseResponse.isSuccess()) {
                return new BaseResponse("-1", listBaseResponse.getMsg(), null);
            }
            List<CardDetailsInfoRespVO> data = listBaseResponse.getData();
            String boundTel = this.handleCardResp(reqVo, data, CardEnums.CardSignType.OTHER);
            // Same "-2" rule as bindCardList: the transaction is already rollback-only and the
            // bound card's phone is returned.
            if (boundTel != null) {
                return new BaseResponse("-2", "重复绑卡", boundTel);
            }
        } catch (Exception e) {
            log.error("hyBindCardList error ,e=", e);
            return BaseResponse.error("hyBindCardList error");
        }

        return BaseResponse.success();
    }

    /**
     * 根据身份证号码和医院code获取卡信息
     *
     * @param reqVo 参数
     * @return 卡列表信息
     */
    @Override
    public BaseResponse<List<UcUserCardBindVO>> getCardListResp(GetCardListVO reqVo) {
        log.info("reqVo , {}", JsonUtil.convertObject(reqVo));
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCredNo(reqVo.getCredNo());
        cardDetailsInfoReqVO.setOrganCode(reqVo.getOrganCode());
        // 根据证件号和医院code查询就诊卡列表
        BaseResponse<List<CardDetailsInfoRespVO>> cardDetailByCredNo = cardServiceFeginClient.getCardDetailByCredNo(cardDetailsInfoReqVO);
        log.info("cardDetailByCredNo , {}", JsonUtil.convertObject(cardDetailByCredNo));
        List<CardDetailsInfoRespVO> data = cardDetailByCredNo.getData();
        if(CollectionUtils.isEmpty(data)) {
            return BaseResponse.success(new ArrayList());
        }

        List<UcUserCardBindVO> list =  new ArrayList<>();
        for (CardDetailsInfoRespVO datum : data) {
            log.info("datum.getCardNo() , {}", datum.getCardNo());
            List<UcUserCardBindVO> cardBindVOS = cardBindMapper.findAccountByCardNo(datum.getCardNo(), CardEnums.CardBindStatus.BIND);
            if(!CollectionUtils.isEmpty(cardBindVOS)) {
                for (UcUserCardBindVO cardBindVO : cardBindVOS) {
                   // Only an 11-character phone is masked, keeping the first three and last four
                   // characters, e.g. 12345678901 becomes 123****8901. The masked card phone then
                   // replaces the tel on every binding row of that card; otherwise each row keeps
                   // its own.
                   if(StringUtils.isNotEmpty(datum.getTel()) && 11 == datum.getTel().length()) {
                       String tel = datum.getTel().substring(0,3) + "****" + datum.getTel().substring(7,11);
                       cardBindVO.setTel(tel);
                   }
                }
            }
            log.info("cardBindVOS , {}", JsonUtil.convertObject(cardBindVOS));
            list.addAll(cardBindVOS);
        }
        return BaseResponse.success(list);
    }

    /**
     * 强制绑定
     *
     * @param reqVo 参数
     * @return 卡信息
     */
    @Override
    @Transactional
    public BaseResponse<CardDetailRespVO> forceBinding(UcRegisterCardReqVO reqVo, Boolean functionSwitch) {
        log.info("强制绑定就诊卡： {}", JSON.toJSONString(reqVo));
        // 1.根据身份证查询用户列表
        GetCardListVO getCardListVO = new GetCardListVO();
        // Credential number and organ code select every currently bound card of this person at
        // this organ, whichever user holds it.
        getCardListVO.setCredNo(reqVo.getCredNo());
        getCardListVO.setOrganCode(reqVo.getOrganCode());
        // 2.如果有卡信息，先与卡解绑
        BaseResponse<List<UcUserCardBindVO>> cardListResp = getCardListResp(getCardListVO);
        List<UcUserCardBindVO> UcUserCardBindVOs = cardListResp.getData();
        if(!CollectionUtils.isEmpty(UcUserCardBindVOs)) {
            for (UcUserCardBindVO ucUserCardBindVO : UcUserCardBindVOs) {
                // 3.解绑，入参 accountId、cardId 、unbindReason 、 operateUser 、 appCode 、 channelCode
                UnbindCardReqVO unbindCardReqVO =  new UnbindCardReqVO();
                // Each binding is unbound in the name of its current owner, with operateUser 1 and
                // reason "其他".
                unbindCardReqVO.setAccountId(ucUserCardBindVO.getAccountId());
                unbindCardReqVO.setAppCode(reqVo.getAppCode());
                unbindCardReqVO.setCardId(ucUserCardBindVO.getCardId());
                unbindCardReqVO.setChannelCode(reqVo.getChannelCode());
                unbindCardReqVO.setOperateUser((short)1);
                unbindCardReqVO.setUnbindReason("其他");
                unbindCardReqVO.setUserId(ucUserCardBindVO.getUserId());
                // Called through this, so it runs inside this method's transaction rather than its
                // own. The RuntimeException below rolls back every unbind already made together
                // with anything else written here.
                BaseResponse<UnbindCardRespVO> unbindCardRespVOBaseResponse = unbindCard(unbindCardReqVO);
                if("0".equals(unbindCardRespVOBaseResponse.getCode())) {
                    log.info("解绑失败： {}", JSON.toJSONString(unbindCardRespVOBaseResponse));
                    throw new RuntimeException("解绑失败");
                }
                log.info("解绑成功： {}", JSON.toJSONString(ucUserCardBindVO));
            }
        }
        // 4.绑定就诊卡
        BaseResponse<CardDetailRespVO> cardDetailRespVOBaseResponse = registerOrBindCard(reqVo,functionSwitch);
        // registerOrBindCard also runs in this transaction, so its checks see the cards just
        // unbound, and any exception it throws rolls back the unbinds as well.
        if("0".equals(cardDetailRespVOBaseResponse.getCode())) {
            log.info("绑定失败： {}", JSON.toJSONString(cardDetailRespVOBaseResponse));
            throw new RuntimeException("绑定失败");
        }
        log.info("绑定成功： {}", JSON.toJSONString(reqVo));
        return cardDetailRespVOBaseResponse;
    }

    /**
     * 处理返回值，包括异常 ， 重新绑定
     *
     * @param reqVo
     * @return 卡已被绑定时返回该卡手机号，否则返回null
     */
    private String handleCardResp(UcBindCardReqVO reqVo, List<CardDetailsInfoRespVO> result, CardEnums.CardSignType cardSignType) {
        // 查询历史绑卡关系，存在则更新，不存在则新建
        for (CardDetailsInfoRespVO cardDetailsInfo : result) {
            // Looks up the card's binding by card id alone, so a card held by any user is found.
            UcUserCardBindEntity userCardBindOp = cardBindMapper.selectBindByCardId(cardDetailsInfo.getCardId());
            // 如果卡已经绑定，返回该卡信息
            if (userCardBindOp != null && userCardBindOp.getBindStatus().equals(CardEnums.CardBindStatus.BIND)) {
                // Requires an active transaction, which bindCardList and hyBindCardList provide.
                // Rows saved for earlier cards in this loop are rolled back, and the card-service
                // saveOrUpdate below is never reached.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return cardDetailsInfo.getTel();
            }
            //如果卡已经解绑，则将该绑定记录转给当前用户
            if (userCardBindOp != null && userCardBindOp.getBindStatus().equals(CardEnums.CardBindStatus.UNBIND)) {
                // An unbound row is handed over to the current user and organ, and the card's
                // phone is replaced by the requester's so the card service receives it in
                // saveOrUpdate.
                cardDetailsInfo.setTel(reqVo.getTel());
                userCardBindOp.setUserId(reqVo.getUserId());
                userCardBindOp.setOrganCode(reqVo.getOrganCode());
                userCardBindOp.setOrganName(reqVo.getOrganName());
            }
            // A null lookup creates a new row; otherwise the existing row is reused and set back
            // to BIND.
            UcUserCardBindEntity userCardBind = updateBindInfo(reqVo, cardDetailsInfo, userCardBindOp);

            userCardBind.setSignType(cardSignType);
            userCardBind.setFaceRecognition(reqVo.getFaceRecognition());
            userCardBind.setRelationImg(reqVo.getRelationImg());
            userCardBind.setGuardianTel(reqVo.getGuardianTel());
            userCardBind.setGuardianName(reqVo.getGuardianName());
            userCardBind.setGuardianCredNo(reqVo.getGuardianCredNo());

            cardBindMapper.save(userCardBind);

            UcCardBindLogEntity bindLog = new UcCardBindLogEntity(reqVo.getAccountId(), userCardBind.getCardId(), CardEnums.CardBindStatus.BIND, userCardBind.getId(), reqVo.getOperateUser());
            cardBindLogMapper.save(bindLog);

            // Patient info is upserted per patient and user. An existing row's id is reused so the
            // same row is written and its createTime is kept; a new row gets createTime set.
            UcPatientInfoEntity ucPatientInfoEntity = new UcPatientInfoEntity();
            ucPatientInfoEntity.setPatientId(userCardBind.getPatientId());
            ucPatientInfoEntity.setUserId(userCardBind.getUserId());
            ucPatientInfoEntity.setUserRelation(userCardBind.getRelation().getUserRelation());
            ucPatientInfoEntity.setPatientInfoStatus(UserEnums.PatientInfoStatusEnum.BINDING.getBinding());
            ucPatientInfoEntity.setUpdateTime(new Date());
            UcPatientInfoEntity upife = ucPatientInfoMapper.selectByPatientIdAndUserId(ucPatientInfoEntity.getPatientId(), ucPatientInfoEntity.getUserId());
            if (null != upife) {
                ucPatientInfoEntity.setId(upife.getId());
            } else {
                ucPatientInfoEntity.setCreateTime(new Date());
            }
            ucPatientInfoMapper.save(ucPatientInfoEntity);

        }
        log.info("saveOrUpdate card info!!");
        // The whole list, with any phone replaced above, is sent to the card service only when no
        // card was already bound. An empty list still triggers the call.
        cardServiceFeginClient.saveOrUpdate(result);
        return null;
    }

    private List<List<Object>> cardToExcel(List<CardListRespVO> listVos) {
        List<List<Object>> result = new ArrayList<>();
        for (CardListRespVO vo : listVos) {
            result.add(cardRow(vo));
        }
        return result;
    }

    private List<Object> cardRow(CardListRespVO vo) {
        // Created per call, which keeps this non-thread-safe formatter out of shared state. Null
        // dates below become empty strings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        List<Object> result = new ArrayList<>();

        // Cell order here must match cardTitle.
        result.add(vo.getPatientId());
        result.add(vo.getPatientName());
        result.add(vo.getCredTypeName());
        result.add(vo.getCredNo());
        // Gender 1 is 男 and 2 is 女, while null or any other value is 未知, so each row always has a
        // gender cell.
        if (Objects.isNull(vo.getGender())) {
            result.add("未知");
        } else if (vo.getGender() == 1) {
            result.add("男");
        } else if (vo.getGender() ==2) {
            result.add("女");
        }else  {
            result.add("未知");
        }

        result.add(Objects.isNull(vo.getBirthdate()) ? "" : formatter.format(vo.getBirthdate()));
        result.add(vo.getTel());
        result.add(vo.getCardTypeName());
        result.add(vo.getCardNo());
        //就诊卡归属机构
        result.add(vo.getOrganName());
        result.add(vo.getAccountNo());
        //绑定时间
        result.add(Objects.isNull(vo.getBindTime()) ? "" : formatter.format(vo.getBindTime()));
        return result;
    }

    private List<String> cardTitle() {
        // Twelve headers, in the order cardRow fills its cells.
        List<String> result = new ArrayList<>();
        result.add("患者id");
        result.add("姓名");
        result.add("证件类型");
        result.add("证件号");
        result.add("性别");
        result.add("出生年月日");
        result.add("联系电话");
        result.add("就诊卡类型");
        result.add("就诊卡号");
        result.add("所属医院");
        result.add("绑定账号");
        result.add("绑定时间");

        return result;
    }

    /**
     * 检查用户能否绑卡，规则为根据当前机构卡上限获取绑卡数量剩余数量，若剩余为0则无法绑定
     *
     * @param userId      用户id
     * @param organCode   当前绑卡机构
     * @param channelCode 渠道Code
     */
    private void checkUserCanBindCard(String userId, String organCode, String channelCode) {
        //获取某个医院可以绑定的卡上限
        OrganConfigRespVO config = cardHospitaService.getOrganConfig(organCode);

        // An empty config is treated as a service failure and blocks the bind.
        if (ObjectUtils.isEmpty(config)) {
            throw new UserCenterRuntimeException(ErrorEnum.FEGIN_ERROR);
        }

        // A null or negative cardSlot means no limit, while 0 is a real limit.
        if (config.getCardSlot() == null || config.getCardSlot() < 0) {
            return;
        }

        Integer maxBindCardNum = config.getCardSlot();
        // Reads all of the user's rows at this organ, both bound and unbound.
        List<UcUserCardBindEntity> cards = cardBindMapper.findListByUserIdAndOrganCode(userId, organCode);
        if (CollectionUtils.isEmpty(cards)) {
            return;
        }
        // 已绑定的卡及尚未到释放时间的已解绑卡都占用名额
        Date now = new Date();
        // Each bound card takes one slot, and so does each unbound card whose slotReleaseTime is
        // still in the future; an unbound row without a release time frees its slot at once.
        // Example: cardSlot 3 with two bound cards and one card unbound an hour ago whose release
        // is tomorrow leaves 0, so the bind is refused with CARD_BIND_ERROR.
        for (UcUserCardBindEntity userCardBind : cards) {
            if (CardEnums.CardBindStatus.BIND.equals(userCardBind.getBindStatus())) {
                maxBindCardNum--;
            } else if (CardEnums.CardBindStatus.UNBIND.equals(userCardBind.getBindStatus())
                    && null != userCardBind.getSlotReleaseTime()
                    && userCardBind.getSlotReleaseTime().after(now)) {
                maxBindCardNum--;
            }
        }
        //根据最大绑定卡数量去获取
        if (maxBindCardNum <= 0) {
            throw new UserCenterRuntimeException(ErrorEnum.CARD_BIND_ERROR);
        }
    }

    /**
     * 解绑就诊卡
     *
     * @param userBind       绑卡关系
     * @param hospitalConfig 医院配置
     */
    private void unbindCard(UcUserCardBindEntity userBind, OrganConfigRespVO hospitalConfig) {
        // One timestamp serves as the unbind time and as the base of both release times, so the
        // three stay consistent.
        Date now = new Date();
        userBind.setBindStatus(CardEnums.CardBindStatus.UNBIND);
        userBind.setUnbindTime(now);

        // 卡释放时间配置
        Integer cardReleaseTime = hospitalConfig.getCardReleaseTime();
        // The card release time is now offset by the configured value through
        // DateUtils.dateModifOfSecond. A null or non-positive config leaves the field as it was.
        if (cardReleaseTime != null && cardReleaseTime > 0) {
            userBind.setCardReleaseTime(DateUtils.dateModifOfSecond(now, cardReleaseTime));
        }

        // 绑卡席位释放时间配置
        Integer slotReleaseTime = hospitalConfig.getSlotReleaseTime();
        // The slot release time set here is what checkUserCanBindCard compares with the current
        // time, so until it passes, the unbound card still occupies a slot at this organ.
        if (slotReleaseTime != null && slotReleaseTime > 0) {
            userBind.setSlotReleaseTime(DateUtils.dateModifOfSecond(now, slotReleaseTime));
        }
    }

    /**
     * 构建响应值
     *
     * @param data
     * @param ucUserCardBindEntity
     * @return
     */
    private CardDetailRespVO buildCardDetail(CardDetailsInfoRespVO data, UcUserCardBindEntity ucUserCardBindEntity, BaseReqVO reqVO) {
        CardDetailRespVO cardDetailRespVO = new CardDetailRespVO();
        // Card-service fields are copied first by matching property names, then binding fields are
        // set on top, so a field set below wins over a same-named one from the card service.
        BeanUtils.copyProperties(data, cardDetailRespVO);
        cardDetailRespVO.setBirthdate(data.getBirth());
        // Bind status and sign type are sent as enum ordinals, so the numbers follow the
        // declaration order of those enums and change if constants are reordered.
        cardDetailRespVO.setBindStatus((short) ucUserCardBindEntity.getBindStatus().ordinal());
        cardDetailRespVO.setSignType((short) ucUserCardBindEntity.getSignType().ordinal());
        // Needs a relation on the binding; updateBindInfo sets one only when isPerson matches a
        // relation code.
        cardDetailRespVO.setRelation(ucUserCardBindEntity.getRelation().getUserRelation());
        cardDetailRespVO.setUserId(ucUserCardBindEntity.getUserId());
        cardDetailRespVO.setBindTime(ucUserCardBindEntity.getBindTime());

        cardDetailRespVO.setFaceRecognition(ucUserCardBindEntity.getFaceRecognition());
        cardDetailRespVO.setGuardianTel(ucUserCardBindEntity.getGuardianTel());
        cardDetailRespVO.setGuardianName(ucUserCardBindEntity.getGuardianName());
        cardDetailRespVO.setGuardianCredNo(ucUserCardBindEntity.getGuardianCredNo());

        //根据证件号解析性别
        cardDetailRespVO.setGender(CommonEnums.GenderTypeEnum.UNKNOWNGENDER.getValue().shortValue());
        // Gender starts as unknown and stays so when the parser returns empty. MAN gives M (1),
        // and any other non-empty result gives F (2).
        String gender = IdCardUtil.getGenderByIdCard(cardDetailRespVO.getCredNo());
        if (StringUtils.isNotEmpty(gender)) {
            if (gender.equals(MAN)) {
                cardDetailRespVO.setGender(M);
            } else {
                cardDetailRespVO.setGender(F);
            }
        }
        //将签约方式编号转换为中文描述
        String signTypeName = CardEnums.CardSignType.getDesc(ucUserCardBindEntity.getSignType());
        cardDetailRespVO.setSignTypeName(signTypeName);
        //获取详情返回账号
        String userId = ucUserCardBindEntity.getUserId();
        // The account number is looked up by the binding's userId; with no account it stays as
        // copied from the card service.
        UcAccountEntity ucAccountEntity = cardUcAccountMapper.selectByUserId(userId);
        if (null != ucAccountEntity) {
            cardDetailRespVO.setAccountNo(ucAccountEntity.getAccountNo());
        }

        return cardDetailRespVO;
    }

    /**
     * 处理返回值，包括异常 ， 重新绑定
     *
     * @param reqVo
     * @return
     */
    private BaseResponse<CardDetailRespVO> handleCardResp(UcBindCardReqVO reqVo, BaseResponse<?> bindResult, CardEnums.CardSignType cardSignType) {
        // On success the data is cast to CardDetailsInfoRespVO, so callers must pass a response of
        // that type.
        if (bindResult.isSuccess()) {
            CardDetailsInfoRespVO cardDetailsInfo = (CardDetailsInfoRespVO) bindResult.getData();
            // Unlike the list variant, the existing row is looked up by this user and card, so
            // only the user's own earlier binding is reused.
            UcUserCardBindEntity userCardBindOp = cardBindMapper.findOneByUserIdAndCardId(reqVo.getUserId(), cardDetailsInfo.getCardId());
            UcUserCardBindEntity userCardBind = updateBindInfo(reqVo, cardDetailsInfo, userCardBindOp);

            userCardBind.setSignType(cardSignType);
            userCardBind.setFaceRecognition(reqVo.getFaceRecognition());
            userCardBind.setRelationImg(reqVo.getRelationImg());
            userCardBind.setGuardianTel(reqVo.getGuardianTel());
            userCardBind.setGuardianName(reqVo.getGuardianName());
            userCardBind.setGuardianCredNo(reqVo.getGuardianCredNo());


            cardBindMapper.save(userCardBind);

            UcCardBindLogEntity bindLog = new UcCardBindLogEntity(reqVo.getAccountId(), userCardBind.getCardId(), CardEnums.CardBindStatus.BIND, userCardBind.getId(), reqVo.getOperateUser());
            cardBindLogMapper.save(bindLog);

            // The response is built from the saved binding, after which the patient info row is
            // upserted the same way as in the list variant.
            CardDetailRespVO data = buildCardDetail(cardDetailsInfo, userCardBind, reqVo);
            UcPatientInfoEntity ucPatientInfoEntity = new UcPatientInfoEntity();
            ucPatientInfoEntity.setPatientId(userCardBind.getPatientId());
            ucPatientInfoEntity.setUserId(userCardBind.getUserId());
            ucPatientInfoEntity.setUserRelation(userCardBind.getRelation().getUserRelation());
            ucPatientInfoEntity.setPatientInfoStatus(UserEnums.PatientInfoStatusEnum.BINDING.getBinding());
            ucPatientInfoEntity.setUpdateTime(new Date());
            UcPatientInfoEntity upife = ucPatientInfoMapper.selectByPatientIdAndUserId(ucPatientInfoEntity.getPatientId(), ucPatientInfoEntity.getUserId());
            if (null != upife) {
                ucPatientInfoEntity.setId(upife.getId());
            } else {
                ucPatientInfoEntity.setCreateTime(new Date());
            }
            ucPatientInfoMapper.save(ucPatientInfoEntity);
            // The notice is sent after all writes. A failed result skips every write and returns
            // FEIGN_FAIL with the service message.
            bindPushMessage(reqVo);
            return BaseResponse.success(data);
        }

        return BaseResponse.error(IError.FEIGN_FAIL, bindResult.getMsg());
    }

    private void bindPushMessage(UcBindCardReqVO reqVo) {
        // Both listed app codes send the WeChat bind notice, and other codes send nothing. A null
        // code throws NullPointerException from the switch.
        switch (reqVo.getAppCode()) {
            case "LYCITYYS":
                wxBind(reqVo);
                break;
            case "BDDYZYY":
                wxBind(reqVo);
                break;
            default:
        }
    }

    private void wxBind(UcBindCardReqVO reqVo) {
        // Uses the PATIENT-type WeChat auth of the request's user; no row or an empty open id
        // sends nothing.
        Optional<UcWxAuthEntity> byUserIdAndUserType = accountUcWxAuthMapper.findByUserIdAndUserType(reqVo.getUserId(), UserEnums.UserTypeEnum.PATIENT.getUserTypeValue());
        if (byUserIdAndUserType.isPresent()) {
            UcWxAuthEntity ucWxAuthEntity = byUserIdAndUserType.get();
            if (StringUtils.isNotEmpty(ucWxAuthEntity.getWxOpenid())) {
                pushMessageUtils.bindWx(reqVo.getPatientName(), ucWxAuthEntity.getWxOpenid(), reqVo.getAppCode());
            }
        }
    }


    /**
     * 构建注册或绑定入参
     *
     * @param ucReqVO
     * @return
     */
    private RegisterCardReqVO buildregisterCardVO(UcRegisterCardReqVO ucReqVO) {
        RegisterCardReqVO reqVO = new RegisterCardReqVO();
        // Copies same-named properties only, so request fields with no match in RegisterCardReqVO
        // are not sent.
        BeanUtils.copyProperties(ucReqVO, reqVO);
        return reqVO;
    }

    /**
     * 更新绑定信息
     *
     * @param reqVo
     * @param cardDetailsInfo
     * @return
     */
    private UcUserCardBindEntity updateBindInfo(UcBindCardReqVO reqVo, CardDetailsInfoRespVO cardDetailsInfo, UcUserCardBindEntity userCardBindOp) {
        UcUserCardBindEntity userCardBind;
        // A new row takes card id, number, type and patient from the card service, and user and
        // organ from the request. An existing row keeps its own values for those fields unless the
        // caller changed them.
        if (userCardBindOp == null) {
            userCardBind = new UcUserCardBindEntity();
            userCardBind.setCardId(cardDetailsInfo.getCardId());
            userCardBind.setCardNo(cardDetailsInfo.getCardNo());
            userCardBind.setUserId(reqVo.getUserId());
            userCardBind.setOrganCode(reqVo.getOrganCode());
            userCardBind.setOrganName(reqVo.getOrganName());
            userCardBind.setCardTypeCode(cardDetailsInfo.getCardTypeCode());
            userCardBind.setCardTypeName(cardDetailsInfo.getCardTypeName());
            userCardBind.setPatientId(cardDetailsInfo.getPatientId());
        } else {
            userCardBind = userCardBindOp;
        }
        userCardBind.setBindStatus(CardEnums.CardBindStatus.BIND);
        // Every relation enum is checked and the last match wins. With no match, a reused row
        // keeps its old relation and a new row has none; a null isPerson throws
        // NullPointerException.
        for (UserEnums.UserRelationEnum userRelationEnum : UserEnums.UserRelationEnum.values()) {
            if (reqVo.getIsPerson().equals(userRelationEnum.getUserRelation())) {
                userCardBind.setRelation(userRelationEnum);
            }
        }

        // Bind time is reset on every bind, including reuse of an unbound row.
        userCardBind.setBindTime(new Date());
        // 患者姓名
        userCardBind.setPatientName(reqVo.getPatientName());
        return userCardBind;
    }


    /**
     * 从卡服务中获取就诊卡基础信息
     *
     * @param cardDetailQueryReqVO
     * @return
     */
    private BaseResponse<CardDetailsInfoRespVO> getCardDetailsInfoRespVOFromCardService(CardDetailQueryReqVO cardDetailQueryReqVO) {
        // 调用卡中心提供的获取就诊卡详情接口
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        // Sends card id and channel code. getCardStatusFromCardService calls the same endpoint
        // with whatever fields its caller set.
        cardDetailsInfoReqVO.setCardId(cardDetailQueryReqVO.getCardId());
        cardDetailsInfoReqVO.setChannelCode(cardDetailQueryReqVO.getChannelCode());
        log.info("查询就诊卡详情，调用就诊卡中心请求参数{}", cardDetailsInfoReqVO);
        BaseResponse<CardDetailsInfoRespVO> cardDetailFromCardService = cardServiceFeginClient.getCardDetail(cardDetailsInfoReqVO);
        log.info("查询就诊卡详情，调用就诊卡中心返回参数{}", cardDetailFromCardService);
        return cardDetailFromCardService;
    }


    /**
     * 构建就诊卡列表响应值
     *
     * @param cardListRespVO
     * @param cardDetailsInfoRespVO
     * @return
     */
    private CardListRespVO buildCardListRespVO(CardListRespVO cardListRespVO, CardDetailsInfoRespVO cardDetailsInfoRespVO) {
        log.info("组装卡中心返回的卡信息和用户中心返回的绑定状态等信息,卡号{}", cardListRespVO.getCardNo());
        long startTime = System.currentTimeMillis();
        // Card-service values overwrite the row's local ones field by field, including card id and
        // card number.
        cardListRespVO.setOrganCode(cardDetailsInfoRespVO.getOrganCode());
        cardListRespVO.setOrganName(cardDetailsInfoRespVO.getOrganName());
        cardListRespVO.setPatientId(cardDetailsInfoRespVO.getPatientId());
        cardListRespVO.setPatientName(cardDetailsInfoRespVO.getPatientName());
        cardListRespVO.setCredNo(cardDetailsInfoRespVO.getCredNo());
        cardListRespVO.setCredTypeCode(cardDetailsInfoRespVO.getCredTypeCode());
        cardListRespVO.setCredTypeName(cardDetailsInfoRespVO.getCredTypeName());
        cardListRespVO.setCardTypeCode(cardDetailsInfoRespVO.getCardTypeCode());
        cardListRespVO.setCardTypeName(cardDetailsInfoRespVO.getCardTypeName());
        cardListRespVO.setCardNo(cardDetailsInfoRespVO.getCardNo());
        cardListRespVO.setCardId(cardDetailsInfoRespVO.getCardId());
        cardListRespVO.setGender(cardDetailsInfoRespVO.getGender());
        cardListRespVO.setTel(cardDetailsInfoRespVO.getTel());
        cardListRespVO.setCardStatus(cardDetailsInfoRespVO.getCardStatus());
        cardListRespVO.setCardStatusDesc(cardDetailsInfoRespVO.getCardStatusDesc());

        //根据用户id查询账号数据
        UcAccountEntity ucAccountEntity = cardUcAccountMapper.selectByUserId(cardListRespVO.getUserId());
        // The account number comes from the row's userId, which the card service values above do
        // not overwrite.
        if (null != ucAccountEntity) {
            cardListRespVO.setAccountNo(ucAccountEntity.getAccountNo());
        }
        // Birthdate is first derived from an 18-digit credential number, then replaced by the
        // card-service birth when that is present, so the service value wins. A parse failure is
        // logged and leaves the earlier value.
        if (IdCardUtil.validateIdCard18(cardListRespVO.getCredNo())) {
            //根据证件号码获取生日
            String birthStr = IdCardUtil.getBirthByIdCard2(cardListRespVO.getCredNo());
            if (birthStr != null) {
                //将字符串转换为日期
                try {
                    Date dob = DateUtils.formatDate(birthStr);
                    cardListRespVO.setBirthdate(dob);
                } catch (ParseException e) {
                    log.warn("证件号解析出生日期失败,e={}", e);
                }

            }
        }
        if (cardDetailsInfoRespVO.getBirth() != null) {
            Date date = null;
            try {
                date = DateUtils.formatDate(cardDetailsInfoRespVO.getBirth());
                cardListRespVO.setBirthdate(date);
            } catch (ParseException e) {
                log.warn("证件号解析出生日期失败,e={}", e);
            }
        }
        log.info("组装卡中心返回的卡信息和用户中心返回的绑定状态等信息结束,单次耗时{}", System.currentTimeMillis() - startTime);
        return cardListRespVO;
    }

    /**
     * 从卡服务中获取就诊卡状态信息
     *
     * @param cardDetailsInfoReqVO
     * @return
     */
    private BaseResponse<CardDetailsInfoRespVO> getCardStatusFromCardService(CardDetailsInfoReqVO cardDetailsInfoReqVO) {
        // 调用卡中心提供的获取就诊卡详情接口
        log.info("查询就诊卡列表，调用就诊卡中心请求参数{}", cardDetailsInfoReqVO);
        long startTime = System.currentTimeMillis();
        // Callers set only the card id. Elapsed time is logged per call, since the list endpoints
        // call this once per row.
        BaseResponse<CardDetailsInfoRespVO> cardDetail = cardServiceFeginClient.getCardDetail(cardDetailsInfoReqVO);
        log.info("查询就诊卡列表，调用就诊卡中心返回参数{},单次耗时{}", cardDetail, System.currentTimeMillis() - startTime);
        return cardDetail;
    }


    /**
     * 校验绑卡时传入证件类型的证件格式是否正确
     *
     * @param reqVo
     */
    private void checkRegisterCredParams(UcRegisterCardReqVO reqVo) {
        // Only credential types 01 and 09 are checked here.
        if (ID_CARD_CODE.equals(reqVo.getCredTypeCode()) || HOUSEHOLD_CARD_CODE.equals(reqVo.getCredTypeCode())) {
            //15位身份证号码转18位
            if (IdCardUtil.validateIdCard15(reqVo.getCredNo())) {
                // A valid 15-digit number is converted to 18 digits and written back into the
                // request, so the 18-digit check below and the later card-service request both see
                // the converted number.
                String originalCredNo = reqVo.getCredNo();
                String credNo18 = IdCardUtil.convert15CardTo18(reqVo.getCredNo());
                reqVo.setCredNo(credNo18);
                log.info("15位原身份证号：{},转换后18位身份证号：{}", originalCredNo, credNo18);
            }
            //验证身份证格式是否正确
            if (!IdCardUtil.validateIdCard18(reqVo.getCredNo())) {
                log.warn("身份证或户口簿验证失败[{}],卡号信息[{}]", reqVo.getCredNo());
                // Anything that is still not a valid 18-digit number is rejected with
                // CARD_REGISTER_CRED_WRONG before any card-service call.
                throw new UserCenterRuntimeException(ErrorEnum.CARD_REGISTER_CRED_WRONG);
            }
        }
    }


}

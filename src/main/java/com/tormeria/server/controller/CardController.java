/*
 * REST handlers for visiting-card operations: counting bindings, reading bind logs, listing and
 * detailing cards, binding, registering, unbinding and updating. Each handler first stores caller
 * and method details in the logging context through MdcUtil, then delegates to one of the two
 * injected services and returns that service's BaseResponse unchanged. The controller holds no
 * state of its own beyond those two services.
 */
package com.tormeria.server.controller;

import com.tormeria.common.CardApi;
import com.tormeria.common.pojo.vo.card.CardBindLogReqVO;
import com.tormeria.common.pojo.vo.card.CardBindLogRespVO;
import com.tormeria.common.pojo.vo.card.CardDetailQueryReqVO;
import com.tormeria.common.pojo.vo.card.CardDetailReqVo;
import com.tormeria.common.pojo.vo.card.CardDetailRespVO;
import com.tormeria.common.pojo.vo.card.CardListQueryReqVO;
import com.tormeria.common.pojo.vo.card.GetCardListVO;
import com.tormeria.common.pojo.vo.card.OrganBindCountRespVO;
import com.tormeria.common.pojo.vo.card.OrganCodeListReqVO;
import com.tormeria.common.pojo.vo.card.PatientInfoResVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UcRegisterCardReqVO;
import com.tormeria.common.pojo.vo.card.UnbindCardReqVO;
import com.tormeria.common.pojo.vo.card.UnbindCardRespVO;
import com.tormeria.common.pojo.vo.card.UpdateCardInfoVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.MdcUtil;
import com.tormeria.server.pojo.vo.UcUserCardBindVO;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.ICardBindLogService;
import com.tormeria.server.service.ICardBindService;

import io.swagger.annotations.Api;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Only the last two handlers declare their own routes with PostMapping. Every other public handler
 * overrides a CardApi method.
 */
@RestController
@Api(description = "就诊卡相关操作API")
public class CardController extends BaseService implements CardApi {
    /**
     * 绑卡service
     */
    @Autowired
    private ICardBindService cardBindService;
    /**
     * 绑卡日志service
     */
    @Autowired
    private ICardBindLogService cardBindLogService;

    /**
     * 查询机构绑卡量
     */
    @Override
    public BaseResponse<List<OrganBindCountRespVO>> getCardCount(@RequestBody @Validated OrganCodeListReqVO reqVo) {
        //日志输出本次请求流水及请求的方法
        MdcUtil.setCallerUserMethod(reqVo.getAppCode(), reqVo.getUserId(), "获取绑卡数量");
        // The @Validated body is checked before this method runs, so the service only ever
        // receives a validated request. The MDC call comes first so that log lines written inside
        // the service carry this caller and label.
        return cardBindService.getBindCount(reqVo);
    }

    /**
     * 查询卡绑定日志
     */
    @Override
    public BaseResponse<List<CardBindLogRespVO>> getCardLog(@RequestBody @Validated CardBindLogReqVO reqVo) {
        //日志输出本次请求流水及请求的方法
        MdcUtil.setCallerUserMethod(reqVo.getAppCode(), reqVo.getCardId(), "获取绑卡日志");
        // The second MDC slot holds the card id here, while getCardCount puts the user id there.
        return cardBindLogService.getCardBindLog(reqVo);
    }

    /**
     * 根据条件查询卡列表
     */
    @Override
    public BaseResponse<Map<String, Object>> getCardListForManage(@RequestBody @Validated CardListQueryReqVO reqVo) {
        // Unlike its neighbours, this handler makes no MdcUtil call, so service logs for this
        // request get no caller or method label from here.
        return cardBindService.getCardList(reqVo, "1");
    }

    /**
     * 根据不同条件查询卡详情
     */
    @Override
    public BaseResponse<CardDetailRespVO> getCardDetailForManage(@RequestBody @Validated CardDetailQueryReqVO reqVo) {
        //日志输出本次请求流水及请求的方法
        MdcUtil.setCallerUserMethod(reqVo.getAppCode(), reqVo.getCardId(), "获取卡详情");
        //根据不同条件查询卡详情
        return cardBindService.getCardDetail(reqVo);
    }

    /**
     * 解绑就诊卡
     */
    @Override
    public BaseResponse<UnbindCardRespVO> unbindCard(@RequestBody @Validated UnbindCardReqVO reqVo) {
        //日志输出本次请求流水及请求的方法
        MdcUtil.setCallerUserMethod(reqVo.getAppCode(), reqVo.getCardId(), "解绑就诊卡");

        // The service's UnbindCardRespVO is returned as is, and this method adds nothing on
        // success or failure.
        return cardBindService.unbindCard(reqVo);
    }

    /**
     * 查询用户就诊卡列表
     *
     * @param reqVo 请求参数
     * @return 用户就诊卡列表
     */
    @Override
    public BaseResponse<List<UserPatientListRespVO>> getUserCardList(@RequestBody @Validated UcCardListReqVO reqVo) {
        //日志输出本次请求流水及请求的方法
        MdcUtil.setCallerUserMethod(reqVo.getAppCode(), reqVo.getUserId(), "获取用户就诊卡列表");
        return cardBindService.getUserCardList(reqVo);
    }

    /**
     * 更新就诊卡信息
     */
    @Override
    public BaseResponse updateCardInfo(@RequestBody UpdateCardInfoVO reqVO) {
        //日志输出本次请求流水及请求的方法
        MdcUtil.setCallerUserMethod(reqVO.getUserId(), reqVO.getCardId(), "修改就诊卡信息");
        // There is no @Validated here, so the body reaches the service without bean validation.
        // The user id goes into the first MDC slot, where other handlers put the app code.
        return cardBindService.updateCardInfo(reqVO);
    }

    /**
     * 根据患者id获取userId集合
     */
    @Override
    public BaseResponse<List<String>> getUserList(@RequestParam("patientId") String patientId) {
        //日志输出本次请求流水及请求的方法
        MdcUtil.setCallerUserMethod(patientId, "", "根据患者id获取userId集合");
        // The patient id fills the first MDC slot and the second is left empty, because this
        // request carries nothing else to log.
        return cardBindService.getUserList(patientId);
    }

    /**
     * 无卡注册或绑定
     */
    @Override
    public BaseResponse<CardDetailRespVO> registerOrBindCard(@RequestBody UcRegisterCardReqVO reqVo) {
        //日志输出本次请求流水及请求的方法
        MdcUtil.setCallerUserMethod(reqVo.getAppCode(), reqVo.getCredNo(), "无卡注册或绑定");
        // This handler and registerOrBindCardNew share one service method and differ only in the
        // flag. FALSE here, TRUE there.
        return cardBindService.registerOrBindCard(reqVo, Boolean.FALSE);
    }

    /**
     * 绑定卡集合
     */
    @Override
    public BaseResponse bindCardList(@RequestBody UcRegisterCardReqVO reqVO) {
        // Only the label differs from hyBindCardList's logging call; the two handlers use
        // different service methods.
        MdcUtil.setCallerUserMethod(reqVO.getAppCode(), reqVO.getCredNo(), "示例医院绑定卡集合");
        return cardBindService.bindCardList(reqVO);

    }


    /**
     * 判断对应医院门诊卡号是否存在，并返回卡详细信息
     */
    @Override
    public BaseResponse<CardDetailRespVO> getByCardNo(@RequestBody CardDetailReqVo cardDetailReqVo) {
        // The logged label reads as a binding-list action although the handler looks a card up by
        // number. The label affects only the logging context, not the result.
        MdcUtil.setCallerUserMethod(cardDetailReqVo.getUserId(), cardDetailReqVo.getCardNo(), "绑定卡集合");
        return cardBindService.getByCardNo(cardDetailReqVo);
    }

    /**
     * 医院绑定卡集合
     */
    @Override
    public BaseResponse hyBindCardList(@RequestBody UcRegisterCardReqVO reqVO) {
        // This handler logs the same fields as bindCardList, under a different hospital label.
        MdcUtil.setCallerUserMethod(reqVO.getAppCode(), reqVO.getCredNo(), "样例医院绑定卡集合");
        return cardBindService.hyBindCardList(reqVO);
    }

    /**
     * 获取用户绑定患者信息
     */
    @Override
    public BaseResponse<List<PatientInfoResVO>> getUserBindPatientInfo(@RequestBody UcCardListReqVO reqVo) {
        //日志输出本次请求流水及请求的方法
        MdcUtil.setCallerUserMethod(reqVo.getAppCode(), "", "获取用户绑定患者信息");
        // The user is not written to the logging context, because the second slot is passed empty.
        return cardBindService.getUserBindPatientInfo(reqVo);
    }

    /**
     * 无卡注册或绑定(护照注册)
     */
    @Override
    public BaseResponse<CardDetailRespVO> registerOrBindCardNew(@RequestBody UcRegisterCardReqVO reqVo) {
        //日志输出本次请求流水及请求的方法
        MdcUtil.setCallerUserMethod(reqVo.getAppCode(), reqVo.getCredNo(), "无卡注册或绑定(护照注册)");
        // The TRUE flag selects the passport-registration path of the same service method that
        // registerOrBindCard calls with FALSE.
        return cardBindService.registerOrBindCard(reqVo, Boolean.TRUE);
    }

    /**
     * 强制绑定就诊卡
     */
    @Override
    public BaseResponse<CardDetailRespVO> forceBinding(@RequestBody UcRegisterCardReqVO reqVo) {
        //日志输出本次请求流水及请求的方法
        MdcUtil.setCallerUserMethod(reqVo.getAppCode(), reqVo.getCredNo(), "强制绑定就诊卡");
        // forceBinding gets a FALSE second argument, the same constant the non-passport register
        // path passes.
        return cardBindService.forceBinding(reqVo,Boolean.FALSE);
    }

    /**
     * 根据userId查询卡列表详情
     */
    @PostMapping("/getCardList")
    public BaseResponse<List<UcUserCardBindVO>>getCardList(GetCardListVO reqVo){
        // GetCardListVO has no @RequestBody here, so Spring binds it from request parameters or
        // form fields, not from a JSON body. Both MDC id slots are empty.
        MdcUtil.setCallerUserMethod("","","根据userId查询卡列表详情");
        return cardBindService.getCardListResp(reqVo);
    }

    /**
     * 根据userId查询卡列表详情
     */
    @PostMapping("/v2/getCardList")
    public BaseResponse<List<UcUserCardBindVO>>getCardListv2(@RequestBody GetCardListVO reqVo){
        // This v2 route differs from /getCardList only in reading the request as a JSON body. Both
        // routes call the same service method, so their results match for equal input.
        MdcUtil.setCallerUserMethod("","","根据userId查询卡列表详情");
        return cardBindService.getCardListResp(reqVo);
    }
    


}

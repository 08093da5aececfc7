/*
 * Exposes the user-center operations declared by UserApi as a Spring REST controller. Each handler
 * takes the bound request, and most record the caller's app code, user or account id and a Chinese
 * operation label through MdcUtil. The handler then returns whatever IUserService produces,
 * unchanged, and adds no logic of its own; validation comes from @Validated on the request bodies
 * where it is present. Two handlers reach other collaborators instead: the health check reads one
 * patient record through UcPatientUserMapper, and the mini-program link handler delegates to
 * SysConfigService.
 */
package com.tormeria.server.controller;

import com.alibaba.fastjson.JSON;
import com.tormeria.common.UserApi;
import com.tormeria.common.pojo.vo.AddPatientInfoReqVO;
import com.tormeria.common.pojo.vo.AddPatientInfoRespVO;
import com.tormeria.common.pojo.vo.BaseIdRespVO;
import com.tormeria.common.pojo.vo.DoctorIdReqVO;
import com.tormeria.common.pojo.vo.DoctorInfoRespVO;
import com.tormeria.common.pojo.vo.FindUserIdListReq;
import com.tormeria.common.pojo.vo.FindUserIdRespVO;
import com.tormeria.common.pojo.vo.GetUserInfoReqVO;
import com.tormeria.common.pojo.vo.GetUserLoginInfoReqVO;
import com.tormeria.common.pojo.vo.GetUserLoginInfoRespVO;
import com.tormeria.common.pojo.vo.PatientIdReqVO;
import com.tormeria.common.pojo.vo.QueryPatientInfoListReqVO;
import com.tormeria.common.pojo.vo.QueryPatientInfoListRespVO;
import com.tormeria.common.pojo.vo.UnlinkPatientReqVO;
import com.tormeria.common.pojo.vo.UnlinkPatientRespVO;
import com.tormeria.common.pojo.vo.UserInfoRespVO;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceListReqVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceListRespVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceReqVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceRespVo;
import com.tormeria.common.pojo.vo.UserUpdateInfoReqVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.MdcUtil;
import com.tormeria.server.pojo.vo.GetMiniProgramLinkResVo;
import com.tormeria.server.repository.UcPatientUserMapper;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.IUserService;
import com.tormeria.server.service.SysConfigService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 用户中心用户操作API
 */
@Api(tags = "用户中心用户操作API")
@RestController
public class UserController extends BaseService implements UserApi {

    /**
     * Backs every user, patient, doctor, login-device and language handler here, and each of them
     * returns its response as is.
     */
    @Autowired
    private IUserService userService;
    /**
     * Read only by checkHealth.
     */
    @Autowired
    private UcPatientUserMapper patientUserMapper;
    /**
     * Used only by getMiniProgramLink, and unlike the other two fields it has package visibility.
     */
    @Autowired
    SysConfigService sysConfigService;

    /**
     * 完善个人基本信息
     */
    @Override
    public BaseResponse<BaseIdRespVO> completeUserInfo(@Validated @RequestBody UserUpdateInfoReqVO userCompleteInfoReqVO,@RequestHeader(value = "accessToken") String accessToken){
        // The caller label is set before delegating, and here the account id rather than a user id
        // identifies the caller. The accessToken header is required by default, so a request
        // without it is rejected before this body runs.
        MdcUtil.setCallerUserMethod(userCompleteInfoReqVO.getAppCode(),userCompleteInfoReqVO.getAccountId(),"完善个人信息");
        return userService.completeUserInfo(userCompleteInfoReqVO,accessToken);
    }

    /**
     * 修改个人信息
     */
    @Override
    public BaseResponse<BaseIdRespVO> updateUserInfo(@Validated @RequestBody UserUpdateInfoReqVO userUpdateInfoReqVO, @RequestHeader(value = "accessToken") String accessToken){
        // Takes the same request type and token as completeUserInfo; only the label and the
        // service method called differ.
        MdcUtil.setCallerUserMethod(userUpdateInfoReqVO.getAppCode(),userUpdateInfoReqVO.getAccountId(),"修改个人资料");
        return userService.updateUserInfo(userUpdateInfoReqVO,accessToken);
    }

    /**
     * 查询个人基础信息
     */
    @Override
    public BaseResponse<UserInfoRespVO> getUserInfo(@Validated @RequestBody GetUserInfoReqVO getUserInfoReqVO){
        // Identified by userId rather than accountId, and no access token is demanded, unlike the
        // two update handlers.
        MdcUtil.setCallerUserMethod(getUserInfoReqVO.getAppCode(),getUserInfoReqVO.getUserId(),"查询个人资料");
        return userService.getUserInfo(getUserInfoReqVO);
    }

    /**
     * 绑定患者的接口
     * */
    @Override
    public BaseResponse<AddPatientInfoRespVO> bindingPatient(@Validated @RequestBody AddPatientInfoReqVO reqVO) {
        // No access token is taken for binding, whereas unbinding below requires one.
        MdcUtil.setCallerUserMethod(reqVO.getAppCode(),reqVO.getUserId(),"绑定患者");
        return userService.bindingPatient(reqVO);
    }

    /*解除用户与绑定患者的关系*/
    @Override
    public BaseResponse<UnlinkPatientRespVO> unlinkPatient(@Validated @RequestBody UnlinkPatientReqVO unlinkPatientReqVO,@RequestHeader String accessToken) {
        // The header name is not given, so Spring resolves it from the parameter name accessToken,
        // and it is required by default.
        MdcUtil.setCallerUserMethod(unlinkPatientReqVO.getAppCode(),unlinkPatientReqVO.getUserId(),"解绑患者");
        return userService.unlinkPatientInfo(unlinkPatientReqVO,accessToken);
    }

    /*查询患者基础信息列表接口*/
    @Override
    public BaseResponse<List<QueryPatientInfoListRespVO>> queryPatientInfoList(@RequestBody QueryPatientInfoListReqVO reqVO) {
        // The body carries no @Validated, so constraints declared on QueryPatientInfoListReqVO are
        // not checked before the service sees it.
        MdcUtil.setCallerUserMethod(reqVO.getAppCode(),reqVO.getUserId(),"查询患者基础信息列表");
        return userService.findPatientInfoList(reqVO);
    }

    /*查询用户登录信息*/
    @Override
    public BaseResponse<GetUserLoginInfoRespVO> getUserLoginInfo(@RequestBody  @Validated GetUserLoginInfoReqVO reqVO) {
        MdcUtil.setCallerUserMethod(reqVO.getAppCode(),reqVO.getUserId(),"查询用户的登录记录");
        return userService.getUserLoginInfo(reqVO);
    }

    /*批量查询用户id*/
    @Override
    public BaseResponse<List<FindUserIdRespVO>> queryUserIdList(@Validated @RequestBody FindUserIdListReq findUserIdListReq) {
        // A batch request names no single caller, so empty strings fill the app code and user
        // slots of the label.
        MdcUtil.setCallerUserMethod("","","批量查询用户id");
        return userService.queryUserIdList(findUserIdListReq);
    }

    /*通过医生id查询医生信息*/
    @Override
    public BaseResponse<DoctorInfoRespVO> queryDoctorByDoctorId(@Validated @RequestBody DoctorIdReqVO doctorIdReqVO) {
        // The doctor id fills the user slot of the caller label, and the patient id does the same
        // in the next handler.
        MdcUtil.setCallerUserMethod(doctorIdReqVO.getAppCode(),doctorIdReqVO.getDoctorId(),"通过医生id查询医生账户信息");
        return userService.queryDoctorByDoctorId(doctorIdReqVO);
    }
    /*通过患者id查询患者信息*/
    @Override
    public BaseResponse<UserInfoRespVO> queryPatientByPatientId(@Validated @RequestBody PatientIdReqVO patientIdReqVO) {
        MdcUtil.setCallerUserMethod(patientIdReqVO.getAppCode(),patientIdReqVO.getPatientId(),"通过患者id查询患者账户信息");
        return userService.queryPatientByPatientId(patientIdReqVO);
    }

    /**
     * 通过userId查询账户最后登录设备号
     * @param reqVo 请求参数
     * @return  具体设备号
     */
    @Override
    public   BaseResponse<UserLastLoginDeviceRespVo> getUserLastLoginDevice(@Validated @RequestBody UserLastLoginDeviceReqVo reqVo){
        // Only the user id is known, so the app code slot is left empty.
        MdcUtil.setCallerUserMethod("",reqVo.getUserId(),"通过userId查询账户最后登录设备号");
        return userService.getUserLastLoginDevice(reqVo);
    }

    /**
     * 批量查询账户最后登录设备号
     */
    @Override
    public   BaseResponse<UserLastLoginDeviceListRespVo> getUserLastLoginDeviceList(@Validated @RequestBody UserLastLoginDeviceListReqVo reqVo){
        // Batch lookup, so both caller slots are empty, as in queryUserIdList.
        MdcUtil.setCallerUserMethod("","","批量查询账户最后登录设备号");
        return userService.getUserLastLoginDeviceList(reqVo);
    }

    /**
     * 通过userId查询账户最后登录设备的openid
     * @param reqVo 请求参数
     * @return  最后登录的微信openid
     */
    @Override
    public   BaseResponse<UserLastLoginDeviceRespVo> getLastLoginWxOpenid(UserLastLoginDeviceReqVo reqVo){
        // Unlike its neighbours, this handler declares no binding or validation annotations and
        // sets no caller label before delegating.
        return userService.getLastLoginWxOpenid(reqVo);
    }

    /**
     * 获取国际化标签的语种
     */
    @Override
    @ResponseBody
    public  BaseResponse<String> getLanguage(@RequestParam  String userId){
        // userId is a required request parameter, the language is returned exactly as the service
        // gives it, and no caller label is set.
        return userService.getLanguage(userId);
    }



    /**
     * Stores the language for the user through the service. Both parameters are bound by explicit
     * names and required, so a request missing either is rejected before this method runs.
     */
    @Override
    @ResponseBody
    public  BaseResponse<String> setLanguage(@RequestParam(name="userId") String userId,@RequestParam(name="language") String language){
        return userService.setLanguage(userId,language);
    }
    /**
     * Serializes the patient record with id 20 to a JSON string with fastjson and wraps it in a
     * success response, so a reply shows that the mapper can be queried.
     */
    @ApiOperation(value = "健康检查",httpMethod = "GET")
    public BaseResponse<String> checkHealth() {
        return BaseResponse.success(JSON.toJSONString(patientUserMapper.findById(20)));
    }


    /**
     * The only mapping annotation written in this class; the validated body goes to
     * SysConfigService and its response is returned unchanged.
     */
    @PostMapping("/getMiniProgramLink")
    public BaseResponse<Object> getMiniProgramLink(@RequestBody @Validated GetMiniProgramLinkResVo resVo){
        return sysConfigService.getMiniProgramLink(resVo);
    }


}

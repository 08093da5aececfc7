/*
 * Declares the user-center endpoints for profile completion and update, patient binding and
 * unlinking, user and doctor lookups, last-login-device queries, language preference and a health
 * check. The implementing controller inherits these mapping annotations. completeUserInfo,
 * updateUserInfo and unlinkPatient also require an accessToken header. The other body-based calls,
 * bindingPatient included, take only the JSON body. getLanguage, setLanguage and checkHealth use
 * request parameters or nothing at all instead of a body.
 */
package com.tormeria.common;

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

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 用户中心用户操作接口: 请求路径与参数绑定, 由 UserController 实现
 */
public interface UserApi {

    /**
     * completeUserInfo and updateUserInfo bind the same UserUpdateInfoReqVO, so both accept
     * exactly the same fields.
     */
    @PostMapping("/completeUserInfo")
    BaseResponse<BaseIdRespVO> completeUserInfo(@RequestBody UserUpdateInfoReqVO userCompleteInfoReqVO,
            @RequestHeader("accessToken") String accessToken);

    @PostMapping("/updateUserInfo")
    BaseResponse<BaseIdRespVO> updateUserInfo(@RequestBody UserUpdateInfoReqVO userUpdateInfoReqVO,
            @RequestHeader("accessToken") String accessToken);

    @PostMapping("/getUserInfo")
    BaseResponse<UserInfoRespVO> getUserInfo(@RequestBody GetUserInfoReqVO getUserInfoReqVO);

    @PostMapping("/bindingPatient")
    BaseResponse<AddPatientInfoRespVO> bindingPatient(@RequestBody AddPatientInfoReqVO reqVO);

    @PostMapping("/unlinkPatient")
    BaseResponse<UnlinkPatientRespVO> unlinkPatient(@RequestBody UnlinkPatientReqVO unlinkPatientReqVO,
            @RequestHeader("accessToken") String accessToken);

    @PostMapping("/queryPatientInfoList")
    BaseResponse<List<QueryPatientInfoListRespVO>> queryPatientInfoList(@RequestBody QueryPatientInfoListReqVO reqVO);

    @PostMapping("/getUserLoginInfo")
    BaseResponse<GetUserLoginInfoRespVO> getUserLoginInfo(@RequestBody GetUserLoginInfoReqVO reqVO);

    @PostMapping("/queryUserIdList")
    BaseResponse<List<FindUserIdRespVO>> queryUserIdList(@RequestBody FindUserIdListReq findUserIdListReq);

    @PostMapping("/queryDoctorByDoctorId")
    BaseResponse<DoctorInfoRespVO> queryDoctorByDoctorId(@RequestBody DoctorIdReqVO doctorIdReqVO);

    @PostMapping("/queryPatientByPatientId")
    BaseResponse<UserInfoRespVO> queryPatientByPatientId(@RequestBody PatientIdReqVO patientIdReqVO);

    /**
     * getLastLoginWxOpenid below reuses this request and response type, so a change to either DTO
     * affects both endpoints.
     */
    @PostMapping("/getUserLastLoginDevice")
    BaseResponse<UserLastLoginDeviceRespVo> getUserLastLoginDevice(@RequestBody UserLastLoginDeviceReqVo reqVo);

    @PostMapping("/getUserLastLoginDeviceList")
    BaseResponse<UserLastLoginDeviceListRespVo> getUserLastLoginDeviceList(@RequestBody UserLastLoginDeviceListReqVo reqVo);

    @PostMapping("/getLastLoginWxOpenid")
    BaseResponse<UserLastLoginDeviceRespVo> getLastLoginWxOpenid(@RequestBody UserLastLoginDeviceReqVo reqVo);

    /**
     * userId is a required query parameter, and the language comes back as a plain string payload.
     */
    @GetMapping("/getLanguage")
    BaseResponse<String> getLanguage(@RequestParam("userId") String userId);

    /**
     * A POST whose userId and language are both required request parameters rather than a JSON
     * body.
     */
    @PostMapping("/setLanguage")
    BaseResponse<String> setLanguage(@RequestParam("userId") String userId, @RequestParam("language") String language);

    /**
     * Needs no parameter, header or body.
     */
    @GetMapping("/checkHealth")
    BaseResponse<String> checkHealth();
}

/*
 * Declares the user service contract: completing and updating a user's profile, reading user and
 * login details, and binding, unlinking and listing patients. It also covers looking up doctors
 * and patients by id, fetching the last login device or WeChat openid for one or several users,
 * getting and setting a user's language, and obtaining a unique identifier. The profile-changing
 * and patient-unlinking calls take an access token string alongside the request object, while
 * getLanguage and setLanguage take the bare userId.
 */
package com.tormeria.server.service;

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
import com.tormeria.common.pojo.vo.UserUniqueIdentifyReqVo;
import com.tormeria.common.pojo.vo.UserUniqueIdentifyRespVo;
import com.tormeria.common.pojo.vo.UserUpdateInfoReqVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.server.enums.UserEnums;
import com.tormeria.server.pojo.entity.UserEntity;

import java.util.List;

/**
 * Most methods take a request VO and answer with a BaseResponse; the last three return bare entity
 * and VO objects instead of a wrapped response.
 */
public interface IUserService {

    /**
     * 完善用户信息
     * @param requestVO requestVO
     * @return
     */
    BaseResponse<BaseIdRespVO> completeUserInfo(UserUpdateInfoReqVO requestVO,String token);

    /**
     * 修改用户信息
     * @param requestVO requestVO
     * @return
     */
    BaseResponse<BaseIdRespVO> updateUserInfo(UserUpdateInfoReqVO requestVO,String token);

    /**
     * 获取用户信息
     * @param reqVO reqVO
     * @return
     */
    BaseResponse<UserInfoRespVO> getUserInfo(GetUserInfoReqVO reqVO);

    /**
     * 解绑病人信息
     * @param unlinkPatientReqVO unlinkPatientReqVO
     * @param accessToken accessToken
     * @return
     */
    BaseResponse<UnlinkPatientRespVO> unlinkPatientInfo(UnlinkPatientReqVO unlinkPatientReqVO,String accessToken);

    /**
     * 查询(账号下所有)病人列表
     * @param vo vo
     * @return
     */
    BaseResponse<List<QueryPatientInfoListRespVO>> findPatientInfoList(QueryPatientInfoListReqVO vo);

    /**
     * 绑定病人
     * @param vo vo
     * @return
     */
    BaseResponse<AddPatientInfoRespVO> bindingPatient(AddPatientInfoReqVO vo);

    /**
     * 获取用户详细信息
     * @param reqVO reqVO
     * @return
     */
    BaseResponse<GetUserLoginInfoRespVO> getUserLoginInfo(GetUserLoginInfoReqVO reqVO);

    /**
     * 获取用户列表
     * @param vo vo
     * @return
     */
    BaseResponse<List<FindUserIdRespVO>> queryUserIdList(FindUserIdListReq vo);

    /**
     * 根据doctorID获取医生信息
     * @param doctorIdReqVO doctorIdReqVO
     * @return
     */
    BaseResponse<DoctorInfoRespVO> queryDoctorByDoctorId(DoctorIdReqVO doctorIdReqVO);

    /**
     * 根据patientID获取患者信息
     * @param patientReqVO patientReqVO
     * @return
     */
    BaseResponse<UserInfoRespVO> queryPatientByPatientId(PatientIdReqVO patientReqVO);

    /**
     * 根据多个用户id获取用户最后一次登录信息
     * @param userLastLoginDeviceListReqVo userLastLoginDeviceListReqVo
     * @return
     */
    BaseResponse<UserLastLoginDeviceListRespVo> getUserLastLoginDeviceList(UserLastLoginDeviceListReqVo userLastLoginDeviceListReqVo);

    /**
     * 根据用户id获取用户最后一次登录信息
     * @param userLastLoginDeviceReqVo userLastLoginDeviceReqVo
     * @return
     */
    BaseResponse<UserLastLoginDeviceRespVo> getUserLastLoginDevice(UserLastLoginDeviceReqVo userLastLoginDeviceReqVo);

    /**
     * 根据用户id获取最后一次登录的微信openid
     * @param userLastLoginDeviceReqVo userLastLoginDeviceReqVo
     * @return
     */
    BaseResponse<UserLastLoginDeviceRespVo> getLastLoginWxOpenid(UserLastLoginDeviceReqVo userLastLoginDeviceReqVo);

    /**
     * 获取用户语言支持
     * @param userId
     * @return
     */
    BaseResponse<String> getLanguage(String userId);

    /**
     * 设置用户语言支持
     * @param userId
     * @param language
     * @return
     */
    BaseResponse<String> setLanguage(String userId, String language);

    /**
     * 获取用户唯一识别码
     * @param reqVo
     * @return
     */
    BaseResponse<UserUniqueIdentifyRespVo> getUniqueIdentify(UserUniqueIdentifyReqVo reqVo);

    /**
     * Looks up one UserEntity by userId with the user type given as a UserEnums.UserTypeEnum
     * value; the overload below accepts the same type as a Short, so callers holding either form
     * can use it.
     */
    UserEntity getUserEntity(String userId, UserEnums.UserTypeEnum userType);

    /**
     * Same lookup with the user type as a Short, the form that getUserInfoRespVO also takes.
     */
    UserEntity getUserEntity(String userId, Short userType);

    /**
     * Takes an entity rather than an id, so the caller fetches it first, for instance with
     * getUserEntity, and passes the same Short type. Its result type matches what getUserInfo and
     * queryPatientByPatientId wrap in BaseResponse.
     */
    UserInfoRespVO getUserInfoRespVO(UserEntity userEntity, Short userType);
}

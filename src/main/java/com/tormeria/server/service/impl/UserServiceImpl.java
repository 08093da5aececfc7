/*
 * Implements the user-centre operations for patient, doctor, manager, organization and community
 * users: completing and editing profiles, reading a profile with its account and WeChat
 * authorization state, binding and unbinding patients through the remote patient service,
 * resolving business ids to user ids, and reporting login sessions, last login devices, account
 * language and third-party identifiers. Several read paths start with getUserEntity, which picks
 * the per-type mapper and throws for missing, cancelled or prohibited users, so the steps after it
 * can rely on a usable user. The four private update helpers change a loaded entity in memory and
 * leave saving to their callers. Profile writes and successful patient bind or unbind calls finish
 * by saving an operation record in the same transaction. Patient data spans two stores: the
 * patient record lives in the remote patient service, while the user-to-patient link and its
 * BINDING or UNBINGDING status live in the local patient-info table.
 */
package com.tormeria.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.common.enums.LoginDeviceType;
import com.tormeria.common.pojo.vo.AddPatientInfoReqVO;
import com.tormeria.common.pojo.vo.AddPatientInfoRespVO;
import com.tormeria.common.pojo.vo.BaseIdRespVO;
import com.tormeria.common.pojo.vo.DoctorIdReqVO;
import com.tormeria.common.pojo.vo.DoctorInfoRespVO;
import com.tormeria.common.pojo.vo.FindUserIdListReq;
import com.tormeria.common.pojo.vo.FindUserIdReqVO;
import com.tormeria.common.pojo.vo.FindUserIdRespVO;
import com.tormeria.common.pojo.vo.GetUserInfoReqVO;
import com.tormeria.common.pojo.vo.GetUserLoginInfoReqVO;
import com.tormeria.common.pojo.vo.GetUserLoginInfoRespVO;
import com.tormeria.common.pojo.vo.PatientIdReqVO;
import com.tormeria.common.pojo.vo.PatientInfoVO;
import com.tormeria.common.pojo.vo.QueryPatientInfoListReqVO;
import com.tormeria.common.pojo.vo.QueryPatientInfoListRespVO;
import com.tormeria.common.pojo.vo.UcWxAuthInfo;
import com.tormeria.common.pojo.vo.UnlinkPatientReqVO;
import com.tormeria.common.pojo.vo.UnlinkPatientRespVO;
import com.tormeria.common.pojo.vo.UserInfoRespVO;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceListReqVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceListRespVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceReqVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceRespVo;
import com.tormeria.common.pojo.vo.UserLoginInfo;
import com.tormeria.common.pojo.vo.UserUniqueIdentifyReqVo;
import com.tormeria.common.pojo.vo.UserUniqueIdentifyRespVo;
import com.tormeria.common.pojo.vo.UserUpdateInfoReqVO;
import com.tormeria.common.token.TokenBody;
import com.tormeria.common.token.TokenJson;
import com.tormeria.common.token.exception.TokenParseException;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.DateUtils;
import com.tormeria.framework.utils.JsonUtil;
import com.tormeria.patient.client.PatientServiceClient;
import com.tormeria.patient.common.enums.PatientErrorEnum;
import com.tormeria.patient.common.vo.BasePatientRespVO;
import com.tormeria.patient.common.vo.GetPatientInfoByCrednoReqVO;
import com.tormeria.patient.common.vo.PatientInfoListReqVO;
import com.tormeria.patient.common.vo.PatientInfoListRespVO;
import com.tormeria.patient.common.vo.PatientInfoRespVO;
import com.tormeria.patient.common.vo.SavePatientInfoReqVo;
import com.tormeria.patient.common.vo.UpdatePatientInfoReqVO;
import com.tormeria.server.enums.AccountEnums;
import com.tormeria.server.enums.CommonEnums;
import com.tormeria.server.enums.LangEnum;
import com.tormeria.server.enums.UserEnums;
import com.tormeria.server.enums.WxAuthEnums;
import com.tormeria.server.exception.UserCenterRuntimeException;
import com.tormeria.server.pojo.entity.UcAccountEntity;
import com.tormeria.server.pojo.entity.UcAccountOperateEntity;
import com.tormeria.server.pojo.entity.UcAlipayAuthEntity;
import com.tormeria.server.pojo.entity.UcCommunityUserEntity;
import com.tormeria.server.pojo.entity.UcDoctorUserEntity;
import com.tormeria.server.pojo.entity.UcLoginRecordEntity;
import com.tormeria.server.pojo.entity.UcManagerUserEntity;
import com.tormeria.server.pojo.entity.UcOrganUserEntity;
import com.tormeria.server.pojo.entity.UcPatientInfoEntity;
import com.tormeria.server.pojo.entity.UcPatientOperateEntity;
import com.tormeria.server.pojo.entity.UcPatientUserEntity;
import com.tormeria.server.pojo.entity.UcWxAuthEntity;
import com.tormeria.server.pojo.entity.UserEntity;
import com.tormeria.server.repository.AlipayAuthMapper;
import com.tormeria.server.repository.UcWxAuthMapper;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.ICacheService;
import com.tormeria.server.service.IMessageService;
import com.tormeria.server.service.IUserService;
import com.tormeria.server.util.Tokenutil;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Spring service bean behind IUserService; the per-type user, account, patient-info, login-record
 * and operation mappers it uses come from BaseService, while the fields below add the cache,
 * messaging, payment-auth and remote patient dependencies.
 */
@Service
public class UserServiceImpl extends BaseService implements IUserService {

    /**
     * Holds login tokens under keys built by Tokenutil.genTokenKey(userId, appCode, deviceType);
     * unlinkPatientInfo reads one key to invalidate a session and getUserLoginInfos reads one key
     * per device type.
     */
    @Autowired
    protected ICacheService userICacheService;

    /**
     * Publishes the token-invalidation message on unlink and the patient bind or unbind messages
     * after the local link row changes.
     */
    @Autowired
    private IMessageService messageService;

    /**
     * Read only by getUniqueIdentify for request type 2, to return the stored Alipay user id.
     */
    @Autowired
    private AlipayAuthMapper alipayAuthMapper;

    /**
     * Read only by getUniqueIdentify for request type 1; the WeChat lookups in getUserInfo and
     * getUserLoginInfo go through ucWxAuthMapper instead.
     */
    @Autowired
    private UcWxAuthMapper wxAuthMapper;

    /**
     * Remote patient service used for the credential lookup, creating and updating patient
     * records, and listing patients by id; callers check isSuccess and error codes on each
     * response.
     */
    @Autowired
    private PatientServiceClient patientServiceFeginClient;

    /**
     * Marks a user's profile as complete. Three request checks run first and return
     * PARAM_CHECK_FAILD without writing: the account loaded for accountId must carry the same
     * account id, user id and user type; only patient users may send a patient list; credential
     * number and type must be both empty or both set. The user is then updated by type and an
     * operation record is saved. Any exception, including the unknown-type one, rolls back every
     * write of the call.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<BaseIdRespVO> completeUserInfo(UserUpdateInfoReqVO userCompleteInfoReqVO, String token) {
        Short userType  = userCompleteInfoReqVO.getUserType();
        String userId = userCompleteInfoReqVO.getUserId();
        List<PatientInfoVO> patientInfoList = userCompleteInfoReqVO.getUcPatientInfoList();
        String accountId = userCompleteInfoReqVO.getAccountId();
        UcAccountEntity account = getRightAccount(accountId);

        String credNo = userCompleteInfoReqVO.getCredNo();
        String credType = userCompleteInfoReqVO.getCredType();
        // The request values are the arguments of equals, so a null accountId, userId or userType
        // in the request fails this check and returns an error rather than throwing.
        if (!account.getAccountId().equals(accountId) || !account.getUserId().equals(userId) || !account.getUserType().equals(userType)) {
            log.warn("完善个人信息，请求参数不正确，用户id与请求参数中用户ID不一致，账户请求参数={}", JsonUtil.convertObject(userCompleteInfoReqVO));
            return BaseResponse.error(ErrorEnum.PARAM_CHECK_FAILD);
        } else if (!UserEnums.UserTypeEnum.PATIENT.getUserTypeValue().equals(userType) && !CollectionUtils.isEmpty(patientInfoList)) {
            log.warn("完善个人信息，请求参数不正确，患者用户才能添加患者信息，请求参数={}", JsonUtil.convertObject(userCompleteInfoReqVO));
            return BaseResponse.error(ErrorEnum.PARAM_CHECK_FAILD);
        } else if ((StringUtils.isEmpty(credNo) && !StringUtils.isEmpty(credType)) || (StringUtils.isEmpty(credType) && !StringUtils.isEmpty(credNo))) {
            log.warn("完善个人信息，请求参数不正确，证件号与证件类型只能同时为空或者同时不为空，请求参数={}", JsonUtil.convertObject(userCompleteInfoReqVO));
            return BaseResponse.error(ErrorEnum.PARAM_CHECK_FAILD);
        } else {

            // Only patient, doctor and manager users can be completed here; organization and
            // community users reach the else branch and fail with UNKNOWN_USER_TYPE before
            // anything is saved.
            if (UserEnums.UserTypeEnum.PATIENT.getUserTypeValue().equals(userType)) {
                completePatientInfo(userCompleteInfoReqVO, userId, patientInfoList);
            }else if (UserEnums.UserTypeEnum.DOCTOR.getUserTypeValue().equals(userType)) {
                  completeDoctorInfo(userCompleteInfoReqVO);
            }else if (UserEnums.UserTypeEnum.MANAGER.getUserTypeValue().equals(userType)){
             completeManagerInfo(userCompleteInfoReqVO);
            }else {
                log.warn("错误的用户类型,不能完善个人信息,请求参数={}", JsonUtil.convertObject(userCompleteInfoReqVO));
                throw new UserCenterRuntimeException(ErrorEnum.UNKNOWN_USER_TYPE);
            }
            // The operation record stores the whole request as JSON under PERFECT_INFORMATION, so
            // the submitted values stay visible after the user entity has been overwritten.
            UcAccountOperateEntity accountOperateEntity = new UcAccountOperateEntity(userCompleteInfoReqVO.getChannelCode(), AccountEnums.AccountOperationEnum.PERFECT_INFORMATION.getValue(),
                    "完善用户信息", accountId, JsonUtil.convertObject(userCompleteInfoReqVO));
            ucAccountOperateMapper.save(accountOperateEntity);
            BaseIdRespVO data = new BaseIdRespVO();
            data.setAccountId(accountId);
            data.setUserId(userId);
            return BaseResponse.success(data);
        }
    }

    /**
     * The IMPERFECT status is read before updateManagerInfo runs, because that helper already
     * switches IMPERFECT to NORMAL on the entity it returns; the captured flag decides whether the
     * explicit save below runs. The user is loaded once here and once more inside the helper.
     */
    private void completeManagerInfo(UserUpdateInfoReqVO userCompleteInfoReqVO) {
        boolean imperfect = UserEnums.UserStatusEnum.IMPERFECT.getUserStatusValue().equals(getManagerUserEntity(userCompleteInfoReqVO.getUserId()).getUserStatus());
        UcManagerUserEntity managerUserEntity = updateManagerInfo(userCompleteInfoReqVO);
        if (imperfect) {
            managerUserEntity.setUserStatus(UserEnums.UserStatusEnum.NORMAL.getUserStatusValue());
            ucManagerUserMapper.save(managerUserEntity);
        }
    }
    /**
     * Same sequence as completeManagerInfo, applied to the doctor user and the doctor mapper.
     */
    private void completeDoctorInfo(UserUpdateInfoReqVO userCompleteInfoReqVO) {
        boolean imperfect = UserEnums.UserStatusEnum.IMPERFECT.getUserStatusValue().equals(getDoctorUserEntity(userCompleteInfoReqVO.getUserId()).getUserStatus());
        UcDoctorUserEntity doctorUserEntity = updateDoctorInfo(userCompleteInfoReqVO);
        if (imperfect) {
            doctorUserEntity.setUserStatus(UserEnums.UserStatusEnum.NORMAL.getUserStatusValue());
            ucDoctorUserMapper.save(doctorUserEntity);
        }
    }

    /**
     * Besides the status switch, a user who was IMPERFECT gets one BINDING link row per entry in
     * patientInfoList, carrying that entry's patient id and relation, all written in one saveAll.
     * Example: two entries produce two rows. A user who was already NORMAL goes through the field
     * update, but the list is not stored.
     */
    private void completePatientInfo(UserUpdateInfoReqVO userCompleteInfoReqVO, String userId, List<PatientInfoVO> patientInfoList) {
        boolean imperfect = UserEnums.UserStatusEnum.IMPERFECT.getUserStatusValue().equals(getPatientUserEntity(userId).getUserStatus());
        UcPatientUserEntity patientUserEntity = updatePatientInfo(userCompleteInfoReqVO);
        if (imperfect) {
            patientUserEntity.setUserStatus(UserEnums.UserStatusEnum.NORMAL.getUserStatusValue());
            ucPatientUserMapper.save(patientUserEntity);
            if (!CollectionUtils.isEmpty(patientInfoList)) {
                List<UcPatientInfoEntity> patientInfoEntities = new ArrayList<>();
                for (PatientInfoVO patientInfoVO : patientInfoList) {
                    UcPatientInfoEntity ucPatientInfoEntity = new UcPatientInfoEntity();
                    ucPatientInfoEntity.setPatientId(patientInfoVO.getPatientId());
                    ucPatientInfoEntity.setUserId(userId);
                    ucPatientInfoEntity.setPatientInfoStatus(UserEnums.PatientInfoStatusEnum.BINDING.getBinding());
                    ucPatientInfoEntity.setUserRelation(patientInfoVO.getUserRelation());
                    patientInfoEntities.add(ucPatientInfoEntity);
                }
                ucPatientInfoMapper.saveAll(patientInfoEntities);
            }
        }
    }

    /**
     * Edits the profile of any user type except community. The credential pair is checked before
     * any lookup, then the account's user id must equal the request's user id; the request's user
     * type alone chooses which entity is updated. Unlike completeUserInfo, the updated entity is
     * always saved, organization users are accepted, and the operation record uses
     * UPDATE_USER_INFO.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<BaseIdRespVO> updateUserInfo(UserUpdateInfoReqVO userUpdateInfoReqVO, String token) {
        //判断证件号是否和证件类型同时为空或者同时不为空
        String credNo = userUpdateInfoReqVO.getCredNo();
        String credType = userUpdateInfoReqVO.getCredType();
        if ((StringUtils.isEmpty(credNo) && !StringUtils.isEmpty(credType)) || (StringUtils.isEmpty(credType) && !StringUtils.isEmpty(credNo))) {
            log.warn("修改个人信息，请求参数不正确，证件号与证件类型只能同时为空或者同时不为空，请求参数={}", JsonUtil.convertObject(userUpdateInfoReqVO));
            return BaseResponse.error(ErrorEnum.PARAM_CHECK_FAILD);
        }
        String accountId = userUpdateInfoReqVO.getAccountId();
        //获取账户信息
        UcAccountEntity account = getRightAccount(accountId);
        // Only the user id is compared here; a null user id in the request fails the check, since
        // it is the argument of equals.
        if (!account.getUserId().equals(userUpdateInfoReqVO.getUserId())) {
            log.warn("修改个人信息，请求参数不正确，用户id与账户不一致，请求参数={}", JsonUtil.convertObject(userUpdateInfoReqVO));
            return BaseResponse.error(ErrorEnum.PARAM_CHECK_FAILD);
        }
        // Each branch loads the user, applies the non-empty request fields through the matching
        // helper and saves; a cancelled user makes the helper throw DISABLED_ACCOUNT, which rolls
        // back the transaction.
        if (UserEnums.UserTypeEnum.PATIENT.getUserTypeValue().equals(userUpdateInfoReqVO.getUserType())) {
            UcPatientUserEntity user = updatePatientInfo(userUpdateInfoReqVO);
            ucPatientUserMapper.save(user);

        } else if (UserEnums.UserTypeEnum.DOCTOR.getUserTypeValue().equals(userUpdateInfoReqVO.getUserType())) {
            UcDoctorUserEntity user = updateDoctorInfo(userUpdateInfoReqVO);
            ucDoctorUserMapper.save(user);
        } else if (UserEnums.UserTypeEnum.MANAGER.getUserTypeValue().equals(userUpdateInfoReqVO.getUserType())) {
            UcManagerUserEntity user = updateManagerInfo(userUpdateInfoReqVO);
            ucManagerUserMapper.save(user);
        } else if (UserEnums.UserTypeEnum.ORGAN.getUserTypeValue().equals(userUpdateInfoReqVO.getUserType())) {
            UcOrganUserEntity user = updateOrganInfo(userUpdateInfoReqVO);
            ucOrganUserMapper.save(user);
        } else {
            // Community users and unknown type codes end here, before any entity or operation
            // record is written.
            throw new UserCenterRuntimeException(ErrorEnum.UNKNOWN_USER_TYPE);
        }
        //添加操作记录
        UcAccountOperateEntity accountOperate = new UcAccountOperateEntity(userUpdateInfoReqVO.getChannelCode(), AccountEnums.AccountOperationEnum.UPDATE_USER_INFO.getValue(),
                "修改个人资料", accountId, JsonUtil.convertObject(userUpdateInfoReqVO));
        ucAccountOperateMapper.save(accountOperate);
        // The response takes the user id from the account, which the earlier check proved equal to
        // the requested one.
        BaseIdRespVO data = new BaseIdRespVO(account.getUserId(), accountId);
        return BaseResponse.success(data);
    }

    /**
     * Builds the profile view for one user. getUserEntity validates the user, the account is
     * looked up by user id, type and app code, the type-specific fields are mapped, bound patients
     * are added for patient users, and then the account number, account type, related mobile and a
     * WeChat authorization block are attached. A missing user or account throws instead of
     * returning an error response.
     */
    @Override
    public BaseResponse<UserInfoRespVO> getUserInfo(GetUserInfoReqVO getUserInfoReqVO) {
        UserEntity userEntity = getUserEntity(getUserInfoReqVO.getUserId(), getUserInfoReqVO.getUserType());
        // getUserEntity already throws USER_NOT_EXIT when no user is found, so this branch only
        // repeats that guard.
        if (userEntity == null) {
            log.warn("未获取到有效的用户信息,请求信息[{}]"+getUserInfoReqVO);
            throw new UserCenterRuntimeException(ErrorEnum.USER_NOT_EXIT);
        }
        // The account is scoped by app code, so the same user can have a different account, or
        // none, per application.
        UcAccountEntity account = getAccountByUserId(getUserInfoReqVO.getUserId(), getUserInfoReqVO.getUserType(), getUserInfoReqVO.getAppCode());
        if (account == null) {
            log.warn("未获取到有效的账户信息,请求信息={}", getUserInfoReqVO);
            throw new UserCenterRuntimeException(ErrorEnum.NO_EXISTS_ACCOUNT);
        }
        //用户信息封装
        UserInfoRespVO userInfoRespVO = getUserInfoRespVO(userEntity, getUserInfoReqVO.getUserType());
        //更新关联的患者信息
        if (UserEnums.UserTypeEnum.PATIENT.getUserTypeValue().equals(getUserInfoReqVO.getUserType())) {
            handlePatientInfo((UcPatientUserEntity) userEntity, userInfoRespVO);
        }
        userInfoRespVO.setAccountNo(account.getAccountNo());

        //先后顺序
        UcWxAuthInfo ucWxAuthInfo = new UcWxAuthInfo();
        // UNBIND is the default; it stays when a subordinate type is given but no WeChat record
        // matches it.
        ucWxAuthInfo.setStatus(WxAuthEnums.WxAuthStatusEnum.UNBIND.getValue());
        // With no subordinate type the status is UNRELATED and no lookup runs at all.
        if (getUserInfoReqVO.getSubordinateType() != null) {
            Optional<UcWxAuthEntity> optional = ucWxAuthMapper.findByUserIdAndUserTypeAndSubordinateType(getUserInfoReqVO.getUserId(), getUserInfoReqVO.getUserType(), getUserInfoReqVO.getSubordinateType());
            if (optional.isPresent()) {
                UcWxAuthEntity ucWxAuthEntity = optional.get();
                // Only a NORMAL record has all its matching properties, status included, copied
                // into the response; any other status is reported alone, so no other WeChat fields
                // are exposed for a non-NORMAL record.
                if (WxAuthEnums.WxAuthStatusEnum.NORMAL.getValue().equals(ucWxAuthEntity.getStatus())) {
                    BeanUtils.copyProperties(ucWxAuthEntity, ucWxAuthInfo);
                } else {
                    ucWxAuthInfo.setStatus(ucWxAuthEntity.getStatus());
                }
            }
        } else {
            ucWxAuthInfo.setStatus(WxAuthEnums.WxAuthStatusEnum.UNRELATED.getValue());
        }
        log.info("查询个人信息接口==微信授权信息:{}", JSON.toJSONString(ucWxAuthInfo));
        userInfoRespVO.setWxAuthInfo(ucWxAuthInfo);
        userInfoRespVO.setAccountType(account.getAccountType());
        userInfoRespVO.setRelatedMobileNumber(account.getRelatedMobileNumber());
        return BaseResponse.success(userInfoRespVO);
    }

    /**
     * Lists only links in BINDING status, each reduced to patient id and relation; when there are
     * none, patientInfos is left unset rather than set to an empty list.
     */
    private void handlePatientInfo(UcPatientUserEntity patientUser, UserInfoRespVO userInfoRespVO) {
        List<UcPatientInfoEntity> patientInfoList = ucPatientInfoMapper.findListByUserIdAndPatientInfoStatus(patientUser.getUserId(), UserEnums.PatientInfoStatusEnum.BINDING.getBinding());
        if (patientInfoList != null && patientInfoList.size() > 0) {
            List<PatientInfoVO> patientInfoVOList = new ArrayList<>();
            for (UcPatientInfoEntity ucPatientInfoEntity : patientInfoList) {
                PatientInfoVO patientInfoVO = new PatientInfoVO();
                patientInfoVO.setPatientId(ucPatientInfoEntity.getPatientId());
                patientInfoVO.setUserRelation(ucPatientInfoEntity.getUserRelation());
                patientInfoVOList.add(patientInfoVO);
            }
            userInfoRespVO.setPatientInfos(patientInfoVOList);
        }
    }

    /**
     * Loads a user through the mapper for its type and enforces status. Patient, doctor, manager
     * and organization mappers return Optional, while the community mapper returns the entity
     * directly. A missing user throws USER_NOT_EXIT, a cancelled one CANCELED_USER and a
     * prohibited one DISABLED_USER; every other status, IMPERFECT included, is returned, so
     * callers never get null back.
     */
    @Override
    public UserEntity getUserEntity(String userId, UserEnums.UserTypeEnum userType) {
        UserEntity userEntity = null;
        switch (userType) {
            case PATIENT:
                Optional<UcPatientUserEntity> patientUser = ucPatientUserMapper.findByUserId(userId);
                userEntity = patientUser.orElse(null);
                break;
            case DOCTOR:
                Optional<UcDoctorUserEntity> doctorUser = ucDoctorUserMapper.selectByUserId(userId);
                userEntity = doctorUser.orElse(null);
                break;
            case MANAGER:
                Optional<UcManagerUserEntity> managerUser = ucManagerUserMapper.selectByUserId(userId);
                userEntity = managerUser.orElse(null);
                break;
            case ORGAN:
                Optional<UcOrganUserEntity> organUser = ucOrganUserMapper.selectByUserId(userId);
                userEntity = organUser.orElse(null);
                break;
            case COMMUNITY:
                userEntity = ucCommunityUserMapper.selectUserEntityByUserId(userId);
                break;
            // Type values outside the five cases leave userEntity null and end in the
            // USER_NOT_EXIT throw below.
            default:
                break;
        }
        if (userEntity == null) {
            log.warn("用户不存在，userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.USER_NOT_EXIT);
        }
        Short userStatus = userEntity.getUserStatus();
        // The raw short status is mapped to the enum so the switch can name the two blocking
        // states.
        UserEnums.UserStatusEnum userStatusEnum = UserEnums.UserStatusEnum.getByStatusValue(userStatus);
        switch (userStatusEnum) {
            case CANCELLATION:
                log.warn("用户已注销，userId={}", userId);
                throw new UserCenterRuntimeException(ErrorEnum.CANCELED_USER);
            case PROHIBIT:
                log.warn("用户已禁用，userId={}", userId);
                throw new UserCenterRuntimeException(ErrorEnum.DISABLED_USER);
            default:
                return userEntity;
        }
    }

    /**
     * Maps a user entity to the shared profile view by type. The caller must pass an entity of the
     * class matching userType, or the cast throws ClassCastException. A type code that matches no
     * branch returns an empty view. Patient users get no dataId, while doctor, manager and
     * organization users get their own business id as dataId.
     */
    @Override
    public UserInfoRespVO getUserInfoRespVO(UserEntity userEntity, Short userType) {
        UserInfoRespVO userInfoRespVO = new UserInfoRespVO();
        if (UserEnums.UserTypeEnum.PATIENT.getUserTypeValue().equals(userType)) {
            UcPatientUserEntity patientUserEntity = (UcPatientUserEntity) userEntity;
            userInfoRespVO.setUserId(patientUserEntity.getUserId());
            userInfoRespVO.setBirthDate(DateUtils.formatDateDefault(patientUserEntity.getDob()));
            userInfoRespVO.setContactMobile(patientUserEntity.getContactMobile());
            userInfoRespVO.setCredNo(patientUserEntity.getCredNo());
            userInfoRespVO.setCredType(patientUserEntity.getCredType());
            userInfoRespVO.setEmail(patientUserEntity.getEmail());
            userInfoRespVO.setGender(patientUserEntity.getGender());
            userInfoRespVO.setHeadPortrait(patientUserEntity.getHeadPortrait());
            userInfoRespVO.setIntroduction(patientUserEntity.getPersonalizedSignature());
            userInfoRespVO.setName(patientUserEntity.getName());
            userInfoRespVO.setNation(patientUserEntity.getNation());
            userInfoRespVO.setNickName(patientUserEntity.getNickname());
            userInfoRespVO.setRealnameId(patientUserEntity.getRealnameId());
            userInfoRespVO.setRealnameStatus(patientUserEntity.getRealnameStatus());
            userInfoRespVO.setRegisterMobile(patientUserEntity.getRegisterMobile());
            userInfoRespVO.setUserStatus(patientUserEntity.getUserStatus());

        } else if (UserEnums.UserTypeEnum.DOCTOR.getUserTypeValue().equals(userType)) { //医生信息
            UcDoctorUserEntity doctorUserEntity = (UcDoctorUserEntity) userEntity;
            userInfoRespVO.setUserId(doctorUserEntity.getUserId());
            userInfoRespVO.setBirthDate(DateUtils.formatDateDefault(doctorUserEntity.getDob()));
            userInfoRespVO.setContactMobile(doctorUserEntity.getContactMobile());
            userInfoRespVO.setCredNo(doctorUserEntity.getCredNo());
            userInfoRespVO.setCredType(doctorUserEntity.getCredType());
            userInfoRespVO.setDataId(doctorUserEntity.getDoctorId());
            userInfoRespVO.setEmail(doctorUserEntity.getEmail());
            userInfoRespVO.setGender(doctorUserEntity.getGender());
            userInfoRespVO.setHeadPortrait(doctorUserEntity.getHeadPortrait());
            userInfoRespVO.setIntroduction(doctorUserEntity.getPersonalizedSignature());
            userInfoRespVO.setName(doctorUserEntity.getName());
            userInfoRespVO.setNation(doctorUserEntity.getNation());
            userInfoRespVO.setNickName(doctorUserEntity.getNickname());
            userInfoRespVO.setRealnameId(doctorUserEntity.getRealnameId());
            userInfoRespVO.setRealnameStatus(doctorUserEntity.getRealnameStatus());
            userInfoRespVO.setRegisterMobile(doctorUserEntity.getRegisterMobile());
            userInfoRespVO.setUserStatus(doctorUserEntity.getUserStatus());
        } else if (UserEnums.UserTypeEnum.MANAGER.getUserTypeValue().equals(userType)) { //管理员信息
            UcManagerUserEntity managerUserEntity = (UcManagerUserEntity) userEntity;
            userInfoRespVO.setUserId(managerUserEntity.getUserId());
            userInfoRespVO.setBirthDate(DateUtils.formatDateDefault(managerUserEntity.getDob()));
            userInfoRespVO.setContactMobile(managerUserEntity.getContactMobile());
            userInfoRespVO.setCredNo(managerUserEntity.getCredNo());
            userInfoRespVO.setCredType(managerUserEntity.getCredType());
            userInfoRespVO.setDataId(managerUserEntity.getBaseId());
            userInfoRespVO.setEmail(managerUserEntity.getEmail());
            userInfoRespVO.setGender(managerUserEntity.getGender());
            userInfoRespVO.setHeadPortrait(managerUserEntity.getHeadPortrait());
            userInfoRespVO.setName(managerUserEntity.getName());
            userInfoRespVO.setNation(managerUserEntity.getNation());
            userInfoRespVO.setRealnameId(managerUserEntity.getRealnameId());
            userInfoRespVO.setRealnameStatus(managerUserEntity.getRealnameStatus());
            userInfoRespVO.setRegisterMobile(managerUserEntity.getRegisterMobile());
            userInfoRespVO.setUserStatus(managerUserEntity.getUserStatus());
        } else if (UserEnums.UserTypeEnum.ORGAN.getUserTypeValue().equals(userType)) { //机构信息
            UcOrganUserEntity organUserEntity = (UcOrganUserEntity) userEntity;
            userInfoRespVO.setUserId(organUserEntity.getUserId());
            userInfoRespVO.setContactMobile(organUserEntity.getContactMobile());
            userInfoRespVO.setDataId(organUserEntity.getOrganId());
            userInfoRespVO.setHeadPortrait(organUserEntity.getOrganIcon());
            userInfoRespVO.setName(organUserEntity.getOrganName());
            userInfoRespVO.setIntroduction(organUserEntity.getBriefIntroduction());
            userInfoRespVO.setUserStatus(organUserEntity.getUserStatus());
        } else if (UserEnums.UserTypeEnum.COMMUNITY.getUserTypeValue().equals(userType)) { //社区用户类型信息
           UcCommunityUserEntity communityUserEntity = new UcCommunityUserEntity();
            BeanUtils.copyProperties(userEntity,communityUserEntity);
             userInfoRespVO.setUserId(communityUserEntity.getUserId());
            userInfoRespVO.setContactMobile(communityUserEntity.getRegisterMobile());
            userInfoRespVO.setName(communityUserEntity.getName());
            userInfoRespVO.setCredNo(communityUserEntity.getCardNo());
            userInfoRespVO.setUserStatus(communityUserEntity.getUserStatus());
        }
        return userInfoRespVO;
    }

    /**
     * Unbinds one patient from a patient user. The account must belong to the user, and a BINDING
     * link for that user and patient must exist, else PATIENT_NOT_BIND is returned. The link row
     * is kept and only its status changes. Afterwards the cached login token of the calling
     * session is invalidated, an unbind message is sent and a patient operation record is saved,
     * all after the status save inside the same transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<UnlinkPatientRespVO> unlinkPatientInfo(UnlinkPatientReqVO unlinkPatientReqVO, String accessToken) {
        String accountId = unlinkPatientReqVO.getAccountId();
        String userId = unlinkPatientReqVO.getUserId();
        String patientId = unlinkPatientReqVO.getPatientId();
        //校验账户与患者用户
        if (!getRightAccount(accountId).getUserId().equals(userId)) {
            log.warn("解除患者信息绑定，用户id与账户不一致，请求参数{}", JsonUtil.convertObject(unlinkPatientReqVO));
            return BaseResponse.error(ErrorEnum.PARAM_CHECK_FAILD);
        }

        getPatientUserEntity(userId);

        UcPatientInfoEntity patientInfoEntity = ucPatientInfoMapper.getPatientInfoByUIdandPIdandPS(userId, patientId, UserEnums.PatientInfoStatusEnum.BINDING.getBinding());
        if (patientInfoEntity == null) {
            log.warn("解除患者信息绑定，未查询到相应的患者绑定信息，请求参数{}", JsonUtil.convertObject(unlinkPatientReqVO));
            return BaseResponse.error(ErrorEnum.PATIENT_NOT_BIND);
        }
        // Changing the status instead of deleting keeps the row for history; every
        // BINDING-filtered lookup in this class skips it from now on.
        patientInfoEntity.setPatientInfoStatus(UserEnums.PatientInfoStatusEnum.UNBINGDING.getBinding());
        ucPatientInfoMapper.save(patientInfoEntity);
        TokenJson tokenJson = getTokenJson(accessToken, unlinkPatientReqVO.getAppCode());
        // The cache key is built from the app code and device type carried inside the caller's own
        // token, so exactly the session that made this call is targeted.
        String tokenKey = Tokenutil.genTokenKey(userId, tokenJson.getAppCode(), tokenJson.getDeviceType());
        String cacheToken = userICacheService.getLoginToken(tokenKey);
        //使当前登录令牌失效
        messageService.tokenInvalidMsg(cacheToken, CommonEnums.TokenInvalidCause.ULINK_PATIENT);
        //发送患者与用户解绑信息
        messageService.patientActionMsg(userId, patientId, UserEnums.PatientInfoStatusEnum.UNBINGDING);
        //添加解除患者绑定信息记录
        UcPatientOperateEntity patientOperateEntity = new UcPatientOperateEntity(accountId, userId, patientId,patientInfoEntity.getId(),
                UserEnums.PatientInfoStatusEnum.UNBINGDING.getBinding(), UserEnums.PatientOperatorEnum.USER.getUserType());
        ucPatientOperateMapper.save(patientOperateEntity);
        UnlinkPatientRespVO data = new UnlinkPatientRespVO();
        data.setAccountId(accountId);
        data.setUserId(userId);
        data.setPatientId(patientId);
        return BaseResponse.success(data);
    }

    /**
     * Applies a profile request to a patient user in memory; the caller saves. A cancelled user
     * throws DISABLED_ACCOUNT, and IMPERFECT becomes NORMAL. Identity fields can change only while
     * realnameId is empty, so after real-name verification they are locked: a verified user who
     * sends a new name keeps the old one but can still change the portrait and contact mobile.
     * Empty strings and null values always mean "keep current".
     */
    private UcPatientUserEntity updatePatientInfo(UserUpdateInfoReqVO userUpdateInfoReqVO) {
        UcPatientUserEntity user = getPatientUserEntity(userUpdateInfoReqVO.getUserId());
        //验证账户状态，如果已注销责拒绝操作
        if (UserEnums.UserStatusEnum.CANCELLATION.getUserStatusValue().equals(user.getUserStatus())) {
            throw new UserCenterRuntimeException(ErrorEnum.DISABLED_ACCOUNT);
        }
        //更新用户信息，当用户信息为不完整状态时候，更新用户状态
        if (UserEnums.UserStatusEnum.IMPERFECT.getUserStatusValue().equals(user.getUserStatus())) {
            user.setUserStatus(UserEnums.UserStatusEnum.NORMAL.getUserStatusValue());
        }
        if (StringUtils.isEmpty(user.getRealnameId())) {//未进行实名认证
            if (!StringUtils.isEmpty(userUpdateInfoReqVO.getName())) {
                user.setName(userUpdateInfoReqVO.getName());
            }
            if (!StringUtils.isEmpty(userUpdateInfoReqVO.getNation())) {
                user.setNation(userUpdateInfoReqVO.getNation());
            }
            // The credential pair is written only when both parts are non-empty, so the stored
            // number and type always change together.
            if (!StringUtils.isEmpty(userUpdateInfoReqVO.getCredNo()) && !StringUtils.isEmpty(userUpdateInfoReqVO.getCredType())) {
                user.setCredNo(userUpdateInfoReqVO.getCredNo());
                user.setCredType(userUpdateInfoReqVO.getCredType());
            }
            if (userUpdateInfoReqVO.getGender()!= null) {
                user.setGender(userUpdateInfoReqVO.getGender());
            }
            if (userUpdateInfoReqVO.getBirthDay() != null) {
                user.setDob(userUpdateInfoReqVO.getBirthDay());
            }
            // Supplying a realnameId sets the status to REALNAMED and, because realnameId is then
            // non-empty, freezes the identity fields for all later calls.
            if (!StringUtils.isEmpty(userUpdateInfoReqVO.getRealnameId())) {
                user.setRealnameId(userUpdateInfoReqVO.getRealnameId());
                user.setRealnameStatus(UserEnums.RealnameStatusEnum.REALNAMED.getRealnameStatus());
            }
        }
        if (!StringUtils.isEmpty(userUpdateInfoReqVO.getHeadPortrait())) {
            user.setHeadPortrait(userUpdateInfoReqVO.getHeadPortrait());
        }
        if (!StringUtils.isEmpty(userUpdateInfoReqVO.getContactMobile())) {
            user.setContactMobile(userUpdateInfoReqVO.getContactMobile());
        }
        return user;
    }

    /**
     * Same rules as updatePatientInfo, applied to a doctor user: cancelled throws, IMPERFECT
     * becomes NORMAL, identity fields only before real-name verification, portrait and contact
     * mobile always.
     */
    private UcDoctorUserEntity updateDoctorInfo(UserUpdateInfoReqVO userUpdateInfoReqVO) {
        UcDoctorUserEntity user = getDoctorUserEntity(userUpdateInfoReqVO.getUserId());
        if (UserEnums.UserStatusEnum.CANCELLATION.getUserStatusValue().equals(user.getUserStatus())) {
            throw new UserCenterRuntimeException(ErrorEnum.DISABLED_ACCOUNT);
        }
        if (UserEnums.UserStatusEnum.IMPERFECT.getUserStatusValue().equals(user.getUserStatus())) {
            user.setUserStatus(UserEnums.UserStatusEnum.NORMAL.getUserStatusValue());
        }
        if (StringUtils.isEmpty(user.getRealnameId())) { //未进行实名认证
            if (!StringUtils.isEmpty(userUpdateInfoReqVO.getName())) {
                user.setName(userUpdateInfoReqVO.getName());
            }
            if (!StringUtils.isEmpty(userUpdateInfoReqVO.getNation())) {
                user.setNation(userUpdateInfoReqVO.getNation());
            }
            if (!StringUtils.isEmpty(userUpdateInfoReqVO.getCredNo()) && !StringUtils.isEmpty(userUpdateInfoReqVO.getCredType())) {
                user.setCredNo(userUpdateInfoReqVO.getCredNo());
                user.setCredType(userUpdateInfoReqVO.getCredType());
            }
            if (userUpdateInfoReqVO.getGender() != null) {
                user.setGender(userUpdateInfoReqVO.getGender());
            }
            if (userUpdateInfoReqVO.getBirthDay() != null) {
                user.setDob(userUpdateInfoReqVO.getBirthDay());
            }
            if (!StringUtils.isEmpty(userUpdateInfoReqVO.getRealnameId())) {
                user.setRealnameId(userUpdateInfoReqVO.getRealnameId());
                user.setRealnameStatus(UserEnums.RealnameStatusEnum.REALNAMED.getRealnameStatus());
            }
        }
        if (!StringUtils.isEmpty(userUpdateInfoReqVO.getHeadPortrait())) {
            user.setHeadPortrait(userUpdateInfoReqVO.getHeadPortrait());
        }
        if (!StringUtils.isEmpty(userUpdateInfoReqVO.getContactMobile())) {
            user.setContactMobile(userUpdateInfoReqVO.getContactMobile());
        }
        return user;
    }

    /**
     * Same rules as updatePatientInfo, applied to a manager user.
     */
    private UcManagerUserEntity updateManagerInfo(UserUpdateInfoReqVO userUpdateInfoReqVO) {
        UcManagerUserEntity user = getManagerUserEntity(userUpdateInfoReqVO.getUserId());
        if (UserEnums.UserStatusEnum.CANCELLATION.getUserStatusValue().equals(user.getUserStatus())) {
            throw new UserCenterRuntimeException(ErrorEnum.DISABLED_ACCOUNT);
        }
        if (UserEnums.UserStatusEnum.IMPERFECT.getUserStatusValue().equals(user.getUserStatus())) {
            user.setUserStatus(UserEnums.UserStatusEnum.NORMAL.getUserStatusValue());
        }
        if (StringUtils.isEmpty(user.getRealnameId())) { //未进行实名认证
            if (!StringUtils.isEmpty(userUpdateInfoReqVO.getName())) {
                user.setName(userUpdateInfoReqVO.getName());
            }
            if (!StringUtils.isEmpty(userUpdateInfoReqVO.getNation())) {
                user.setNation(userUpdateInfoReqVO.getNation());
            }
            if (!StringUtils.isEmpty(userUpdateInfoReqVO.getCredNo()) && !StringUtils.isEmpty(userUpdateInfoReqVO.getCredType())) {
                user.setCredNo(userUpdateInfoReqVO.getCredNo());
                user.setCredType(userUpdateInfoReqVO.getCredType());
            }
            if (userUpdateInfoReqVO.getGender() != null) {
                user.setGender(userUpdateInfoReqVO.getGender());
            }
            if (userUpdateInfoReqVO.getBirthDay() != null) {
                user.setDob(userUpdateInfoReqVO.getBirthDay());
            }
            if (!StringUtils.isEmpty(userUpdateInfoReqVO.getRealnameId())) {
                user.setRealnameId(userUpdateInfoReqVO.getRealnameId());
                user.setRealnameStatus(UserEnums.RealnameStatusEnum.REALNAMED.getRealnameStatus());
            }
        }
        if (!StringUtils.isEmpty(userUpdateInfoReqVO.getHeadPortrait())) {
            user.setHeadPortrait(userUpdateInfoReqVO.getHeadPortrait());
        }
        if (!StringUtils.isEmpty(userUpdateInfoReqVO.getContactMobile())) {
            user.setContactMobile(userUpdateInfoReqVO.getContactMobile());
        }
        return user;
    }

    /**
     * Organization users have no real-name gate: name goes to organName, the portrait to
     * organIcon, and the contact mobile is copied when non-empty; the cancelled check and
     * IMPERFECT switch match the other helpers.
     */
    private UcOrganUserEntity updateOrganInfo(UserUpdateInfoReqVO userUpdateInfoReqVO) {
        UcOrganUserEntity user = getOrganUserEntity(userUpdateInfoReqVO.getUserId());
        if (UserEnums.UserStatusEnum.CANCELLATION.getUserStatusValue().equals(user.getUserStatus())) {
            throw new UserCenterRuntimeException(ErrorEnum.DISABLED_ACCOUNT);
        }
        if (UserEnums.UserStatusEnum.IMPERFECT.getUserStatusValue().equals(user.getUserStatus())) {
            user.setUserStatus(UserEnums.UserStatusEnum.NORMAL.getUserStatusValue());
        }
        if (!StringUtils.isEmpty(userUpdateInfoReqVO.getName())) {
            user.setOrganName(userUpdateInfoReqVO.getName());
        }
        if (!StringUtils.isEmpty(userUpdateInfoReqVO.getHeadPortrait())) {
            user.setOrganIcon(userUpdateInfoReqVO.getHeadPortrait());
        }
        if (!StringUtils.isEmpty(userUpdateInfoReqVO.getContactMobile())) {
            user.setContactMobile(userUpdateInfoReqVO.getContactMobile());
        }
        return user;
    }

    /**
     * Lists the patients bound to a patient user. All link rows of the user are read,
     * getPatientListReq keeps the BINDING ones and fetches their details from the patient service,
     * and each result is copied into the response type. A user with no bound patients gets an
     * empty list without a remote call.
     */
    @Override
    public BaseResponse<List<QueryPatientInfoListRespVO>> findPatientInfoList(QueryPatientInfoListReqVO reqVO) {
        String userId = reqVO.getUserId();
        UserEntity userEntity = getUserEntity(userId, UserEnums.UserTypeEnum.PATIENT);
        // getUserEntity throws instead of returning null, so this repeats its not-found guard.
        if (userEntity == null) {
            log.warn("未查询到用户信息，userId={}", userId);
            throw new UserCenterRuntimeException(ErrorEnum.USER_NOT_EXIT);
        }
        List<UcPatientInfoEntity> patientInfoEntities = ucPatientInfoMapper.findByUserId(userId);
        //查询所有绑定状态的患者
        List<PatientInfoListRespVO> patientInfoListRespVOs = getPatientListReq(patientInfoEntities, reqVO);
        //POJO转换
        List<QueryPatientInfoListRespVO> respVOs = convertPatientInfoListRespVO(patientInfoListRespVOs);
        log.info("查询患者信息成功，患者服务返回={}", patientInfoListRespVOs);
        return BaseResponse.success(respVOs);
    }

    /**
     * Binds a patient, found or created by credential in the patient service, to the requesting
     * user. A user can hold at most 5 BINDING links. The credential lookup has three outcomes:
     * found, handled by alreadyPatient; PATIENT_NOT_EXIT, which creates the remote patient and
     * then the local link; or any other error, which returns SAVE_PATIENT_EER.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<AddPatientInfoRespVO> bindingPatient(AddPatientInfoReqVO reqVO) {
        UcPatientUserEntity patientUserEntity = getPatientUserEntity(reqVO.getUserId());
        // 查询该用户下绑定的就诊人数量是否已达到上限(5个)
        Optional<List<UcPatientInfoEntity>>   optionalList =   ucPatientInfoMapper.findByUserIdAndPatientInfoStatus(reqVO.getUserId(),UserEnums.PatientInfoStatusEnum.BINDING.getBinding());
        if(optionalList.isPresent()){
            List<UcPatientInfoEntity> patientInfoEntityList = optionalList.get();
            // A user with 5 bound patients is refused a sixth; one with 4 continues and ends with
            // 5. The isEmpty test is already implied by the size test.
            if (!patientInfoEntityList.isEmpty() && patientInfoEntityList.size() >= 5) {
                log.error("绑定患者异常：bindingPatient 用户可绑定的患者数量已达到上限(5个),入参AddPatientInfoReqVO:{} ", reqVO);
                return BaseResponse.error(ErrorEnum.PATIENT_BIND_FULL);
            }
        }
        // 1.查询患者信息
        BaseResponse<PatientInfoRespVO>  patientInfoBycredNo  = getPatientInfoByCred(reqVO);
        if (patientInfoBycredNo.isSuccess()){
            //成功  找到就诊人
            PatientInfoRespVO  patientInfoRespVO = patientInfoBycredNo.getData();
            log.info("当前患者存在，AddPatientInfoReqVO[{}],PatientInfoRespVO[{}]",reqVO,patientInfoRespVO);
            return alreadyPatient( reqVO,  patientUserEntity,  patientInfoRespVO);
        }else if (PatientErrorEnum.PATIENT_NOT_EXIT.getErrCode().equals(patientInfoBycredNo.getErrCode())) {
             //2、保存患者信息
                SavePatientInfoReqVo patientInfo = new SavePatientInfoReqVo();
                // BeanUtils copies only properties whose names and types match between the request
                // and SavePatientInfoReqVo; anything else is left unset on the save request.
                BeanUtils.copyProperties(reqVO,patientInfo);
                //2.1
            BaseResponse<BasePatientRespVO> savePatientInfo = patientServiceFeginClient.savePatientInfo(patientInfo);
                if (savePatientInfo.isSuccess()){
                    BasePatientRespVO  patientInfoData = savePatientInfo.getData();
                    // The local BINDING link is saved here, before the account check; a missing
                    // account then throws NO_EXISTS_ACCOUNT, which rolls back that local row
                    // together with the rest of this transaction.
                    AddPatientInfoRespVO addPatientInfoRespVO = getAddPatientInfoRespVO(reqVO, patientUserEntity, patientInfoData.getPatientId());
                    log.info("保存患者信息成功，patientInfoEntity[{}]",patientInfo);
                    UcAccountEntity  account  = getAccountByUserId(reqVO.getUserId(), UserEnums.UserTypeEnum.PATIENT.getUserTypeValue(), reqVO.getAppCode());
                    if (account == null) {
                        log.error("患者中心保存患者信息失败，未查询到关联大众账户,userId={},appCode={}", reqVO.getUserId(), reqVO.getAppCode());
                        throw new UserCenterRuntimeException(ErrorEnum.NO_EXISTS_ACCOUNT);
                    }
                            //3、发送就诊人绑定用户消息
                    messageService.patientActionMsg(addPatientInfoRespVO.getUserId(), addPatientInfoRespVO.getPatientId(), UserEnums.PatientInfoStatusEnum.BINDING);
                            //4、添加患者信息记录
                            UcPatientOperateEntity patientOperateEntity = new UcPatientOperateEntity(account.getAccountId(), reqVO.getUserId(), addPatientInfoRespVO.getPatientId(), addPatientInfoRespVO.getPatientInfoId(), UserEnums.PatientInfoStatusEnum.BINDING.getBinding(), UserEnums.PatientOperatorEnum.USER.getUserType());
                            ucPatientOperateMapper.save(patientOperateEntity);
                    return  BaseResponse.success(addPatientInfoRespVO);
                }
             // Reached when the remote save answers with failure; no local row has been written at
             // this point.
             log.error("患者中心保存患者信息失败，savePatientInfo[{}]",savePatientInfo);
            return BaseResponse.error(ErrorEnum.SAVE_PATIENT_EER);
         // 没有找到就诊人
        }else {//查询就诊人异常
            // Any credential lookup error other than PATIENT_NOT_EXIT is reported with the same
            // SAVE_PATIENT_EER code as a failed save.
            log.error("查询患者中心是否存在该患者错误，getErrCode[{}],Msg[{}],reqVO[{}]",
                    patientInfoBycredNo.getErrCode(),patientInfoBycredNo.getMsg(),reqVO);
            return BaseResponse.error(ErrorEnum.SAVE_PATIENT_EER);
        }
    }

    /**
     * Reports a user's contact mobile, active WeChat openid and current login sessions.
     * getUserEntity runs first, so missing, cancelled or prohibited users throw before any cache
     * read.
     */
    @Override
    public BaseResponse<GetUserLoginInfoRespVO> getUserLoginInfo(GetUserLoginInfoReqVO reqVO) {
        log.info("获取用户登录信息 入参：{}", reqVO);
        GetUserLoginInfoRespVO userLoginInfoRespVO = new GetUserLoginInfoRespVO();
        UserEntity userEntity = getUserEntity(reqVO.getUserId(), reqVO.getUserType());
        userLoginInfoRespVO.setUserId(reqVO.getUserId());
        userLoginInfoRespVO.setUserType(reqVO.getUserType());

        getContactMobile(reqVO, userLoginInfoRespVO, userEntity);
        //微信
        Optional<UcWxAuthEntity> wxAuthOptional = ucWxAuthMapper.findByUserIdAndUserTypeAndStatus(reqVO.getUserId(), reqVO.getUserType(), WxAuthEnums.WxAuthStatusEnum.NORMAL.getValue());
        // wechatLoginId is filled only when a WeChat record in NORMAL status exists for this user
        // and type.
        wxAuthOptional.ifPresent(ucWxAuthEntity -> userLoginInfoRespVO.setWechatLoginId(ucWxAuthEntity.getWxOpenid()));

        List<UserLoginInfo> userLoginInfoList = getUserLoginInfos(reqVO, userEntity);
        userLoginInfoRespVO.setUserLoginInfos(userLoginInfoList);
        log.error("用户登录记录，reqVO[{}],respVO[{}]", reqVO, userLoginInfoRespVO);
        return BaseResponse.success(userLoginInfoRespVO);
    }

    /**
     * Only patient, doctor and organization users carry a contact mobile into this response;
     * manager and community users leave it unset through the default branch.
     */
    private void getContactMobile(GetUserLoginInfoReqVO reqVO, GetUserLoginInfoRespVO userLoginInfoRespVO, UserEntity userEntity) {
        //根据用户类型查询对应的手机号,由于存在各种用户信息没有联系方式，如假如存在则设置此字段
        UserEnums.UserTypeEnum userTypeEnum = UserEnums.UserTypeEnum.getByTypeValue(reqVO.getUserType());
        switch (userTypeEnum) {
            case PATIENT:
                UcPatientUserEntity patientUserEntity = (UcPatientUserEntity) userEntity;
                userLoginInfoRespVO.setContactMobile(patientUserEntity.getContactMobile());
                break;
            case DOCTOR:
                UcDoctorUserEntity doctorUserEntity = (UcDoctorUserEntity) userEntity;
                userLoginInfoRespVO.setContactMobile(doctorUserEntity.getContactMobile());
                break;
            case ORGAN:
                UcOrganUserEntity organUserEntity = (UcOrganUserEntity) userEntity;
                userLoginInfoRespVO.setContactMobile(organUserEntity.getContactMobile());
                break;
            default:
                break;
        }
    }

    /**
     * Resolves business ids to user ids in bulk. Each request item yields exactly one result, in
     * input order, always echoing its reqId and type; unresolvable items get a FAIL status instead
     * of aborting the batch.
     */
    @Override
    public BaseResponse<List<FindUserIdRespVO>> queryUserIdList(FindUserIdListReq findUserIdListReq) {
        List<FindUserIdRespVO> findUserIdRespVOList = new ArrayList<>();
        List<FindUserIdReqVO> findUserIdReqVOList = findUserIdListReq.getFindUserIdReqVOS();
        for (FindUserIdReqVO findUserIdReqVO : findUserIdReqVOList) {
            Short userType = findUserIdReqVO.getUserType();
            String reqId = findUserIdReqVO.getReqId();
            if (UserEnums.UserTypeEnum.PATIENT.getUserTypeValue().equals(userType)) {
                FindUserIdRespVO findUserIdRespVO = findPatientUserIdByPatientId(reqId);
                findUserIdRespVOList.add(findUserIdRespVO);
            } else if (UserEnums.UserTypeEnum.DOCTOR.getUserTypeValue().equals(userType)) {
                FindUserIdRespVO findUserIdRespVO = findDoctorUserByDoctorId(reqId);
                findUserIdRespVOList.add(findUserIdRespVO);
            } else if (UserEnums.UserTypeEnum.MANAGER.getUserTypeValue().equals(userType)) {
                FindUserIdRespVO findUserIdRespVO = findManagerUserByBaseId(reqId);
                findUserIdRespVOList.add(findUserIdRespVO);
            } else if (UserEnums.UserTypeEnum.ORGAN.getUserTypeValue().equals(userType)) {
                FindUserIdRespVO findUserIdRespVO = findOrganUserByBaseId(reqId);
                findUserIdRespVOList.add(findUserIdRespVO);
            } else {
                // An unsupported type code still produces a FAIL entry, so the output list stays
                // the same length as the input.
                FindUserIdRespVO findUserIdRespVO = new FindUserIdRespVO();
                findUserIdRespVO.setReqId(reqId);
                findUserIdRespVO.setUsrType(userType);
                log.warn("用户类型不正确，用户类型userType{}", userType);
                findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
                findUserIdRespVOList.add(findUserIdRespVO);
            }
        }
        return BaseResponse.success(findUserIdRespVOList);
    }

    /**
     * Looks up an organization user by organization id. Not found, cancelled and prohibited all
     * give FAIL without a user id; any other status, IMPERFECT included, gives SUCCESS with the
     * user id.
     */
    private FindUserIdRespVO findOrganUserByBaseId(String organId) {
        Optional<UcOrganUserEntity> optional = ucOrganUserMapper.selectByOrganId(organId);
        FindUserIdRespVO findUserIdRespVO = new FindUserIdRespVO();
        findUserIdRespVO.setReqId(organId);
        findUserIdRespVO.setUsrType(UserEnums.UserTypeEnum.ORGAN.getUserTypeValue());
        if (!optional.isPresent()) {
            log.warn("查询机构用户不存在,BaseId={}", organId);
            findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
            return findUserIdRespVO;
        } else {
            UcOrganUserEntity user = optional.get();
            String userId = user.getUserId();
            if (UserEnums.UserStatusEnum.CANCELLATION.getUserStatusValue().equals(user.getUserStatus())) {
                log.warn("机构用户已被注销,userId={}", userId);
                findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
                return findUserIdRespVO;
            } else if (UserEnums.UserStatusEnum.PROHIBIT.getUserStatusValue().equals(user.getUserStatus())) {
                log.warn("机构用户已被禁用,userId={}", userId);
                findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
                return findUserIdRespVO;
            } else {
                findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.SUCCESS.getResult());
                findUserIdRespVO.setUserId(userId);
                return findUserIdRespVO;
            }
        }
    }

    /**
     * Same rules as findOrganUserByBaseId, looking the manager user up by base id.
     */
    private FindUserIdRespVO findManagerUserByBaseId(String reqId) {
        Optional<UcManagerUserEntity> optional = ucManagerUserMapper.selectByBaseId(reqId);
        FindUserIdRespVO findUserIdRespVO = new FindUserIdRespVO();
        findUserIdRespVO.setReqId(reqId);
        findUserIdRespVO.setUsrType(UserEnums.UserTypeEnum.MANAGER.getUserTypeValue());
        if (!optional.isPresent()) {
            log.warn("查询管理员用户不存在,BaseId={}", reqId);
            findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
            return findUserIdRespVO;
        } else {
            UcManagerUserEntity user = optional.get();
            String userId = user.getUserId();
            if (UserEnums.UserStatusEnum.CANCELLATION.getUserStatusValue().equals(user.getUserStatus())) {
                log.warn("管理员用户已被注销,userId={}", userId);
                findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
                return findUserIdRespVO;
            } else if (UserEnums.UserStatusEnum.PROHIBIT.getUserStatusValue().equals(user.getUserStatus())) {
                log.warn("管理员用户已被禁用,userId={}", userId);
                findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
                return findUserIdRespVO;
            } else {
                findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.SUCCESS.getResult());
                findUserIdRespVO.setUserId(userId);
                return findUserIdRespVO;
            }
        }
    }

    /**
     * Same rules as findOrganUserByBaseId, looking the doctor user up by doctor id.
     */
    private FindUserIdRespVO findDoctorUserByDoctorId(String doctorId) {
        Optional<UcDoctorUserEntity> optional = ucDoctorUserMapper.selectByDoctorId(doctorId);
        FindUserIdRespVO findUserIdRespVO = new FindUserIdRespVO();
        findUserIdRespVO.setReqId(doctorId);
        findUserIdRespVO.setUsrType(UserEnums.UserTypeEnum.DOCTOR.getUserTypeValue());
        if (!optional.isPresent()) {
            log.warn("查询医生用户不存在,doctorId={}", doctorId);
            findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
            return findUserIdRespVO;
        } else {
            UcDoctorUserEntity user = optional.get();
            String userId = user.getUserId();
            if (UserEnums.UserStatusEnum.CANCELLATION.getUserStatusValue().equals(user.getUserStatus())) {
                log.warn("医生用户已被注销,userId={}", userId);
                findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
                return findUserIdRespVO;
            } else if (UserEnums.UserStatusEnum.PROHIBIT.getUserStatusValue().equals(user.getUserStatus())) {
                log.warn("医生用户已被禁用,userId={}", userId);
                findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
                return findUserIdRespVO;
            } else {
                findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.SUCCESS.getResult());
                findUserIdRespVO.setUserId(userId);
                return findUserIdRespVO;
            }
        }
    }

    /**
     * Resolves a patient id in two steps: first the BINDING link for the patient, then the patient
     * user named by that link. A patient with no active link, a link whose user row is missing, or
     * a cancelled or prohibited user all give FAIL; otherwise the link's user id is returned with
     * SUCCESS.
     */
    private FindUserIdRespVO findPatientUserIdByPatientId(String patientId) {
        Optional<UcPatientInfoEntity> optionalEntity = ucPatientInfoMapper
            .findByPatientIdAndPatientInfoStatus(patientId, UserEnums.PatientInfoStatusEnum.BINDING.getBinding());
        FindUserIdRespVO findUserIdRespVO = new FindUserIdRespVO();
        findUserIdRespVO.setReqId(patientId);
        findUserIdRespVO.setUsrType(UserEnums.UserTypeEnum.PATIENT.getUserTypeValue());
        if (!optionalEntity.isPresent()) {
            log.warn("查询患者用户不存在,patientId={}", patientId);
            findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
            return findUserIdRespVO;
        } else {
            UcPatientInfoEntity ucPatientInfoEntity = optionalEntity.get();
            String userId = ucPatientInfoEntity.getUserId();
            Optional<UcPatientUserEntity> optional =  ucPatientUserMapper.findByUserId(userId);
            if (!optional.isPresent()) {
                log.warn("查询患者用户不存在,userId={}", userId);
                findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
                return findUserIdRespVO;
            } else {
                UcPatientUserEntity user = optional.get();
                if (UserEnums.UserStatusEnum.CANCELLATION.getUserStatusValue().equals(user.getUserStatus())) {
                    log.warn("患者用户已被注销,userId={}", userId);
                    findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
                    return findUserIdRespVO;
                } else if (UserEnums.UserStatusEnum.PROHIBIT.getUserStatusValue().equals(user.getUserStatus())) {
                    log.warn("患者用户已被禁用,userId={}", userId);
                    findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.FAIL.getResult());
                    return findUserIdRespVO;
                } else {
                    findUserIdRespVO.setQueryStatus(UserEnums.QueryResultEnum.SUCCESS.getResult());
                    findUserIdRespVO.setUserId(userId);
                    return findUserIdRespVO;
                }
            }
        }
    }

    /**
     * Builds one entry per LoginDeviceType that has a non-blank cached token for this user and
     * app, in enum order; each token is parsed with the app's key to read the account id, channel
     * code and device number. Example: tokens cached for two device types give two entries. One
     * unparsable token aborts the whole call with TOKEN_PARSE_FAIL instead of being skipped.
     */
    private List<UserLoginInfo> getUserLoginInfos(GetUserLoginInfoReqVO reqVO, UserEntity userEntity) {
        LoginDeviceType[] values = LoginDeviceType.values();
        List<UserLoginInfo> userLoginInfoList = new ArrayList<>();
        // The key depends only on the app code, which is the same for every device type, so it is
        // fetched once before the loop.
        String secryKey = getSecryKey(reqVO.getAppCode());
        for (LoginDeviceType loginDeviceType : values) {
            String tokenKey = Tokenutil.genTokenKey(userEntity.getUserId(), reqVO.getAppCode(), loginDeviceType.name());
            String loginToken = userICacheService.getLoginToken(tokenKey);
            if (StringUtils.isNotBlank(loginToken)){
                UserLoginInfo userLoginInfo = new UserLoginInfo();
                try {
                    TokenBody tokenBody = Tokenutil.parse(loginToken, secryKey);
                    TokenJson tokenJson = tokenBody.getTokenJson();
                    userLoginInfo.setAccountId(tokenJson.getAccountId());
                    userLoginInfo.setChannelCode(tokenJson.getChannelCode());
                    userLoginInfo.setDeviceNumber(tokenJson.getDevicenumber());
                    userLoginInfoList.add(userLoginInfo);
                } catch (TokenParseException e) {
                    log.error("患者登录token解析失败，tokenKey[{}]",tokenKey);
                    throw new  UserCenterRuntimeException(ErrorEnum.TOKEN_PARSE_FAIL);
                }

            }
        }
        return userLoginInfoList;
    }

    /**
     * Decides what to do with a patient that already exists in the patient service: if any user,
     * the requester included, holds a BINDING link to it, the bind is refused with a masked
     * mobile; otherwise the record is updated and linked to the requester.
     */
    private BaseResponse<AddPatientInfoRespVO> alreadyPatient(AddPatientInfoReqVO reqVO, UcPatientUserEntity patientUserEntity, PatientInfoRespVO patientInfoRespVO) {
        Optional<UcPatientInfoEntity> optionalUcPatientInfoEntity = ucPatientInfoMapper.selectByPatientIdAndPatientStatus(patientInfoRespVO.getPatientId(),UserEnums.PatientInfoStatusEnum.BINDING.getBinding());
        return   optionalUcPatientInfoEntity.map(ucPatientInfoEntity -> patientAlreadyBindUser(reqVO, ucPatientInfoEntity)).orElseGet(() -> updatePatientAndBind(reqVO, patientUserEntity, patientInfoRespVO));
    }

    /**
     * Pushes the request details onto the existing remote patient record and then creates the
     * local link exactly as the new-patient path does. A successful update and INFO_NOT_UPDATE are
     * both treated as success, so an identical resubmission still binds.
     */
    private BaseResponse<AddPatientInfoRespVO> updatePatientAndBind(AddPatientInfoReqVO reqVO, UcPatientUserEntity patientUserEntity, PatientInfoRespVO patientInfoRespVO) {
        UpdatePatientInfoReqVO updatePatientInfoReqVO = new UpdatePatientInfoReqVO();
        // Property-name copy of the request; the patient id is then set from the lookup result so
        // the update targets the record found by credential.
        BeanUtils.copyProperties(reqVO,updatePatientInfoReqVO);
        updatePatientInfoReqVO.setPatientId(patientInfoRespVO.getPatientId());
        BaseResponse<BasePatientRespVO> updatePatientInfo = patientServiceFeginClient.updatePatientInfo(updatePatientInfoReqVO);
        //当成功返回，或者信息无需更新时候，说明保存成功，可以正常执行流程
        if (updatePatientInfo.isSuccess()||(PatientErrorEnum.INFO_NOT_UPDATE.getErrCode().equals(updatePatientInfo.getErrCode()))) {
            AddPatientInfoRespVO addPatientInfoRespVO = getAddPatientInfoRespVO(reqVO, patientUserEntity,patientInfoRespVO.getPatientId());
            log.info("保存患者信息成功，patientInfoEntity[{}]", updatePatientInfoReqVO);
            UcAccountEntity account = getAccountByUserId(reqVO.getUserId(), UserEnums.UserTypeEnum.PATIENT.getUserTypeValue(), reqVO.getAppCode());
            if (account == null) {
                log.error("患者中心保存患者信息失败，未查询到关联大众账户,userId={},appCode={}", reqVO.getUserId(), reqVO.getAppCode());
                throw new UserCenterRuntimeException(ErrorEnum.NO_EXISTS_ACCOUNT);
            }
            //3、发送就诊人绑定用户消息
            messageService.patientActionMsg(addPatientInfoRespVO.getUserId(), addPatientInfoRespVO.getPatientId(), UserEnums.PatientInfoStatusEnum.BINDING);
            //4、添加患者信息记录
            UcPatientOperateEntity patientOperateEntity = new UcPatientOperateEntity(account.getAccountId(), reqVO.getUserId(), addPatientInfoRespVO.getPatientId(), addPatientInfoRespVO.getPatientInfoId(), UserEnums.PatientInfoStatusEnum.BINDING.getBinding(), UserEnums.PatientOperatorEnum.USER.getUserType());
            ucPatientOperateMapper.save(patientOperateEntity);
            return BaseResponse.success(addPatientInfoRespVO);
        }else {
            log.error("患者中心保存患者信息失败,updatePatientInfo[{}]", updatePatientInfo);
            return BaseResponse.error(ErrorEnum.SAVE_PATIENT_EER);
        }
    }

    /**
     * Refuses a bind when the patient is already linked, naming the patient and the holder's
     * register mobile with characters 3 to 6 hidden. Example: "12345678901" becomes "123****8901".
     * The holder is loaded through getPatientUserEntity before the mobile is read.
     */
    private BaseResponse<AddPatientInfoRespVO> patientAlreadyBindUser(AddPatientInfoReqVO reqVO, UcPatientInfoEntity patientInfoEntity) {
        log.info("当前患者已经被绑定，AddPatientInfoReqVO[{}],patientInfoEntity[{}]", reqVO, patientInfoEntity);
        UcPatientUserEntity bindingUserEntity = getPatientUserEntity(patientInfoEntity.getUserId());
        String registerMobile = bindingUserEntity.getRegisterMobile();
        StringBuilder returnTel = new StringBuilder(registerMobile);
        // StringBuilder.replace trims an end index past the length, so a mobile of 3 to 6
        // characters has everything from index 3 on replaced, and one shorter than 3 characters
        // throws.
        StringBuilder replaceTel = returnTel.replace(3, 7, "****");
        String returnMsg = reqVO.getName() + "已被" + replaceTel + "绑定,您可直接登录账户使用或解绑后再绑定";
        return BaseResponse.error(ErrorEnum.PATIENT_ALREADY_BIND,returnMsg);
    }

    /**
     * Looks the patient up in the patient service by credential number and credential type code,
     * passing the request's app and channel codes along.
     */
    private BaseResponse<PatientInfoRespVO> getPatientInfoByCred(AddPatientInfoReqVO reqVO) {
        GetPatientInfoByCrednoReqVO getPatientInfoByCrednoReqVO = new GetPatientInfoByCrednoReqVO();
        getPatientInfoByCrednoReqVO.setCredNo(reqVO.getCredNo());
        getPatientInfoByCrednoReqVO.setCredTypeCode(reqVO.getCredTypeCode());
        getPatientInfoByCrednoReqVO.setAppCode(reqVO.getAppCode());
        getPatientInfoByCrednoReqVO.setChannelCode(reqVO.getChannelCode());
        return   patientServiceFeginClient.getPatientInfoBycredNo(getPatientInfoByCrednoReqVO);
    }

    /**
     *  患者信息保存到用户关联患者表中
     * @param reqVO  AddPatientInfoReqVO
     * @param patientUserEntity UcPatientUserEntity
     * @param patientId  String
     * @return AddPatientInfoRespVO
     */
    private AddPatientInfoRespVO getAddPatientInfoRespVO(AddPatientInfoReqVO reqVO, UcPatientUserEntity patientUserEntity,String patientId) {
        UcPatientInfoEntity patientInfoEntity = new UcPatientInfoEntity();
                patientInfoEntity.setUserId(patientUserEntity.getUserId());
                patientInfoEntity.setPatientId(patientId);
        patientInfoEntity.setPatientInfoStatus(UserEnums.PatientInfoStatusEnum.BINDING.getBinding());
                patientInfoEntity.setUserRelation(reqVO.getBindingRelation());
                patientInfoEntity.setCreateTime(new Date());
        // getId is read only after save, so the response and the operation record carry whatever
        // id the save left on this entity.
        ucPatientInfoMapper.save(patientInfoEntity);
        //组装AddPatientInfoRespVO
        AddPatientInfoRespVO addPatientInfoRespVO = new AddPatientInfoRespVO();
        addPatientInfoRespVO.setPatientId(patientId);
        addPatientInfoRespVO.setUserId(patientUserEntity.getUserId());
        addPatientInfoRespVO.setPatientInfoId(patientInfoEntity.getId());
        return addPatientInfoRespVO;
    }

    /**
     * Copies each remote patient item by matching property names into the response type, keeping
     * the list order.
     */
    private List<QueryPatientInfoListRespVO> convertPatientInfoListRespVO(List<PatientInfoListRespVO> patientInfoListRespVOs) {
        return patientInfoListRespVOs.stream().map(pil -> {
            QueryPatientInfoListRespVO queryPatientInfoListRespVO = new QueryPatientInfoListRespVO();
            BeanUtils.copyProperties(pil, queryPatientInfoListRespVO);
            return queryPatientInfoListRespVO;
        }).collect(Collectors.toList());
    }

    /**
     * Keeps only BINDING links, comparing with Guava's null-safe Objects.equal so a null status is
     * simply dropped, and returns an empty list without calling the patient service when none
     * remain. A null response or a failed response throws FEGIN_ERROR, which makes
     * findPatientInfoList fail rather than return a partial list.
     */
    private List<PatientInfoListRespVO> getPatientListReq(List<UcPatientInfoEntity> patientInfoEntities, QueryPatientInfoListReqVO reqVO) {
        PatientInfoListReqVO patientInfoListReqVO = new PatientInfoListReqVO();

        List<String> patientIds = patientInfoEntities.stream().filter(pie -> Objects.equal(pie.getPatientInfoStatus(), UserEnums.PatientInfoStatusEnum.BINDING.getBinding()))
                .map(UcPatientInfoEntity::getPatientId).collect(Collectors.toList());
        if (patientIds.isEmpty()) {
            log.warn("未查询到绑定的患者信息");
            return Collections.emptyList();
        }
        patientInfoListReqVO.setAppCode(reqVO.getAppCode());
        patientInfoListReqVO.setChannelCode(reqVO.getChannelCode());
        patientInfoListReqVO.setPatientIds(patientIds);

        BaseResponse<List<PatientInfoListRespVO>> patientInfoResp = patientServiceFeginClient.listPersonByIds(patientInfoListReqVO);
        if (patientInfoResp == null) {
            log.error("调用患者服务失败，返回null");
            throw new UserCenterRuntimeException(ErrorEnum.FEGIN_ERROR);
        }else if (!patientInfoResp.isSuccess()) {
            log.error("查询患者服务失败，返回={}", patientInfoResp);
            throw new UserCenterRuntimeException(ErrorEnum.FEGIN_ERROR);
        }
        return patientInfoResp.getData();
    }

    /**
     * Converts the short type code with getByTypeValue and delegates to the enum overload, so the
     * same existence and status checks apply.
     */
    @Override
    public UserEntity getUserEntity(String userId, Short userType) {
        UserEnums.UserTypeEnum userTypeEnum = UserEnums.UserTypeEnum.getByTypeValue(userType);
        return getUserEntity(userId, userTypeEnum);
    }

    /**
     * Resolves a doctor id to a user id through the doctor's account for the app. No account gives
     * USER_NOT_EXIT and a PROHIBIT account gives DISABLED_ACCOUNT; only the account status is
     * checked here, not the user's own status.
     */
    @Override
    public BaseResponse<DoctorInfoRespVO> queryDoctorByDoctorId(DoctorIdReqVO doctorIdReqVO) {
        UcAccountEntity account = getDoctorAccount(doctorIdReqVO.getDoctorId(), doctorIdReqVO.getAppCode());
        if (account == null) {
            return BaseResponse.error(ErrorEnum.USER_NOT_EXIT);
        } else if (AccountEnums.AccountStatusEnum.PROHIBIT.getValue().equals(account.getStatus())) {
            return BaseResponse.error(ErrorEnum.DISABLED_ACCOUNT);
        } else {
            DoctorInfoRespVO data = new DoctorInfoRespVO();
            data.setUserId(account.getUserId());
            return BaseResponse.success(data);
        }

    }

    /**
     * Finds a user bound to a patient id and returns that user's full profile. Every user holding
     * a BINDING link to the patient is tried in list order, and the first getUserInfo call that
     * completes without an exception is returned; failures such as a cancelled user or a missing
     * account move on to the next link. If every candidate fails, USER_NOT_EXIT is returned.
     */
    @Override
    public BaseResponse<UserInfoRespVO> queryPatientByPatientId(PatientIdReqVO patientIdReqVO) {
       //查询绑定患者关系的用户
        List<UcPatientInfoEntity>  list = getPatientInfo(patientIdReqVO.getPatientId());
        // getPatientInfo returns null rather than an empty list when nothing is bound, which is
        // why both cases are tested.
        if (list == null || list.isEmpty()) {
            log.warn("未获取到有效的用户信息,请求信息[{}]"+patientIdReqVO);
            throw new UserCenterRuntimeException(ErrorEnum.USER_NOT_EXIT);
        }
        // One request object is reused across the loop; only its user id changes between attempts.
        GetUserInfoReqVO   getUserInfoReqVO = new GetUserInfoReqVO();
        getUserInfoReqVO.setAppCode(patientIdReqVO.getAppCode());
        getUserInfoReqVO.setChannelCode(patientIdReqVO.getChannelCode());
        getUserInfoReqVO.setUserType(UserEnums.UserTypeEnum.PATIENT.getUserTypeValue());

        for (UcPatientInfoEntity ucPatientInfoEntity : list){
            try {
                getUserInfoReqVO.setUserId(ucPatientInfoEntity.getUserId());
             return    getUserInfo(getUserInfoReqVO);
            }catch (Exception e){
                //忽略无效用户，继续尝试下一个绑定用户
            }
        }
        return BaseResponse.error(ErrorEnum.USER_NOT_EXIT);
    }

    /**
     * Batch form of getUserLastLoginDevice. An empty or null request list returns a response whose
     * device list is unset. Items with no user id or type, no account, or no login record are
     * skipped silently, and so are records whose business code has no underscore, so the result
     * can be shorter than the request.
     */
    @Override
    public BaseResponse<UserLastLoginDeviceListRespVo> getUserLastLoginDeviceList(UserLastLoginDeviceListReqVo reqVo) {
        log.info("根据userIds查询最近登录设备号集合  入参:{}", reqVo);
        UserLastLoginDeviceListRespVo listRespVo = new UserLastLoginDeviceListRespVo();
        if(CollectionUtils.isEmpty(reqVo.getLastLoginDeviceReqList())){
            return BaseResponse.success(listRespVo);
        }

        List<UserLastLoginDeviceRespVo> list = new LinkedList<>();
        List<UserLastLoginDeviceReqVo> reqVoList = reqVo.getLastLoginDeviceReqList();
        for (UserLastLoginDeviceReqVo deviceReqVo : reqVoList) {
            if(deviceReqVo == null || StringUtils.isEmpty(deviceReqVo.getUserId()) || deviceReqVo.getUserType() == null ){
                continue;
            }
            UcAccountEntity account = ucAccountMapper.findByUserIdAndUserType(deviceReqVo.getUserId(),deviceReqVo.getUserType());
            if(account==null){
                continue;
            }

            UcLoginRecordEntity recordEntity = ucLoginRecordMapper.selectLastByAccountId(account.getAccountId());
            if(recordEntity == null){
                continue;
            }
            UserLastLoginDeviceRespVo respVo =new UserLastLoginDeviceRespVo();
            respVo.setAccountId(recordEntity.getAccountId());
            respVo.setUserId(deviceReqVo.getUserId());
            respVo.setDeviceNumber(recordEntity.getDeviceNumber());
            //根据登录业务编码  获取   设备类型
            if(StringUtils.isNotEmpty(recordEntity.getLoginBussinessCode())&&StringUtils.contains(recordEntity.getLoginBussinessCode(),"_")){
                // The device type is the second underscore-separated segment of the login business
                // code: "A_B_C" gives "B", "_X" gives "X".
                respVo.setDeviceType(recordEntity.getLoginBussinessCode().split("_")[1]);
                list.add(respVo);
            }
        }
        // From this point the device list is always set, possibly empty, unlike the early return
        // above, which leaves it unset.
        listRespVo.setDecivceList(list);
        log.info("批量查询用户登录设备号 成功 响应{}", listRespVo);
        return BaseResponse.success(listRespVo);
    }

    /**
     * Returns the account, user, device number and device type of the login record the mapper
     * returns for the user's account. A missing account or record is a success with an empty
     * response, while a record whose business code lacks an underscore is an error, unlike the
     * batch method, which skips such records.
     */
    @Override
    public BaseResponse<UserLastLoginDeviceRespVo> getUserLastLoginDevice(UserLastLoginDeviceReqVo reqVo) {
        log.info("根据userId查询最近登录设备 id:{},userType:{}", reqVo.getUserId(), reqVo.getUserType());
        UserLastLoginDeviceRespVo respVo = new UserLastLoginDeviceRespVo();
        UcAccountEntity account = ucAccountMapper.findByUserIdAndUserType(reqVo.getUserId(), reqVo.getUserType());
        if (account == null) {
            return BaseResponse.success(respVo);
        }

        UcLoginRecordEntity recordEntity = ucLoginRecordMapper.selectLastByAccountId(account.getAccountId());
        if (recordEntity == null) {
            return BaseResponse.success(respVo);
        }
        log.info("====recordEntity:{}", recordEntity);
        respVo.setAccountId(recordEntity.getAccountId());
        respVo.setUserId(reqVo.getUserId());
        respVo.setDeviceNumber(recordEntity.getDeviceNumber());
        if (StringUtils.isNotEmpty(recordEntity.getLoginBussinessCode())
            && StringUtils.contains(recordEntity.getLoginBussinessCode(),"_")) {

            //根据登录业务编码  获取   设备类型
            respVo.setDeviceType(recordEntity.getLoginBussinessCode().split("_")[1]);
            log.info("根据userId查询最近登录设备号  响应:{}", respVo);
            return BaseResponse.success(respVo);
        }
        log.info("查询用户最近登录设备==》未查询到有效的设备类型,DeviceType:{}", recordEntity.getLoginBussinessCode());
        return BaseResponse.error(ErrorEnum.NO_VALID_DEVICE_TYPE_FOUND);
    }

    /**
     * Fills the response from the record returned by selectLastWxOpenidByAccountId. The device
     * type comes straight from the record's deviceType column instead of being parsed from the
     * business code. A missing account or record is a success with an empty response.
     */
    @Override
    public BaseResponse<UserLastLoginDeviceRespVo> getLastLoginWxOpenid(UserLastLoginDeviceReqVo reqVo) {
        log.info("查询最近登录wxopenid userid:{},userType:{}", reqVo.getUserId(), reqVo.getUserType());
        UserLastLoginDeviceRespVo respVo = new UserLastLoginDeviceRespVo();
        UcAccountEntity account = ucAccountMapper.findByUserIdAndUserType(reqVo.getUserId(), reqVo.getUserType());
        if (account == null) {
            return BaseResponse.success(respVo);
        }

        UcLoginRecordEntity recordEntity = ucLoginRecordMapper.selectLastWxOpenidByAccountId(account.getAccountId());
        if (recordEntity == null) {
            return BaseResponse.success(respVo);
        }
        respVo.setAccountId(recordEntity.getAccountId());
        respVo.setUserId(reqVo.getUserId());
        respVo.setDeviceNumber(recordEntity.getDeviceNumber());
        respVo.setDeviceType(recordEntity.getDeviceType());
        log.info("根据userId查询最近登录wxopenid  响应:{}", respVo);
        return BaseResponse.success(respVo);
    }

    /**
     * 根据userId 查询账户语言
     */
    @Override
    public BaseResponse<String> getLanguage(String userId) {
        // The account is looked up by user id alone, without a user type; the stored language is
        // returned as is, even when it is null.
        UcAccountEntity accountEntity =
            ucAccountMapper.selectByUserId(userId);
        if (accountEntity != null) {
            log.info("获取用户语言==userid:{},lang:{}", userId, accountEntity.getLanguage());
            return BaseResponse.success(accountEntity.getLanguage());
        }
        return BaseResponse.error(ErrorEnum.USER_NOT_EXIT);
    }

    /**
     * 根据userId 设置账户语言
     */
    @Override
    public BaseResponse<String> setLanguage(String userId, String language) {
        UcAccountEntity accountEntity =
            ucAccountMapper.selectByUserId(userId);
        if(accountEntity == null){
            log.info("设置语言 --用户不存在 userId:{}", userId);
            return BaseResponse.error(ErrorEnum.USER_NOT_EXIT);
        }
        // When the input equals the stored value, nothing is validated or saved and the stored
        // value is returned.
        if (!language.equals(accountEntity.getLanguage())) {
            log.info("获取用户语言==userid:{},lang:{}", userId, accountEntity.getLanguage());
            //先校验语言类型是否支持
            if(LangEnum.LANG_ZH_CN.getLanguage().toLowerCase().contains(language.toLowerCase())){
                accountEntity.setLanguage(LangEnum.LANG_ZH_CN.getLanguage());
            }else if(LangEnum.LANG_EN_US.getLanguage().toLowerCase().contains(language.toLowerCase())){
                accountEntity.setLanguage(LangEnum.LANG_EN_US.getLanguage());
            }else if(LangEnum.LANG_JA_JP.getLanguage().toLowerCase().contains(language.toLowerCase())){
                accountEntity.setLanguage(LangEnum.LANG_JA_JP.getLanguage());
            }else if(LangEnum.LANG_KO_KR.getLanguage().toLowerCase().contains(language.toLowerCase())){
                accountEntity.setLanguage(LangEnum.LANG_KO_KR.getLanguage());
            }else{
                log.info("==不支持的语言类型=={}",language);
                return BaseResponse.error(ErrorEnum.UNSUPPORTED_LANGUAGE_TYPE);
            }
            //持久化
            ucAccountMapper.save(accountEntity);
            return BaseResponse.success(accountEntity.getLanguage());
        }
        return BaseResponse.success(accountEntity.getLanguage());
    }

    /**
     * Returns a user's third-party identifier by request type: 1 reads the WeChat openid, 2 reads
     * the Alipay user id, and any other type gives INVALID_PARAMETER. The response echoes the
     * requested type. A missing record is returned as an error carrying a plain message instead of
     * an error enum.
     */
    @Override
    public BaseResponse<UserUniqueIdentifyRespVo> getUniqueIdentify(UserUniqueIdentifyReqVo userUniqueIdentifyReqVo) {
        UserUniqueIdentifyRespVo userUniqueIdentifyRespVo = new UserUniqueIdentifyRespVo();

        //微信
        if (1 == userUniqueIdentifyReqVo.getType()) {
            // The WeChat mapper takes the user type as a short, so the request value is narrowed
            // with shortValue; the Alipay mapper below receives it unchanged.
            Optional<UcWxAuthEntity> wxAuthEntityOptional =
                wxAuthMapper
                    .findByUserIdAndUserType(userUniqueIdentifyReqVo.getUserId(), userUniqueIdentifyReqVo.getUserType().shortValue());
            if (!wxAuthEntityOptional.isPresent()) {
                log.info("getWxAuth 根据账户的userID查询用户微信唯一标识,查询结果为空,userId={},userType={}", userUniqueIdentifyReqVo.getUserId(),userUniqueIdentifyReqVo.getUserType());
                return BaseResponse.error("查询用户微信唯一标识,查询结果为空");
            }
            UcWxAuthEntity ucWxAuthEntity = wxAuthEntityOptional.get();
            userUniqueIdentifyRespVo.setType(userUniqueIdentifyReqVo.getType());
            userUniqueIdentifyRespVo.setUniqueIdentify(ucWxAuthEntity.getWxOpenid());
            return BaseResponse.success(userUniqueIdentifyRespVo);
        }
        //支付宝
        else if(2 == userUniqueIdentifyReqVo.getType()){
            Optional<UcAlipayAuthEntity> alipayAuthEntityOptional = alipayAuthMapper.findByUserIdAndUserType(userUniqueIdentifyReqVo.getUserId(),userUniqueIdentifyReqVo.getUserType());
            log.info("alipayAuthEntityOptional{}", JSON.toJSONString(alipayAuthEntityOptional));
            if (!alipayAuthEntityOptional.isPresent()) {
                log.info("getWxAuth 根据账户的userID查询用户支付宝唯一标识,查询结果为空,userId={},userType={}", userUniqueIdentifyReqVo.getUserId(),userUniqueIdentifyReqVo.getUserType());
                return BaseResponse.error("查询用户支付宝唯一标识,查询结果为空");
            }
            UcAlipayAuthEntity alipayAuthEntity = alipayAuthEntityOptional.get();
            userUniqueIdentifyRespVo.setType(userUniqueIdentifyReqVo.getType());
            userUniqueIdentifyRespVo.setUniqueIdentify(alipayAuthEntity.getAlipayUserId());
            return BaseResponse.success(userUniqueIdentifyRespVo);
        }

        return BaseResponse.error(ErrorEnum.INVALID_PARAMETER);
    }
    /**
     * Returns the BINDING links for a patient id, or null when there are none, so callers must
     * handle null as well as an empty list.
     */
    private List<UcPatientInfoEntity> getPatientInfo(String  patientId){
         List<UcPatientInfoEntity> list =  ucPatientInfoMapper.selectListByPatientIdAndPatientStatus(patientId,UserEnums.PatientInfoStatusEnum.BINDING.getBinding());
        if (list!=null&&!list.isEmpty()){
            return  list;
        }
        return null;
    }
}

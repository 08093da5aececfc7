/*
 * SMS authentication-code contract: three ways to send a code, two of them taking a sign value,
 * and one verification call.
 */
package com.tormeria.server.service;

import com.tormeria.common.pojo.vo.push.SmsSendAuthCodeReqVO;
import com.tormeria.common.pojo.vo.push.SmsSendAuthCodeRspVO;
import com.tormeria.common.pojo.vo.push.SmsVerifiAuthcodeReqVo;
import com.tormeria.framework.response.BaseResponse;

/**
 * 推送中心: 短信验证码
 */
public interface IPushCenterService {

    BaseResponse<SmsSendAuthCodeRspVO> sendAuthCode(SmsSendAuthCodeReqVO reqVO);

    BaseResponse<SmsSendAuthCodeRspVO> sendAuthCodeWithMd5(String sign, SmsSendAuthCodeReqVO reqVO);

    BaseResponse<SmsSendAuthCodeRspVO> sendAuthCodeWithMd5V2(String sign, SmsSendAuthCodeReqVO reqVO);

    /**
     * Returns a raw BaseResponse, so the verification result carries no typed body.
     */
    BaseResponse verifialismsauthcode(SmsVerifiAuthcodeReqVo reqVO);
}

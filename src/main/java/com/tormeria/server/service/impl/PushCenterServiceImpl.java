/*
 * Sends SMS verification codes through the push service over HTTP and verifies them. The two
 * signed entry points first compare an MD5 of request fields plus the configured secret against
 * the caller's sign, and only then fall through to the unsigned send. They differ only in which
 * fields are concatenated and in what order. Verification copies the request into
 * SmsVerifiAuthCodeReqVO, calls the boolean overload that takes that type, and maps its result to
 * success or error.
 */
package com.tormeria.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.common.pojo.vo.push.SmsSendAuthCodeReqVO;
import com.tormeria.common.pojo.vo.push.SmsSendAuthCodeRspVO;
import com.tormeria.common.pojo.vo.push.SmsVerifiAuthcodeReqVo;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.server.exception.UserCenterRuntimeException;
import com.tormeria.server.pojo.vo.SmsVerifiAuthCodeReqVO;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.IPushCenterService;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;
import org.springframework.web.client.RestClientException;

/**
 * 推送中心: 短信验证码的发送与校验
 * 签名 sign = md5(phone + appCode + 密钥) (V1), md5(appCode + channelCode + phone + 密钥) (V2), 密钥为 projprops.sms-sign-secret
 */
@Service
public class PushCenterServiceImpl extends BaseService implements IPushCenterService {

    private static final String SEND_PATH = "/cloud/push/alismsapi/sendalismsauthcode";

    /**
     * This secret is appended after the signed fields when computing the expected MD5.
     */
    @Value("${projprops.sms-sign-secret}")
    private String signSecret;

    @Override
    public BaseResponse<SmsSendAuthCodeRspVO> sendAuthCode(SmsSendAuthCodeReqVO reqVO) {
        // The base domain comes from project properties, and the path is fixed.
        String url = projProperties.getTormeriaDomain() + SEND_PATH;
        try {
            // The push service's envelope is returned as-is. A business failure inside it
            // therefore reaches the caller as that response, not as an exception.
            BaseResponse<SmsSendAuthCodeRspVO> resp = restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(reqVO),
                    new ParameterizedTypeReference<BaseResponse<SmsSendAuthCodeRspVO>>() { }).getBody();
            log.info("发送短信验证码 phone={},响应:{}", reqVO.getPhone(), JSON.toJSONString(resp));
            return resp;
        } catch (RestClientException e) {
            // HTTP and connection errors become a UserCenterRuntimeException that carries the
            // client's message.
            log.error("发送短信验证码，异常，phone={},{}", reqVO.getPhone(), e.getMessage());
            throw new UserCenterRuntimeException(ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE, e.getMessage());
        }
    }

    @Override
    public BaseResponse<SmsSendAuthCodeRspVO> sendAuthCodeWithMd5(String sign, SmsSendAuthCodeReqVO reqVO) {
        // V1 content is the phone followed by the appCode. For phone P and appCode A, the expected
        // sign is md5(P + A + secret).
        checkSign(sign, reqVO.getPhone() + reqVO.getAppCode());
        return sendAuthCode(reqVO);
    }

    @Override
    public BaseResponse<SmsSendAuthCodeRspVO> sendAuthCodeWithMd5V2(String sign, SmsSendAuthCodeReqVO reqVO) {
        // V2 uses the order appCode, channelCode, phone. A null field is concatenated as the text
        // "null".
        checkSign(sign, reqVO.getAppCode() + reqVO.getChannelCode() + reqVO.getPhone());
        return sendAuthCode(reqVO);
    }

    @Override
    public BaseResponse verifialismsauthcode(SmsVerifiAuthcodeReqVo reqVO) {
        SmsVerifiAuthCodeReqVO verifyVO = new SmsVerifiAuthCodeReqVO();
        // Properties with matching names are copied; target fields without a counterpart stay
        // unset.
        BeanUtils.copyProperties(reqVO, verifyVO);
        return verifialismsauthcode(verifyVO) ? BaseResponse.success() : BaseResponse.error(ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE);
    }

    private void checkSign(String sign, String content) {
        String expected = DigestUtils.md5DigestAsHex((content + signSecret).getBytes(StandardCharsets.UTF_8));
        // The comparison ignores case, so upper- and lower-case hex both pass. A null sign never
        // matches.
        if (!expected.equalsIgnoreCase(sign)) {
            log.warn("短信验证码签名错误,content={},sign={}", content, sign);
            throw new UserCenterRuntimeException(ErrorEnum.PARAM_CHECK_FAILD, "签名错误");
        }
    }
}

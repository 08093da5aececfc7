/*
 * Logs an Alipay user in and returns the user's shared profile. The request's appCode selects a
 * configured client. The authorization code is exchanged for an access token, and that token then
 * signs the profile query, so the token call must succeed first. Failed Alipay replies and SDK
 * exceptions both end as UserCenterRuntimeException rather than as an error response. The second
 * method hands a lookup of a stored Alipay authorization straight to the mapper.
 */
package com.tormeria.server.service.impl;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.request.AlipaySystemOauthTokenRequest;
import com.alipay.api.request.AlipayUserInfoShareRequest;
import com.alipay.api.response.AlipaySystemOauthTokenResponse;
import com.alipay.api.response.AlipayUserInfoShareResponse;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.server.exception.UserCenterRuntimeException;
import com.tormeria.server.pojo.entity.UcAlipayAuthEntity;
import com.tormeria.server.pojo.vo.AlipayAuthReqVO;
import com.tormeria.server.repository.AlipayAuthMapper;
import com.tormeria.server.service.AlipayAuthService;
import com.tormeria.server.service.AlipayConfigService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 支付宝授权服务：授权码换令牌（alipay.system.oauth.token）并查询会员信息（alipay.user.info.share）
 */
@Service
public class AlipayAuthServiceImpl implements AlipayAuthService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private AlipayConfigService alipayConfigService;
    @Autowired
    private AlipayAuthMapper alipayAuthMapper;

    /**
     * 失败时抛出业务异常，成功时 data 为会员信息
     */
    @Override
    public BaseResponse<AlipayUserInfoShareResponse> alipayAuth(AlipayAuthReqVO alipayAuthReqVO) {
        // The client is resolved before the try block, so an unknown appCode surfaces as the
        // config service's own exception and is not rewrapped here.
        AlipayClient client = alipayConfigService.getClient(alipayAuthReqVO.getAppCode());
        try {
            AlipaySystemOauthTokenRequest tokenRequest = new AlipaySystemOauthTokenRequest();
            tokenRequest.setGrantType("authorization_code");
            tokenRequest.setCode(alipayAuthReqVO.getCode());
            AlipaySystemOauthTokenResponse token = client.execute(tokenRequest);
            // isSuccess reflects Alipay's business result. The raw body is logged for diagnosis,
            // and Alipay's sub-message becomes the exception text.
            if (!token.isSuccess()) {
                log.warn("支付宝授权码换取令牌失败 appCode={},body={}", alipayAuthReqVO.getAppCode(), token.getBody());
                throw new UserCenterRuntimeException(ErrorEnum.LOGIN_WX_ERROR, token.getSubMsg());
            }
            // Passing the access token as the second argument ties this query to the user who
            // granted the code.
            AlipayUserInfoShareResponse userInfo = client.execute(new AlipayUserInfoShareRequest(), token.getAccessToken());
            if (!userInfo.isSuccess()) {
                log.warn("支付宝会员信息查询失败 appCode={},body={}", alipayAuthReqVO.getAppCode(), userInfo.getBody());
                throw new UserCenterRuntimeException(ErrorEnum.LOGIN_WX_ERROR, userInfo.getSubMsg());
            }
            return BaseResponse.success(userInfo);
        } catch (AlipayApiException e) {
            // Only AlipayApiException from the two execute calls lands here. The runtime
            // exceptions thrown above are not intercepted by this catch.
            log.error("支付宝接口调用异常 appCode={}", alipayAuthReqVO.getAppCode(), e);
            throw new UserCenterRuntimeException(ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE, e.getMessage());
        }
    }

    /**
     * Pure delegation: the Optional is empty when no row matches all four values.
     */
    @Override
    public Optional<UcAlipayAuthEntity> findByAlipayUserIdAndUserTypeAndAppCodeAndStatus(String alipayUserId, Short userType,
            String appCode, Short status) {
        return alipayAuthMapper.findByAlipayUserIdAndUserTypeAndAppCodeAndStatus(alipayUserId, userType, appCode, status);
    }
}

/*
 * Validates access tokens and returns the decoded TokenBody inside a BaseResponse.
 */
package com.tormeria.server.service;

import com.tormeria.common.token.TokenBody;
import com.tormeria.framework.response.BaseResponse;

/**
 * 访问令牌校验服务
 */
public interface IAccessTokenService {

    BaseResponse<TokenBody> validateAccessToken(String accessToken);

    /**
     * The V2 form also receives the requested url.
     */
    BaseResponse<TokenBody> validateAccessTokenV2(String accessToken, String url);
}

/*
 * Validates an access token in two steps. getTokenBody decodes it using the app code read from the
 * token itself. The token then has to equal the one cached for its user, app and device type.
 */
package com.tormeria.server.service.impl;

import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.common.token.TokenBody;
import com.tormeria.common.token.TokenJson;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.IAccessTokenService;
import com.tormeria.server.util.Tokenutil;

import org.springframework.stereotype.Service;

/**
 * 访问令牌校验：验签、未过期，且仍是该用户在该应用与设备类型上缓存的令牌
 */
@Service
public class AccessTokenServiceImpl extends BaseService implements IAccessTokenService {

    @Override
    public BaseResponse<TokenBody> validateAccessToken(String accessToken) {
        TokenBody tokenBody = getTokenBody(accessToken, Tokenutil.appCodeOf(accessToken));
        TokenJson tokenJson = tokenBody.getTokenJson();
        String tokenKey = Tokenutil.genTokenKey(tokenJson.getUserId(), tokenJson.getAppCode(), tokenJson.getDeviceType());
        // A later login on the same device type overwrites the cached value, and logout or
        // cancellation removes it, so a token that decodes correctly still fails here.
        if (!accessToken.equals(cacheService.getLoginToken(tokenKey))) {
            log.info("令牌已失效(已登出、被顶替或已注销), tokenKey={}", tokenKey);
            return BaseResponse.error(ErrorEnum.TOKEN_INVALID);
        }
        return BaseResponse.success(tokenBody);
    }

    @Override
    public BaseResponse<TokenBody> validateAccessTokenV2(String accessToken, String url) {
        return validateAccessToken(accessToken);
    }
}

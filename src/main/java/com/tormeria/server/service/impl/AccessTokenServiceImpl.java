package com.tormeria.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.common.token.TokenBody;
import com.tormeria.common.token.TokenJson;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.server.exception.UserCenterRuntimeException;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.IAccessTokenService;
import com.tormeria.server.util.Tokenutil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.stereotype.Service;

/**
 * 访问令牌校验：验签、未过期，且仍是该用户在该应用与设备类型上缓存的令牌
 */
@Service
public class AccessTokenServiceImpl extends BaseService implements IAccessTokenService {

    @Override
    public BaseResponse<TokenBody> validateAccessToken(String accessToken) {
        TokenBody tokenBody = getTokenBody(accessToken, appCodeOf(accessToken));
        TokenJson tokenJson = tokenBody.getTokenJson();
        String tokenKey = Tokenutil.genTokenKey(tokenJson.getUserId(), tokenJson.getAppCode(), tokenJson.getDeviceType());
        if (!accessToken.equals(cacheService.getLoginToken(tokenKey))) {
            log.info("令牌已失效(已登出、被顶替或已注销), tokenKey={}", tokenKey);
            return BaseResponse.error(ErrorEnum.TOKEN_INVALID);
        }
        return BaseResponse.success(tokenBody);
    }

    @Override
    public BaseResponse<TokenBody> validateAccessTokenV2(String accessToken, String url) {
        log.info("校验令牌, url={}", url);
        return validateAccessToken(accessToken);
    }

    /**
     * 未验签读出令牌载荷中的应用编码，仅用于选取验签密钥（载荷格式见 Tokenutil.genToken）
     */
    private String appCodeOf(String token) {
        try {
            String payload = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
            return JSON.parseObject(JSON.parseObject(payload).getString("tokenJson"), TokenJson.class).getAppCode();
        } catch (Exception e) {
            log.warn("令牌格式错误, token={}", token);
            throw new UserCenterRuntimeException(ErrorEnum.TOKEN_PARSE_FAIL);
        }
    }
}

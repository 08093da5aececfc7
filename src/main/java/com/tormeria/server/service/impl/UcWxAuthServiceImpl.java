/*
 * Handles WeChat login pieces. A mini program code is exchanged for an openid and session_key, and
 * the session_key is kept in Redis for a day under a random sessionId. getPhoneNumber later uses
 * that sessionId to decrypt the phone number WeChat encrypted with the same key, so getWxApplet
 * must come first. Official-account codes are exchanged for an openid using the project-wide
 * appid. Stored authorization rows are read and updated through the mapper. WeChat replies pass
 * through wxResult, which turns a non-zero errcode into an exception.
 */
package com.tormeria.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.common.pojo.login.UcWxAuthReqVo;
import com.tormeria.common.pojo.login.UcWxAuthRespVo;
import com.tormeria.common.pojo.login.WechatRespVO;
import com.tormeria.common.pojo.vo.GetWxOpenidReqVO;
import com.tormeria.common.pojo.vo.GetWxOpenidRespVO;
import com.tormeria.common.pojo.vo.OperateWxInfoSomeReqVo;
import com.tormeria.common.pojo.vo.OperateWxInfoSomeRespVo;
import com.tormeria.common.pojo.vo.WxAppletReqVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.response.IError;
import com.tormeria.framework.utils.StringUtil;
import com.tormeria.framework.utils.UUIDUtils;
import com.tormeria.server.exception.UserCenterRuntimeException;
import com.tormeria.server.pojo.entity.UcWxAppletConfigEntity;
import com.tormeria.server.pojo.entity.UcWxAuthEntity;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.IUcWxAuthService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 微信授权服务：小程序登录、公众号 openid、手机号解密与授权信息
 */
@Service
public class UcWxAuthServiceImpl extends BaseService implements IUcWxAuthService {

    /** 小程序会话密钥的缓存键前缀，键为 前缀 + sessionId，值为微信下发的 session_key */
    public static final String WX_SESSION_PREFIX = "wx_session_";

    @Override
    public BaseResponse<WechatRespVO> getWxApplet(WxAppletReqVO wxAppletReqVO) {
        UcWxAppletConfigEntity config = getWxAppletConfig(wxAppletReqVO.getAppIdType());
        // A failing js_code exchange throws from wxResult with LOGIN_WX_ERROR before any session
        // is stored.
        JSONObject session = callWx("/sns/jscode2session?appid={appid}&secret={secret}&js_code={code}&grant_type=authorization_code",
                config.getAppletId(), config.getAppletSecret(), wxAppletReqVO.getCode());
        // A server-generated sessionId stands in for session_key, so only the openid and sessionId
        // are returned to the client.
        String sessionId = UUIDUtils.getUUID();
        // 86400 seconds is 24 hours. After that, getPhoneNumber reports the session as expired.
        redisUtil.set(WX_SESSION_PREFIX + sessionId, session.getString("session_key"), 86400L);
        WechatRespVO respVO = new WechatRespVO();
        respVO.setOpenId(session.getString("openid"));
        respVO.setSessionId(sessionId);
        return BaseResponse.success(respVO);
    }

    @Override
    public BaseResponse<GetWxOpenidRespVO> getWxOpenid(GetWxOpenidReqVO getWxOpenidReqVO) {
        // This call uses the project-wide appid and secret, not a per-applet configuration.
        JSONObject token = callWx("/sns/oauth2/access_token?appid={appid}&secret={secret}&code={code}&grant_type=authorization_code",
                projProperties.getWxAppid(), projProperties.getWxSecret(), getWxOpenidReqVO.getCode());
        GetWxOpenidRespVO respVO = new GetWxOpenidRespVO();
        respVO.setOpenId(token.getString("openid"));
        return BaseResponse.success(respVO);
    }

    @Override
    public BaseResponse<UcWxAuthRespVo> getWxAuthByCondition(UcWxAuthReqVo ucWxAuthReqVo) {
        // At least one of userId and wxOpenid is required. appCode and userType are passed along
        // as given.
        if (StringUtil.isBlank(ucWxAuthReqVo.getUserId()) && StringUtil.isBlank(ucWxAuthReqVo.getWxOpenid())) {
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER, "userId 与 wxOpenid 至少给一个");
        }
        Optional<UcWxAuthEntity> optional = ucWxAuthMapper.findByCondition(ucWxAuthReqVo.getAppCode(), ucWxAuthReqVo.getUserId(),
                ucWxAuthReqVo.getUserType(), ucWxAuthReqVo.getWxOpenid());
        if (!optional.isPresent()) {
            log.info("微信授权信息不存在:{}", JSON.toJSONString(ucWxAuthReqVo));
            // No match yields an error response, not an exception.
            return BaseResponse.error(IError.DATA_NOT_EXIST);
        }
        UcWxAuthRespVo respVo = new UcWxAuthRespVo();
        // Properties with matching names are copied from the entity into the response VO.
        BeanUtils.copyProperties(optional.get(), respVo);
        return BaseResponse.success(respVo);
    }

    @Override
    public BaseResponse<String> getPhoneNumber(String encrypdata, String ivdata, String sessionId) {
        // A blank sessionId skips the Redis lookup and is treated like an expired session.
        Object sessionKey = StringUtil.isBlank(sessionId) ? null : redisUtil.get(WX_SESSION_PREFIX + sessionId);
        if (sessionKey == null) {
            log.warn("微信会话不存在或已过期 sessionId={}", sessionId);
            return BaseResponse.error(ErrorEnum.LOGIN_WX_ERROR, "微信会话已失效");
        }
        try {
            Base64.Decoder decoder = Base64.getDecoder();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key, IV and ciphertext all arrive Base64-encoded. session_key serves as the AES key,
            // and the client-supplied IV as the CBC IV.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decoder.decode((String) sessionKey), "AES"),
                    new IvParameterSpec(decoder.decode(ivdata)));
            String plain = new String(cipher.doFinal(decoder.decode(encrypdata)), StandardCharsets.UTF_8);
            // Only purePhoneNumber is taken from the decrypted JSON.
            return BaseResponse.success(JSON.parseObject(plain).getString("purePhoneNumber"));
        } catch (Exception e) {
            // Any failure here, such as bad Base64, a wrong key length, a padding error or
            // malformed JSON, ends in the same error response.
            log.warn("微信手机号解密失败 sessionId={}:{}", sessionId, e.getMessage());
            return BaseResponse.error(ErrorEnum.LOGIN_WX_ERROR, "微信手机号解密失败");
        }
    }

    @Override
    public BaseResponse<OperateWxInfoSomeRespVo> operateWxInfoSome(OperateWxInfoSomeReqVo operateWxInfoSomeReqVo) {
        int rows = ucWxAuthMapper.updateWxInfoByUserId(operateWxInfoSomeReqVo.getAppCode(), operateWxInfoSomeReqVo.getUserId(),
                operateWxInfoSomeReqVo.getNickname(), operateWxInfoSomeReqVo.getHeadPortrait());
        // Zero updated rows means no matching authorization row for this user and app.
        if (rows == 0) {
            log.info("用户没有正常的微信授权 userId={},appCode={}", operateWxInfoSomeReqVo.getUserId(), operateWxInfoSomeReqVo.getAppCode());
            return BaseResponse.error(IError.DATA_NOT_EXIST);
        }
        OperateWxInfoSomeRespVo respVo = new OperateWxInfoSomeRespVo();
        // The response echoes the request's fields, not values reread from the database.
        BeanUtils.copyProperties(operateWxInfoSomeReqVo, respVo);
        return BaseResponse.success(respVo);
    }

    /** 微信接口的应答，errcode 非 0 时以 error 抛出业务异常（SysConfigServiceImpl 也用） */
    JSONObject wxResult(String result, ErrorEnum error) {
        // A null or empty reply parses to null and fails with the error's default message. A reply
        // without errcode reads as 0 and counts as success.
        JSONObject json = JSON.parseObject(result);
        if (json == null || json.getIntValue("errcode") != 0) {
            log.warn("微信接口调用失败 result={}", result);
            throw new UserCenterRuntimeException(error, json == null ? error.getMsg() : json.getString("errmsg"));
        }
        return json;
    }

    /** 调用微信接口 (GET) */
    private JSONObject callWx(String path, Object... uriVariables) {
        // Every GET call to WeChat shares the configured domain and reports failures as
        // LOGIN_WX_ERROR.
        return wxResult(restTemplate.getForObject(projProperties.getWxChatOpenIdDomain() + path, String.class, uriVariables),
                ErrorEnum.LOGIN_WX_ERROR);
    }
}

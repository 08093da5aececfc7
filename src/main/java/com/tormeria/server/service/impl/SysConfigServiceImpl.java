package com.tormeria.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.server.exception.UserCenterRuntimeException;
import com.tormeria.server.pojo.entity.UcWxAppletConfigEntity;
import com.tormeria.server.pojo.vo.GetMiniProgramLinkResVo;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.SysConfigService;

import org.springframework.stereotype.Service;

/**
 * 系统配置服务：小程序链接
 */
@Service
public class SysConfigServiceImpl extends BaseService implements SysConfigService {

    /**
     * 通过微信接口 wxa/generate_urllink 生成小程序的 URL Link
     */
    @Override
    public BaseResponse<Object> getMiniProgramLink(GetMiniProgramLinkResVo resVo) {
        UcWxAppletConfigEntity config = getWxAppletConfig(resVo.getAppIdType());
        String domain = projProperties.getWxChatOpenIdDomain();
        JSONObject token = checked(restTemplate.getForObject(domain + "/cgi-bin/token?grant_type=client_credential&appid={appid}&secret={secret}",
                String.class, config.getAppletId(), config.getAppletSecret()));
        JSONObject body = new JSONObject();
        body.put("path", resVo.getPath());
        body.put("query", resVo.getQuery());
        JSONObject link = checked(restTemplate.postForObject(domain + "/wxa/generate_urllink?access_token={token}",
                body, String.class, token.getString("access_token")));
        return BaseResponse.success(link.getString("url_link"));
    }

    /** 微信接口的应答，errcode 非 0 时抛出业务异常 */
    private JSONObject checked(String result) {
        JSONObject json = JSON.parseObject(result);
        if (json == null || json.getIntValue("errcode") != 0) {
            log.warn("微信接口调用失败 result={}", result);
            throw new UserCenterRuntimeException(ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE,
                    json == null ? ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE.getMsg() : json.getString("errmsg"));
        }
        return json;
    }
}

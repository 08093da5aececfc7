/*
 * Builds a WeChat mini program URL Link. The applet's id and secret, chosen by appIdType, fetch a
 * client-credential access token. That token then authorizes the generate_urllink call carrying
 * the requested path and query. Both replies go through UcWxAuthServiceImpl.wxResult, so a
 * non-zero errcode aborts the request with an exception.
 */
package com.tormeria.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.server.pojo.entity.UcWxAppletConfigEntity;
import com.tormeria.server.pojo.vo.GetMiniProgramLinkResVo;
import com.tormeria.server.service.BaseService;
import com.tormeria.server.service.SysConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统配置服务：小程序链接
 */
@Service
public class SysConfigServiceImpl extends BaseService implements SysConfigService {

    @Autowired
    private UcWxAuthServiceImpl ucWxAuthService;

    /**
     * 通过微信接口 wxa/generate_urllink 生成小程序的 URL Link
     */
    @Override
    public BaseResponse<Object> getMiniProgramLink(GetMiniProgramLinkResVo resVo) {
        UcWxAppletConfigEntity config = getWxAppletConfig(resVo.getAppIdType());
        String domain = projProperties.getWxChatOpenIdDomain();
        // RestTemplate fills the {appid} and {secret} template variables from the trailing
        // arguments in order, URL-encoding them.
        JSONObject token = ucWxAuthService.wxResult(restTemplate.getForObject(
                domain + "/cgi-bin/token?grant_type=client_credential&appid={appid}&secret={secret}", String.class,
                config.getAppletId(), config.getAppletSecret()), ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE);
        JSONObject body = new JSONObject();
        body.put("path", resVo.getPath());
        body.put("query", resVo.getQuery());
        JSONObject link = ucWxAuthService.wxResult(restTemplate.postForObject(domain + "/wxa/generate_urllink?access_token={token}",
                body, String.class, token.getString("access_token")), ErrorEnum.OTHER_SERVICE_ERROR_DEFAULT_CODE);
        // Only the url_link string is returned as data, and it is null if the reply lacks that
        // field.
        return BaseResponse.success(link.getString("url_link"));
    }
}

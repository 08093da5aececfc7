/*
 * Declares the system configuration service, which builds a mini program link from a request.
 */
package com.tormeria.server.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.server.pojo.vo.GetMiniProgramLinkResVo;

/**
 * 系统配置服务
 */
public interface SysConfigService {

    BaseResponse<Object> getMiniProgramLink(GetMiniProgramLinkResVo resVo);
}

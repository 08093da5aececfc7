/*
 * Produces an image verification code of the requested width and height.
 */
package com.tormeria.server.service;

import com.tormeria.common.pojo.vo.VercodeRespVo;
import com.tormeria.framework.response.BaseResponse;

/**
 * 公共服务: 图文验证码
 */
public interface ICommonService {

    BaseResponse<VercodeRespVo> getVerCode(int width, int height);
}

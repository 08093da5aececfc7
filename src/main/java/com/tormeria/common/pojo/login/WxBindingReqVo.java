package com.tormeria.common.pojo.login;

import lombok.Data;

/**
 * 绑定微信请求（接口直接返回成功）
 */
@Data
public class WxBindingReqVo {
}

/*
 * An email and auth code pair to be checked.
 */
package com.tormeria.common.pojo.vo.push;

import lombok.Data;

/**
 * 校验邮件验证码请求（发往推送中心）
 */
@Data
public class MailVerificationReqVo {
    private String email;
    private String authCode;
}

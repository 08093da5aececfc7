/*
 * Wx authorization record that repeats the three query fields and adds status, nickname and
 * headPortrait.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;

/**
 * 微信授权信息
 */
@Data
public class UcWxAuthRespVo {
    private String userId;
    private Short userType;
    private String wxOpenid;
    private Short status;
    private String nickname;
    private String headPortrait;
}

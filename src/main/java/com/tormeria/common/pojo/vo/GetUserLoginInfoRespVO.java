/*
 * Login info for one user, with the contact mobile, wechatLoginId and a list of UserLoginInfo
 * entries.
 */
package com.tormeria.common.pojo.vo;

import java.util.List;

import lombok.Data;

/**
 * 用户登录信息响应
 */
@Data
public class GetUserLoginInfoRespVO {
    private String userId;
    private Short userType;
    private String contactMobile;
    private String wechatLoginId;
    private List<UserLoginInfo> userLoginInfos;
}

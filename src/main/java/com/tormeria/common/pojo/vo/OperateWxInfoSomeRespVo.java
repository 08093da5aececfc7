/*
 * Echoes the user id, nickname and head portrait after the change, as a plain Lombok bean.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 更改微信头像昵称响应
 */
@Data
public class OperateWxInfoSomeRespVo {
    private String userId;
    private String nickname;
    private String headPortrait;
}

/*
 * Names the user whose nickname and head portrait should change and carries the new values; the
 * BaseReqVO fields count in equals, hashCode and toString.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 更改微信头像昵称请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class OperateWxInfoSomeReqVo extends BaseReqVO {
    private String userId;
    private String nickname;
    private String headPortrait;
}

/*
 * Query for getWxAuthByCondition. All three criteria are nullable String or Short fields.
 */
package com.tormeria.common.pojo.login;

import com.tormeria.common.pojo.vo.BaseReqVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 按条件查询微信授权信息请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UcWxAuthReqVo extends BaseReqVO {
    private String userId;
    private Short userType;
    private String wxOpenid;
}

/*
 * exist is a boxed Boolean, so it can be null when unset.
 */
package com.tormeria.common.pojo.login;

import lombok.Data;

/**
 * 校验账号是否存在响应
 */
@Data
public class CheckAccountRepeatRespVO {
    private Boolean exist;
}

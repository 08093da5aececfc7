/*
 * Holds the Integer gender codes 0 to 2, read with getValue, and the cause that a token
 * invalidation can cite.
 */
package com.tormeria.server.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 通用枚举
 */
public class CommonEnums {

    /** 性别 */
    @Getter
    @AllArgsConstructor
    public enum GenderTypeEnum {
        UNKNOWNGENDER(0),
        MALE(1),
        FEMALE(2);

        private final Integer value;
    }

    /** 登录令牌失效原因 */
    public enum TokenInvalidCause {
        /** 解除患者绑定 */
        ULINK_PATIENT
    }
}

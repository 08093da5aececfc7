/*
 * WeChat authorization states as Short codes 0 to 2, read with getValue; UcAlipayAuthEntity reuses
 * NORMAL's code 1.
 */
package com.tormeria.server.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 微信授权相关枚举
 */
public class WxAuthEnums {

    /** 授权状态 */
    @Getter
    @AllArgsConstructor
    public enum WxAuthStatusEnum {
        UNBIND((short) 0),
        NORMAL((short) 1),
        /** 未指定从属类型，无法关联 */
        UNRELATED((short) 2);

        private final Short value;
    }
}

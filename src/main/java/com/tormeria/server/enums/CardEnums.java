/*
 * Card enums with no explicit codes: CardBindStatus relies on ordinals, and CardSignType carries a
 * display text.
 */
package com.tormeria.server.enums;

/**
 * 就诊卡相关枚举（按序号存储和返回，勿调整顺序）
 */
public class CardEnums {

    /** 绑定状态：0 绑定，1 解绑 */
    public enum CardBindStatus {
        BIND,
        UNBIND
    }

    /** 签约方式 */
    public enum CardSignType {
        OTHER("其他");

        private final String desc;

        CardSignType(String desc) {
            this.desc = desc;
        }

        /**
         * Static lookup of the description; a null signType throws NullPointerException.
         */
        public static String getDesc(CardSignType signType) {
            return signType.desc;
        }
    }
}

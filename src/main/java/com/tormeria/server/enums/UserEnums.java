/*
 * Holds Short codes for user type, user status, patient binding, operator type, query result and
 * real-name status, plus the user-patient relation, whose code is its ordinal. The type and status
 * lookups scan constants and return null on no match, while UserRelationEnum indexes values()
 * directly, so its code must be in range.
 */
package com.tormeria.server.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 用户相关枚举
 */
public class UserEnums {

    /** 用户类型 */
    @Getter
    @AllArgsConstructor
    public enum UserTypeEnum {
        PATIENT((short) 0),
        DOCTOR((short) 1),
        MANAGER((short) 2),
        ORGAN((short) 3),
        COMMUNITY((short) 4);

        private final Short userTypeValue;

        /**
         * Scans all five constants in order; for example, value 2 returns MANAGER.
         */
        public static UserTypeEnum getByTypeValue(Short value) {
            for (UserTypeEnum type : values()) {
                // Calling equals on the constant's own value means a null argument simply fails to
                // match rather than throwing.
                if (type.userTypeValue.equals(value)) {
                    return type;
                }
            }
            // Unknown codes, such as 5, and null both yield null, so callers must check the
            // result.
            return null;
        }
    }

    /** 用户状态，值与 AccountEnums.AccountStatusEnum 的同名状态一致 */
    @Getter
    @AllArgsConstructor
    public enum UserStatusEnum {
        IMPERFECT((short) 0),
        NORMAL((short) 1),
        PROHIBIT((short) 2),
        CANCELLATION((short) 3);

        private final Short userStatusValue;

        /**
         * Same scan as getByTypeValue; for example, 0 returns IMPERFECT, and unknown or null codes
         * return null.
         */
        public static UserStatusEnum getByStatusValue(Short value) {
            for (UserStatusEnum status : values()) {
                if (status.userStatusValue.equals(value)) {
                    return status;
                }
            }
            return null;
        }
    }

    /** 用户与患者的绑定状态 */
    @Getter
    @AllArgsConstructor
    public enum PatientInfoStatusEnum {
        BINDING((short) 0),
        UNBINGDING((short) 1);

        private final Short binding;
    }

    /** 患者绑定操作人类型 */
    @Getter
    @AllArgsConstructor
    public enum PatientOperatorEnum {
        USER((short) 0);

        private final Short userType;
    }

    /** 与患者的关系，编码即序号（按序号存储），勿调整顺序 */
    @Getter
    @AllArgsConstructor
    public enum UserRelationEnum {
        SELF("本人"),
        PARENT("父母"),
        CHILD("子女"),
        SPOUSE("配偶"),
        OTHER("其他");

        private final String userRelationDesc;

        /**
         * The code is the declaration position: SELF gives 0 and OTHER gives 4, so inserting a
         * constant shifts every later code.
         */
        public Short getUserRelation() {
            return (short) ordinal();
        }

        public static UserRelationEnum getEnumByCode(Short code) {
            // Indexes values() by the code; a null code throws NullPointerException on unboxing,
            // and a code outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            return values()[code];
        }
    }

    /** 查询结果 */
    @Getter
    @AllArgsConstructor
    public enum QueryResultEnum {
        FAIL((short) 0),
        SUCCESS((short) 1);

        private final Short result;
    }

    /** 实名认证状态（未实名为 0） */
    @Getter
    @AllArgsConstructor
    public enum RealnameStatusEnum {
        REALNAMED((short) 1);

        private final Short realnameStatus;
    }
}

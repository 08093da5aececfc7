/*
 * Groups the Short codes stored for accounts (status, account type and operation kind), each read
 * through Lombok's getValue.
 */
package com.tormeria.server.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 账户相关枚举
 */
public class AccountEnums {

    /** 账户状态，值与 UserEnums.UserStatusEnum 的同名状态一致 */
    @Getter
    @AllArgsConstructor
    public enum AccountStatusEnum {
        NORMAL((short) 1),
        PROHIBIT((short) 2),
        CANCELLATION((short) 3),
        /**
         * NO_REGISTER (4) has no UserStatusEnum counterpart, while UserStatusEnum's IMPERFECT (0)
         * has none here.
         */
        NO_REGISTER((short) 4);

        private final Short value;
    }

    /** 账户类型 */
    @Getter
    @AllArgsConstructor
    public enum AccountTypeEnum {
        CELL_PHONE((short) 0),
        EMAIL((short) 1);

        private final Short value;
    }

    /** 账户操作类型 */
    @Getter
    @AllArgsConstructor
    public enum AccountOperationEnum {
        /**
         * Codes run from 1 to 7 in declaration order, and they are what
         * UcAccountOperateEntity.operation holds.
         */
        PERFECT_INFORMATION((short) 1),
        UPDATE_USER_INFO((short) 2),
        REGISTER((short) 3),
        LOGOUT((short) 4),
        ACCOUNT_CANCEL((short) 5),
        UPDATE_PASSWORD((short) 6),
        UPDATE_ACCOUNT_NO((short) 7);

        private final Short value;
    }
}

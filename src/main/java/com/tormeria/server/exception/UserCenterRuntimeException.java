/*
 * Unchecked business error carrying an ErrorEnum, which GlobalExceptionHandler reads back to build
 * the error response.
 */
package com.tormeria.server.exception;

import com.tormeria.common.enums.ErrorEnum;

import lombok.Getter;

/**
 * 用户中心业务异常，携带错误码
 */
@Getter
public class UserCenterRuntimeException extends RuntimeException {

    private final ErrorEnum errorEnum;

    public UserCenterRuntimeException(ErrorEnum errorEnum) {
        // Defaults the message to the enum's getMsg text, so both constructors always set
        // errorEnum.
        this(errorEnum, errorEnum.getMsg());
    }

    public UserCenterRuntimeException(ErrorEnum errorEnum, String message) {
        super(message);
        this.errorEnum = errorEnum;
    }
}

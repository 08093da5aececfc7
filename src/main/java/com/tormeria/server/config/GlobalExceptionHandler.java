/*
 * Turns each UserCenterRuntimeException that escapes a controller into a BaseResponse error built
 * from its ErrorEnum and message, and logs it at WARN without a stack trace.
 */
package com.tormeria.server.config;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.server.exception.UserCenterRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 业务异常转为统一响应
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @ExceptionHandler(UserCenterRuntimeException.class)
    public BaseResponse<Object> handle(UserCenterRuntimeException e) {
        log.warn("业务异常:{}", e.getMessage());
        // Passing e.getMessage() keeps any custom text given to the two-argument constructor;
        // otherwise it is the enum's own message.
        return BaseResponse.error(e.getErrorEnum(), e.getMessage());
    }
}

/*
 * Unchecked failure that keeps the message and the underlying cause together.
 */
package com.tormeria.common.token.exception;

/**
 * 令牌解析失败
 */
public class TokenParseException extends RuntimeException {

    public TokenParseException(String message, Throwable cause) {
        super(message, cause);
    }
}

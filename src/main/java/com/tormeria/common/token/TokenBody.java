/*
 * Wraps a single TokenJson that holds the parsed token fields.
 */
package com.tormeria.common.token;

import lombok.Data;

/**
 * 解析后的登录令牌
 */
@Data
public class TokenBody {
    private TokenJson tokenJson;
}

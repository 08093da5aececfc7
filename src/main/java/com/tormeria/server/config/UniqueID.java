package com.tormeria.server.config;

import com.tormeria.framework.utils.UUIDUtils;

import org.springframework.stereotype.Component;

/**
 * 唯一 ID 生成器：账户 id 与用户 id
 */
@Component
public class UniqueID {

    /**
     * Account ids and user ids are both drawn from this one call.
     */
    public String nextId() {
        return UUIDUtils.getUUID();
    }
}

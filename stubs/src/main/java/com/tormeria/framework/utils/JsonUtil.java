/** Stand-in for the maker's framework library (not served anywhere): only the members this service calls. */
package com.tormeria.framework.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具。
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * 对象转 JSON 字符串，null 得到 "null"。
     */
    public static String convertObject(Object object) {
        return JSON.toJSONString(object);
    }
}

/** Stand-in for the maker's framework library (not served anywhere): only the members this service calls. */
package com.tormeria.framework.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具。
 */
public final class JsonUtil {

    public static String convertObject(Object object) {
        return JSON.toJSONString(object);
    }
}

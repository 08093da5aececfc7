/** Stand-in for the maker's framework library (not served anywhere): only the members this service calls. */
package com.tormeria.framework.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 敏感信息脱敏：保留首尾若干位，中间以 * 代替。
 */
public final class SensitiveInfoUtils {

    public static String mobilePhone(String num) {
        return mask(num, 3, 4);
    }

    public static String cnapsCode(String code) {
        return mask(code, 2, 2);
    }

    public static String idCard(String id) {
        return mask(id, 4, 4);
    }

    private static String mask(String s, int left, int right) {
        if (s == null || s.length() <= left + right) {
            return s;
        }
        return s.substring(0, left) + StringUtils.repeat('*', s.length() - left - right) + s.substring(s.length() - right);
    }
}

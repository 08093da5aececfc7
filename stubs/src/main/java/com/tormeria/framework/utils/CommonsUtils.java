/** Stand-in for the maker's framework library (not served anywhere): only the members this service calls. */
package com.tormeria.framework.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 通用工具。
 */
public final class CommonsUtils {

    public static String getRealIp(HttpServletRequest request) {
        for (String header : new String[]{"X-Forwarded-For", "X-Real-IP"}) {
            String ip = StringUtils.trim(StringUtils.substringBefore(request.getHeader(header), ","));
            if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
                return ip;
            }
        }
        return request.getRemoteAddr();
    }
}

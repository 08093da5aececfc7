/** Stand-in for the maker's framework library (not served anywhere): only the members this service calls. */
package com.tormeria.framework.utils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;

/**
 * 把请求上下文放进日志 MDC：caller、user、method。
 */
public final class MdcUtil {

    public static void setCallerUserMethod(String caller, String user, String method) {
        MDC.put("caller", StringUtils.defaultString(caller));
        MDC.put("user", StringUtils.defaultString(user));
        MDC.put("method", StringUtils.defaultString(method));
    }
}

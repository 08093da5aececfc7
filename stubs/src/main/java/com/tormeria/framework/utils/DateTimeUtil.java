/** Stand-in for the maker's framework library (not served anywhere): only the members this service calls. */
package com.tormeria.framework.utils;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * 时间格式化。
 */
public final class DateTimeUtil {

    public static String formatTime(Date date, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(date.toInstant().atZone(ZoneId.systemDefault()));
    }
}

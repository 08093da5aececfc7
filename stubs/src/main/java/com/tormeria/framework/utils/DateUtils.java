/** Stand-in for the maker's framework library (not served anywhere): only the members this service calls. */
package com.tormeria.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具，日期格式 yyyy-MM-dd。
 */
public final class DateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    public static Date dateModifOfSecond(Date date, int seconds) {
        return Date.from(date.toInstant().plusSeconds(seconds));
    }

    public static Date formatDate(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        format.setLenient(false);
        return format.parse(date);
    }

    public static String formatDateDefault(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_PATTERN).format(date);
    }
}

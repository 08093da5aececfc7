/** Stand-in for the maker's framework library (not served anywhere): only the members this service calls. */
package com.tormeria.framework.utils;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * 居民身份证号工具（GB 11643）：校验、15 位转 18 位、解析出生日期与性别。
 */
public final class IdCardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean validateIdCard18(String idCard) {
        return idCard != null && idCard.matches("\\d{17}[\\dXx]")
                && validBirth(idCard.substring(6, 14))
                && Character.toUpperCase(idCard.charAt(17)) == checkCode(idCard.substring(0, 17));
    }

    public static boolean validateIdCard15(String idCard) {
        return idCard != null && idCard.matches("\\d{15}") && validBirth("19" + idCard.substring(6, 12));
    }

    public static String convert15CardTo18(String idCard) {
        String body = idCard.substring(0, 6) + "19" + idCard.substring(6);
        return body + checkCode(body);
    }

    public static String getBirthByIdCard2(String idCard) {
        return idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14);
    }

    public static String getGenderByIdCard(String idCard) {
        int pos;
        if (validateIdCard18(idCard)) {
            pos = 16;
        } else if (validateIdCard15(idCard)) {
            pos = 14;
        } else {
            return null;
        }
        return (idCard.charAt(pos) - '0') % 2 == 1 ? "M" : "F";
    }

    private static char checkCode(String body17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11);
    }

    private static boolean validBirth(String yyyyMMdd) {
        try {
            return !LocalDate.parse(yyyyMMdd, DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now());
        } catch (DateTimeException e) {
            return false;
        }
    }
}

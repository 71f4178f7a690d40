package com.landetia.utils;

/**
 * String checks and splitting.
 */
public class StringUtil {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean phone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * The parts of str between the separators (the separator is taken literally).
     */
    public static String[] splitStr(String str, String separator) {
        return str.split(java.util.regex.Pattern.quote(separator));
    }
}

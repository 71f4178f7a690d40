package com.landetia.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class TimeUtil {

    /**
     * The date in the given pattern, e.g. "yyyy-MM-dd"; "" for no date.
     */
    public static String getStringByFormat(Date date, String format) {
        // A new SimpleDateFormat is made per call, because one instance is not thread-safe. It
        // uses the default locale and time zone.
        return date == null ? "" : new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentDay2() {
        return getStringByFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Now.
     */
    public static Date getCurrentDay() {
        return new Date();
    }

    /**
     * This time of day, the given number of days from today (negative: back).
     */
    public static Date getNextDay(int days) {
        Calendar calendar = Calendar.getInstance();
        // Months and years roll over. For example, January 31 plus 1 day gives February 1.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}

/*
 * Formats a Date as yyyy-MM-dd, or with 24-hour HH:mm added, in the default time zone. Each call
 * builds its own formatter, so no SimpleDateFormat is shared between threads.
 */
package com.altavio.kaclientsixplus.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式
 */
public class DateUtils {

    public static String getCurrentDay(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    public static String getCurrentTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }
}

package com.syvevel.im.module.yjq.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Moment times: the server sends create_time in seconds since the epoch.
 */
public class DateUtil {

    /** A time in milliseconds shown as "yyyy-MM-dd HH:mm", as formatTimeString shows the server's. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** Seconds since the epoch, as text, shown as "yyyy-MM-dd HH:mm". */
    public static String formatTimeString(String seconds) throws java.text.ParseException {
        long millis = Long.parseLong(seconds.trim()) * 1000;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}

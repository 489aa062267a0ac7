package com.tools;

import com.syvevel.im.tryant.util.TimeFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of messages and records. Every method takes a time as "yyyy-MM-dd HH:mm:ss".
 * The display forms are TimeFormatter's relative time (HH:mm:ss today, 昨天/前天, the weekday,
 * N天前, then the date); the stamps are epoch milliseconds as text, null when the time can't
 * be read. Each throws ParseException for a time it can't read.
 */
public class TimeUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtil() {
    }

    /** The time as it shows beside a message or record. */
    public static String formatShowTime(String time) throws ParseException {
        return TimeFormatter.formatRelativeTime(time);
    }

    public static String formatTime(String time) throws ParseException {
        return formatShowTime(time);
    }

    public static String getShowTime(String time) throws ParseException {
        return formatShowTime(time);
    }

    public static String getShowTimeStr(String time) throws ParseException {
        return formatShowTime(time);
    }

    public static String toShowTime(String time) throws ParseException {
        return formatShowTime(time);
    }

    public static String getTimeFormatText(String time) throws ParseException {
        return formatShowTime(time);
    }

    public static String formatDisplay(String time) throws ParseException {
        return formatShowTime(time);
    }

    public static String convert(String time) throws ParseException {
        return formatShowTime(time);
    }

    public static String convertTime(String time) throws ParseException {
        return formatShowTime(time);
    }

    public static String formatChatTime(String time) throws ParseException {
        return formatShowTime(time);
    }

    public static String formatTimeLabel(String time) throws ParseException {
        return formatShowTime(time);
    }

    public static String _yyyy_MM_ddHH_mm_To_msg_time(String time) throws ParseException {
        return formatShowTime(time);
    }

    /** Epoch milliseconds of the time, as text; null when it can't be read. */
    public static String toTimestamp(String time) throws ParseException {
        return String.valueOf(new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(time).getTime());
    }

    public static String dateToStamp(String time) throws ParseException {
        return toTimestamp(time);
    }

    public static String parseTime(String time) throws ParseException {
        return toTimestamp(time);
    }

    /** The time in the stored form "yyyy-MM-dd HH:mm:ss", which sorts and reads back. */
    public static String getDateStr(String time) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.getDefault());
        Date date = format.parse(time);
        return format.format(date);
    }

    /** Whether the time lies at most the given whole minutes back. */
    public static boolean isWithinMinutes(int minutes, String time) {
        return TimeFormatter.isWithinMinutes(minutes, time);
    }
}

/*
 * Turns message times into chat labels in the default time zone. formatMessageTime takes epoch
 * seconds, splits the formatted date into fields and compares them with the current Calendar. It
 * chooses a full date, 昨天 plus time, time only, weekday plus time, or month-day. toTimestamp
 * parses a "yyyy-MM-dd HH:mm:ss" string into epoch milliseconds, and isWithinMinutes builds on it.
 */
package com.syvevel.im.tryant.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.log.Logger;

/**
 * 消息时间格式转换 现在当前时间跟消息发送时间
 */
public class DateFormatUtil {
    private static final String TAG = "DateFormatUtil";

    /**
     * 当按照当前时间显示出的时间和处理按照消息发送的时间 YEAR:当前时间的年份大于消息中年份，显示年月日时分 DAY：当前天数比消息发送天数小，显示昨天时分
     * DAY:如果发送消息时间跟当前时间天数一直，显示时分 WEEK:如果发送日期在本周时间之内，显示发送时间星期跟时分 time:如果上述条件都不满足，显示月日时分
     *
     * @return
     */
    public static String formatMessageTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // time is in seconds, so it is scaled to milliseconds. A non-numeric string throws
        // NumberFormatException out of this method, which has no catch.
        String date = sdf.format(new Date(Long.parseLong(time) * 1000L));
        String chattime = DateFormatUtil.toTimestamp(date);
        // Fields are cut by fixed positions of the "yyyy-MM-dd HH:mm:ss" text: 0-4 year, 5-7
        // month, 8-10 day, 11-13 hour, 14-16 minute, 17-19 second.
        int y = Integer.parseInt(date.substring(0, 4));
        int m = Integer.parseInt(date.substring(5, 7));
        int d = Integer.parseInt(date.substring(8, 10));
        int h = Integer.parseInt(date.substring(11, 13));
        int i = Integer.parseInt(date.substring(14, 16));
        int s = Integer.parseInt(date.substring(17, 19));

        Calendar now = Calendar.getInstance();// 当前时间
        int nYear = now.get(Calendar.YEAR);
        int nMonth = (now.get(Calendar.MONTH) + 1);
        int nDay = now.get(Calendar.DAY_OF_MONTH);
        int nHour = now.get(Calendar.HOUR_OF_DAY);
        int nMinute = now.get(Calendar.MINUTE);
        int nSecond = now.get(Calendar.SECOND);
        int nWeek = now.get(Calendar.WEEK_OF_YEAR);// 现在第几周
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6 with
        // Sunday as 0, matching the switch below.
        int nDayOfWeek = now.get(Calendar.DAY_OF_WEEK) - 1;// 星期

        Calendar day = Calendar.getInstance();
        // Calendar months are zero-based, hence m - 1.
        day.set(y, m - 1, d, h, i, s);// 消息时间
        int dWeek = day.get(Calendar.WEEK_OF_YEAR);// 第几周
        int dayOfWeek = day.get(Calendar.DAY_OF_WEEK) - 1;// 星期

        Log.e(TAG, "发送的时间：" + y + "年" + m + "月" + d + "日" + h + "时" + i + "分"
                + s + "秒" + "第" + dWeek + "周星期" + dayOfWeek);
        Log.e(TAG, "当前时间：" + nYear + "年" + nMonth + "月" + nDay + "日" + nHour
                + "时" + nMinute + "分" + nSecond + "秒" + "第" + nWeek + "周星期"
                + nDayOfWeek);
        String time1 = "";
        // 如果当前时间的年份大于消息中时间的年份，那么都显示日期 yyyy-MM-dd HH:mm
        if (nYear > y) {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            time1 = format1.format(new Date(Long.parseLong(time) * 1000L));
            Log.e(TAG, "YEAR:" + time1);
            // 如果发送日是昨天
        } else if (isPreviousDay(now, y, m, d)) {
            SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
            time1 = "昨天" + format1.format(new Date(Long.parseLong(time) * 1000L));
            Log.e(TAG, "DAY:" + time1);
        } else if (nMonth == m && nDay == d) {
            SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
            time1 = format1.format(new Date(Long.parseLong(time) * 1000L));
            Log.e(TAG, "DAY:" + time1);
            // 如果发送的周数跟当前周数一直
        } else if (nWeek == dWeek) {
            String week = "";
            // Sunday maps to 0 and is shown as "日".
            switch (dayOfWeek) {
                case 1:
                    week = "一";
                    break;
                case 2:
                    week = "二";
                    break;
                case 3:
                    week = "三";
                    break;
                case 4:
                    week = "四";
                    break;
                case 5:
                    week = "五";
                    break;
                case 6:
                    week = "六";
                    break;
                case 0:
                    week = "日";
                    break;
            }
            SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
            time1 = "星期" + week + format1.format(new Date(Long.parseLong(time) * 1000L));
            Log.e(TAG, "WEEK:" + time1);
        } else {
            SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm");
            time1 = format1.format(new Date(Long.parseLong(time) * 1000L));
            Log.e(TAG, "time:" + time1);
        }
        return time1;
    }

    private static boolean isPreviousDay(Calendar now, int y, int m, int d) {
        // Works on a clone so the caller's now is untouched. add rolls back across month and year
        // ends, so the first day of a month is compared against the last day of the previous one.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return yesterday.get(Calendar.YEAR) == y && yesterday.get(Calendar.MONTH) + 1 == m
                && yesterday.get(Calendar.DAY_OF_MONTH) == d;
    }

    /**
     * 不足两位前面补零，超过两位取后两位
     */
    private static String padTwoDigits(int v) {
        String data;
        // Examples: 7 becomes "07", 12 stays "12", 123 becomes "23".
        if (v < 10) {
            data = "0" + v;
        } else {
            data = Integer.toString(v);
            if (data.length() > 2)
                data = data.substring(data.length() - 2);
        }
        return data;
    }

    /**
     * 转换为时间戳
     *
     * @param time
     * @return
     */
    public static String toTimestamp(String time) {
        String data = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Uses the default time zone. Text that does not match the pattern is logged and null
            // is returned.
            Date date = sdf.parse(time);
            data = String.valueOf(date.getTime());
        } catch (Exception e) {
            Logger.log("date utils", "----dateToStamp----" + e.toString());
        }
        return data;
    }

    /**
     * 判断当前时间跟消息发送时间相比是否在minutes分钟之类
     *
     * @param minutes
     * @param time
     * @return
     */
    public static boolean isWithinMinutes(int minutes, String time) {
        boolean data = false;
        try {
            // A null from toTimestamp makes Long.valueOf throw; that is caught, so unparsable
            // input yields false.
            Long thist = Long.valueOf(DateFormatUtil.toTimestamp(time));
            Long intmin = 60000L;
            // Integer division counts whole minutes: 90 seconds ago gives 1, so minutes 1 returns
            // true. A time in the future gives a negative count and also returns true.
            long timeInterval = (System.currentTimeMillis() - thist) / intmin;
            if (timeInterval <= minutes) {
                data = true;
            }
        } catch (Exception e) {
            Logger.log("timeInterval", "----timeInterval----" + e.toString());
        }

        return data;
    }

}

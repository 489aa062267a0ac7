package com.syvevel.im.module.ciclefragment.CircleBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers of the circle screens.
 */
public class StringUtil {

    /**
     * A create_time in seconds since the epoch as the circle list shows it: "刚刚" under a
     * minute, then minutes, hours and days ago, and the date from 30 days on.
     */
    public static String getStandardDate(String seconds) {
        long time = Long.parseLong(seconds.trim()) * 1000;
        long ago = (System.currentTimeMillis() - time) / 1000;
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 3600) {
            return ago / 60 + "分钟前";
        } else if (ago < 86400) {
            return ago / 3600 + "小时前";
        } else if (ago < 30 * 86400L) {
            return ago / 86400 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /** The text with every blank (spaces, tabs, line breaks) removed. */
    public static String replaceAllBlank(String text) {
        return text == null ? "" : text.replaceAll("\\s*|\t|\r|\n", "");
    }
}

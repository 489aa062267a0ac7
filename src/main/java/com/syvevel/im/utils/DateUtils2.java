/*
 * Turns millisecond timestamps into display strings with SimpleDateFormat and Calendar, both using
 * the device's default time zone. formatDateTime gives a two-digit year, month, day and 24-hour
 * time, and formatTime gives only hours and minutes. formatRelativeDate counts calendar days back
 * from now. A timestamp on today, yesterday or the day before becomes a label for that day plus
 * formatTime, and any other timestamp falls back to formatDateTime.
 */
package com.syvevel.im.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * @description:日期工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils2 {
	/**
	 * 根据时间戳获取时间
	 */
	public static String formatDateTime(long timeMillis) {
		// A new formatter is built on each call, so calls from different threads never share one
		// SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
		return dateFormat.format(new Date(timeMillis));
	}

	/**
	 * 根据时间戳获取时间
	 */
	public static String formatTime(long timeMillis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		return dateFormat.format(new Date(timeMillis));
	}

	/**
	 * 获取文字描述的日期
	 */
	public static String formatRelativeDate(long timeMill) {
		// 当前日期
		Date today = new Date(System.currentTimeMillis());
		// 转换为日期类型
		Date otherDay = new Date(timeMill);
		// 按日历日计算差多少天，只判断到前天
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(today);
		Calendar otherCal = Calendar.getInstance();
		otherCal.setTime(otherDay);
		// temp stays -1 unless a match is found. The loop moves otherCal forward one day at a
		// time, at most twice, and the step at which it lands on today's year and day-of-year is
		// the gap in calendar days. For example, yesterday at 23:50 fails at i=0, matches after
		// one add, and gives temp=1. Because Calendar.add carries into the year, 31 December still
		// matches 1 January. Future times, or times more than two days back, leave -1.
		int temp = -1;
		for (int i = 0; i <= 2; i++) {
			if (todayCal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR)
					&& todayCal.get(Calendar.DAY_OF_YEAR) == otherCal.get(Calendar.DAY_OF_YEAR)) {
				temp = i;
				break;
			}
			otherCal.add(Calendar.DAY_OF_YEAR, 1);
		}
		// 昨天 前天的处理
		switch (temp) {
		case 0:
			return "今天 " + formatTime(timeMill);
		case 1:
			return "昨天 " + formatTime(timeMill);
		case 2:
			return "前天 " + formatTime(timeMill);
		}
		return formatDateTime(timeMill);
	}
}

/*
 * Formats a "yyyy-MM-dd HH:mm:ss" string relative to now, by elapsed seconds. Under a day gives
 * the clock time, with 昨天 when the date is not today. One to two days gives 昨天 or 前天, and two to
 * seven days gives the weekday name. Longer gaps give a day count, a month-day or a full date.
 * toTimestamp and isWithinMinutes behave as in DateFormatUtil.
 */
package com.syvevel.im.tryant.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.log.Logger;

/**
 * 时间格式器
 * 
 */

public class TimeFormatter {
	public static String formatRelativeTime(String date) throws ParseException {
		String stamp = toTimestamp(date);
		int y = Integer.parseInt(date.substring(0, 4));
		int m = Integer.parseInt(date.substring(5, 7));
		int d = Integer.parseInt(date.substring(8, 10));
		int h = Integer.parseInt(date.substring(11, 13));
		int i = Integer.parseInt(date.substring(14, 16));
		int s = Integer.parseInt(date.substring(17, 19));

		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.set(y, m - 1, d, h, i, s);
		// diff is in seconds. A time in the future gives a negative value and lands in the first
		// branch.
		long diff = (now.getTimeInMillis() - day.getTimeInMillis()) / 1000;

		String time = null;

		// The format, parse, format round trip on the same HH:mm:ss pattern returns the text
		// unchanged, so both of the first two branches show just the clock time.
		if (diff < 60) {

			SimpleDateFormat sys = new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			String chatdate = sys.format(Long.parseLong(stamp));
			String data = (df.format(df.parse(chatdate)));

			time = data;

		} else if (diff < 3600) {
			SimpleDateFormat sys = new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			String chatdate = sys.format(Long.parseLong(stamp));
			String data = (df.format(df.parse(chatdate)));

			time = data;

		} else if (diff < 24 * 3600) {
			// Under 24 hours but not today means the message was yesterday. At 08:00, a message 12
			// hours old is from 20:00 the previous day and shows as 昨天20:00:00.
			if (!DateUtils.isToday(Long.parseLong(stamp))) {
				SimpleDateFormat sys = new SimpleDateFormat("HH:mm:ss");
				SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
				String chatdate = sys.format(Long.parseLong(stamp));
				String data = "昨天" + (df.format(df.parse(chatdate)));

				time = data;

			} else {
				SimpleDateFormat sys = new SimpleDateFormat("HH:mm:ss");
				SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
				String chatdate = sys.format(Long.parseLong(stamp));
				String data = (df.format(df.parse(chatdate)));

				time = data;
			}
		} else if (diff < 48 * 3600) {
			// Exactly 86400 seconds matches neither inner test when the message is not today, so
			// it falls through to the day count and shows 1天前.
			if (DateUtils.isToday(Long.parseLong(stamp))) {
				SimpleDateFormat sys = new SimpleDateFormat("HH:mm:ss");
				SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
				String chatdate = sys.format(Long.parseLong(stamp));
				String data = (df.format(df.parse(chatdate)));
				return data;
			} else if (diff > 24 * 3600) {

				SimpleDateFormat sys = new SimpleDateFormat("HH:mm:ss");
				SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
				String chatdate = sys.format(Long.parseLong(stamp));
				// If adding one day to the message time lands on today, the message was yesterday;
				// otherwise it was two days back. At 02:00, a message 30 hours old is from 20:00
				// two days earlier, giving 前天.
				String data = (DateUtils.isToday(Long.parseLong(stamp) + DateUtils.DAY_IN_MILLIS) ? "昨天" : "前天")
						+ (df.format(df.parse(chatdate)));

				return data;
			}
		} else if (diff < 7 * 24 * 3600 && diff > 2 * 24 * 3600) {
			SimpleDateFormat sys = new SimpleDateFormat("EEEE HH:mm:ss");
			SimpleDateFormat df = new SimpleDateFormat("EEEE HH:mm:ss");
			String chatdate = sys.format(Long.parseLong(stamp));
			String data = (df.format(df.parse(chatdate)));
			return data;
		}

		if (time == null) {
			if (diff < 30 * 24 * 3600) {
				// Whole days truncate: 10 days and 5 hours gives 10天前. Gaps from 30 days up to 365
				// days show month and day; longer ones add the year.
				time = diff / (24 * 3600) + "天前";
			} else if (diff < 365 * 24 * 3600) {
				time = padTwoDigits(m) + "月" + padTwoDigits(d) + "日";
			} else {
				StringBuffer tt = new StringBuffer(Integer.toString(y));
				tt.append("年");
				tt.append(padTwoDigits(m)).append("月");
				tt.append(padTwoDigits(d)).append("日");
				time = tt.toString();
			}
		}

		return time;
	}

	private static String padTwoDigits(int v) {
		String data;
		if (v < 10) {
			data = "0" + v;
		} else {
			data = Integer.toString(v);
			if (data.length() > 2)
				data = data.substring(data.length() - 2);
		}

		return data;
	}

	public static String toTimestamp(String time) {
		String data = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(time);
			data = String.valueOf(date.getTime());
		} catch (Exception e) {
			Logger.log("date utils", "----dateToStamp----" + e.toString());
		}
		return data;
	}

	public static boolean isWithinMinutes(int minutes, String time) {
		boolean data = false;
		try {
			Long thist = Long.valueOf(toTimestamp(time));
			Long intmin = 60000L;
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

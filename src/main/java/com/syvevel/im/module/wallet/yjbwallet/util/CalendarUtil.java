package com.syvevel.im.module.wallet.yjbwallet.util;

import java.util.Calendar;

/**
 * Gregorian calendar arithmetic for the week-row calendars: leap years, days in a month and the
 * weekday of a date, 0 for Sunday to 6 for Saturday. Months are 1-based.
 */
public class CalendarUtil {

    public boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    public int getDaysOfMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 2:
                return isLeapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    public int getWeekdayOfFirstDay(int year, int month) {
        return getWeekdayOfDate(year, month, 1);
    }

    public int getWeekdayOfDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }
}

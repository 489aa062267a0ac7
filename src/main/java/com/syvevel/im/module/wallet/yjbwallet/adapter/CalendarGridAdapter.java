package com.syvevel.im.module.wallet.yjbwallet.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.wallet.yjbwallet.util.CalendarUtil;

import java.util.Calendar;

/**
 * One week row (Sunday to Saturday) of a month calendar: row week (1-based) of month, with the
 * cells before the 1st and after the last day taken from the neighbouring months. The selected
 * cell is today's when the row holds today, else the position passed in.
 */
public class CalendarGridAdapter extends BaseAdapter {
    private final Context context;
    private final String[] dayNumbers = new String[7];
    private final int[] years = new int[7];
    private final int[] months = new int[7];
    private int currentPosition;

    public CalendarGridAdapter(Context context, Resources resources, int year, int month, int week, int weekRows,
                               int selectedPosition, boolean isFirstWeek) {
        this.context = context;
        CalendarUtil calendarUtil = new CalendarUtil();
        int leading = calendarUtil.getWeekdayOfFirstDay(year, month);
        int days = calendarUtil.getDaysOfMonth(calendarUtil.isLeapYear(year), month);
        int prevYear = month == 1 ? year - 1 : year;
        int prevMonth = month == 1 ? 12 : month - 1;
        int prevDays = calendarUtil.getDaysOfMonth(calendarUtil.isLeapYear(prevYear), prevMonth);
        Calendar today = Calendar.getInstance();
        currentPosition = selectedPosition;
        for (int i = 0; i < 7; i++) {
            int day = (week - 1) * 7 + i - leading + 1;
            if (day < 1) {
                day += prevDays;
                years[i] = prevYear;
                months[i] = prevMonth;
            } else if (day > days) {
                day -= days;
                years[i] = month == 12 ? year + 1 : year;
                months[i] = month == 12 ? 1 : month + 1;
            } else {
                years[i] = year;
                months[i] = month;
            }
            dayNumbers[i] = String.valueOf(day);
            if (years[i] == today.get(Calendar.YEAR) && months[i] == today.get(Calendar.MONTH) + 1
                    && day == today.get(Calendar.DAY_OF_MONTH)) {
                currentPosition = i;
            }
        }
    }

    public String[] getDayNumbers() {
        return dayNumbers;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setSelectedPosition(int position) {
        currentPosition = position;
    }

    public int getYearAt(int position) {
        return years[position];
    }

    public int getMonthAt(int position) {
        return months[position];
    }

    @Override
    public int getCount() {
        return dayNumbers.length;
    }

    @Override
    public Object getItem(int position) {
        return dayNumbers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar, parent, false);
        }
        TextView dateText = (TextView) convertView.findViewById(R.id.item_calendar_date);
        View background = convertView.findViewById(R.id.item_calendar_bg);
        dateText.setText(dayNumbers[position]);
        boolean selected = position == currentPosition;
        background.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        dateText.setTextColor(selected ? Color.parseColor("#0288ce") : Color.parseColor("#333333"));
        return convertView;
    }
}

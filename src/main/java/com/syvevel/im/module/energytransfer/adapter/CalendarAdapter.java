/*
 * Month-grid adapter: the constructor flattens a rows-of-days array into 42 cells (six weeks of
 * seven days), and each cell shows its day number. Cells in the first seven positions holding
 * values above 20, and cells after position 20 holding values below 15, are taken as spill-over
 * from neighbouring months. Those cells are hidden along with their dot and backgrounds. A dot
 * marks the cell holding day 1, and a round background marks today when the adapter's year and
 * 1-based month match the device clock. The selected position gets the coloured background with
 * white text. setSelectedPosition only stores the index, so the list must be redrawn to show the
 * change.
 */
package com.syvevel.im.module.energytransfer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;

import java.util.Calendar;

/**
 * 日历界面适配器
 */
public class CalendarAdapter extends BaseAdapter {
    private String TAG = "DateAdapter";
    /**
     * Fixed at 42 cells; getCount always returns 42, whatever ds held.
     */
    private int[] days = new int[7 * 6];
    /**
     * A cell index, not a day number; -1 matches no cell.
     */
    private int selectedPosition = -1;
    /**
     * month is 1-based, because it is compared with Calendar.MONTH + 1.
     */
    private int year, month;

    private Context context;

    public CalendarAdapter(Context context, int[][] ds, int year, int month, int selectedPosition) {
        this.context = context;
        int position = 0;
        // Rows are copied in order. More than 42 values in total overflow the array and throw, and
        // fewer leave the remaining cells at 0.
        for (int[] row : ds) {
            for (int i = 0; i < row.length; i++) {
                days[position++] = row[i];
            }
        }
        this.year = year;
        this.month = month;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View originalView, ViewGroup parent) {
        CalendarViewHolder vHolder = null;
        if (originalView == null) {
            originalView = LayoutInflater.from(context).inflate(R.layout.energy_trans_calendar_item, null);
            vHolder = new CalendarViewHolder();
            vHolder.dateText = (TextView) originalView.findViewById(R.id.energyt_dcalendar_item_date);
            vHolder.selectedBg = (ImageView) originalView.findViewById(R.id.energyt_dcalendar_item_bg);
            vHolder.todayBg = (ImageView) originalView.findViewById(R.id.energyt_dcalendar_item_wbg);
            vHolder.dot = (ImageView) originalView.findViewById(R.id.energyt_dcalendar_item_dot);
            originalView.setTag(vHolder);
        } else {
            vHolder = (CalendarViewHolder) originalView.getTag();
        }

        //设置时间，然后标记上今日
        if (position < 7 && days[position] > 20) {
            vHolder.dateText.setVisibility(View.GONE);
        } else if (position > 20 && days[position] < 15) {
            vHolder.dateText.setVisibility(View.GONE);
        } else {
            vHolder.dateText.setVisibility(View.VISIBLE);
        }
        if (position < 6 && days[position] > 20) {
            vHolder.dateText.setTextColor(Color.parseColor("#999999"));
        } else if (position > 20 && days[position] < 15) {
            vHolder.dateText.setTextColor(Color.parseColor("#999999"));
        }
        vHolder.dateText.setText("" + getItem(position));
        // The current date is read again for every cell; week is only logged.
        Calendar calendar = Calendar.getInstance();
        int ye = calendar.get(Calendar.YEAR);
        int mo = calendar.get(Calendar.MONTH) + 1;
        int da = calendar.get(Calendar.DATE);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        Logger.log(TAG, "week=" + week);
        // Matches any cell holding 1, so the dot is cleared again below when that cell belongs to
        // the next month.
        if (days[position] == 1) {
            vHolder.dot.setVisibility(View.VISIBLE);
        } else {
            vHolder.dot.setVisibility(View.GONE);
        }
        if (vHolder.dateText.getVisibility() == View.GONE) {
            vHolder.dot.setVisibility(View.GONE);
        }
        // Only the day number is compared, together with the adapter's year and month. A hidden
        // spill-over cell with the same number is cleared below.
        if (year == ye && month == mo && days[position] == da) {
            vHolder.todayBg.setVisibility(View.VISIBLE);
        } else {
            vHolder.todayBg.setVisibility(View.GONE);
        }

        //设置选中日期样式，背景色，字体颜色等
        if (selectedPosition == position) {
            vHolder.dateText.setTextColor(Color.parseColor("#ffffff"));
            vHolder.selectedBg.setVisibility(View.VISIBLE);
            vHolder.todayBg.setVisibility(View.GONE);
        } else {
            vHolder.dateText.setTextColor(Color.parseColor("#333333"));
            vHolder.selectedBg.setVisibility(View.GONE);
        }
        //当不可点击时的隐藏
        if (vHolder.dateText.getVisibility() == View.GONE) {
            vHolder.selectedBg.setVisibility(View.GONE);
            vHolder.todayBg.setVisibility(View.GONE);
        }
        return originalView;
    }

    class CalendarViewHolder {
        TextView dateText;//显示文字
        ImageView selectedBg;//带色背景
        ImageView todayBg;//圆形背景
        ImageView dot;//点
    }
}

package com.syvevel.im.module.energytransfer.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month as a grid of days, Sunday first. The month shown is the one given to setSelectedDate
 * (0-based month, as Calendar counts); days in the "has things" list carry a dot, and a tapped day
 * becomes the selected day and is reported through the click listener.
 */
public class MonthDateView extends View {
    public interface OnDateClickListener {
        void onDateClick();
    }

    private static int mSelYear = Calendar.getInstance().get(Calendar.YEAR);
    private static int mSelMonth = Calendar.getInstance().get(Calendar.MONTH);
    private static int mSelDay = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Integer> daysHasThingList = new ArrayList<>();
    private OnDateClickListener dateClick;
    private float downX, downY;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public static void setSelectedDate(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        mSelDay = day;
    }

    public void setDaysHasThingList(List<Integer> daysHasThingList) {
        this.daysHasThingList = daysHasThingList;
        invalidate();
    }

    public void setDateClick(OnDateClickListener dateClick) {
        this.dateClick = dateClick;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    private int firstWeekday() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 6 / 7, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 6f;
        paint.setTextSize(cellH / 3);
        int lead = firstWeekday();
        for (int day = 1; day <= daysInMonth(); day++) {
            int cell = lead + day - 1;
            float cx = (cell % 7 + 0.5f) * cellW;
            float cy = (cell / 7 + 0.5f) * cellH;
            if (day == mSelDay) {
                paint.setColor(Color.parseColor("#0288ce"));
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) / 2.5f, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.parseColor("#333333"));
            }
            canvas.drawText(String.valueOf(day), cx, cy + paint.getTextSize() / 3, paint);
            if (daysHasThingList != null && daysHasThingList.contains(day)) {
                paint.setColor(Color.parseColor("#ff783d"));
                canvas.drawCircle(cx, cy + cellH / 3, cellH / 20, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (getWidth() > 0 && getHeight() > 0) {
                    int column = (int) (downX / (getWidth() / 7f));
                    int row = (int) (downY / (getHeight() / 6f));
                    int day = row * 7 + column - firstWeekday() + 1;
                    if (day >= 1 && day <= daysInMonth()) {
                        mSelDay = day;
                        invalidate();
                        if (dateClick != null) {
                            dateClick.onDateClick();
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

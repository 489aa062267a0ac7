package com.syvevel.im.module.energytransfer.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the items in a column, offset blank rows above and below so that the
 * first and last item can reach the middle, the middle row being the selection. Scrolling stops on
 * a whole row and reports the item in the middle; tapping a row selects it.
 */
public class WheelView extends ScrollView {
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ROW_DP = 40;
    private final LinearLayout column;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex = 0;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        build();
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        build();
    }

    /** Selects the item at index and scrolls it to the middle. */
    public void setSeletion(int index) {
        selectedIndex = index;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, selectedIndex * rowHeight());
            }
        });
        refreshColors();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private int rowHeight() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_DP, getResources().getDisplayMetrics());
    }

    private void build() {
        column.removeAllViews();
        int rows = items.size() + offset * 2;
        for (int i = 0; i < rows; i++) {
            final int index = i - offset;
            TextView row = new TextView(getContext());
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight()));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if (index >= 0 && index < items.size()) {
                row.setText(items.get(index));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(index);
                    }
                });
            }
            column.addView(row);
        }
        if (selectedIndex >= items.size()) {
            selectedIndex = Math.max(0, items.size() - 1);
        }
        refreshColors();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shows exactly the middle row and offset rows on either side.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight() * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    private void select(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        selectedIndex = index;
        smoothScrollTo(0, index * rowHeight());
        refreshColors();
        if (listener != null) {
            listener.onSelected(index, items.get(index));
        }
    }

    private void refreshColors() {
        for (int i = 0; i < column.getChildCount(); i++) {
            ((TextView) column.getChildAt(i)).setTextColor(i - offset == selectedIndex ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int h = rowHeight();
            select(Math.min(items.size() - 1, Math.max(0, (getScrollY() + h / 2) / h)));
        }
        return handled;
    }
}

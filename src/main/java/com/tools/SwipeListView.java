package com.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The list of swipe rows: it remembers the row that is open (openedItem, also currentItem) and
 * closes it when a touch starts anywhere in the list.
 */
public class SwipeListView extends ListView {

    public static SwipeItemView openedItem;
    public static SwipeItemView currentItem;

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && openedItem != null) {
            openedItem.shrink();
        }
        return super.onInterceptTouchEvent(event);
    }
}

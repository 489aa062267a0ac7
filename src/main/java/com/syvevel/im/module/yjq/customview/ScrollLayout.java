/*
 * A container that takes over mostly vertical drags and scrolls its own content with them.
 * onInterceptTouchEvent decides from the change since the previous event whether to steal a
 * gesture. onTouchEvent then scrolls by the vertical change alone. Both methods record the last
 * point in shared fields.
 */
package com.syvevel.im.module.yjq.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {
    private static final String TAG = "MyScrollView";

    private Scroller scroller;

    private VelocityTracker velocityTracker;


    public ScrollLayout(Context context) {
        super(context);
        init();
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        scroller = new Scroller(getContext());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    private int lastInterceptX = 0;
    private int lastInterceptY = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A touch-down while the scroller is still animating stops the animation and
                // claims the gesture at once, instead of a child getting the tap.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    intercepted = true;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Example: a move of 3 px sideways and 5 px up gives |deltaY| 5 over |deltaX| 3,
                // so the gesture is taken. Equal magnitudes stay with the children.
                int deltaX = x - lastInterceptX;
                int deltaY = y - lastInterceptY;
                // Take over mostly vertical drags, leave horizontal ones to the children
                if (Math.abs(deltaY) > Math.abs(deltaX)) {
                    intercepted = true;
                } else {
                    intercepted = false;
                }
            }
            break;
        }

        Log.e(TAG, "intercepted = " + intercepted);
        // Syncing the onTouchEvent fields here makes its first delta measure from the point where
        // interception happened, not from a stale earlier gesture.
        lastTouchX = x;
        lastTouchY = y;
        lastInterceptX = x;
        lastInterceptY = y;
        return intercepted;
    }

    private int lastTouchX = 0;
    private int lastTouchY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                int deltaX = x - lastTouchX;
                int deltaY = y - lastTouchY;
                // The value is negated because the scroll offset moves opposite to the finger.
                // Dragging down 10 px calls scrollBy(0, -10), so the content follows the finger.
                scrollBy(0, -deltaY);

            }
            break;
            case MotionEvent.ACTION_UP: {
                int scrollX = getScrollX();
            }
            break;
        }
        lastTouchX = x;
        lastTouchY = y;
        // Returning true for every event keeps the later moves and the up coming to this view.
        return true;
    }


}

package com.syvevel.im.tryant.customview.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private static final String TAG = "MyScrollView";
    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Claims every MOVE so child views never get drags, while DOWN and UP still reach them for
     * taps. super only sees DOWN, to start pointer tracking; its result is ignored.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b=false;
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                b=true;
                break;
        }
        return b;
    }

}

/*
 * Child views inside this layout never receive touch events, since onInterceptTouchEvent claims
 * every one. The layout's own onTouchEvent handles them instead, so its children stay visible but
 * cannot be clicked or scrolled.
 */
package com.syvevel.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 拦截所有touch事件的LinearLayout子类
 */

public class TouchInterceptLayout extends LinearLayout {
    public TouchInterceptLayout(Context context) {
        super(context);
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}

package com.tools;

import android.content.Context;
import android.util.AttributeSet;

/** The swipe row of the publish status lists. */
public class SwipeStatusItemView extends SwipeItemView {

    public SwipeStatusItemView(Context context) {
        super(context);
    }

    public SwipeStatusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.tools;

import android.content.Context;
import android.util.AttributeSet;

/** The swipe row of the review lists. */
public class SwipeReviewItemView extends SwipeItemView {

    public SwipeReviewItemView(Context context) {
        super(context);
    }

    public SwipeReviewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

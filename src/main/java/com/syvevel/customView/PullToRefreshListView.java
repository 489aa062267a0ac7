package com.syvevel.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the chat card screen. Its screen only fills and scrolls it, so it is a plain list.
 */
public class PullToRefreshListView extends ListView {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

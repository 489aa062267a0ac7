// Part of the PullToRefresh stand-in (see PullToRefreshBase): a pull-to-refresh ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context);
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = refreshableView;
        return lv.getCount() == 0 || (lv.getFirstVisiblePosition() == 0
                && lv.getChildCount() > 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = refreshableView;
        int last = lv.getCount() - 1;
        return lv.getCount() == 0 || (lv.getLastVisiblePosition() == last && lv.getChildCount() > 0
                && lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    /**
     * As the library does, an empty view that has no parent yet is put in the layout, in the list's
     * place; the one it replaces is hidden.
     */
    public void setEmptyView(View emptyView) {
        View old = refreshableView.getEmptyView();
        if (old != null && old != emptyView) {
            old.setVisibility(GONE);
        }
        if (emptyView != null && emptyView.getParent() == null) {
            addView(emptyView, indexOfChild(refreshableView) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        refreshableView.setEmptyView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        refreshableView.setOnScrollListener(listener);
    }
}

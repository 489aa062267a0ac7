// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh, not served by Maven
// Central): a vertical layout holding a header label, the refreshable view and a footer label.
// Pulling down at the top (or up at the bottom) past a threshold and letting go shows the
// refreshing label and calls the listener; onRefreshComplete hides the label again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T refreshableView;
    private final LoadingLabel header;
    private final LoadingLabel footer;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean pullEnabled = true;
    private boolean showViewWhileRefreshing = true;
    private boolean refreshing;
    private boolean hidWhileRefreshing;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private final int touchSlop;
    private final int threshold;
    private float downY;
    private boolean dragging;
    private LoadingLabel pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        header = new LoadingLabel(context);
        footer = new LoadingLabel(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view is scrolled to its first item. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view is scrolled to its last item. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setPullToRefreshEnabled(boolean enable) {
        pullEnabled = enable;
    }

    public final boolean isPullToRefreshEnabled() {
        return pullEnabled && mode != Mode.DISABLED && mode != Mode.MANUAL_REFRESH_ONLY;
    }

    public final void setShowViewWhileRefreshing(boolean show) {
        showViewWhileRefreshing = show;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
        this.listener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
        this.listener = null;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The labels of the header (includeStart) and/or the footer (includeEnd). */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final LoadingLabel[] targets = includeStart && includeEnd ? new LoadingLabel[]{header, footer}
                : includeStart ? new LoadingLabel[]{header} : includeEnd ? new LoadingLabel[]{footer} : new LoadingLabel[0];
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (LoadingLabel l : targets) l.lastUpdated = label;
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                for (LoadingLabel l : targets) l.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            @Override
            public void setPullLabel(CharSequence label) {
                for (LoadingLabel l : targets) l.pull = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLabel l : targets) l.refreshing = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (LoadingLabel l : targets) l.release = label;
            }

            @Override
            public void setTextTypeface(Typeface tf) {
                for (LoadingLabel l : targets) l.setTypeface(tf);
            }
        };
    }

    /** Shows the header's refreshing label, as a pull from the start would, and calls the listener. */
    public final void setRefreshing() {
        startRefresh(header);
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
        if (hidWhileRefreshing) {
            hidWhileRefreshing = false;
            refreshableView.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isPullToRefreshEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    private void startDragIfPulled(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
            pulling = header;
            dragging = true;
        } else if (-dy > touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            pulling = footer;
            dragging = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // reached when no child took the touch, as over an empty list
            if (!isPullToRefreshEnabled() || refreshing) {
                return super.onTouchEvent(ev);
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
                return true;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                startDragIfPulled(ev);
            }
            if (!dragging) {
                return true;
            }
        }
        float distance = Math.abs(ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pulling.setVisibility(VISIBLE);
                pulling.show(distance >= threshold ? pulling.release : pulling.pull);
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (distance >= threshold) {
                    startRefresh(pulling);
                } else {
                    pulling.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                pulling.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }

    private void startRefresh(LoadingLabel label) {
        refreshing = true;
        label.setVisibility(VISIBLE);
        label.show(label.refreshing);
        if (!showViewWhileRefreshing && refreshableView.getVisibility() == VISIBLE) {
            hidWhileRefreshing = true;
            refreshableView.setVisibility(INVISIBLE);
        }
        if (listener != null) {
            listener.onRefresh(this);
        } else if (listener2 != null) {
            if (label == header) {
                listener2.onPullDownToRefresh(this);
            } else {
                listener2.onPullUpToRefresh(this);
            }
        }
    }

    static class LoadingLabel extends TextView {
        CharSequence pull = "Pull to refresh";
        CharSequence release = "Release to refresh";
        CharSequence refreshing = "Loading...";
        CharSequence lastUpdated;

        LoadingLabel(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            setPadding(pad, pad, pad, pad);
            setVisibility(GONE);
        }

        void show(CharSequence label) {
            setText(lastUpdated == null ? label : label + "\n" + lastUpdated);
        }
    }
}

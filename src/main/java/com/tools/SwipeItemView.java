package com.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row that slides left to show the buttons at the right end of its content: the content
 * view (setContentItemView) is laid out as wide as it wants, and whatever of it lies beyond the
 * row's own width is revealed by a left swipe. A row left more than half open snaps open, else
 * closed; the listener hears each start and rest (OnSlideListener's statuses), and the open row
 * is kept in SwipeListView.openedItem.
 */
public class SwipeItemView extends FrameLayout {

    private final Scroller scroller;
    private final int touchSlop;
    private View contentView;
    private OnSlideListener onSlideListener;
    private boolean slideDisabled;
    private boolean slideLocked;
    private float downX;
    private float lastX;
    private boolean dragging;

    public SwipeItemView(Context context) {
        this(context, null);
    }

    public SwipeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentItemView(View view) {
        removeAllViews();
        contentView = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /** A disabled row doesn't slide at all. */
    public void setSlideDisabled(boolean slideDisabled) {
        this.slideDisabled = slideDisabled;
    }

    /** A locked row keeps where it is until unlocked. */
    public void setSlideLocked(boolean slideLocked) {
        this.slideLocked = slideLocked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            if (contentView.getMeasuredWidth() < width) {
                contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    private int maxScroll() {
        return contentView == null ? 0 : Math.max(0, contentView.getMeasuredWidth() - getWidth());
    }

    private boolean canSlide() {
        return !slideDisabled && !slideLocked && maxScroll() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canSlide()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSlide()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = getScrollX() + (int) (lastX - event.getX());
                scrollTo(Math.max(0, Math.min(maxScroll(), x)), 0);
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (getScrollX() > maxScroll() / 2) {
                    smoothScrollTo(maxScroll());
                    SwipeListView.openedItem = this;
                    SwipeListView.currentItem = this;
                    notifySlide(OnSlideListener.SLIDE_STATUS_ON);
                } else {
                    shrink();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Slides the row closed. */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
        if (SwipeListView.openedItem == this) {
            SwipeListView.openedItem = null;
        }
        if (SwipeListView.currentItem == this) {
            SwipeListView.currentItem = null;
        }
        notifySlide(OnSlideListener.SLIDE_STATUS_OFF);
    }

    /** Closes the row at once, without sliding. */
    public void resetScroll() {
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    /** Closes the row at once and lets it slide again. */
    public void reset() {
        resetScroll();
        slideLocked = false;
        slideDisabled = false;
    }

    private void notifySlide(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, status);
        }
    }

    private void smoothScrollTo(int x) {
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, Math.abs(x - getScrollX()) * 2 + 1);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}

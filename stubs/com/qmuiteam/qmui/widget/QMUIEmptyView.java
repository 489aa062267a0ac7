// Stand-in for QMUI's empty view (com.qmuiteam:qmui 1.x is not served; 2.x needs AndroidX): a
// centred column of a spinner, a title, a detail line and a button, built in code.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUIEmptyView extends LinearLayout {
    private final ProgressBar loadingView;
    private final TextView titleView;
    private final TextView detailView;
    private final Button button;

    public QMUIEmptyView(Context context) {
        this(context, null);
    }

    public QMUIEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        loadingView = new ProgressBar(context);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        detailView = new TextView(context);
        detailView.setGravity(Gravity.CENTER);
        button = new Button(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(detailView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setLoadingShowing(false);
        setTitleText(null);
        setDetailText(null);
        setButton(null, null);
    }

    /** Shows the view with a spinner and nothing else (loading), or with the texts set before. */
    public void show(boolean loading) {
        setLoadingShowing(loading);
        if (loading) {
            setTitleText(null);
            setDetailText(null);
            setButton(null, null);
        }
        show();
    }

    public void show(boolean loading, String title, String detail, String buttonText, OnClickListener onButtonClick) {
        setLoadingShowing(loading);
        setTitleText(title);
        setDetailText(detail);
        setButton(buttonText, onButtonClick);
        show();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
        setLoadingShowing(false);
        setTitleText(null);
        setDetailText(null);
        setButton(null, null);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public boolean isLoading() {
        return loadingView.getVisibility() == VISIBLE;
    }

    public void setLoadingShowing(boolean show) {
        loadingView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setDetailText(String text) {
        detailView.setText(text);
        detailView.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setButton(String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}

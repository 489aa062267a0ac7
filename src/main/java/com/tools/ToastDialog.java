/*
 * Shows a message in a title-less dialog with a transparent background, built from the show_toast
 * layout.
 */
package com.tools;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvevel.im.R;

public class ToastDialog extends Dialog {

    private String message;
    private TextView messageView;

    public ToastDialog(Context ctx, String msg) {
        super(ctx, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.message = msg;
        initViews();
    }

    /**
     * These setContentView overrides do nothing, so callers cannot replace the layout; initViews()
     * goes through super.setContentView to install it.
     */
    @Override
    public void setContentView(int layoutResID) {

    }

    @Override
    public void setContentView(View view) {

    }

    public void addContentView(View view, ViewPager.LayoutParams params) {

    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Runs from the constructor, so message is already set when it is copied into the text
        // view.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.show_toast, null);
        messageView = contentView.findViewById(R.id.show_toast);
        messageView.setText(message);
        super.setContentView(contentView);
    }
}

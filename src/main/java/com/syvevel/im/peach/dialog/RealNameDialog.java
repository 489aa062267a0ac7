/*
 * Builds a centred confirmation dialog with a title, content text, a confirm action and an
 * optional cancel action. Callers set the texts, the cancel flag and a ConfirmListener on a
 * Builder, and create() copies those values into a new dialog. onCreate then inflates the layout,
 * fills the text views, shows or hides the cancel view and its divider, and fixes the window at
 * 270 by 160 dp. Values are copied once at construction, so later changes to a Builder do not
 * reach a dialog that already exists.
 */
package com.syvevel.im.peach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.utils.DensityUtil;

public class RealNameDialog extends Dialog {
    private Context context;
    private TextView titleView, contentView, cancelView, confirmView;
    private View dividerView;
    private String titleText, contentText, cancelText, confirmText;
    private boolean showCancel;
    private ConfirmListener listener;

    /**
     * Every Builder field is copied here. Strings that were never set stay null, and showCancel
     * defaults to false, so a bare Builder gives a dialog with no cancel view.
     */
    public RealNameDialog(Builder builder) {
        super(builder.context, R.style.dialog2);
        context = builder.context;
        titleText = builder.title;
        contentText = builder.content;
        cancelText = builder.cancelText;
        confirmText = builder.confirmText;
        showCancel = builder.showCancel;
        listener = builder.listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_real_name);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        dividerView = findViewById(R.id.divider);
        titleView.setText(titleText);
        contentView.setText(contentText);
        confirmView.setText(confirmText);
        // With showCancel true, the cancel view and the divider next to it are shown, and tapping
        // cancel only dismisses the dialog without calling the listener.
        if (showCancel) {
            cancelView.setText(cancelText);
            cancelView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            cancelView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs while the dialog is still showing, and the dialog dismisses
                // only after it returns. With no listener set, tapping confirm does nothing and
                // the dialog stays open.
                if (listener != null) {
                    listener.onConfirm(view);
                    dismiss();
                }
            }
        });
        // The window is sized after setContentView; 270 and 160 dp go through DensityUtil.dp2px,
        // and gravity CENTER places the window in the middle of the screen.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = DensityUtil.dp2px(context, 160.0F);
        layoutParams.width = DensityUtil.dp2px(context, 270.0F);
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    /**
     * Collects dialog settings through setters that each return this, so calls can be chained.
     * Each call to create() builds a new dialog from the values set at that moment.
     */
    public static class Builder {
        private Context context;
        private String title, content, cancelText, confirmText;
        private boolean showCancel;
        private ConfirmListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        public Builder setContent(String text) {
            content = text;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setConfirmText(String text) {
            confirmText = text;
            return this;
        }

        public Builder setShowCancel(boolean isShow) {
            showCancel = isShow;
            return this;
        }


        public Builder setListener(ConfirmListener listener) {
            this.listener = listener;
            return this;
        }


        public RealNameDialog create() {
            return new RealNameDialog(this);
        }

    }


    /**
     * Receives the confirm view that was tapped; the dialog calls it before dismissing itself.
     */
    public interface ConfirmListener {
        void onConfirm(View view);
    }
}

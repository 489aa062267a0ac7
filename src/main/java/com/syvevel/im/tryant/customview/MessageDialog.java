/*
 * Message dialog with a single confirm button, using the TryantDialog style by default. The
 * constructor makes it cancelable by back key and outside touch and inflates its views. onCreate,
 * which runs when the dialog is first created, widens the window to full width and dims what lies
 * behind it. showMessage fills both texts and binds the confirm button.
 */
package com.syvevel.im.tryant.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvevel.im.R;

/**
 * 提示框
 *
 */
public class MessageDialog extends Dialog {
    private TextView messageTv;
    private TextView sureTv;

    public MessageDialog(@NonNull Context context) {
        this(context, R.style.TryantDialog);
    }

    public MessageDialog(@NonNull Context context, @StyleRes int themeResId) {
        // The style passed in here is applied, unlike the other dialogs in this package that
        // hard-code Theme_Dialog.
        super(context, themeResId);

        applyDefaults();

        initViews(context);
    }

    /**
     * 设置默认属性
     */
    private void applyDefaults() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window settings are applied in onCreate rather than in the constructor, so they run when
        // the dialog is first built for display.
        applyWindowLayout();
    }

    /**
     * 设置窗口属性
     */
    private void applyWindowLayout() {
        final Window window = getWindow();

        // With no window there is nothing to size or dim, so the method returns early.
        if (window == null) return;

        // 0.6 darkens the content behind the dialog by 60 percent.
        window.setDimAmount(0.6f);

        final WindowManager.LayoutParams layoutParams = window.getAttributes();

        // Only the width is forced to full screen; the height keeps whatever the style and layout
        // give.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutParams);
    }

    /**
     * 初始化视图
     */
    private void initViews(Context context) {
        final View contentView = View.inflate(context, R.layout.dialog_tryant_message, null);

        setContentView(contentView);

        messageTv = contentView.findViewById(R.id.message_tv);

        sureTv = contentView.findViewById(R.id.sure_tv);
    }

    /**
     * Each call replaces the button's previous listener. callback must not be null, because it is
     * invoked without a check. The click does not dismiss, so the callback has to close the dialog
     * if that is wanted.
     */
    public void showMessage(String message, String sureButton, final ConfirmCallback callback) {
        messageTv.setText(message);

        sureTv.setText(sureButton);

        //设置点击事件
        sureTv.setClickable(true);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onConfirm();
            }

        });
    }

    public interface ConfirmCallback{
        void onConfirm();
    }
}

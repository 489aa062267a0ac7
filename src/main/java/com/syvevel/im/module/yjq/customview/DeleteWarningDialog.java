/*
 * Confirmation box with sure and cancel buttons, built entirely in the constructor. Unlike the
 * bottom sheets in this package, it leaves the window's size and position to the platform dialog
 * theme and changes only the title feature and background. Each button notifies its own listener
 * when one is set and then dismisses.
 */
package com.syvevel.im.module.yjq.customview;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvevel.im.R;

/**
 * @desc 删除警告框
 */
public class DeleteWarningDialog extends Dialog {
    private static final String TAG = DeleteWarningDialog.class.getSimpleName();

    private TextView titleTv;
    private TextView sureTv;
    private TextView cancelTv;
    private View splitView;

    private SureListener sureListener;
    private CancelListener cancelListener;

    public void setSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public DeleteWarningDialog(Context context) {
        this(context, 0);
    }

    /**
     * The window is prepared before the content view is inflated, because the no-title request
     * must come before setContentView.
     */
    public DeleteWarningDialog(Context context, int type) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // Errors while inflating or finding views are logged, not thrown, and the dialog then
        // appears with buttons that do nothing.
        try {
            View view = View.inflate(context, R.layout.dialog_yjq_delwarning, null);
            setContentView(view);

            titleTv = (TextView) view.findViewById(R.id.title_tv);
            // The cancel button is looked up under the search_tv id.
            cancelTv = (TextView) view.findViewById(R.id.search_tv);
            sureTv = (TextView) view.findViewById(R.id.sure_tv);
            splitView = view.findViewById(R.id.split_view);

            cancelTv.setClickable(true);
            cancelTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Only this button calls the cancel listener, and it runs before the dialog
                    // closes; a back press does not reach it.
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                    DeleteWarningDialog.this.dismiss();
                }
            });

            sureTv.setClickable(true);
            sureTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (sureListener != null) {
                        // The sure listener runs before dismiss, so it sees the dialog still
                        // showing.
                        sureListener.onSure();
                    }
                    DeleteWarningDialog.this.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

    }

    public interface CancelListener {
        void onCancel();
    }

    public interface SureListener {
        void onSure();
    }
}

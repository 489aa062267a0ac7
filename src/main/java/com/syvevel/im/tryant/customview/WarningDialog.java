/*
 * Warning dialog with a title and cancel and confirm text buttons separated by a divider view.
 * After construction, cancel dismisses and confirm does nothing. setSureButton binds confirm to an
 * optional callback followed by dismiss. hideButtons removes the cancel button and divider. Setup
 * errors are logged, and the setters then use whatever views were found.
 */
package com.syvevel.im.tryant.customview;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvevel.im.R;

public class WarningDialog extends Dialog {
    private static final String TAG = "tryant_" + WarningDialog.class.getSimpleName();

    private TextView titleTv;
    private TextView cancelTv;
    private TextView sureTv;
    private View splitView;

    private SureCallback sureCallback;
    private CancelCallback cancelCallback;


    public void setSureCallback(SureCallback sureCallback) {
        this.sureCallback = sureCallback;
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public WarningDialog(Context context) {
        this(context, 0);
    }

    public WarningDialog(Context context, int theme) {
        super(context, android.R.style.Theme_Dialog);
        // Must be requested before setContentView, as Android forbids feature requests after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        try {
            View view = View.inflate(context, R.layout.dialog_warning, null);
            setContentView(view);

            titleTv = (TextView) view.findViewById(R.id.title_tv);
            // The cancel button's view id is search_tv, the same id TaskPublishDialog uses for its
            // cancel button.
            cancelTv = (TextView) view.findViewById(R.id.search_tv);
            sureTv = (TextView) view.findViewById(R.id.sure_tv);
            splitView = view.findViewById(R.id.split_view);

            cancelTv.setClickable(true);
            // Cancel only dismisses; no method here swaps in a cancel callback.
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

    }

    public void setTitleText(String text) {
        titleTv.setText(text);
    }

    public void setCancelText(String text) {
        cancelTv.setText(text);
    }

    /**
     * Each call replaces the confirm listener. A null callback makes the tap just dismiss;
     * otherwise the callback runs before dismiss.
     */
    public void setSureButton(String text, final SureCallback callback) {
        sureTv.setText(text);
        sureTv.setClickable(true);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onSure();
                }
                dismiss();
            }

        });
    }

    /**
     * 隐藏分隔线和取消按钮
     */
    public void hideButtons() {
        // Both views become GONE and no method makes them visible again, so the dialog keeps only
        // its confirm button afterwards.
        splitView.setVisibility(View.GONE);
        cancelTv.setVisibility(View.GONE);
    }

    /**
     * Called from the confirm handler installed by setSureButton, just before the dialog
     * dismisses.
     */
    public interface SureCallback {
        void onSure();
    }

    public interface CancelCallback {
        void onCancel();
    }

}

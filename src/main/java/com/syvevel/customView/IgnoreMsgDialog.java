/*
 * Shows a borderless notice dialog whose one tappable area hands control back to the caller
 * through OnIgnoreListener. The constructor inflates the layout and wires the click handler. It
 * logs any failure instead of throwing, so a broken layout still yields a dialog object.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

public class IgnoreMsgDialog extends Dialog {

    private final static String TAG = "IgnoreMsgDialog";

    private TextView titleText;

    private LinearLayout ignoreLayout;

    private String text;

    private Context context;

    private SharePreferenceUtil spUtil;

    /**
     * Read when the tap happens rather than when the handler is wired, so the listener may be set
     * before or after the dialog is shown; if none is set, a tap does nothing.
     */
    OnIgnoreListener ignoreListener;

    public interface OnIgnoreListener {
        void onIgnore(IgnoreMsgDialog dialog);
    }

    OnConfirmListener confirmListener;

    public interface OnConfirmListener {
        void onConfirm(IgnoreMsgDialog dialog);
    }

    public void setOnIgnoreListener(OnIgnoreListener ignoreListener) {
        this.ignoreListener = ignoreListener;

    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    public IgnoreMsgDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        try {
            // Must run before setContentView, because Android rejects window feature requests once
            // content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the inflated layout's own background show
            // instead of the theme's dialog frame.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View view = View.inflate(context, R.layout.ignore_richman_notice, null);

            setContentView(view);
            this.context = context;
            ignoreLayout = (LinearLayout) view.findViewById(R.id.ignore);
            spUtil = YjbApplication.getInstance().getSpUtil();
            text = text;
            setupClickListener();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setupClickListener() {
        try {

            // The handler does not dismiss the dialog; the OnIgnoreListener receives this dialog
            // and decides what happens next.
            ignoreLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        if (ignoreListener != null) {
                            ignoreListener.onIgnore(IgnoreMsgDialog.this);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });


        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}

/*
 * Displays a captcha string with submit and cancel buttons and passes each tap, together with the
 * dialog, to the matching SubmitListener or CancelListener if one is set. Neither button dismisses
 * the dialog itself, so closing on a tap is up to the listeners. Cancelable is left at its
 * default, so the back key can still close the dialog without CancelListener being called.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

public class SmsCaptureDialog extends Dialog {
    private static final String TAG = "SmsCaptrueDialog";
    private Context context;
    private TextView captchaView;
    private Button cancelButton;
    private Button submitButton;
    private SharePreferenceUtil spUtil;
    SubmitListener submitListener;
    CancelListener cancelListener;

    public void setSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * captcha is shown exactly as given. Any failure while inflating or finding views is only
     * logged, and then no listeners are bound.
     */
    public SmsCaptureDialog(Context context, String captcha) {
        super(context, android.R.style.Theme_Dialog);
        try {
            // The feature request has to come before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View view = View.inflate(context, R.layout.chatting_msg_list_dialog, null);
            setContentView(view);
            this.context = context;
            captchaView = (TextView) view.findViewById(R.id.chatting_yjbcard_captcha_edit);
            cancelButton = (Button) view.findViewById(R.id.chatting_yjbcard_captcha_cancle);
            submitButton = (Button) view.findViewById(R.id.chatting_yjbcard_captcha_sub);
            captchaView.setText(captcha);
            spUtil = YjbApplication.getInstance().getSpUtil();
            initListeners();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    private void initListeners() {
        try {

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // The listener is read at tap time, so it may be set after the dialog is
                        // created; with none set the tap does nothing.
                        if (submitListener != null) {
                            submitListener.onSubmit(SmsCaptureDialog.this);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // CancelListener runs only for this button, not for the back key or other
                        // cancel paths.
                        if (cancelListener != null) {
                            cancelListener.onCancel(SmsCaptureDialog.this);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    public interface SubmitListener {
        void onSubmit(SmsCaptureDialog dialog);
    }


    public interface CancelListener {
        void onCancel(SmsCaptureDialog dialog);
    }

}

/*
 * Shows a borderless dialog with one text field for an SMS verification code, plus submit and
 * cancel buttons. The constructor inflates the layout, finds the three views inside the inflated
 * view and attaches handlers that read the listener fields at click time. Submit hands the trimmed
 * entry to OnSubmitListener and cancel passes only the dialog; neither handler dismisses it.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

public class SmsCaptchaDialog extends Dialog {
    private final static String TAG = "SmsCaptrueDialog";
    private Button submitButton, cancelButton;
    private EditText captchaEdit;
    private Context context;
    OnCancelListener cancelListener;
    OnSubmitListener sendListener;
    private SharePreferenceUtil spUtil;

    public interface OnSubmitListener {
        void onSubmit(SmsCaptchaDialog dialog, String retMsg);
    }

    public interface OnCancelListener {
        void onCancel(SmsCaptchaDialog dialog);
    }

    public void setSubmitListener(OnSubmitListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public SmsCaptchaDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        try {
            // Requested before setContentView because window features cannot be added once content
            // has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            View view = View.inflate(context, R.layout.chatting_yjbhelper_captcha_dialog, null);
            setContentView(view);
            this.context = context;
            // Lookups go through the inflated view directly, which holds the same views the dialog
            // would find once that view is its content.
            captchaEdit = (EditText) view.findViewById(R.id.chatting_yjbcard_captcha_edit);
            cancelButton = (Button) view.findViewById(R.id.chatting_yjbcard_captcha_cancle);
            submitButton = (Button) view.findViewById(R.id.chatting_yjbcard_captcha_sub);
            spUtil = YjbApplication.getInstance().getSpUtil();
            bindListeners();
        } catch (Exception e) {
            // A setup failure is logged and the constructor returns normally, possibly with no
            // handlers bound.
            Logger.error(TAG, e.toString());
        }
    }

    private void bindListeners() {
        try {
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (SmsCaptchaDialog.this.sendListener != null) {
                            // Unlike the share dialogs, an empty field is not turned into null:
                            // the listener gets a trimmed string that may be empty, so it must
                            // check the length itself.
                            SmsCaptchaDialog.this.sendListener.onSubmit(SmsCaptchaDialog.this, SmsCaptchaDialog.this.captchaEdit.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e.toString());
                    }
                }

            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Cancel only notifies; with no listener set, the button does nothing and
                        // the dialog stays open.
                        if (SmsCaptchaDialog.this.cancelListener != null) {
                            SmsCaptchaDialog.this.cancelListener.onCancel(SmsCaptchaDialog.this);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }


}

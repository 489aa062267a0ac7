/*
 * Shows a title-less confirmation dialog with cancel and confirm buttons that report to optional
 * listeners. The constructor inflates the layout, finds both buttons, turns off cancelling and
 * wires the clicks. Each click passes the dialog itself to its listener. The buttons do not
 * dismiss the dialog, so each listener decides whether to close it. With the back key disabled,
 * the buttons are the means of leaving unless a listener or the caller dismisses the dialog. Setup
 * exceptions are logged and swallowed.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

public class ResendDialog extends Dialog {
    private EditText contentEdit;
    private String pendingContent;
    private Context context;
    private Button cancelButton;
    private final static String TAG = "ReSendDialog";
    private SharePreferenceUtil spUtil;
    private Button confirmButton;

    ConfirmListener confirmListener;
    CancelListener cancelListener;

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public ResendDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        // The title feature is requested before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        try {
            View view = View.inflate(context, R.layout.resend_dialog, null);
            setContentView(view);
            spUtil = YjbApplication.getInstance().getSpUtil();
            cancelButton = (Button) view.findViewById(R.id.chatting_yjbcard_dialog_cancle);
            confirmButton = (Button) view.findViewById(R.id.chatting_yjbcard_dialog_submit);
            // The back key no longer cancels the dialog, so one of the buttons has to be used.
            setCancelable(false);
            setClickListeners();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }

    }

    /**
     * Listener fields are read at click time, so the setters may be called before or after
     * construction.
     */
    private void setClickListeners() {
        try {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the click does nothing, and the dialog stays open.
                    if (cancelListener != null) {
                        cancelListener.onCancel(ResendDialog.this);
                    }
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm(ResendDialog.this);
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }

    }

    public interface CancelListener {
        void onCancel(ResendDialog dialog);
    }

    public interface ConfirmListener {
        void onConfirm(ResendDialog dialog);
    }
}

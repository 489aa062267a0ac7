/*
 * Shows a title-less dialog after a wrong password is entered, offering two choices. The forget
 * choice only dismisses; the retry choice dismisses and then calls the RetryListener. Both
 * constructors end in the two-argument one, which inflates the layout and wires both handlers,
 * logging any failure.
 */
package com.syvevel.im.tryant.customview.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvevel.im.R;

import com.log.Logger;

public class WrongPasswordDialog extends Dialog {

    private static final String tag = "tryant_" + WrongPasswordDialog.class.getSimpleName();

    // views
    private TextView forgetTv;
    private TextView retryTv;

    public WrongPasswordDialog(Context context) {
        this(context, 0);
    }

    public WrongPasswordDialog(Context context, int defStyleAttr) {
        super(context, android.R.style.Theme_Dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        try {
            View mRootView = View.inflate(context, R.layout.dialog_tryant_wrongpwd, null);
            setContentView(mRootView);

            forgetTv = (TextView) mRootView.findViewById(R.id.foget_tv);
            retryTv = (TextView) mRootView.findViewById(R.id.retry_tv);

            forgetTv.setClickable(true);
            retryTv.setClickable(true);
            forgetTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            retryTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss is requested before the listener runs. The listener is called
                    // without a null check, so setListener must be called before the user can tap
                    // retry.
                    dismiss();
                    listener.onRetry();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, e.toString());
        }
    }


    /**
     * callbacks
     */
    private RetryListener listener;


    /**
     * interfaces
     */
    public interface RetryListener {
        void onRetry();
    }

    public void setListener(RetryListener listener){
        this.listener = listener;
    }
}

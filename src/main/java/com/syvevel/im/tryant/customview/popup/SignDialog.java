/*
 * Shows a title-less dialog with a transparent background that displays a message supplied by the
 * caller and closes from its close image. Both constructors end in the three-argument one, which
 * inflates the layout, sets the message, wires the close handler, and logs any failure instead of
 * throwing it.
 */
package com.syvevel.im.tryant.customview.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

import com.log.Logger;

public class SignDialog extends Dialog {

    private static final String tag = "tryant_" + SignDialog.class.getSimpleName();

    // views
    private ImageView closeImg;
    private TextView signGoldTv;

    public SignDialog(Context context, String message) {
        this(context, 0, message);
    }

    public SignDialog(Context context, int defStyleAttr, String message) {
        super(context, android.R.style.Theme_Dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        try {
            View mRootView = View.inflate(context, R.layout.dialog_main_sign, null);
            setContentView(mRootView);

            signGoldTv = (TextView) mRootView.findViewById(R.id.sign_gold_tv);
            // The message is fixed at construction; the class has no setter to change it later.
            signGoldTv.setText(message);

            closeImg = (ImageView) mRootView.findViewById(R.id.close_img);

            // set up listeners
            closeImg.setClickable(true);
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the class has no listener to notify anyone that the dialog
                    // was closed.
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, e.toString());
        }
    }
}

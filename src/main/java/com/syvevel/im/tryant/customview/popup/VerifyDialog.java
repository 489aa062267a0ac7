/*
 * Shows a centred confirmation dialog with a message and a single confirm button, which calls an
 * optional listener before dismissing. The constructor only wires the views. setMessageWithMargins
 * and setSureTextWithMargin then set text and spacing from dp values passed by the caller,
 * converting them to pixels with the display metrics of the stored context. Both setters give
 * their view new LinearLayout params, so they must be called after construction.
 */
package com.syvevel.im.tryant.customview.popup;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;

import com.log.Logger;

public class VerifyDialog extends Dialog {
    /**
     * Kept so the margin setters can look up display metrics when converting dp values to pixels.
     */
    private Context context;

    // views
    private TextView messageTv;
    private TextView sureTv;

    public VerifyDialog(Context context) {
        super(context);

        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window dialogWindow = getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
        }

        try {
            View mRootView = View.inflate(context, R.layout.dialog_tryant_verify, null);
            setContentView(mRootView);

            // setup views
            messageTv = (TextView) mRootView.findViewById(R.id.message_tv);
            sureTv = (TextView) mRootView.findViewById(R.id.sure_tv);

            sureTv.setClickable(true);
            sureTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss is called, so it runs while the dialog is
                    // still showing.
                    if (null != listener) {
                        listener.onSure();
                    }
                    dismiss();
                }
            });
            //end view setup

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("VerifyDialog", e.toString());
        }
    }

    public void setMessageWithMargins(String message, int left, int right, int bottom, int lineSpacing) {
        // Each dp value is multiplied by the display density and then truncated toward zero. For
        // example, 15 dp at density 1.5 gives 22.5 px, which is stored as 22.
        int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, context.getResources().getDisplayMetrics());
        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, context.getResources().getDisplayMetrics());
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, context.getResources().getDisplayMetrics());
        int lineSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacing, context.getResources().getDisplayMetrics());
        // The top margin is always 25 dp, whatever arguments are passed.
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, context.getResources().getDisplayMetrics()); //fixed top margin

        // set up text and margins
        messageTv.setText(message);
        // These params replace the ones from the layout, forcing MATCH_PARENT width and
        // WRAP_CONTENT height on the message view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        messageTv.setLayoutParams(params);

        // set up line spacing
        messageTv.setLineSpacing(lineSpace, 1.0f);
    }

    public void setSureTextWithMargin(String text, int bottomMargin) {
        // Only the bottom margin comes from the caller, converted from dp to whole pixels in the
        // same way as in setMessageWithMargins.
        int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomMargin, context.getResources().getDisplayMetrics());
        // set up text and margins
        sureTv.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left, top and right margins are set to zero, dropping any that the layout defined
        // for sureTv.
        params.setMargins(0, 0, 0, bottom);
        sureTv.setLayoutParams(params);
    }

    /**
     * callbacks
     */
    private VerifyListener listener;

    /**
     * interfaces
     */
    public interface VerifyListener {
        void onSure();
    }

    // setters and getters
    public void setListener(VerifyListener listener) {
        this.listener = listener;
    }
}

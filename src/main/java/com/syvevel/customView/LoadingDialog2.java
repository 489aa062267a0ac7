/*
 * Shows a modal loading indicator made of an animated spinner and an optional message.
 * showProgress builds, styles and shows the dialog in one call and returns it, so the caller can
 * later change the text or dismiss it. The spinner's frame animation is started from the window
 * focus callback. The views it needs come from the progress_custom layout that showProgress sets.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

public class LoadingDialog2 extends Dialog {
    public LoadingDialog2(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog2(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, whether gained or lost, and depends on progress_custom being
        // the content view; with a plain constructor and no such layout the lookup finds nothing.
        // The spinner's background must be an AnimationDrawable for the cast to hold.
        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
        AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
        drawable.start();
    }

    /**
     * Sets the message.
     *
     * @param message the new message
     */
    public void setMessage(CharSequence message) {
        // A null or empty message leaves the current text and visibility as they were; it does not
        // hide the message view.
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    /**
     * show progress combination.
     *
     * @param context         the context
     * @param message         the message
     * @param cancelable      the cancelable
     * @param cancelListener  the cancel listener
     * @return the dialog
     */
    public static LoadingDialog2 showProgress(Context context, CharSequence message, boolean cancelable,
                                              DialogInterface.OnCancelListener cancelListener) {

        LoadingDialog2 dialog = new LoadingDialog2(context, R.style.Custom_Progress);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_custom);
        // Hides the message view when there is no text, so the dialog shows only the spinner.
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        //set position
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Gravity was written into this same attributes object above; passing it back through
        // setAttributes applies both the centring and a 0.2 dim, darkening what lies behind by a
        // fifth.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        // Already shown on return; the caller is responsible for dismissing it.
        dialog.show();

        return dialog;
    }
}

/*
 * Loading box with a frame-animated spinner and a message line. The animation drawable is loaded
 * once in the constructor, started in show and stopped in dismiss, so it runs only while the
 * dialog is visible.
 */
package com.syvevel.im.module.yjq.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

/**
 * @desc 加载进度框
 */

public class LoadingDialog2 extends Dialog {
    private static final String TAG = "tryant_" + LoadingDialog2.class.getSimpleName();

    private ImageView loadingImg;
    private TextView loadingTv;

    private AnimationDrawable animation;

    public LoadingDialog2(Context context) {
        // Falls back to the platform dialog theme when no theme is given.
        this(context, android.R.style.Theme_Dialog);
    }

    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        try {
            View view = View.inflate(context, R.layout.dialog_yjq_loading, null);
            setContentView(view);

            loadingImg = (ImageView) view.findViewById(R.id.loading_img);
            loadingTv = (TextView) view.findViewById(R.id.loading_tv);

            // The drawable resource must be an animation list, or the cast fails and is caught
            // below, which leaves animation null.
            animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.ainimation_pb_round);
            loadingImg.setImageDrawable(animation);

            // Touches outside do not close the dialog; a back press still cancels it, since
            // cancelable is left at its default.
            setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void show() {
        Log.e(TAG, "loading dialog show");
        // animation is null when construction failed, and the dialog then shows without a spinner.
        if (animation != null) {
            animation.start();
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (animation != null) {
            animation.stop();
        }
        super.dismiss();
    }

    /**
     * Can be called while the dialog is showing to change the text in place.
     */
    public void setMessage(String message) {
        loadingTv.setText(message);
    }
}

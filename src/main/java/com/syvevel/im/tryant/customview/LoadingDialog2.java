/*
 * Loading dialog with an animated image and a message label. The constructor inflates the layout,
 * puts the animation drawable on the image and blocks closing by outside touch. show starts the
 * animation before the window appears, and dismiss stops it after the window closes. If setup
 * fails before the drawable is loaded, animation stays null, which is why show and dismiss check
 * it.
 */
package com.syvevel.im.tryant.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

/**
 * 加载框
 *
 */
public class LoadingDialog2 extends Dialog {

    private static final String TAG = LoadingDialog2.class.getSimpleName();
    private ImageView loadingImg;
    private TextView loadingText;
    private AnimationDrawable animation;

    public LoadingDialog2(Context context) {
        this(context,android.R.style.Theme_Dialog);
    }

    public LoadingDialog2(Context context,int theme) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        try{
            View view = View.inflate(context, R.layout.dialog_loading_tryant, null);
            setContentView(view);

            loadingImg = (ImageView) view
                    .findViewById(R.id.loading_img);

            loadingText = (TextView) view.findViewById(R.id.loading_tv);

            Resources res=context.getResources();

            // The cast needs the resource to be an AnimationDrawable; any other drawable type
            // throws ClassCastException, which the catch below logs.
            animation= (AnimationDrawable) res.getDrawable(R.drawable.ainimation_pb_round);

            loadingImg.setImageDrawable(animation);

            // Only outside touches are blocked here; the back key still follows the dialog's
            // default cancelable setting.
            setCanceledOnTouchOutside(false);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void show() {
        Log.e(TAG, "loading dialog show");
        if (animation != null) {
            animation.start();
        }
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (animation != null) {
            animation.stop();
        }
    }

    public void setMessage(String message) {
        loadingText.setText(message);
    }

}

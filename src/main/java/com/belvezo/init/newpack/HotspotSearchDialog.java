/*
 * Shows a centred, untitled dialog on a transparent window, with an animated WiFi image and a
 * cancel button. The frame animation is loaded in the constructor, attached to the image and
 * started in show, then stopped and dropped in dismiss. Because of that, show reloads the
 * animation after each dismiss. Cancel calls the listener, if one is set, before dismissing.
 */
package com.belvezo.init.newpack;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.syvevel.im.R;

//Search hotspot dialog.
public class HotspotSearchDialog extends Dialog {

    private ImageView wifiImage;
    private ImageView refreshImage;
    private Button cancelButton;

    private AnimationDrawable animation;

    private CancelListener cancelListener;

    public HotspotSearchDialog(Context context) {
        // Theme_Dialog gives a floating window. requestWindowFeature is called before
        // setContentView, which Android requires.
        super(context, android.R.style.Theme_Dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);

        View view = View.inflate(context, R.layout.dialog_search_card_hotspot, null);
        setContentView(view);

        wifiImage = (ImageView)view.findViewById(R.id.wifi_img);
        refreshImage = (ImageView)view.findViewById(R.id.refresh_img);
        cancelButton = (Button)view.findViewById(R.id.cancel_btn);
        // Loaded here so the first show can use it without reloading.
        animation = (AnimationDrawable)context.getResources().getDrawable(R.drawable.wifi_info_anim);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != cancelListener) {
                    cancelListener.onCancel();
                }
                // Called after the listener, so the listener runs while the dialog is still
                // showing; this dismiss also stops the animation.
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Stops the animation and clears it so it does not keep running while hidden; show then
        // loads a fresh one.
        if (null != animation) {
            animation.stop();
            animation = null;
        }
    }

    @Override
    public void show() {
        super.show();
        if (null == animation) {
            animation = (AnimationDrawable)getContext().getResources().getDrawable(R.drawable.wifi_info_anim);
        }
        // Set again on each show because dismiss may have dropped the previous drawable.
        wifiImage.setImageDrawable(animation);
        animation.start();
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface CancelListener{
        void onCancel();
    }
}

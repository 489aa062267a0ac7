/*
 * Shows a full-screen publish menu with its own window animation, from which the user picks one of
 * four channels. Each channel entry reports a fixed index from 1 to 4 to the channel listener and
 * leaves the dialog open; in the constructor, only the close image dismisses it. dismiss is
 * overridden to rotate the close image from 45 degrees back to 0 after the window closes. The
 * channel listener is read when an entry is tapped, so setChannelListener can be called at any
 * point before a tap.
 */
package com.syvevel.im.tryant.customview.popup;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;

import com.log.Logger;

public class PublishDialog extends Dialog {

    private static final String tag = "tryant_" + PublishDialog.class.getSimpleName();

    // views
    private LinearLayout publishLayout;
    private TextView cpcTv;
    private TextView autoTrafficTv;
    private TextView handTrafficTv;
    private TextView taskTv;
    private ImageView closeImg;

    public void setListener(PublishCancelListener listener) {
        this.listener = listener;
    }

    public PublishDialog(Context context) {
        // Delegates with 0; the two-argument constructor passes the platform dialog theme to super
        // in every case.
        this(context, 0);
    }

    public PublishDialog(Context context, int defStyleAttr) {
        super(context, android.R.style.Theme_Dialog);

        // Window styling is applied only when a window exists; otherwise the theme's defaults
        // remain.
        Window dialogWindow = getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(R.color.white_transparent);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // With both dimensions set to MATCH_PARENT and the decor padding removed, the window
            // background colour covers the whole screen.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.BOTTOM);
            // The PublishDialog style supplies the enter and exit animations for this window.
            dialogWindow.setWindowAnimations(R.style.PublishDialog);
        }

        try {
            View mRootView = View.inflate(context, R.layout.dialog_main_publish, null);
            setContentView(mRootView);

            publishLayout = (LinearLayout) mRootView.findViewById(R.id.publish_layout);
            cpcTv = (TextView) mRootView.findViewById(R.id.cpc_tv);
            autoTrafficTv = (TextView) mRootView.findViewById(R.id.auto_traffic_tv);
            handTrafficTv = (TextView) mRootView.findViewById(R.id.hand_traffic_tv);
            taskTv = (TextView) mRootView.findViewById(R.id.task_tv);
            closeImg = (ImageView) mRootView.findViewById(R.id.close_img);

            // set up listeners

            cpcTv.setClickable(true);
            cpcTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != channelListener) {
                        // The listener receives only this number (1 here, 2 auto traffic, 3 hand
                        // traffic, 4 task), so renumbering an entry changes what every listener
                        // sees for it.
                        channelListener.onChannelSelected(1); // CPC
                    }
                }
            });

            autoTrafficTv.setClickable(true);
            autoTrafficTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != channelListener) {
                        channelListener.onChannelSelected(2); // Auto Traffic
                    }
                }
            });

            handTrafficTv.setClickable(true);
            handTrafficTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != channelListener) {
                        channelListener.onChannelSelected(3); // Hand Traffic
                    }
                }
            });

            taskTv.setClickable(true);
            taskTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != channelListener) {
                        channelListener.onChannelSelected(4); // Task
                    }
                }
            });
            // Forces the menu layout to be visible each time the dialog is built, whatever the
            // layout file sets.
            publishLayout.setVisibility(View.VISIBLE);
            closeImg.setClickable(true);
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, e.toString());
        }
    }

    private void animateTranslationY(View view, int duration, float[] values) {
        // Animates translationY through the given values over duration milliseconds, starting at
        // once.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", values);
        anim.setDuration(duration);
        anim.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != closeImg) {
            // Runs after super.dismiss and turns the close image from 45 degrees back to 0 over
            // 300 ms, so it is upright if the same instance is shown again.
            ObjectAnimator animator = ObjectAnimator.ofFloat(closeImg, "rotation", 45f , 0);
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Replaces the task entry's handler with one that does nothing, so taps no longer send index 4
     * to the channel listener even though the entry stays clickable.
     */
    private void disableTask() {
        taskTv.setClickable(true);
        taskTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
    }

    /**
     * callbacks
     */
    private PublishCancelListener listener;
    /**
     * Null until setChannelListener is called; while it is null, taps on the channel entries do
     * nothing.
     */
    private ChannelSelectListener channelListener;

    /**
     * interfaces
     */
    public interface PublishCancelListener {
        void onCancel();
    }

    public interface ChannelSelectListener {
        void onChannelSelected(int index);
    }

    public void setChannelListener(ChannelSelectListener channelListener) {
        this.channelListener = channelListener;
    }
}

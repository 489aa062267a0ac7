/*
 * Presents a full-width share sheet anchored at the bottom, whose entries hand off to share
 * callbacks supplied by the caller. The constructor sizes and positions the window, inflates the
 * layout and wires the clicks. The moment and wechat entries run their callback if one is set and
 * then dismiss, while cancel only dismisses. Callbacks are read when the entry is tapped, so
 * setWechatCallback and setMomentCallback can be called at any point before the user taps.
 */
package com.syvevel.im.tryant.customview.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.callback.MomentShareCallback;
import com.syvevel.im.tryant.model.callback.OnFriendShareListener;

import com.log.Logger;

public class InviteDialog extends Dialog {

    private static final String tag = "tryant_" + PublishDialog.class.getSimpleName();
    private Context context;

    // views
    private TextView weiboTv;
    private TextView momentTv;
    private TextView wechatTv;
    private TextView qqTv;
    private Button cancelBtn;


    public InviteDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);

        this.context = context;

        // Window styling is applied only when getWindow returns a window; otherwise the dialog
        // keeps the theme's defaults.
        Window dialogWindow = getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);
            // Clearing the decor view's padding, together with MATCH_PARENT width, lets the sheet
            // span the full screen width instead of sitting inside the theme's inset frame.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            // BOTTOM gravity pins the sheet, which is only as tall as its content, to the lower
            // edge of the screen.
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        try {
            View mRootView = View.inflate(context, R.layout.dialog_invite, null);
            setContentView(mRootView);

            weiboTv = (TextView) mRootView.findViewById(R.id.weibo_tv);
            momentTv = (TextView) mRootView.findViewById(R.id.wechat_moment_tv);
            wechatTv = (TextView) mRootView.findViewById(R.id.wechat_tv);
            qqTv = (TextView) mRootView.findViewById(R.id.qq_tv);
            cancelBtn = (Button) mRootView.findViewById(R.id.cancel_btn);

            weiboTv.setClickable(true);
            momentTv.setClickable(true);
            wechatTv.setClickable(true);
            qqTv.setClickable(true);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            momentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check lets this entry act as a plain close button when no callback
                    // is registered; dismiss runs either way, after the callback.
                    if (null != momentCallback) {
                        momentCallback.execute();
                    }
                    dismiss();
                }
            });

            wechatTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != wechatCallback) {
                        wechatCallback.execute();
                    }
                    dismiss();
                }
            });

        } catch (Exception e) {
            // An exception from inflating or looking up views is logged, and any views after the
            // failing step stay unwired.
            e.printStackTrace();
            Logger.log(tag, e.toString());
        }
    }

    public void setWechatCallback(OnFriendShareListener wechatCallback) {
        this.wechatCallback = wechatCallback;
    }

    public void setMomentCallback(MomentShareCallback momentCallback) {
        this.momentCallback = momentCallback;
    }

    /**
     * callbacks
     */
    private ShareCallback callback;
    /**
     * Assigned only by the setters above. Both may stay null, which the click handlers allow for.
     */
    private OnFriendShareListener wechatCallback;
    private MomentShareCallback momentCallback;

    /**
     * interfaces
     */
    public interface ShareCallback {
        void onShareClick();
    }
}

/*
 * Lets the user choose between two pay modes and reports the choice as a boolean when submit is
 * pressed. alipaySelected starts as true and is changed by the two mode entries; each change
 * redraws both entries' icons through updatePayModeIcons. Submit passes the current flag to the
 * PayModeListener, if one is set, and then dismisses. The window is centred, full-width and as
 * tall as its content, using the default dialog theme from super(context).
 */
package com.syvevel.im.tryant.customview.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syvevel.im.R;

import com.log.Logger;

public class TopupWithdrawDialog extends Dialog {
    /**
     * Defaults to true, so submitting without tapping either entry reports the first mode. No
     * icons are drawn from code until a tap, so the initial look comes from the layout.
     */
    private boolean alipaySelected = true;
    private TextView titleTv;
    private Button submitBtn;
    private TextView alipayTv, unionPayTv;

    /**
     * context is final so that the click handlers can capture it when they load drawables.
     */
    public TopupWithdrawDialog(final Context context) {
        super(context);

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
            View mRootView = View.inflate(context, R.layout.dialog_topup_withdraw, null);
            setContentView(mRootView);

            // setup views
            titleTv = (TextView) mRootView.findViewById(R.id.title_tv);
            alipayTv = (TextView) mRootView.findViewById(R.id.alipay_tv);
            unionPayTv = (TextView) mRootView.findViewById(R.id.union_pay_tv);
            submitBtn = (Button) mRootView.findViewById(R.id.submit_btn);

            alipayTv.setClickable(true);
            alipayTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag and the icons are updated together, so the value submitted matches
                    // the icon marked as selected.
                    alipaySelected = true;
                    updatePayModeIcons(context, true);
                }
            });

            unionPayTv.setClickable(true);
            unionPayTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alipaySelected = false;
                    updatePayModeIcons(context, false);
                }
            });

            submitBtn.setClickable(true);
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null!=listener) {
                        listener.onPayModeSelected(alipaySelected);
                    }
                    dismiss();
                }
            });
            // end views setup

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("TopupWithdrawDialog", e.toString());
        }
    }

    private void updatePayModeIcons(Context context, boolean isAlipaySelected) {
        // All four drawables are loaded fresh on every call and given explicit bounds, because
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, relies on bounds already
        // set on each drawable.
        Drawable alipayIcon = context.getResources().getDrawable(R.drawable.alipay_icon);
        alipayIcon.setBounds(0, 0, alipayIcon.getMinimumWidth(), alipayIcon.getMinimumHeight());
        Drawable unionPayIcon = context.getResources().getDrawable(R.drawable.union_pay_icon);
        unionPayIcon.setBounds(0, 0, unionPayIcon.getMinimumWidth(), unionPayIcon.getMinimumHeight());
        Drawable selectedIcon = context.getResources().getDrawable(R.drawable.pay_mode_sel_icon);
        selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
        Drawable unselectedIcon = context.getResources().getDrawable(R.drawable.pay_mode_unsel_icon);
        unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());

        // Both entries are first reset to the unselected marker on the right, then only the chosen
        // entry gets the selected marker. For example, false leaves alipayTv unselected and gives
        // unionPayTv the selected icon.
        alipayTv.setCompoundDrawables(alipayIcon, null, unselectedIcon, null);
        unionPayTv.setCompoundDrawables(unionPayIcon, null, unselectedIcon, null);

        if (isAlipaySelected) {
            alipayTv.setCompoundDrawables(alipayIcon, null, selectedIcon, null);
        } else {
            unionPayTv.setCompoundDrawables(unionPayIcon, null, selectedIcon, null);
        }
    }

    public void setTitleText(String title) {
        // Needs construction to have succeeded, since titleTv is found while the layout is
        // inflated.
        this.titleTv.setText(title);
    }

    /**
     * callbacks
     */
    private PayModeListener listener;

    /**
     * interfaces
     */
    public interface PayModeListener {
        void onPayModeSelected(boolean isAlipay);
    }

    public void setListener(PayModeListener listener) {
        this.listener = listener;
    }
}

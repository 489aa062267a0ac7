/*
 * Shows the payment-complete screen, locked to portrait, and catches and logs any exception from
 * click handling.
 */
package com.syvevel.im.module.transmoney;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.syvevel.im.R;

import com.log.Logger;

/**
 * description：付款完成页面
 */
public class SendMoneyDoneActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ReceiveMoneyfromQrAc";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 强制为竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.yjb_money_trans_send_done_details);

        initView();
    }

    private void initView() {
    }

    @Override
    public void onClick(View v) {
        try {
            // No view id has its own case, so every click takes the default branch.
            switch (v.getId()) {
                default:
                    break;

            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();



    }

}

/*
 * Shows a title-less screen with three text entries and a back image, all wired to the activity's
 * own onClick. onClick dispatches on the view id. The back image finishes the activity, and each
 * entry starts MyPublishAtActivity, HandMakeMoneyActivity or HomeActivity.
 */
package com.syvevel.im.tryant.module.traffictask.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.module.traffictask.auto.MyPublishAtActivity;
import com.syvevel.im.tryant.module.traffictask.buy.HomeActivity;
import com.syvevel.im.tryant.module.traffictask.hand.HandMakeMoneyActivity;

/**
 * 流量任务首页
 *
 */

public class TrafficHomeActivity extends Activity implements View.OnClickListener {

    private TextView autoTrafficTv;
    private TextView handTrafficTv;
    private TextView buyTrafficTv;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag exists only from API level 19, so older versions keep the
        // normal status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_traffic);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_publish_task);
        autoTrafficTv = (TextView) findViewById(R.id.auto_traffic_tv);
        handTrafficTv = (TextView) findViewById(R.id.hand_traffic_tv);
        buyTrafficTv = (TextView) findViewById(R.id.buy_traffic_tv);
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        autoTrafficTv.setClickable(true);
        autoTrafficTv.setOnClickListener(this);
        handTrafficTv.setClickable(true);
        handTrafficTv.setOnClickListener(this);
        buyTrafficTv.setClickable(true);
        buyTrafficTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_publish_task:
                finish();
                break;
            case R.id.auto_traffic_tv:
                // Each started screen opens above this one, so leaving it returns here. Only the
                // back image closes this screen.
                startActivity(new Intent(TrafficHomeActivity.this, MyPublishAtActivity.class));
                break;
            case R.id.hand_traffic_tv:
                startActivity(new Intent(TrafficHomeActivity.this, HandMakeMoneyActivity.class));
                break;
            case R.id.buy_traffic_tv:
                startActivity(new Intent(TrafficHomeActivity.this, HomeActivity.class));
                break;
        }
    }
}

/*
 * Shows the order-submitted confirmation page in portrait with a translucent status bar; its back
 * image closes the screen.
 */
package com.syvevel.im.tryant.module.traffictask.buy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syvevel.im.R;

/**
 * 描述：提交订单成功页
 */
public class OrderSubmitSuccessActivity extends Activity {
    //ImageView
    private ImageView backImage; //返回按钮

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
        }
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_traffic_buy_success);
        initViews();
    }

    private void initViews() {
        // The back image is made clickable and closes only this activity, returning to whatever
        // lies beneath it.
        backImage = (ImageView) findViewById(R.id.back_traffic);
        backImage.setClickable(true);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderSubmitSuccessActivity.this.finish();
            }
        });
    }
}

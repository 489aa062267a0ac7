/*
 * A static confirmation screen shown after an order is cancelled; its only control is the back
 * icon, which finishes it.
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

public class OrderCancelSuccessActivity extends Activity implements View.OnClickListener {

    private ImageView backImage;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As on the other screens in this package, the title is removed before setContentView, the
        // screen is held in portrait, and the status bar is translucent from API 19 on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_traffic_buy_cancel_order);

        initViews();
    }

    private void initViews(){
        backImage= (ImageView)findViewById(R.id.back_traffic);

        backImage.setClickable(true);
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_traffic:
                finish();
                break;
        }
    }
}

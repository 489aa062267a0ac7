/*
 * Entry screen of the traffic-buy section: one label opens BuyTrafficActivity, another opens
 * BuyRecordActivity, and the back icon finishes. Each target activity is started on top, so going
 * back from it returns here.
 */
package com.syvevel.im.tryant.module.traffictask.buy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

public class HomeActivity extends Activity implements View.OnClickListener {

    private ImageView  backImage;
    private TextView  buyTrafficText,buyRecordText;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, and the screen is then locked to
        // portrait, with a translucent status bar on API 19 and later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_traffic_buy_home);

        initViews();
    }


    private void initViews() {
        backImage= (ImageView)findViewById(R.id.back_traffic);
        buyTrafficText= (TextView)findViewById(R.id.buy_traffic_tv);
        buyRecordText=(TextView)findViewById(R.id.buy_record_tv);

        backImage.setClickable(true);
        backImage.setOnClickListener(this);
        buyTrafficText.setClickable(true);
        buyTrafficText.setOnClickListener(this);
        buyRecordText.setClickable(true);
        buyRecordText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_traffic:
                finish();
                break;
            // The braces give each case its own scope, so both cases can declare a local named
            // _intent.
            case R.id.buy_traffic_tv:{
                Intent _intent=new Intent(this,BuyTrafficActivity.class);
                startActivity(_intent);
            }
                break;
            case R.id.buy_record_tv:{
                Intent _intent=new Intent(this,BuyRecordActivity.class);
                startActivity(_intent);
            }
                break;
        }
    }
}

/*
 * Shows the traffic buy-area screen: onCreate locks the activity to portrait, makes the status bar
 * translucent where supported, then inflates the layout.
 */
package com.syvevel.im.tryant.module.traffictask.buy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.syvevel.im.R;

public class BuyAreaActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait is requested only when it is not already the requested orientation.
        if( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19) on, so older devices keep an opaque
        // status bar.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT  ) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);     // 透明状态栏
        }

        setContentView(R.layout.activity_traffic_buy_area);

    }

}

/*
 * Success page shown after a trade goes through. It sets up a portrait, title-less window and
 * closes itself when the close image is tapped, returning to whatever screen lies beneath it.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syvevel.im.R;

/**金豆兑换能量成功页*/
public class BuyEnergySuccessActivity extends Activity implements View.OnClickListener {

    private ImageView closeImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != 1) {
            setRequestedOrientation(1);
        }
        // As on the purchase screen, content draws under the status bar from API 19 on.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tryant_buyenergy_success);
        initViews();
    }

    private void initViews() {
        closeImg = (ImageView) findViewById(R.id.close_img);
        closeImg.setClickable(true);
        closeImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_img:
                finish();
                break;
        }
    }
}

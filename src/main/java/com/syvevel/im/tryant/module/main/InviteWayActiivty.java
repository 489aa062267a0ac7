/*
 * Shows the static activity_invite_way layout in portrait, with a back button that finishes the
 * screen.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syvevel.im.R;

public class InviteWayActiivty extends Activity implements View.OnClickListener {
    private ImageView backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置屏幕方向为竖屏
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_invite_way);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_mine);
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // back_mine is the only view registered with this listener, so its case is the only one
        // handled.
        switch (view.getId()){
            case R.id.back_mine:
                finish();
                break;
        }
    }
}

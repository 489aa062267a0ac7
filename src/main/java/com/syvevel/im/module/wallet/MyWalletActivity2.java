/*
 * A small wallet chooser locked to portrait. It finds the back arrow and two text entries, routes
 * all three clicks through one onClick, and opens either the regular wallet screen or the digital
 * wallet screen. The chooser is not finished when it opens a wallet, so pressing back returns to
 * it.
 */
package com.syvevel.im.module.wallet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.digitalwallet.DigitalWalletActivity;

/**
 * 我的钱包
 */

public class MyWalletActivity2 extends Activity implements View.OnClickListener {

    private ImageView backImage;
    private TextView normalWalletText, digitalWalletText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before the layout is inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_my_wallet);
        // Views are looked up before listeners are bound, because bindListeners sets listeners on
        // the fields that initViews fills.
        initViews();
        initExtras();
        bindListeners();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.iv_back);
        normalWalletText = (TextView) findViewById(R.id.tv_normal_wallet);
        digitalWalletText = (TextView) findViewById(R.id.tv_digital_wallet);
    }

    private void initExtras() {

    }

    private void bindListeners() {
        backImage.setOnClickListener(this);
        normalWalletText.setOnClickListener(this);
        digitalWalletText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids other than these three are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_normal_wallet:
                startActivity(new Intent(this, MyWalletAc1.class));
                break;
            case R.id.tv_digital_wallet:
                startActivity(new Intent(this, DigitalWalletActivity.class));
                break;

        }
    }
}

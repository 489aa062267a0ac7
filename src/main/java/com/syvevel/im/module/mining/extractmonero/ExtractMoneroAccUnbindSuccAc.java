/*
 * Shows the confirmation after a wallet address is unbound, in portrait without a title bar. It
 * applies the app language before inflating the layout. Back only closes this screen, while the
 * submit button opens MoneroMiningMyAc and finishes this one.
 */
package com.syvevel.im.module.mining.extractmonero;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.mining.MoneroMiningMyAc;

public class ExtractMoneroAccUnbindSuccAc extends Activity
        implements View.OnClickListener {
    private ImageView backView;
    private Button subView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int currentOrientation = getRequestedOrientation();
        if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ExtractMoneroAccUnbindSuccAc.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // This runs before setContentView, so whatever it changes is in place when the layout is
        // inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.layout_extract_monero_acc_unbind_success);
        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.extract_monero_accunbind_succ_back);
        subView = (Button) findViewById(R.id.extract_monero_accunbind_succ_sub);
        backView.setOnClickListener(this);
        subView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back and submit ids are handled; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.extract_monero_accunbind_succ_back:
                finish();
                break;
            case R.id.extract_monero_accunbind_succ_sub:
                // MoneroMiningMyAc starts before finish, so this confirmation is gone from the
                // back stack.
                startActivity(new Intent(
                        ExtractMoneroAccUnbindSuccAc.this,
                        MoneroMiningMyAc.class));
                finish();
                break;
        }
    }
}

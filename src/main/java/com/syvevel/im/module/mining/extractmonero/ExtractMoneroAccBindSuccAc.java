/*
 * Shows the confirmation after a wallet address is bound, in portrait without a title bar. Back
 * only closes this screen, while the go button opens ExtractMoneroAc and then finishes this one,
 * so back does not return to the confirmation.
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

public class ExtractMoneroAccBindSuccAc extends Activity
        implements View.OnClickListener {
    private String tag = ExtractMoneroAccBindSuccAc.class.getSimpleName();
    private ImageView backView;
    private Button goView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int currentOrientation = getRequestedOrientation();
        if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ExtractMoneroAccBindSuccAc.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_extract_monero_acc_bind_success);
        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.extract_monero_accbind_succ_back);
        goView = (Button) findViewById(R.id.extract_monero_accbind_succ_go);
        backView.setOnClickListener(this);
        goView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extract_monero_accbind_succ_back:
                finish();
                break;
            case R.id.extract_monero_accbind_succ_go:
                // The extract screen is started before finish, so the user lands there and this
                // confirmation leaves the back stack.
                startActivity(new Intent(
                        ExtractMoneroAccBindSuccAc.this,
                        ExtractMoneroAc.class));
                finish();
                break;
            default:
                break;
        }
    }
}

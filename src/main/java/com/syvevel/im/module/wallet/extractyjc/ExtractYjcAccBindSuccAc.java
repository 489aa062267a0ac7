/*
 * Confirmation screen shown after a successful address bind. Back closes it. The go button opens
 * the address screen and closes this one, so back from the address screen does not land here
 * again.
 */
package com.syvevel.im.module.wallet.extractyjc;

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

public class ExtractYjcAccBindSuccAc extends Activity implements View.OnClickListener {

    private String TAG = ExtractYjcAccBindSuccAc.class.getSimpleName();
    private ImageView backImage;
    private Button goButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Forces portrait, like the other extract screens, and skips the call when portrait is
        // already requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_extract_yjc_acc_bind_success);
        initViews();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.extract_coin_accbind_succ_back);
        goButton = (Button) findViewById(R.id.extract_coin_accbind_succ_go);
        backImage.setOnClickListener(this);
        goButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.extract_coin_accbind_succ_back:
                finish();
                break;
            case R.id.extract_coin_accbind_succ_go:
                // Finishing after starting the address screen removes this confirmation from the
                // back stack.
                Intent extractIntent = new Intent(ExtractYjcAccBindSuccAc.this, ExtractYjcAddrAc.class);
                startActivity(extractIntent);
                finish();
                break;
        }
    }
}

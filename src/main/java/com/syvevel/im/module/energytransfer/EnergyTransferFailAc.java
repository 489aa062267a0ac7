/*
 * Shows a transfer-failed screen. Its back icon just closes it, and its retry button opens a fresh
 * EnergyTransferAc and then closes itself.
 */
package com.syvevel.im.module.energytransfer;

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

public class EnergyTransferFailAc extends Activity {

    private String logTag="EnergyTransferFailAc";
    private ImageView backButton;
    private Button retryButton;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.energy_transfer_fail);
        backButton=(ImageView)findViewById(R.id.energy_transfer_fail_back);
        retryButton=(Button)findViewById(R.id.btn_energy_transfer_fail);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new balance screen runs its own onResume, so balance and auth status are
                // fetched again. Finishing afterwards keeps this screen off the back stack.
                startActivity(new Intent(EnergyTransferFailAc.this,EnergyTransferAc.class));
                finish();
            }
        });
    }
}

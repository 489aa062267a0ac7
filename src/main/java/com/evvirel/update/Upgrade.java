/*
 * Shows the upgrade layout and, on each tap of its button, builds a fresh UpdateManager with this
 * Activity as context and runs checkAndUpdate on the UI thread.
 */
package com.evvirel.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syvevel.im.R;

/**
 * 升级
 */
public class Upgrade extends Activity {
    private String TAG = "Upgrade";
    private Button upgradeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade);
        upgradeButton = (Button) findViewById(R.id.btnUpdate);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateManager mUpdateManager = new UpdateManager(Upgrade.this);
                mUpdateManager.checkAndUpdate();
            }
        });
    }
}

/*
 * Shows a confirmation screen in portrait. Tapping either the back image or the done button simply
 * finishes the activity.
 */
package com.syvevel.im.module.openmining;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

public class OpenMineSuccessAc extends Activity {

    private String TAG = "OpenMineSuccessAc";
    private ImageView backImage;
    // 确定按钮
    private Button doneButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Requests portrait only when a different orientation is set, and does so before the
        // layout is inflated.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Called before setContentView so that whatever language setting it applies is already in
        // place when the layout's strings are loaded.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.open_vip_success);
        backImage = (ImageView)findViewById(R.id.open_vip_success_back);
        doneButton = (Button)findViewById(R.id.btn_open_vip_success);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenMineSuccessAc.this.finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenMineSuccessAc.this.finish();
            }
        });
    }

}

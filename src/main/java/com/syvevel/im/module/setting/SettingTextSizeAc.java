/*
 * Shows the font size screen. onCreate applies the stored language and the portrait, no-title
 * window, and finds the back icon and the sub button. Only the back icon gets a listener, which
 * closes the screen.
 */
package com.syvevel.im.module.setting;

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

/**
 * 设置—字体大小
 */
public class SettingTextSizeAc extends Activity {
    private ImageView backButton;
    private Button subButton;
    private String tag = SettingTextSizeAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires title removal to be requested before setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.setting_textsize);

        backButton = (ImageView) findViewById(R.id.setting_tsize_back);
        // The button is looked up, but no listener is attached to it here.
        subButton = (Button) findViewById(R.id.setting_tsize_sub);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingTextSizeAc.this.finish();
            }
        });

    }
}

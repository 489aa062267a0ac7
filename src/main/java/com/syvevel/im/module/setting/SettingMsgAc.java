/*
 * Shows the chat message settings screen. onCreate applies the stored language and the portrait,
 * no-title window, then registers this activity as the click listener for the back icon and three
 * text rows. onClick handles only the back icon, which closes the screen.
 */
package com.syvevel.im.module.setting;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.ToggleButton;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

/**
 * 设置—聊天信息设置
 */
public class SettingMsgAc extends Activity implements View.OnClickListener{

    private ImageView backButton;
    private TextView chatBgText;
    private TextView downloadText;
    private TextView saveText;
    private ToggleButton msgToggle;
    private String tag = SettingMsgAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires title removal to be requested before setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.setting_msg);

        backButton = (ImageView) findViewById(R.id.setting_msg_back);
        chatBgText = (TextView) findViewById(R.id.setting_msg_chatbg);
        downloadText = (TextView) findViewById(R.id.setting_msg_download);
        saveText = (TextView) findViewById(R.id.setting_msg_save);
        // The toggle is found, but no listener is attached here, so this screen does not store its
        // state.
        msgToggle = (ToggleButton) findViewById(R.id.setting_msg_toggle);

        backButton.setOnClickListener(this);
        chatBgText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back id has a case. Clicks from the other registered rows fall through the
        // switch with no effect.
        switch(v.getId()){
            case R.id.setting_msg_back:
                this.finish();
                break;
        }
    }
}

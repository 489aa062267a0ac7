/*
 * Shows the notification settings and keeps the quiet-mode toggle in step with preferences.
 * onCreate sets the toggle from the stored flag, and each later change writes the new state back
 * through SharePreferenceUtil. The back icon closes the screen. The message toggle and the sound
 * row get no listeners here.
 */
package com.syvevel.im.module.setting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.ToggleButton;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * 设置—消息通知设置
 */
public class SettingNoticeAc extends Activity {

    private ImageView backButton;
    private ToggleButton msgToggle;
    private TextView soundText;
    private ToggleButton quietToggle;
    private String tag = SettingNoticeAc.class.getSimpleName();
    private AudioManager audioManager;
    private SharePreferenceUtil spUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires title removal to be requested before setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.setting_notice);

        backButton = (ImageView) findViewById(R.id.setting_notice_back);
        msgToggle = (ToggleButton) findViewById(R.id.setting_notice_msg);
        soundText = (TextView) findViewById(R.id.setting_notice_sound);
        quietToggle = (ToggleButton) findViewById(R.id.setting_notice_quiet);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        spUtil = YjbApplication.getInstance().getSpUtil();

        // The toggle is restored before its listener is attached, so setting the stored state does
        // not trigger a write back.
        if (spUtil.isQuietMode()) {
            quietToggle.toggleOn();
        } else {
            quietToggle.toggleOff();
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingNoticeAc.this.finish();
            }
        });

        quietToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener(){
            @Override
            public void onToggle(boolean on) {
                // Sets the toggle's visual state to match the reported value, then saves the same
                // boolean, so the view and the stored flag agree.
                if(on){
                    quietToggle.toggleOn();
                    SettingNoticeAc.this.spUtil.setQuietMode(true);
                }else{
                    quietToggle.toggleOff();
                    SettingNoticeAc.this.spUtil.setQuietMode(false);
                }
            }
        });
    }
}

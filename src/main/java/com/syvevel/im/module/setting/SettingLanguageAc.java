/*
 * Lets the user pick Chinese or English. onCreate marks the stored choice, and taps on the two
 * rows move the check mark and selectedLanguage. Done writes the choice to preferences, posts a
 * refresh event on the default EventBus, starts MainTabSettings and closes this screen. Cancel
 * closes without touching the stored values.
 */
package com.syvevel.im.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevel.im.MainTabSettings;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置—语言选择
 */
public class SettingLanguageAc extends Activity implements View.OnClickListener {
    private TextView cancelText;
    private TextView doneText;
    private RelativeLayout chineseLayout;
    private RelativeLayout englishLayout;
    private ImageView chineseCheck;
    private ImageView englishCheck;

    private String tag = SettingLanguageAc.class.getSimpleName();
    /**
     * 0 stands for Chinese and 1 for English, matching the language type strings "0" and "1" kept
     * in preferences.
     */
    private int selectedLanguage = 0;
    private SharePreferenceUtil spUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.setting_language);

        cancelText =(TextView) findViewById(R.id.my_setting_cancle);
        doneText =(TextView) findViewById(R.id.my_setting_done);
        chineseLayout=(RelativeLayout) findViewById(R.id.language_chinese);
        englishLayout=(RelativeLayout) findViewById(R.id.language_english);
        chineseCheck=(ImageView) findViewById(R.id.chinese_choose);
        englishCheck=(ImageView) findViewById(R.id.english_choose);

        spUtil=YjbApplication.getInstance().getSpUtil();
        cancelText.setOnClickListener(this);
        doneText.setOnClickListener(this);
        chineseLayout.setOnClickListener(this);
        englishLayout.setOnClickListener(this);

        // Starts at Chinese. If the stored type is neither "0" nor "1", neither check mark is
        // changed here, and Done with no row tapped saves Chinese.
        selectedLanguage = 0;
        if ("0".equals(spUtil.getLanguageType())) {
            chineseCheck.setVisibility(View.VISIBLE);
            englishCheck.setVisibility(View.GONE);
        }
        if ("1".equals(spUtil.getLanguageType())) {
            chineseCheck.setVisibility(View.GONE);
            englishCheck.setVisibility(View.VISIBLE);
            selectedLanguage = 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.my_setting_cancle:
                this.finish();
                break;
            case R.id.my_setting_done:
                if (selectedLanguage==0) {
                    // Both the language type and a locale code are written; for example, choosing
                    // English stores "1" and "en".
                    spUtil.setLanguageType("0");
                    spUtil.putString("language","zh");
                    // The event is a plain String, so only EventBus subscribers that take a String
                    // receive it and must compare its value.
                    EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");
                    startActivity(new Intent(SettingLanguageAc.this, MainTabSettings.class));
                    this.finish();
                }
                // These are separate ifs, but selectedLanguage is only ever assigned 0 or 1, so
                // exactly one branch runs.
                if (1==selectedLanguage) {
                    spUtil.setLanguageType("1");
                    spUtil.putString("language","en");
                    EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");
                    startActivity(new Intent(SettingLanguageAc.this,MainTabSettings.class));
                    this.finish();
                }
                break;
            case R.id.language_chinese:
                chineseCheck.setVisibility(View.VISIBLE);
                englishCheck.setVisibility(View.GONE);
                selectedLanguage = 0;
                break;
            case R.id.language_english:
                chineseCheck.setVisibility(View.GONE);
                englishCheck.setVisibility(View.VISIBLE);
                selectedLanguage = 1;
                break;
        }
    }
}

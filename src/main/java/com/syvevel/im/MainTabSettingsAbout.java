/*
 * Shows the about page and closes it when the back image is tapped; changeAppLanguage is called
 * before setContentView, as in MainTabSettings.
 */
package com.syvevel.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 关于页面
 */
public class MainTabSettingsAbout extends Activity {	
	private ImageView backView;

	private String TAG = "MainTabSettingsAbout";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YjbApplication.getInstance().changeAppLanguage();
		setContentView(R.layout.main_tab_settings_about);
		backView = (ImageView) findViewById(R.id.main_settings_about_back);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

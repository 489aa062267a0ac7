/*
 * Shows a portrait, title-less confirmation screen after a successful top-up; its only action is
 * the close icon, which finishes the activity.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syvevel.im.R;

/**
 * @Title: TopupSuccessActivity
 * @description: 充值成功
 */

public class TopupSuccessActivity extends Activity implements View.OnClickListener {
	private ImageView closeImg;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			//竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		//设置为状态栏透明
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// Content is set after the window feature request, as Android requires.
		setContentView(R.layout.activity_tryant_topup_success);

		//绑定视图
		initViews();
	}

	/**
	 * 绑定视图
	 */
	private void initViews() {
		closeImg = findViewById(R.id.close_img);

		closeImg.setClickable(true);
		closeImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_img://关闭
				// Finishing returns to whatever started this screen.
				finish();
				break;
		}
	}
}

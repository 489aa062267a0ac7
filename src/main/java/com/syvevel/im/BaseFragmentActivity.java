/*
 * Base for fragment activities with the same preference, EventBus and exit-dialog setup as
 * BaseActivity. Its language step differs: a stored language is applied whenever it differs from
 * the system one and is written back to preferences. An "EVENT_REFRESH_LANGUAGE" string event
 * reapplies it and recreates the activity. The MessageEvent handlers, one per EventBus thread
 * mode, only log which thread delivered the event.
 */
package com.syvevel.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.event.MessageEvent;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragmentActivity extends FragmentActivity {
	private static final String TAG = "BaseFragmentActivity";
	private SharePreferenceUtil spUtil = null;
	@Override
	@Subscribe
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, "BaseFragmentActivity onCreate");
		// spUtil is read before applyLanguage, which depends on it.
		spUtil = YjbApplication.getInstance().getSpUtil();
		EventBus.getDefault().register(this);
		applyLanguage();
	}
	//【工具方法】设置语言
	public void applyLanguage(){

		Logger.log(TAG, "改变APP语言");

		String appLanguage=spUtil.getString("language", "");
		Logger.log(TAG, "检测APP语言设置情况:语言=" + appLanguage);

		//获取系统语言
		String sysLanguage= Locale.getDefault().getLanguage();
		Logger.log(TAG, "检测到系统语言为:" + sysLanguage);

		// With no stored language the system locale is left alone; unlike BaseActivity, the system
		// language is not checked for emptiness here.
		if(!TextUtils.isEmpty(appLanguage)){
			Logger.log(TAG, "系统语言被设置为：" + sysLanguage);
			//如果语言不同，就设置
			if(!appLanguage.equals(sysLanguage)){
				Logger.log(TAG, "app设置与系统设置不同");
				switchLocale(appLanguage);
			}
		}
	}
	private void switchLocale(String language){
		Logger.log(TAG, "切换语言:本地语言设置=" + language);

		//设置应用语言类型
		Locale myLocale = new Locale(language);
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration conf = resources.getConfiguration();
		conf.locale = myLocale;

		// Updates the shared Resources configuration, then stores the code, which equals the value
		// just read when called from applyLanguage.
		resources.updateConfiguration(conf, dm);
		//保存到sp
		spUtil.putString("language", language);
	}
	public void onEventStart(String event) {
	}

	public void onEventEnd(String event) {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(String event) {
		Logger.log(TAG,"EventBus onEvent:"+event);
		// Only this exact string acts; any other string is logged and ignored.
		switch(event){
			// applyLanguage changes the configuration first, so recreate rebuilds the views with
			// the new locale's resources.
			case "EVENT_REFRESH_LANGUAGE":
				//刷新Activity语言
				applyLanguage();
				//刷新当前Activity
				recreate();
				break;
		}
	}
	/**
	 * POSTING runs on the posting thread, MAIN on the main thread, BACKGROUND on a background
	 * thread and ASYNC on a separate pool thread; each handler logs its thread name to show this.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onMessageEventPostThread(MessageEvent event) {
		Logger.log(TAG,"PostThread " + Thread.currentThread().getName());
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEventMainThread(MessageEvent event) {
		Logger.log(TAG,"MainThread " + Thread.currentThread().getName());
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMessageEventBackgroundThread(MessageEvent event) {
		Logger.log(TAG,"BackgroundThread " + Thread.currentThread().getName());
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onMessageEventAsync(MessageEvent event) {
		Logger.log(TAG,"Async " + Thread.currentThread().getName());
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, and only the dialog's confirm button finishes and ends the process
		// with System.exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
			builder.setMessage("你确定退出吗？")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							BaseFragmentActivity.this.finish();
							System.exit(0);
						}
					})
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Base for plain activities: on creation it reads the shared preference helper, registers with the
 * default EventBus (undone in onDestroy) and applies a stored language over the system one.
 * Subclasses can bind the title bar views through initViews. The back key asks for confirmation
 * before finishing and ending the process.
 */
package com.syvevel.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	private SharePreferenceUtil spUtil = null;
	protected TextView titleView;
	protected Button leftButton;
	protected Button rightButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, "BaseActivity onCreate");
		// spUtil must be set before applyLanguage, which reads the stored language from it.
		spUtil = YjbApplication.getInstance().getSpUtil();
		EventBus.getDefault().register(this);
		applyLanguage();
	}
	/**
	 * Looks views up in the current content, so call it after setContentView; an id missing from
	 * the layout leaves its field null.
	 */
	protected void initViews() {

		leftButton = (Button) findViewById(R.id.btn_leftTop);
		rightButton = (Button) findViewById(R.id.btn_rightTop);
		titleView = (TextView) findViewById(R.id.tv_head);
	}
	//【工具方法】设置语言
	public void applyLanguage(){

		Logger.log(TAG, "切换APP语言");

		String appLanguage=spUtil.getString("language", "");
		Logger.log(TAG, "检测用户语言设置情况:语言=" + appLanguage);

		//获取系统语言
		String sysLanguage= Locale.getDefault().getLanguage();
		Logger.log(TAG, "检测系统语言设置情况:语言=" + sysLanguage);

		if(!TextUtils.isEmpty(sysLanguage)){
			Logger.log(TAG, "系统语言设置为：" + sysLanguage);
			// Nothing changes when no language is stored. When a stored language differs from the
			// system one, the stored language is applied.
			if(TextUtils.isEmpty(appLanguage)){
				Logger.log(TAG, "用户没有设置语言！");
			}else{
				//如果语言不同，就设置
				if(!appLanguage.equals(sysLanguage)){
					Logger.log(TAG, "用户设置与系统设置不同，需要按用户设置设定语言！");
					switchLanguage(appLanguage);
				}
			}
		}else{
			Logger.log(TAG, "检测系统语言设置情况:没有设置！");
		}

	}

	private void switchLanguage(String language) {
		Logger.log(TAG, "切换语言:本地语言设置");

		//设置应用语言类型
		Locale myLocale = new Locale(language);
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration conf = resources.getConfiguration();
		// Changes the shared Resources configuration, so later resource lookups use the new locale
		// while views already inflated keep their text.
		conf.locale = myLocale;

		resources.updateConfiguration(conf, dm);

	}

	@Subscribe
	public void onEvent(String event) {
		Logger.log(TAG,"onEvent："+event);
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

		// Returning true consumes the back key, so the default finish never runs and leaving goes
		// only through the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 

			AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent()); 
			builder.setMessage("你确定退出吗？") 
					.setCancelable(false) 
					.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int id) { 
							BaseActivity.this.finish(); 
							// System.exit ends the whole process right after finish, not just this
							// activity.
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

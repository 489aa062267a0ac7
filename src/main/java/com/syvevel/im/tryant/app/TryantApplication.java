/*
 * Application class that can also run embedded. install builds an instance over the host's
 * application context and calls onCreate, which records the static instance returned by
 * getInstance, creates the AvatarPicker and initializes the image loader. getInstance returns null
 * until onCreate has run. getSpUtil creates its preferences wrapper on first use.
 */
package com.syvevel.im.tryant.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.syvevel.im.tryant.util.AppPreferences;
import com.syvevel.im.tryant.util.AvatarPicker;
import com.syvevel.im.tryant.util.ImageLoaderHelper;
import com.obnotix.reporter.LogcatReporter;

public class TryantApplication extends Application {

	private LogcatReporter mLogcatHelper;
	private Context context;
	private Activity activity;
	private ImageView photoimg;
	private Object builder;
	private Object filename;

	private static TryantApplication mApplication;
	private final static String SP_FILE_NAME = "TryantInfoFile";
	public AvatarPicker _TryantAppCamera;
	private AppPreferences mSpUtil;

	/**
	 * Runs the task app's application part inside a host application (the merged app's
	 * YjbApplication): over the host's context, then onCreate.
	 */
	public static synchronized void install(Context host) {
		// Runs only while no instance is registered, so repeated installs, or an instance the
		// system already created, are not duplicated.
		if (mApplication == null) {
			TryantApplication app = new TryantApplication();
			app.attachBaseContext(host.getApplicationContext());
			app.onCreate();
		}
	}

	public synchronized static TryantApplication getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		initData();
	}

	public synchronized AppPreferences getSpUtil() {
		if (mSpUtil == null) {
			mSpUtil = new AppPreferences(TryantApplication.this, SP_FILE_NAME);
		}
		return mSpUtil;
	}

	private void initData() {
		_TryantAppCamera = new AvatarPicker();

		ImageLoaderHelper.initImageLoader(getApplicationContext()); // 初始化图片加载器
	}

}

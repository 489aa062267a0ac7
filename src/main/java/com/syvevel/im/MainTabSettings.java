/*
 * Builds the settings screen, where most rows open another screen through one shared onClick
 * switch. Three rows differ: back closes the screen, real-name asks GetAuthInfoPresenter for the
 * auth status from "api/user.php" and opens a screen chosen by the reply, and exit shows a confirm
 * dialog. The digital-wallet toggle is read from and written to the shared-preferences helper, so
 * its state persists across launches. Confirming exit clears the message caches and shown
 * notifications, flags and broadcasts an account switch, opens the login screen, stops the push
 * service if it is running, and finishes.
 */
package com.syvevel.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.login.login.LoginActivity;
import com.log.Logger;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tools.ToggleButton;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.dao.DynamicDbHelper;
import com.syvevel.im.dao.im.MessageDbHelper;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.certification.realname3.RealnameAc;
import com.syvevel.im.module.certification.realname3.RealnameAlipayDetailAc;
import com.syvevel.im.module.clearcache.ClearCacheActivity;
import com.syvevel.im.module.setting.AccountSecurityAc;
import com.syvevel.im.module.setting.SettingAboutAc;
import com.syvevel.im.module.setting.SettingLanguageAc;
import com.syvevel.im.module.setting.SettingMsgAc;
import com.syvevel.im.module.setting.SettingNoticeAc;
import com.syvevel.im.module.setting.SettingTextSizeAc;
import com.syvevel.im.server.PushManager;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.json.JsonHelper;

/**
 * Settings screen. GetAuthInfoCallback delivers the real-name auth result to onAuthInfoLoaded on
 * success and to onAuthInfoFailed on error.
 */
public class MainTabSettings extends Activity  implements View.OnClickListener , GetAuthInfoCallback {
	private ImageView backView;
	private TextView accountView, languageView,msgView, noticeView,realnameView, textSizeView, memoryView, aboutView;
	private Button exitButton;
	
	private SharePreferenceUtil spHelper;

	private String TAG = "MainTabSettings";
	private GetAuthInfoPresenter realnamePresenter;
	/**
	 * Filled from the last auth reply and used only to build the intent in onAuthInfoLoaded.
	 */
	private String authStatus,authMsg,idNo,realName,createTime;

	// 数字钱包切换
	private ToggleButton digitalWalletToggle;
	private View topView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//锁定竖屏
		}
		YjbApplication.getInstance().changeAppLanguage();
		setContentView(R.layout.main_tab_settings);
		spHelper = YjbApplication.getInstance().getSpUtil();
		topView = findViewById(R.id.top_view);
		backView = (ImageView) findViewById(R.id.my_setting_back);
		accountView = (TextView) findViewById(R.id.my_setting_account);
		languageView = (TextView) findViewById(R.id.my_setting_language);

		msgView = (TextView) findViewById(R.id.my_setting_msg);
		noticeView = (TextView) findViewById(R.id.my_setting_notice);
		realnameView = (TextView) findViewById(R.id.my_setting_realname);
		textSizeView = (TextView) findViewById(R.id.my_setting_tsize);
		memoryView = (TextView) findViewById(R.id.my_setting_memory);
		aboutView = (TextView) findViewById(R.id.my_setting_about);
		exitButton = (Button) findViewById(R.id.my_setting_exit);
		digitalWalletToggle = (ToggleButton) findViewById(R.id.setting_digital_wallet);

		// Must run after topView is looked up, since it resizes that view.
		applyStatusBarInset();
		backView.setOnClickListener(this);
		accountView.setOnClickListener(this);
		languageView.setOnClickListener(this);
		msgView.setOnClickListener(this);
		noticeView.setOnClickListener(this);
		realnameView.setOnClickListener(this);
		textSizeView.setOnClickListener(this);
		memoryView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		exitButton.setOnClickListener(this);

		// 初始化数字钱包切换状态
		if(spHelper.isToDigitalWallet()) {
			digitalWalletToggle.turnOn();
		} else {
			digitalWalletToggle.turnOff();
		}
		digitalWalletToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
			@Override
			public void onToggleChanged(boolean on) {
				// Sets the toggle to match the reported state and saves it, so the next onCreate
				// restores the same position.
				if(on) {
					digitalWalletToggle.turnOn();
					spHelper.setToDigitalWallet(true);
				} else {
					digitalWalletToggle.turnOff();
					spHelper.setToDigitalWallet(false);
				}
			}
		});
	}
	


	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each case matches one view registered with this listener in onCreate; any other id falls
		// to default and does nothing.
		switch(v.getId()) {
		case R.id.my_setting_back:
			finish();
			break;
		case R.id.my_setting_account:
			intent = new Intent(this, AccountSecurityAc.class);
			startActivity(intent);
			break;
		case R.id.my_setting_language:
			intent = new Intent(this, SettingLanguageAc.class);
			startActivity(intent);
			break;
		case R.id.my_setting_msg:
			intent = new Intent(this, SettingMsgAc.class);
			startActivity(intent);
			break;
		case R.id.my_setting_notice:
			intent = new Intent(this, SettingNoticeAc.class);
			startActivity(intent);
			break;

		case R.id.my_setting_realname:
				// Each tap builds and runs a new presenter, so repeated taps send repeated
				// requests. The reply arrives in onAuthInfoLoaded or onAuthInfoFailed.
				realnamePresenter=new GetAuthInfoPresenter(MainTabSettings.this, spHelper.getUserIdentifier(), spHelper.getUserId(), "Android", "api/user.php");
				realnamePresenter.execute();
			break;
			
		case R.id.my_setting_tsize:
			intent = new Intent(this, SettingTextSizeAc.class);
			startActivity(intent);
			break;
			
		case R.id.my_setting_memory:
			intent = new Intent(this, ClearCacheActivity.class);
			startActivity(intent);
			break;
			
		case R.id.my_setting_about:
			intent = new Intent(this, SettingAboutAc.class);
			startActivity(intent);
			break;
			
		case R.id.my_setting_exit:
			showExitDialog();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Deletes every row from the four dynamic tables while keeping the tables themselves, then
	 * closes the connection.
	 */
	private void clearDynamicTables() {
		DynamicDbHelper dbHelper = new DynamicDbHelper(this);
		SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();
		dbWriter.execSQL("DELETE FROM hot_dynamic");
		dbWriter.execSQL("DELETE FROM all_dynamic");
		dbWriter.execSQL("DELETE FROM friend_dynamic");
		dbWriter.execSQL("DELETE FROM mine_dynamic");
		dbWriter.close();
	}

	/**
	 * Deletes every row of the friend list table through the instance from
	 * MessageDbHelper.getInstance, using the WCDB SQLiteDatabase type rather than the Android one,
	 * and then closes it.
	 */
	private void clearFriendTable() {
		MessageDbHelper dbHelper = MessageDbHelper.getInstance(this);
		com.tencent.wcdb.database.SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();
		dbWriter.execSQL("DELETE FROM _friendlistinfo_");
  		dbWriter.close();
	}

	private void showExitDialog() {
		View view = getLayoutInflater().inflate(R.layout.exit_dialog, null);
		Button no = (Button) view.findViewById(R.id.exit_dialog_no);
		Button yes = (Button) view.findViewById(R.id.exit_dialog_yes);
		final Dialog dialog = new Dialog(MainTabSettings.this);
		// show() runs before the window is styled and before setContentView, so the window
		// settings and the inflated layout are applied to a dialog that is already on screen.
		dialog.show();

        //获取对话框所在的窗体  
        Window dialogWindow = dialog.getWindow();  
        // Read here and written back below after the gravity is set; no field of lp is changed
        // directly.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
     
		// A transparent window background leaves the exit_dialog layout's own background as the
		// only visible backdrop.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    
		// 将属性设置给窗体  
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);  
		dialog.setContentView(view);

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The message DAO is created for the current user id when no screen has made it
				// yet, so the two cache clears below always have a DAO to call.
				if (YjbApplication.messageDao == null){
					YjbApplication.messageDao = DataInfoFactory.getMessageDao(MainTabSettings.this.getApplicationContext(), spHelper.getUserId());
				}
				YjbApplication.messageDao.clearUserCache();
				YjbApplication.messageDao.clearSessionCache();

				//退出APP删除通知
				if (!YjbApplication.getInstance().notifyIds.isEmpty()) {
					for (String nId : YjbApplication.getInstance().notifyIds) {
						YjbApplication.getInstance().getNotificationManager().cancel(Integer.valueOf(nId));
					}

					YjbApplication.getInstance().notifyIds.clear();
				}
				// The switch-account flag is stored before the broadcast goes out and before the
				// login screen starts.
				YjbApplication.getInstance().getSpUtil().setSwitchAccount(true);
				sendBroadcast(new Intent("intent_filter_action_switch_account"));
				startActivity(new Intent(MainTabSettings.this, LoginActivity.class));
				//关闭WS
				if( PushManager.isServiceRunning(YjbApplication.getInstance()) ){
					Logger.log(TAG, "APP 退出登录----ws 断开");
					PushManager.stopPushService(YjbApplication.getInstance());
				}
				MainTabSettings.this.finish();
			}
		});
	}


	@Override
	public void onAuthInfoLoaded(String text) {
		try {
			String message = JsonHelper.getString2(text, "message");
			Logger.log(TAG, "showGetAuthInfoSuccess message=" + message);
			// Each value re-parses "data" from the raw text before reading one key.
			authStatus = JsonHelper.getString2(JsonHelper.getString2(text, "data"), "status");
			authMsg= JsonHelper.getString2(JsonHelper.getString2(text, "data"), "auth_msg");
			idNo= JsonHelper.getString2(JsonHelper.getString2(text, "data"), "id_no");
			realName= JsonHelper.getString2(JsonHelper.getString2(text, "data"), "real_name");
			createTime= JsonHelper.getString2(JsonHelper.getString2(text, "data"), "create_time");
			// status picks the screen. "1" and any unknown or missing value open RealnameAc. "2",
			// "3" and "4" open the detail screen with that status, sending create_time only for
			// "2" and auth_msg only for "4". For example, status "4" sends status, auth_msg,
			// real_name and id_no.
			if ("1".equals(authStatus)){
				startActivity(new Intent(MainTabSettings.this, RealnameAc.class));
			}else if ("2".equals(authStatus)){
				Intent intent = new Intent(MainTabSettings.this, RealnameAlipayDetailAc.class);
				intent.putExtra("status", "2");
				intent.putExtra("create_time", createTime);//时间
				intent.putExtra("real_name", realName);//姓名
				intent.putExtra("id_no", idNo);//身份证号
				startActivity(intent);
			}else if ("3".equals(authStatus)){
				Intent intent = new Intent(MainTabSettings.this, RealnameAlipayDetailAc.class);
				intent.putExtra("status", "3");
				intent.putExtra("real_name", realName);//姓名
				intent.putExtra("id_no", idNo);//身份证号
				startActivity(intent);
			}else if ("4".equals(authStatus)){
				Intent intent = new Intent(MainTabSettings.this, RealnameAlipayDetailAc.class);
				intent.putExtra("status", "4");
				intent.putExtra("auth_msg", authMsg);
				intent.putExtra("real_name", realName);//姓名
				intent.putExtra("id_no", idNo);//身份证号
				startActivity(intent);
			}else {
				startActivity(new Intent(MainTabSettings.this, RealnameAc.class));
				// The presenter is released only here, in the catch, and in onAuthInfoFailed. For
				// statuses 1–4 it stays referenced until the next tap replaces it.
				if (realnamePresenter != null) {realnamePresenter = null;}
			}
		}catch (Exception e){
			// If parsing or starting a screen throws, no screen opens and only the presenter is
			// released.
			if (realnamePresenter != null) {realnamePresenter = null;}
		}
	}

	@Override
	public void onAuthInfoFailed(String text) {
		try {
			if (realnamePresenter != null) {realnamePresenter = null;}
		}catch (Exception e){
			if (realnamePresenter != null) {realnamePresenter = null;}
		}
	}

	/**
	 * 透明沉浸式状态栏，顶部占位视图高度设为状态栏高度
	 */
	private void applyStatusBarInset() {
		// FLAG_TRANSLUCENT_STATUS exists from KitKat on, so on older versions the placeholder is
		// hidden and the window keeps its normal status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//设置状态栏透明
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//得到手机状态栏高度
			int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(this);
			// The placeholder fills the area the translucent status bar now overlays. For example,
			// a bar of 72 px gives the view a height of 72, so the content below it starts under
			// the bar rather than behind it.
			topView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams topLayoutParams = topView.getLayoutParams();
			topLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			topLayoutParams.height = statusBarHeight;
			topView.setLayoutParams(topLayoutParams);
		} else {
			topView.setVisibility(View.GONE);
		}
	}
}

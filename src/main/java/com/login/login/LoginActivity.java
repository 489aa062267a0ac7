/*
 * Runs the login screen and the app-update check that starts with it. onCreate starts logcat
 * reporting, registers this activity as a push-binding listener, pre-fills the username from
 * preferences and asks the server for its latest version code. A higher server code opens an
 * update dialog, whose download thread reports progress and completion through progressHandler;
 * the file is installed only if its signature matches this app. Login validates the input and
 * sends the credentials. A "200" reply stores the session in SharePreferenceUtil, prepares the
 * message and user DAOs and opens MainActivity2, while onDestroy cancels requests, unregisters the
 * listener and clears both handlers.
 */
package com.login.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.json.JsonHelper;
import com.log.Logger;
import com.obnotix.reporter.LogcatReporter;
import com.login.forgetpwd.ForgetPassword;
import com.login.register.RegisterVerify;
import com.tools.TimeUtil;
import com.tools.ToastDialog;
import com.evvirel.update.VersionInfo;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.User;
import com.syvevel.im.client.MqttPushMessageReceiver;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.login.LoginTelAc;
import com.syvevel.im.server.GetContactInfoService;
import com.syvevel.im.server.MqttPushService;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils;
import com.syvevel.newpage.MainActivity2;
import com.syvevel.request.BindInfoRequest;
import com.syvevel.request.SigninInfoLoader;
import com.syvevel.request.VersionFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Implements BindListener so MqttPushMessageReceiver can call onBindResult; the activity adds
 * itself to bindListeners in onCreate and removes itself in onDestroy, so it is only notified
 * while it exists.
 */
public class LoginActivity extends FragmentActivity implements MqttPushMessageReceiver.BindListener {
	private final String TAG = "LoginActivity";
	private LinearLayout lin_login_username;

	private SigninInfoLoader fileHelper;
	private EditText username, password;

	private LoginMessageSender task;
	private BindInfoRequest utilHelper;
	private SharePreferenceUtil spUtil;
	private ChatDao chatDao;

	/**
	 * Created and started at most once per activity instance, guarded by the null check in
	 * onCreate.
	 */
	private LogcatReporter helper = null;
	private String gt_password;
	private String photo_path;
	private Gson gson;
	private LoginStatusSender task2;
	private VersionFetcher versionTask;
	/**
	 * Compared with serverVersionCode; the update dialog appears only when the server's code is
	 * strictly greater.
	 */
	private int clientVersionCode;
	private int serverVersionCode;
	private String versionName;
	private String versionCode;
	private String updateContent;
	
	private ProgressDialog downloadDialog;
	private ProgressBar downloadBar;
	private Button cancelButton;
	/**
	 * Download percentage from 0 to 100, written by DownloadApkThread and read on the main thread
	 * when progressHandler handles MSG_PROGRESS.
	 */
	private int downloadProgress;
	/**
	 * Set by the download thread and read again by the install button, so installing depends on a
	 * download having run in this instance.
	 */
	private String downloadDir;
	/**
	 * Set by the cancel button on the main thread and checked by the download loop after each
	 * written chunk.
	 */
	private boolean cancelDownload;
	private Dialog installDialog;
	private Button installNowButton;
	private Button installLaterButton;
	private TextView versionNameView;
	private String updateSize;
	private TextView sizeView;
	private TextView contentView;
	private Button updateLaterButton;
	private Button updateNowButton;
	/**
	 * Filled from the login reply; userId keys the message and user DAOs and the first-install
	 * flag.
	 */
	private String code,returnData,userId;
	private LoadingDialog mLoadingDialog;

	/**
	 * Message codes for progressHandler: MSG_PROGRESS refreshes the bar and MSG_INSTALL opens the
	 * install dialog.
	 */
	private static final int MSG_PROGRESS = 1;
	
	private static final int MSG_INSTALL = 2;
	private ToastDialog alertDialog;
	private Button btn_login_tel;
	/**
	 * Main-thread handler for mRunable and runnable0; onDestroy sets it to null after dropping its
	 * pending work.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Marks the activity as no longer in front, cancels both login requests and drops every queued
	 * runnable and message. Setting progressHandler to null also makes a running download loop
	 * stop at its null check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		YjbApplication.getInstance().isLoginActivityForgroud=false;
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (task2 != null) {
			task2.cancel();
			task2 = null;
		}
		MqttPushMessageReceiver.bindListeners.remove(this);
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(null != progressHandler){
			progressHandler.removeCallbacksAndMessages(null);
			progressHandler = null;
		}
	}

	// Aborts a pending login: closes the loading dialog, stops the requests and clears the stored credentials
	private Runnable runnable0 = new Runnable() {
		@Override
		public void run() {
			if(mLoadingDialog!=null){
				Log.e(TAG,"mLoadingDialog.dismiss()");
				mLoadingDialog.dismiss();
			}
			Log.e(TAG,"task == null?");
			if(task!=null) {
				Log.e(TAG,"task.stop()");
				task.cancel();
			}
			if(task2!=null) {
				Log.e(TAG,"task.stop()");
				task2.cancel();
			}
			spUtil.setNick(null);
			spUtil.setPassword(null);
		}
	};

	/**
	 * Polls every 3000 ms until MqttPushService reports it is working, then sends the login with
	 * the stored user id as both arguments and stops polling.
	 */
	private Runnable mRunable = new Runnable() {

		@Override
		public void run() {
			if (MqttPushService.isWorking()) {
				MqttPushService.sendLogin(spUtil.getUserId(), spUtil.getUserId());
				handler.removeCallbacks(mRunable);
			} else {
				handler.postDelayed(mRunable, 3000);
			}
		}
	};
	/**
	 * checkVersion runs before the views are bound, because its dialogs only appear later from the
	 * fetch callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		spUtil = YjbApplication.getInstance().getSpUtil();
		gson = YjbApplication.getInstance().getGson();
		gt_password = spUtil.getNick();
		mLoadingDialog = new LoadingDialog();
		checkVersion();
		/**
		 * 启动日志记录
		 */
		if (helper == null) {
			helper = LogcatReporter.getInstance(this);
			helper.startLogging();
		}

		MqttPushMessageReceiver.bindListeners.add(this);
		lin_login_username=(LinearLayout)findViewById(R.id.lin_login_username);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		btn_login_tel=(Button)findViewById(R.id.btn_login_tel);
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root);
		Button btn_submit = (Button) findViewById(R.id.submitButton);
		// Pre-fills the stored user id, which a successful login sets from the reply's user_name
		// field.
		if(!TextUtils.isEmpty(spUtil.getUserId())){
			username.setText(spUtil.getUserId());
		}
		btn_login_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extra "class" = "1" is passed to LoginTelAc for the phone-number login
				// screen.
				Intent intent=new Intent(LoginActivity.this,LoginTelAc.class);
				intent.putExtra("class","1");
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Application-wide flag telling other components whether this screen is in front;
		// onDestroy clears it.
		YjbApplication.getInstance().isLoginActivityForgroud=true;
	}

	/**
	 * Any exception while reading the client version or building the request is swallowed, so a
	 * failed check leaves the login screen usable.
	 */
	private void checkVersion() {
		try{
		int clientVercode = VersionInfo.getVersionCode(this);
		Log.e(TAG, "getClientVercode=" + clientVercode);
		clientVersionCode = Integer.valueOf(clientVercode);
		Log.e(TAG, "clientVercode=" + clientVersionCode);
		versionTask = new VersionFetcher("1", spUtil.getUserId(), "Android", "api/version.php");
		versionTask.setSuccessListener(new VersionFetcher.VersionSuccessListener() {

			@Override
			public void onSuccess(String response) {
				// Reads vername, vercode, content and size from the reply's return.data object. A
				// vercode that Integer.valueOf cannot parse throws, and the catch block cancels
				// and drops versionTask.
				try {
					if (response != null) {
						versionName = JsonHelper.getString2(
								JsonHelper.getString2(
										JsonHelper.getString2(response, "return"), "data"), "vername");
						Log.e(TAG, "vername=" + versionName);
						versionCode = JsonHelper.getString2(
								JsonHelper.getString2(
										JsonHelper.getString2(response, "return"), "data"), "vercode");
						Log.e(TAG, "vercode=" + versionCode);
						
						updateContent = JsonHelper.getString2(
								JsonHelper.getString2(
										JsonHelper.getString2(response, "return"), "data"), "content");
						Log.e(TAG, "content=" + updateContent);
						
						updateSize = JsonHelper.getString2(
								JsonHelper.getString2(
										JsonHelper.getString2(response, "return"), "data"), "size");
						Log.e(TAG, "size=" + updateSize);

						serverVersionCode = Integer.valueOf(versionCode);
						Log.e(TAG, "serverVercode=" + serverVersionCode);

						// Example: server vercode "12" against client code 11 shows the dialog; 11
						// against 11 shows nothing.
						if (serverVersionCode > clientVersionCode) {
							
							LayoutInflater inflater = getLayoutInflater();  
							View view = inflater.inflate(R.layout.update_dialog, null);  
							versionNameView = (TextView) view.findViewById(R.id.update_dialog_vercode);
							sizeView = (TextView) view.findViewById(R.id.update_dialog_size);
							contentView = (TextView) view.findViewById(R.id.update_dialog_content);
							updateLaterButton = (Button) view.findViewById(R.id.update_later);
							updateNowButton = (Button) view.findViewById(R.id.update_now);
							
							// The dialog is shown before its content is set; the transparent
							// ColorDrawable(0) background and centre gravity let the inflated
							// layout define the visible frame.
							final Dialog dialog=new Dialog(LoginActivity.this);
							dialog.show();
							Window window = dialog.getWindow();  
							WindowManager.LayoutParams lp = window.getAttributes();  
							window.setBackgroundDrawable(new ColorDrawable(0));    
							window.setGravity(Gravity.CENTER); 
							window.setAttributes(lp);
							dialog.setContentView(view);
							
							// The server name is shown after a fixed "1." prefix, so vername "5"
							// displays as "1.5".
							versionNameView.setText("1."+versionName);
							sizeView.setText(updateSize);
							contentView.setText(updateContent);
							updateLaterButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							updateNowButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss(); 
									// Cleared before each new download so a previous cancel does
									// not end the new loop at once.
									cancelDownload = false;
									LayoutInflater inflater = getLayoutInflater();  
									View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.update_dialog_progress, null);
									downloadBar = (ProgressBar) view.findViewById(R.id.update_progress);
									cancelButton = (Button) view.findViewById(R.id.update_progress_cancle);
									downloadDialog = new ProgressDialog(LoginActivity.this);
									// Not cancelable, so only the cancel button closes it; that
									// button also sets cancelDownload, which the loop sees after
									// its current chunk.
									downloadDialog.setCancelable(false);
									downloadDialog.setMax(100);
									downloadDialog.show();
									downloadDialog.setContentView(view);
									cancelButton.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											downloadDialog.dismiss();
											cancelDownload = true;
										}
									});
									downloadApk();
								}
							});
						}
					}
					
					// Reached only when parsing succeeds; the task is cancelled but, unlike the
					// error paths, the field is not cleared.
					versionTask.cancel();
				} catch (Exception ex) {
					if (versionTask != null) {
						versionTask.cancel();;
						versionTask = null;
					}
				}
			}
		});
		versionTask.setErrorListener(new VersionFetcher.VersionErrorListener() {

			@Override
			public void onError(String response) {
				// Cleanup happens only for a non-null error response.
				if (response != null) {
					versionTask.cancel();;
					versionTask = null;
				}
			}
		});
		versionTask.fetch();}catch(Exception e){}
	}
	
	/**
	 * Downloads the update only when external storage is mounted, writing into an "apk" folder
	 * under FileUtils.getAppDir(). Every exit path ends by dismissing the progress dialog.
	 */
	private class DownloadApkThread extends Thread {

		@Override
		public void run() {

			try {
				String sdcardState = Environment.getExternalStorageState();
				if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
					String sdRoot = FileUtils.getAppDir() + "/";
					downloadDir = sdRoot + "apk";
					URL url = new URL("http://download.example/Apkandroid/SyveVel_gwm.apk");
					Log.e("downloadApkThread", "url==" + url.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						// Asks for an uncompressed body so getContentLength reflects the bytes
						// actually read, which the percentage divides by.
						conn.setRequestProperty("Accept-Encoding", "identity");
						conn.connect();
						int length = conn.getContentLength();
						
						Log.e(TAG, "获取文件大小="+length);
						is = conn.getInputStream();
						File file = new File(downloadDir);

						// mkdir creates only the last folder, so the app directory returned by
						// FileUtils must already exist.
						if (!file.exists()) {
							file.mkdir();
						}
						File ApkFile = new File(downloadDir, "SyveVel_gwm.apk");
						fos = new FileOutputStream(ApkFile);

						int count = 0;
						byte buf[] = new byte[1024];
						do {
							int numread = is.read(buf);
							if (numread > 0) count += numread;
							// Example: 512000 of 1024000 bytes read gives (0.5 * 100) = 50. The
							// value is computed before each write, including on the final read.
							downloadProgress = (int) (((float) count / length) * 100);
							// Read into a local because onDestroy may null the field; a null
							// handler means the activity is gone, so the loop stops.
							Handler h = progressHandler;
							if (h == null) {
								break;
							}
							// 更新进度
							h.sendEmptyMessage(MSG_PROGRESS);
							// read returns -1 at end of stream; the last progress message is sent
							// first, then MSG_INSTALL, and nothing more is written.
							if (numread <= 0) {
								// 下载完成通知安装
								h.sendEmptyMessage(MSG_INSTALL);
								Log.e(TAG, "下载完成");
								break;
							}
							fos.write(buf, 0, numread);
							
						} while (!cancelDownload);// 点击取消就停止下载.

						// Explicit closes for the normal path; the finally block closes again,
						// ignores IOException, and always disconnects.
						fos.close();
						is.close();
					} finally {
						if (fos != null) {
							try { fos.close(); } catch (IOException ignored) { }
						}
						if (is != null) {
							try { is.close(); } catch (IOException ignored) { }
						}
						conn.disconnect();
					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			downloadDialog.dismiss();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update
	 * views posted from the download thread.
	 */
	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				downloadBar.setProgress(downloadProgress);
				break;
			case MSG_INSTALL:
				showInstallDialog();
				break;
			default:
				break;
			}
		}
	};
	
	private void downloadApk() {
		DownloadApkThread downloadThread = new DownloadApkThread();
		downloadThread.start();
	}
	
	/**
	 * Builds the install prompt with the same transparent, centred dialog window setup as the
	 * update prompt.
	 */
	private void showInstallDialog() {
		
		LayoutInflater inflater = getLayoutInflater();  
		View view = inflater.inflate(R.layout.update_dialog_install, null);
		installLaterButton = (Button) view.findViewById(R.id.update_install_later);
		installNowButton = (Button) view.findViewById(R.id.update_install_now);
		installDialog = new Dialog(LoginActivity.this);
		installDialog.show();
		Window window = installDialog.getWindow();  
		WindowManager.LayoutParams lp = window.getAttributes();  
		window.setBackgroundDrawable(new ColorDrawable(0));    
		window.setGravity(Gravity.CENTER); 
		window.setAttributes(lp);
		installDialog.setContentView(view);
		installLaterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				installDialog.dismiss();
			}
		});
		installNowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				installDialog.dismiss();
				// The existence check uses the downloaded path under downloadDir, while the
				// signature check and the installer intent use installFile, a fixed path under
				// external storage.
				File apkFile = new File(downloadDir,"SyveVel_gwm.apk");
				File installFile = new File(Environment
						.getExternalStorageDirectory(),
						"/YJB/apk/SyveVel_gwm.apk");
				if (apkFile.exists() && isSignedAsThisApp(installFile)) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					Log.e("zzzzzzzzzzzzzzzzz", Environment.getExternalStorageDirectory()
							+ "SyveVel_gwm.apk");
					// A file Uri with the package-archive MIME type opens the system installer;
					// NEW_TASK starts it as its own task.
					i.setDataAndType(Uri.fromFile(installFile),
							"application/vnd.android.package-archive");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		});
	}

	/**
	 * Returns false when the archive cannot be parsed, has no signatures or declares another
	 * package name. Otherwise Arrays.equals compares the archive's signature array with the
	 * installed app's, so count and order must match, and a missing installed package also gives
	 * false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Takes a View so it fits the signature of a layout onClick handler; it only forwards to
	 * attemptLogin.
	 */
	public void login(View v) {
		attemptLogin();
	}
	/**
	 * Checks run in order: network, trimmed username, then password. The password emptiness test
	 * does not trim, so "   " passes the check but is sent as an empty string after trim.
	 */
	private void attemptLogin() {
		if(!NetworkUtils.isNetworkAvailable(this))
		{
			ToastUtils.showLongToast(LoginActivity.this,R.string.net_error_tip);
			return;
		}

		if (TextUtils.isEmpty(username.getText().toString().trim())) {
			ToastUtils.showLongToast(this, R.string.yjc_not_empty);
		}else if (TextUtils.isEmpty(password.getText().toString())) {
			ToastUtils.showLongToast(LoginActivity.this, R.string.pwd_not_empty);
		} else {
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingDialog();
			}
			// Marked cancelable so the user can dismiss it while the request is pending; both
			// callbacks dismiss it and set it to null.
			mLoadingDialog.setMessage(getResources().getString(R.string.log_in));
			mLoadingDialog.show(getSupportFragmentManager(), "LOADING_DIALOG");
			mLoadingDialog.setCancelable(true);

			// Stores the typed name before the request is sent; the success path overwrites it
			// with the trimmed value.
			spUtil.setNick(username.getText().toString());
			spUtil.setHeadIcon(R.drawable.h17);
			// The reply is handled by the two callbacks below, and task is dropped in both of
			// their finally blocks.
			task = new LoginMessageSender("1", "", username.getText()
					.toString().trim(), password.getText().toString().trim(), "", "api/user.php");
			task.setSuccessCallback(new LoginMessageSender.SuccessCallback() {
				@Override
				public void onSuccess(String response) {
					try {
						// The user id is saved as identifier before the code is checked, so a
						// non-200 reply that carries data.user_id still updates it.
						code = JsonHelper.getString2(
								JsonHelper.getString2(response, "return"), "code");
						Log.e("LoginActivity","code=="+code);
						userId = JsonHelper.getString2(
								JsonHelper.getString2(
										JsonHelper.getString2(response, "return"), "data"), "user_id");
						YjbApplication.getInstance().getSpUtil().setUserIdentifier(userId);
						Log.e("LoginActivity", "user_id==" + userId);
						if (code
								.equals("200")) {
							spUtil.setUserId(JsonHelper
									.getString2(JsonHelper
											.getString2(
													JsonHelper
															.getString2(
																	response,
																	"return"),
													"data"), "user_name"));
							spUtil.setHeadImageUrl(JsonHelper
									.getString2(JsonHelper
											.getString2(
													JsonHelper
															.getString2(
																	response,
																	"return"),
													"data"), "image"));
							spUtil.setNick(username.getText().toString().trim());
							spUtil.setPassword(password.getText().toString()
									.trim());
							spUtil.setUserIdentifier(userId);
							Log.e(TAG,"setUserID="+userId);
							spUtil.setToken(JsonHelper
									.getString2(JsonHelper
											.getString2(
													JsonHelper
															.getString2(
																	response,
																	"return"),
													"data"), "token"));
							spUtil.setChannelId("self");
							Log.e("LoginActivity", "Login Success,Start work");
							// The MQTT device id is the user_name returned by the server, stored
							// via setUserId above.
							spUtil.putString("mqttDeviceID", spUtil.getUserId());
							//数据库初始化
							if (!TextUtils.isEmpty(YjbApplication.getInstance()
									.getSpUtil().getUserId())) {
								// The DAOs are static and created once per process for the first
								// userId seen. Later logins reuse them and do not rebuild them for
								// another user.
								if (null == YjbApplication.messageDao) {
									Log.e(TAG,"初始化数据库"+ YjbApplication.getInstance().getSpUtil().getUserId());
									YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(),userId);
								}
								// When the activity was opened with type "relogin", the
								// application is flagged and the user's stored messages are
								// cleared.
								if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
									if (getIntent().getStringExtra("type").equals("relogin")) {
										YjbApplication.getInstance().reLogin = true;
										YjbApplication.messageDao.clearMessages(userId);
									}
								}
								
								// A pending account switch clears that user's messages once and
								// then resets the flag.
								if(YjbApplication.getInstance().getSpUtil().isSwitchAccount()){
									YjbApplication.messageDao.clearMessages(userId);
									YjbApplication.getInstance().getSpUtil().setSwitchAccount(false);
								}

								if (null == YjbApplication.userDao) {

									YjbApplication.userDao = DataInfoFactory.getUserDao(
											getApplicationContext(), userId);
								}

							    startService(new Intent(LoginActivity.this, GetContactInfoService.class));
							}
							// The welcome message is inserted only the first time each userId logs
							// in, because the flag is stored per user.
							if (spUtil.isFirstInstall(userId)) {
								insertWelcomeMessage(userId);
								spUtil.setFirstInstall(false,userId);

							}
							// Pauses half a second before opening the main screen.
							SystemClock.sleep(500);
							enterMainActivity();
						}
					} catch (Exception e) {
						Log.e("LoginActivity",e.toString());
					} finally {
						if (mLoadingDialog != null) {
							mLoadingDialog.dismiss();
							mLoadingDialog = null;
						}

						if (task != null) {
							task = null;
						}
					}
				}
			});
			task.setFailureCallback(new LoginMessageSender.FailureCallback() {
				@Override
				public void onFailure(String response) {
					try {
						// A reply containing "sendError" gets the generic failure toast; any other
						// reply shows the server's return.message text.
						if (response.contains("sendError")) {
							Toast.makeText(LoginActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
							return;
						}
						String message = JsonHelper.getString2(
								JsonHelper.getString2(response, "return"), "message");
						Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Log.e("LoginActivity",e.toString());
					} finally {
						if (mLoadingDialog != null) {
							mLoadingDialog.dismiss();
							mLoadingDialog = null;
						}
						if (task != null) {
							task = null;
						}
					}
				}
			});

			task.send();

		}
	}

	/**
	 * Builds a system notice from sender "6" and stores it only if messageDao reports it as new;
	 * every exception is logged and ignored.
	 */
	private void insertWelcomeMessage(String user_id) {
		try{
			ChatMessage info = new ChatMessage();
			info.setMessage(getResources().getString(R.string.welcome_yjb));
			info.setMsgType("16");
			info.setFrouserid("6");
			info.setTouserid(user_id);
			info.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
			info.setImage("R.drawable.yjb_group");

			 // Formatting and parsing again drops the milliseconds, e.g. 12:00:00.750 becomes
			 // 12:00:00.000, so the stored date and the display string agree.
			 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d1 = df.parse(df.format(System.currentTimeMillis()));
			Logger.info(TAG,"第一次安装app提示消息：send time------>"+ TimeUtil.formatTime(df.format(d1)));

			info.setDate(d1);
			try {
				info.setShowTimeStr(TimeUtil.formatTime(df.format(d1)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			info.setType(1);
			Logger.info(TAG,"info.getType()="+info.getType());
			info.setFrouserid("6");
			// Replaces the recipient set above with the stored identifier, which the login path
			// has already set to the same userId.
			info.setTouserid(YjbApplication.getInstance().getSpUtil()
					.getUserIdentifier());
			info.setFrom(getResources().getString(R.string.system_noti));
			info.setFriendMark(getResources().getString(R.string.system_noti));
			info.setHeadImg("assets://system_informs_icon.png");
			info.setComing(true);
			info.setReaded(false);
			// Creates the DAO here too, because this method reads the identifier from preferences
			// instead of the parameter.
			if (null == YjbApplication.messageDao) {
				YjbApplication.messageDao = DataInfoFactory.getMessageDao(
						YjbApplication.getInstance(), YjbApplication
								.getInstance().getSpUtil().getUserIdentifier());
			}
			YjbApplication.getInstance();
			// 存数据库
			Logger.info(TAG,"contentProvider模式存储:");
			if (YjbApplication.messageDao.isNewMessage(YjbApplication
					.getInstance().getSpUtil().getUserIdentifier(),
					info)) {
				YjbApplication.messageDao.insertMessage(YjbApplication
						.getInstance().getSpUtil().getUserIdentifier(),
						info);
			}
		}catch (Exception ex){
			Logger.info(TAG,ex.toString());
		}
	}

	/**
	 * Replaces the application's in-memory draft map with the drafts from the database, then
	 * finishes so Back does not return to login.
	 */
	protected void enterMainActivity() {
		if(YjbApplication.messageDao.getDrafts()!=null){
			YjbApplication.getInstance().mDrafts.clear();
			YjbApplication.getInstance().mDrafts.putAll(YjbApplication.messageDao.getDrafts());
		}
		Intent toMain = new Intent(this, MainActivity2.class);
		startActivity(toMain);
		finish();
	}
	
	/**
	 * Opens registration; the login screen stays underneath.
	 */
	public void SignUp(View v) {
		startActivity(new Intent(LoginActivity.this,
				RegisterVerify.class));
	}
	
	public void Forget(View v){
		startActivity(new Intent(LoginActivity.this,ForgetPassword.class));
	}
	
	/**
	 * Only result 0 is handled. It saves a User built from preferences and sends a "hello" status
	 * message, and on completion closes the dialog, drops runnable0 and opens MainActivity2.
	 */
	@Override
	public void onBindResult(String clientid, int result) {
		Log.e("TAG", "Login Activity onBind ");
		if(result == 0){
			Log.e("TAG", "Login Activity onBind success User ID="+clientid);
			User user = new User(spUtil.getUserId(), spUtil.getChannelId(),spUtil.getNick(),spUtil.getHeadIcon(),0);
			YjbApplication.getInstance().getUserDB().saveUser(user);
			com.syvevel.im.bean.Message m = new com.syvevel.im.bean.Message(System.currentTimeMillis(),"");
			m.setMsgId("hello");
			task2 = new LoginStatusSender(gson.toJson(m),spUtil.getUserId());
			task2.setCallback(new LoginStatusSender.CompletionCallback(){
				@Override
				public void onComplete() {
					if (mLoadingDialog != null) {
						if (mLoadingDialog.isVisible()) {
							mLoadingDialog.dismiss();
						}
					}
					handler.removeCallbacks(runnable0);
					startActivity(new Intent(LoginActivity.this, MainActivity2.class));
					LoginActivity.this.finish();
				}
			});
			
			task2.send();
		}
	}
	/**
	 * 显示一些信息
	 * 
	 * @param msg
	 */
	private void showMessageDialog(String msg) {
		alertDialog = new ToastDialog(LoginActivity.this, msg);
		alertDialog.show();
	}
	
	/**
	 * Back sends the user to the home screen instead of finishing, so this activity stays alive;
	 * returning true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Runs the login screen and the startup update check. A login checks the network and the input
 * fields, sends a LoginRequest, and on server code "200" stores the profile in
 * SharePreferenceUtil, opens the per-user message and user DAOs held in static YjbApplication
 * fields, starts friend and group list refreshes, then opens MainActivity2. While registered as an
 * MqttPushMessageReceiver bind listener, a successful bind saves the user's own record and sends a
 * "hello" message before opening the main screen. On creation a VersionFetcher compares the server
 * version code with the installed one and can start a background APK download. That download
 * thread reports to progressHandler through shared fields, and an install dialog then checks the
 * APK signature before handing it to the system installer.
 */
package com.syvevel.im.module.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotix.reporter.LogcatReporter;
import com.google.gson.Gson;
import com.json.JsonHelper;
import com.log.Logger;
import com.tools.ToastDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.User;
import com.syvevel.im.client.MqttPushMessageReceiver;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.forgetpwd.ForgetPassword;
import com.syvevel.im.module.register.RegisterVerify;
import com.syvevel.im.server.MqttPushService;
import com.syvevel.im.server.PushManager;
import com.syvevel.im.utils.LoadingDialog;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils;
import com.syvevel.newpage.MainActivity2;
import com.syvevel.request.BindInfoRequest;
import com.syvevel.request.FriendListFetcher;
import com.syvevel.request.GroupListSaveTask;
import com.syvevel.request.SigninInfoLoader;
import com.syvevel.request.VersionFetcher;
import com.evvirel.update.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class LoginActivity extends FragmentActivity implements MqttPushMessageReceiver.BindListener {
    /**
     * Each activity instance shares this static field.
     */
    private static String cachedText;
    private SharePreferenceUtil spUtil;
    private Gson gson;
    /**
     * Holds the "code" value from the last login response; only "200" leads to the main screen.
     */
    private String responseCode;
    private String responseMessage;
    /**
     * Holds the "user_id" from the login response; it keys the per-user DAOs and is stored as the
     * user identifier.
     */
    private String userId;
    private EditText usernameInput;
    private EditText passwordInput;
    private String extraText;
    /**
     * Read from the stored nick at creation, which holds the account name typed at the last login
     * attempt.
     */
    private String token;
    private LoadingDialog loadingDialog;
    private LinearLayout linearLayout;
    private String pendingText;
    private String versionName, versionCodeText, updateContent, updateSize;
    private Dialog installDialog;

    private TextView updateVersionCodeView, updateSizeView, updateContentView;
    private Button updateLaterButton, updateNowButton;

    private Button installLaterButton, installNowButton;

    private ProgressBar updateProgressBar;
    private Button progressCancelButton;

    /**
     * Percentage written by the download thread and read by progressHandler when it gets
     * MSG_PROGRESS.
     */
    private int downloadProgress;
    /**
     * Set by the progress dialog's cancel button and checked by the download thread after each
     * buffer is written; each "update now" click resets it to false.
     */
    private boolean cancelDownload;
    /**
     * The client code comes from the installed package and the server code from the "vercode"
     * field; the update dialog appears only when the server code is higher.
     */
    private int clientVersionCode, serverVersionCode;
    /**
     * Message codes for progressHandler: MSG_PROGRESS refreshes the progress bar and MSG_INSTALL
     * opens the install dialog.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_INSTALL = 2;
    private ChatDao userDao;
    /**
     * Sends the "hello" message after a successful bind; onDestroy and the timeout task cancel it.
     */
    private ResendTask messageLoginTask;
    private Button telLoginButton;
    private SigninInfoLoader serviceTask;
    private BindInfoRequest syncTask;
    private VersionFetcher versionTask;
    /**
     * The current login request; the callbacks null it after cancelling so that a later attempt
     * builds a new one.
     */
    private LoginRequest loginRequest;
    //登录超时：关闭加载框，停止请求并清除保存的账号密码
    private Runnable loginTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog != null) {
                Logger.log(TAG, "mLoadingDialog.dismiss()");
                loadingDialog.dismiss();
            }
            Logger.log(TAG, "task == null?");
            if (loginRequest != null) {
                Logger.log(TAG, "task.stop()");
                loginRequest.cancel();
            }
            if (messageLoginTask != null) {
                Logger.log(TAG, "task.stop()");
                messageLoginTask.cancel();
            }
            // Both saved values are cleared, so the next start shows no account name from this
            // attempt.
            spUtil.setNick(null);
            spUtil.setPassword(null);
        }
    };
    private ToastDialog tipDialog;
    /**
     * Set by the download thread before any MSG_INSTALL is sent, so the install dialog can read it
     * only after a download has finished.
     */
    private String apkDirectory;
    private ProgressDialog progressDialog;
    private final String TAG = "LoginActivity";
    /**
     * Created once per activity instance in onCreate, and logging starts straight away.
     */
    LogcatReporter connectionManager = null;
    /**
     * Runs the bind retry and the login timeout; onDestroy clears it and sets it to null.
     */
    private Handler mainHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The version check runs before the views are bound, so its reply may arrive while the
        // form is already in use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        spUtil = YjbApplication.getInstance().getSpUtil();
        gson = YjbApplication.getInstance().getGson();
        token = spUtil.getNick();
        loadingDialog = new LoadingDialog();
        checkVersion();
        if (connectionManager == null) {
            connectionManager = LogcatReporter.getInstance(this);
            connectionManager.startLogging();
        }
        //注册绑定服务监听
        MqttPushMessageReceiver.bindListeners.add(this);

        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);

        telLoginButton = (Button) findViewById(R.id.btn_login_tel);
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root);
        Button submitButton = (Button) findViewById(R.id.submitButton);

        // The saved user id holds the "user_name" from the last successful login, so the form is
        // prefilled with it.
        if (!TextUtils.isEmpty(spUtil.getUserId())) {
            usernameInput.setText(spUtil.getUserId());
        }


        // Switches to phone-number login and passes "2" as the "class" extra.
        telLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, LoginTelAc.class);
                i.putExtra("class", "2");
                startActivity(i);
            }
        });

    }

    /**
     * Click handler that only forwards to attemptLogin.
     */
    public void login(View v) {
        attemptLogin();

    }

    /**
     * Validates the input and sends the login request, whose callbacks decide the outcome; any
     * failed check shows a toast and returns before the loading dialog appears.
     */
    private void attemptLogin() {
        if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
            ToastUtils.showLongToast(LoginActivity.this, R.string.net_error_tip);
            return;
        }

        // Only the user name is trimmed for the empty check; both values are trimmed again when
        // they are passed to the request.
        String userNameText = usernameInput.getText().toString().trim();
        String passwordText = passwordInput.getText().toString();
        if (TextUtils.isEmpty(userNameText)) {
            ToastUtils.showLongToast(LoginActivity.this, "赢金号不能为空");
            return;
        }

        if (TextUtils.isEmpty(passwordText)) {

            ToastUtils.showLongToast(LoginActivity.this, "密码不能为空");
        } else {

            // The callbacks set loadingDialog to null when they finish, so it has to be rebuilt
            // for every attempt after the first.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog();
            }
            loadingDialog.setMessage(getResources().getString(R.string.log_in));
            loadingDialog.show(getSupportFragmentManager(), "LOADING_DIALOG");
            loadingDialog.setCancelable(true);
            // The account name is saved before the reply arrives, and a default head icon is set
            // for a new session.
            spUtil.setNick(usernameInput.getText().toString());
            spUtil.setHeadIcon(R.drawable.h17);//设置默认头像
            // Arguments: "1", an empty string, the trimmed account and password, another empty
            // string, then the endpoint path "api/user.php".
            loginRequest = new LoginRequest("1", "", usernameInput.getText().toString().trim(),
                    passwordInput.getText().toString().trim(), "", "api/user.php");
            loginRequest.setSuccessCallback(new LoginRequest.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The reply is nested as {"return":{"code":...,"data":{...}}}; each
                        // getString2 call goes down one level.
                        responseCode = JsonHelper.getString2(JsonHelper.getString2(response, "return"), "code");

                        Logger.log("LoginActivity", "code==" + responseCode);

                        // user_id is read and stored before the code is checked, so a reply that
                        // is not "200" can still overwrite the stored identifier.
                        userId = JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(response, "return"), "data"), "user_id");
                        YjbApplication.getInstance().getSpUtil().setUserIdentifier(userId);
                        Logger.log("LoginActivity", "user_id==" + userId);

                        // Any other code shows nothing here; the finally block only closes the
                        // loading dialog, and the user stays on the form.
                        if (responseCode.equals("200")) {  //登录成功后
                            spUtil.setUserId(JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(response, "return"), "data"), "user_name"));
                            spUtil.setHeadImageUrl(JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(response, "return"), "data"), "image"));
                            spUtil.setToken(JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(response, "return"), "data"), "token"));
                            spUtil.setNick(usernameInput.getText().toString().trim());  //        登录账号
                            spUtil.setPassword(passwordInput.getText().toString().trim());  //登录密码
                            spUtil.setUserIdentifier(userId);  //将用户号存进去
                            Logger.log("LoginActivity", "setUserID=" + userId);
                            spUtil.setChannelId("self");
                            Logger.log(TAG, "Login Success,Start work");
                            // The MQTT device id is set to the user name from this reply.
                            spUtil.putString("mqttDeviceID", spUtil.getUserId());
                            //初始化消息数据库
                            if (!TextUtils.isEmpty(YjbApplication.getInstance().getSpUtil().getUserId())) {
                                // The DAOs are static and opened only once per process for the
                                // first user who logs in; later logins reuse them unless the
                                // switch-account flag asks for switchUser.
                                if (YjbApplication.messageDao == null) {
                                    Logger.log(TAG, "初始化数据库" + YjbApplication.getInstance().getSpUtil().getUserId());
                                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), userId);
                                }

                                // When an account switch is flagged, the message DAO is moved to
                                // the new user, the socket login runs again, and the flag is
                                // cleared so this happens only once.
                                if (YjbApplication.getInstance().getSpUtil().isSwitchAccount()) {
                                    YjbApplication.messageDao.switchUser(userId);
                                    PushManager.loginWs();
                                    YjbApplication.getInstance().getSpUtil().setSwitchAccount(false);
                                }
                                //加载好友列表
                                if (YjbApplication.userDao == null) {
                                    YjbApplication.userDao = DataInfoFactory.getUserDao(getApplicationContext(), userId);
                                }
                                // Both refreshes send the stored identifier and user name, with
                                // "Android" as the platform.
                                new FriendListFetcher(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(),
                                        "Android", "api/friend.php").fetch();  //更新朋友列表
                                new GroupListSaveTask(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(),
                                        "Android", "api/group.php").send(); //更新群组列表
                            }
                            // Blocks the thread running this callback for 500 ms before the main
                            // screen opens.
                            SystemClock.sleep(500);
                            goToMain();
                        }


                    } catch (Exception e) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.request_fail),
                                Toast.LENGTH_SHORT).show();
                        if (loginRequest != null) {
                            loginRequest.cancel();
                            loginRequest = null;
                        }
                    } finally {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                }
            });
            loginRequest.setErrorCallback(new LoginRequest.ErrorCallback() {
                @Override
                public void onError(String error) {
                    try {
                        // A transport failure is marked by the "sendError" text; other errors are
                        // server JSON whose return.message is shown to the user.
                        if (error.contains("sendError")) {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.request_fail),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String code = JsonHelper.getString2(JsonHelper.getString2(error, "return"), "message");
                        Toast.makeText(LoginActivity.this, code, Toast.LENGTH_SHORT).show();
                        loginRequest.cancel();
                        loginRequest = null;
                        // The finally block below still runs after this return and closes the
                        // loading dialog.
                        return;
                    } catch (Exception e) {
                        if (loginRequest != null) {
                            loginRequest.cancel();
                            loginRequest = null;
                        }
                    } finally {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                }
            });
            loginRequest.send();
        }
    }

    /**
     * Finishing the activity removes the login screen from the back stack.
     */
    protected void goToMain() {
        Intent i = new Intent(LoginActivity.this, MainActivity2.class);
        startActivity(i);
        finish();
    }

    public void SignUp(View v) {
        Intent i = new Intent(LoginActivity.this, RegisterVerify.class);
        startActivity(i);
    }

    public void Forget(View v) {
        Intent i = new Intent(LoginActivity.this, ForgetPassword.class);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests still running are cancelled so their callbacks do not touch a destroyed
        // activity.
        if (loginRequest != null) {
            loginRequest.cancel();
        }

        if (messageLoginTask != null) {
            messageLoginTask.cancel();
        }
        // The listener list is static, so leaving this activity in it would keep it alive and let
        // it receive bind results after it is destroyed.
        MqttPushMessageReceiver.bindListeners.remove(this);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        // Setting the handler to null also stops a running download, because the thread breaks out
        // of its loop when it sees a null handler.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
    }


    @Override
    public void onBindResult(String user, int success) {

        Logger.log("TAG", "Login Activity onBind ");

        if (success == 0) {

            Logger.log("TAG", "Login Activity onBind success User ID=" + user);
            // Builds the user's own record from the stored id, channel, nick and head icon, with 0
            // as the last argument.
            User myInfo = new User(spUtil.getUserId(), spUtil.getChannelId(), spUtil.getNick(), spUtil.getHeadIcon(), 0);
            YjbApplication.getInstance().getUserDB().saveUser(myInfo);
            // A message with the id "hello" and an empty body, sent as JSON for the current user
            // id.
            com.syvevel.im.bean.Message msg = new com.syvevel.im.bean.Message(System.currentTimeMillis(), "");
            msg.setMsgId("hello");
            messageLoginTask = new ResendTask(gson.toJson(msg), spUtil.getUserId());
            messageLoginTask.setCallback(new ResendTask.Callback() {
                @Override
                public void onComplete() {
                    // When the send completes, the timeout is cancelled so it cannot clear the
                    // saved credentials after a successful login.
                    if (loadingDialog != null && loadingDialog.isVisible()) {
                        loadingDialog.dismiss();
                    }
                    mainHandler.removeCallbacks(loginTimeoutTask);
                    startActivity(new Intent(LoginActivity.this, MainActivity2.class));
                    LoginActivity.this.finish();
                }
            });
            messageLoginTask.send();

        }


    }

    /**
     * Binds the user once MqttPushService reports that it is working, and otherwise checks again
     * after 3000 ms; the user id is passed for both bind arguments.
     */
    private Runnable bindRetryTask = new Runnable() {
        @Override
        public void run() {
            if (MqttPushService.isWorking()) {

                MqttPushService.bindUser(spUtil.getUserId(), spUtil.getUserId());
                mainHandler.removeCallbacks(bindRetryTask);
            } else {
                mainHandler.postDelayed(bindRetryTask, 3000);
            }
        }
    };

    /**
     * Asks the server for the latest version and shows the update dialog when its code is higher
     * than the installed one; every exception, including the one from a non-numeric "vercode", is
     * caught here and ends the check without a message.
     */
    private void checkVersion() {
        try {
            int getClientVercode = VersionInfo.getVersionCode(LoginActivity.this);
            Logger.log("LoginActivity", "getClientVercode=" + getClientVercode);
            clientVersionCode = Integer.valueOf(getClientVercode);
            Logger.log("LoginActivity", "clientVercode=" + clientVersionCode);
            versionTask = new VersionFetcher("1", spUtil.getUserId(), "Android", "api/version.php");
            versionTask.setSuccessListener(new VersionFetcher.VersionSuccessListener() {
                @SuppressLint("NewApi")
                @Override
                public void onSuccess(String response) {
                    try {
                        if (response != null) {

                            versionName = JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(
                                    response, "return"), "data"), "vername");
                            Logger.log("LoginActivity", "vername=" + versionName);
                            versionCodeText = JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(
                                    response, "return"), "data"), "vercode");
                            Logger.log("LoginActivity", "vercode=" + versionCodeText);
                            updateContent = JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(
                                    response, "return"), "data"), "content");
                            Logger.log("LoginActivity", "content=" + updateContent);
                            updateSize = JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(
                                    response, "return"), "data"), "size");
                            Logger.log("LoginActivity", "size=" + updateSize);
                            // Integer.valueOf throws on a missing or non-numeric value, which
                            // takes the inner catch and cancels the fetch.
                            serverVersionCode = Integer.valueOf(versionCodeText);

                            Logger.log("LoginActivity", "serverVercode=" + serverVersionCode);
                            // For example, server code 12 against installed code 11 shows the
                            // dialog; equal codes do not.
                            if (serverVersionCode > clientVersionCode) {
                                View updateView = getLayoutInflater().inflate(R.layout.update_dialog, null);
                                updateVersionCodeView = (TextView) updateView
                                        .findViewById(R.id.update_dialog_vercode);

                                updateSizeView = (TextView) updateView
                                        .findViewById(R.id.update_dialog_size);
                                updateContentView = (TextView) updateView
                                        .findViewById(R.id.update_dialog_content);

                                updateLaterButton = (Button) updateView.findViewById(R.id.update_later);
                                updateNowButton = (Button) updateView.findViewById(R.id.update_now);


                                final Dialog dialog = new Dialog(LoginActivity.this);
                                // The dialog is shown before its window is styled and its content
                                // set, with a transparent background and centred.
                                dialog.show();

                                Window window = dialog.getWindow();
                                WindowManager.LayoutParams layoutParams = window.getAttributes();
                                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                window.setGravity(Gravity.CENTER);
                                window.setAttributes(layoutParams);
                                dialog.setContentView(updateView);

                                // The label puts "1." before the server version name, so "5" is
                                // shown as "1.5".
                                updateVersionCodeView.setText("1." + versionName);
                                updateSizeView.setText(updateSize);
                                updateContentView.setText(updateContent);


                                updateLaterButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                    }
                                });
                                updateNowButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();
                                        // Cleared for every new download so that a cancel from an
                                        // earlier attempt does not stop this one at once.
                                        cancelDownload = false;

                                        final LayoutInflater inflater = getLayoutInflater();
                                        final View progressView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.update_dialog_progress, null);
                                        updateProgressBar = (ProgressBar) progressView
                                                .findViewById(R.id.update_progress);

                                        progressCancelButton = (Button) progressView.findViewById(R.id.update_progress_cancle);
                                        progressDialog = new ProgressDialog(LoginActivity.this);
                                        // The progress dialog cannot be dismissed by touch or
                                        // back; only its own cancel button or the end of the
                                        // download closes it.
                                        progressDialog.setCancelable(false);
                                        progressDialog.setMax(100);
                                        progressDialog.show();
                                        progressDialog.setContentView(progressView);

                                        progressCancelButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                progressDialog.dismiss();
                                                cancelDownload = true;
                                            }
                                        });

                                        downloadApk();
                                    }
                                });


                            }
                        }
                        // The fetch is cancelled once the reply has been handled, whether or not
                        // an update was offered.
                        versionTask.cancel();
                    } catch (Exception e) {
                        if (versionTask != null) {

                            versionTask.cancel();
                            versionTask = null;
                        }


                    }
                }
            });
            versionTask.setErrorListener(new VersionFetcher.VersionErrorListener() {
                @Override
                public void onError(String error) {
                    if (error != null) {
                        versionTask.cancel();
                        versionTask = null;
                    }
                }
            });
            versionTask.fetch();
        } catch (Exception e) {
        }
    }

    /**
     * Streams the APK to <app dir>/apk/SyveVel_gwm.apk in 1024-byte chunks, sending MSG_PROGRESS
     * for each read and MSG_INSTALL at end of stream; nothing happens if external storage is not
     * mounted.
     */
    private class DownloadApkThread extends Thread {


        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String SDCardRoot = FileUtils.getAppDir() + "/";
                    apkDirectory = SDCardRoot + "apk";
                    URL url = new URL("http://download.example/Apkandroid/update.apk");
                    Logger.log("downloadApkThread", "url==" + url.toString());
                    conn = (HttpURLConnection) url.openConnection();
                    // Asking for the identity encoding keeps the body uncompressed, so the content
                    // length matches the bytes counted.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    int fileLength = conn.getContentLength();
                    Logger.log("LoginActivity", "获取文件大小=" + fileLength);
                    is = conn.getInputStream();

                    File file = new File(apkDirectory);
                    if (!file.exists()) {
                        // mkdir creates only the last directory, so the app directory must already
                        // exist.
                        file.mkdir();
                    }
                    File ApkFile = new File(apkDirectory, "SyveVel_gwm.apk");
                    fos = new FileOutputStream(ApkFile);

                    int count = 0;
                    byte[] buffer = new byte[1024];

                    while (true) {
                        int numread = is.read(buffer);
                        if (numread > 0) count += numread;
                        // For example, 512000 bytes read of 1024000 gives 50; the float division
                        // keeps the fraction until the final cast.
                        downloadProgress = (int) (((float) count / fileLength) * 100);
                        // The field is copied to a local first because onDestroy can set it to
                        // null between the check and the send.
                        Handler h = progressHandler;
                        if (h == null) {
                            break;
                        }
                        h.sendEmptyMessage(MSG_PROGRESS);
                        //更新进度
                        if (numread <= 0) {
                            //下载完成
                            h.sendEmptyMessage(MSG_INSTALL);
                            Logger.log("LoginActivity", "下载完成");
                            break;
                        }
                        fos.write(buffer, 0, numread);
                        // The flag is checked only after a write, so a cancelled download leaves a
                        // partial file without sending MSG_INSTALL.
                        if (cancelDownload) {
                            break;
                        }
                    }
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (IOException ignored) { }
                }
                if (is != null) {
                    try { is.close(); } catch (IOException ignored) { }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Closes the progress dialog after every outcome, including a cancel or an I/O error.
            progressDialog.dismiss();
        }

    }

    private void downloadApk() {
        new DownloadApkThread().start();

    }

    /**
     * Builds the install prompt; "install now" goes on only if the downloaded file exists and the
     * APK at the external storage path passes isSignedLikeThisApp.
     */
    private void showInstallDialog() {
        View installView = getLayoutInflater().inflate(R.layout.update_dialog_install, null);
        installLaterButton = (Button) installView.findViewById(R.id.update_install_later);
        installNowButton = (Button) installView.findViewById(R.id.update_install_now);
        installDialog = new Dialog(LoginActivity.this);
        installDialog.show();
        Window window = installDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);
        installDialog.setContentView(installView);
        installLaterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                installDialog.dismiss();
            }
        });
        installNowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                installDialog.dismiss();
                File file = new File(apkDirectory, "SyveVel_gwm.apk");
                if (file.exists()) {
                    File installFile = new File(
                            Environment.getExternalStorageDirectory(), "/YJB/apk/SyveVel_gwm.apk");
                    // If the check fails, both files are deleted and the generic failure toast is
                    // shown instead of starting the installer.
                    if (!isSignedLikeThisApp(installFile)) {
                        file.delete();
                        installFile.delete();
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.request_fail),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Logger.log("zzzzzzzzzzzzzzzzz", Environment.getExternalStorageDirectory()
                            + "SyveVel_gwm.apk");
                    // Starts the system package installer on the file with the APK MIME type;
                    // NEW_TASK starts it in its own task.
                    intent.setDataAndType(Uri.fromFile(installFile),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LoginActivity.this.startActivity(intent);
                }

            }
        });

    }

    //安装包须与当前应用包名相同且签名一致
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            // A null result means the file could not be parsed as a package, which counts as a
            // mismatch along with a missing signature array or a different package name.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares each Signature in order, so the APK and the installed app
            // must have the same signatures in the same order.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows a ToastDialog holding the given text and keeps it in tipDialog.
     */
    private void showTipDialog(String tip) {
        tipDialog = new ToastDialog(LoginActivity.this, tip);
        tipDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back sends the user to the home screen instead of finishing this activity, so login is
        // not closed and the key event is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            flag = true;
            return flag;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //使用Handler更新进度条，下载完成后显示安装对话框
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // Uses the percentage the download thread stored just before sending this
                    // message.
                    updateProgressBar.setProgress(downloadProgress);
                    break;
                case MSG_INSTALL:
                    showInstallDialog();
                    break;
                default:
                    break;
            }
        }
    };

}

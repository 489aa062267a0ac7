/*
 * Password step of phone login. It shows the zone and number passed in, and lets the user go back,
 * switch to code verification or submit. Submitting checks the network and a non-empty password,
 * shows a loading dialog and sends a LoginRequest. On a "200" code, the success callback stores
 * session data, opens per-user DAOs held in YjbApplication statics, starts GetContactInfoService,
 * seeds a welcome message for the user's first login and opens MainActivity2. Both callbacks
 * dismiss the dialog and drop the request in their finally blocks.
 */
package com.syvevel.im.module.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.tools.TimeUtil;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.server.GetContactInfoService;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils;
import com.syvevel.newpage.MainActivity2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手机登录密码输入界面
 */
public class LoginTelPwdAc extends Activity {

    private LinearLayout backLayout;
    private TextView telView;
    private EditText pwdInput;
    private Button verifyButton;
    private Button submitButton;
    private String zoneNum;
    private String tel;
    private SharePreferenceUtil spUtil;
    private LoginRequest request;
    private LoadingDialog2 progressDialog;
    /**
     * Written by the success callback from return.code; only "200" continues the login.
     */
    private String resultCode;
    private String userId;

    private String TAG = LoginTelPwdAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 初始化当前语言并保存到本地
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.login_tel_pwd);
        backLayout = (LinearLayout) findViewById(R.id.login_telpwd_back);
        telView = (TextView) findViewById(R.id.tv_login_telpwd_tel);
        pwdInput = (EditText) findViewById(R.id.edit_login_telpwd_pwd);
        verifyButton = (Button) findViewById(R.id.btn_login_telpwd_ver);
        submitButton = (Button)  findViewById(R.id.btn_login_telpwd_sub);
        // 获得SharedPreference
        spUtil = YjbApplication.getInstance().getSpUtil();
        // 获取数据
        Intent in = getIntent();
        zoneNum = in.getStringExtra("zonenum");
        tel = in.getStringExtra("tel");
        // For example, zonenum "852" and tel "12345678" give "+852  12345678"; without a zone,
        // "+86  12345678" is shown.
        String formatTel = !TextUtils.isEmpty(zoneNum) ? "+" + zoneNum + "  " + tel : "+86  " + tel;
        telView.setText(formatTel);
        // 返回跳转
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new LoginTelAc gets no extras, so it falls back to its default +86 code and
                // region label.
                startActivity(new Intent(LoginTelPwdAc.this, LoginTelAc.class));
                finish();
            }
        });
        // 跳转到手机验证码登录界面
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(LoginTelPwdAc.this, LoginTelVerifyAc.class);
                // zoneNum is forwarded as received and may be null here, unlike in login(), which
                // substitutes "86".
                in.putExtra("zonenum", zoneNum);
                in.putExtra("tel", tel);
                startActivity(in);
            }
        });
        // 登录
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /** 用户登录 **/
    private void login() {
        // The network is checked before the password; only when both checks pass are a dialog
        // shown and a request created.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showLongToast(LoginTelPwdAc.this, R.string.net_error_tip);
        } else if (TextUtils.isEmpty(pwdInput.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.input_pwd), Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is reused if present. Both callbacks set it to null after dismissing, so
            // the next attempt builds a fresh one.
            if (progressDialog == null) progressDialog = new LoadingDialog2(LoginTelPwdAc.this);
            progressDialog.setMessage(getResources().getString(R.string.log_in));
            progressDialog.setCancelable(true);
            progressDialog.show();
            // 访问请求
            request = new LoginRequest("2",
                    !TextUtils.isEmpty(zoneNum) ? zoneNum:"86", tel, pwdInput.getText().toString().trim(), "", "api/user.php");
            // The server reply nests fields as result → "return" → "code", and result → "return" →
            // "data" → user fields.
            request.setSuccessCallback(new LoginRequest.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // 解析服务器返回的数据
                        resultCode = JsonHelper.getString2(JsonHelper.getString2(result, "return"), "code");
                        Logger.log(TAG, "code==" + resultCode);
                        // user_id is read and saved as the identifier before the code check, so it
                        // is stored even when the code is not "200".
                        userId = JsonHelper.getString2(
                                JsonHelper.getString2(JsonHelper.getString2(result, "return"), "data"), "user_id");
                        YjbApplication.getInstance().getSpUtil().setUserIdentifier(userId);
                        Logger.log(TAG, "user_id==" + userId);
                        // 访问成功
                        if (resultCode.equals("200")) {
                            // The stored "user id" is the response's user_name, while user_id
                            // becomes the identifier. The nick is set to the phone number, and the
                            // password is stored trimmed as it was sent.
                            spUtil.setUserId(JsonHelper.getString2(
                                    JsonHelper.getString2(JsonHelper.getString2(result, "return"), "data"), "user_name"));
                            spUtil.setHeadImageUrl(JsonHelper.getString2(
                                    JsonHelper.getString2(JsonHelper.getString2(result, "return"), "data"), "image"));
                            spUtil.setNick(tel);
                            spUtil.setPassword(pwdInput.getText().toString().trim());
                            spUtil.setUserIdentifier(userId);
                            Logger.log(TAG, "setUserID=" + userId);
                            spUtil.setToken(JsonHelper.getString2(
                                    JsonHelper.getString2(JsonHelper.getString2(result, "return"), "data"), "token"));
                            spUtil.setChannelId("self");
                            Logger.log(TAG, "Login Success,Start work");
                            // The MQTT device id is the user_name that was just stored.
                            spUtil.putString("mqttDeviceID", spUtil.getUserId());
                            // DAOs are built only when a user name came back. Each is created only
                            // while its static field is null and is then reused.
                            if (!TextUtils.isEmpty(YjbApplication.getInstance().getSpUtil().getUserId())) {
                                if (YjbApplication.messageDao == null) {
                                    Logger.log(TAG, "初始化数据库" + YjbApplication.getInstance().getSpUtil().getUserId());
                                    YjbApplication.messageDao = DataInfoFactory
                                            .getMessageDao(getApplicationContext(), userId);
                                }
                                // 判断是否是重新登录
                                if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))
                                        && getIntent().getStringExtra("type").equals("relogin")) {
                                    YjbApplication.getInstance().reLogin = true;
                                    YjbApplication.messageDao.resetSession(userId);
                                }
                                if (YjbApplication.getInstance().getSpUtil().isSwitchAccount()) {
                                    YjbApplication.messageDao.resetSession(userId);
                                    YjbApplication.getInstance().getSpUtil().setSwitchAccount(false);
                                }
                                if (YjbApplication.userDao == null) {
                                    YjbApplication.userDao = DataInfoFactory
                                            .getUserDao(getApplicationContext(), userId);
                                }
                                startService(new Intent(LoginTelPwdAc.this, GetContactInfoService.class));
                            }

                            // 保存首次安装的欢迎信息
                            if (spUtil.isFirstInstall(userId)) {
                                saveWelcomeMessage(userId);
                                spUtil.setFirstInstall(false, userId);
                            }
                            // The loading dialog stays visible during this pause and the
                            // navigation, because it is dismissed only in finally.
                            SystemClock.sleep(500);
                            enterMainActivity();
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (request != null)
                            request = null;
                    }
                }
            });
            request.setErrorCallback(new LoginRequest.ErrorCallback() {
                @Override
                public void onError(String error) {
                    try {
                        // An error text containing "sendError" gets the generic request_fail
                        // toast. Any other text is parsed as JSON and its return.message is shown.
                        // The early return still runs finally.
                        if (error.contains("sendError")) {
                            Toast.makeText(LoginTelPwdAc.this,
                                    getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String message = JsonHelper.getString2(JsonHelper.getString2(error, "return"), "message");
                        Toast.makeText(LoginTelPwdAc.this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (request != null)
                            request = null;
                    }
                }
            });
            // Sent only after both callbacks are attached, so any reply finds a handler.
            request.send();
        }
    }
    /** 登录成功跳转界面 **/
    protected void enterMainActivity() {
        // Requires YjbApplication.messageDao to be set; login() creates it when a user name was
        // stored. Non-null drafts replace the application map's contents, and a null result leaves
        // that map unchanged.
        if (YjbApplication.messageDao.getDrafts() != null) {
            YjbApplication.getInstance().mDrafts.clear();
            YjbApplication.getInstance().mDrafts.putAll(YjbApplication.messageDao.getDrafts());
        }
        startActivity(new Intent(LoginTelPwdAc.this, MainActivity2.class));
        finish();
    }
    // 保存用户的欢迎信息
    private void saveWelcomeMessage(String userId) {
        try {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMessage(getResources().getString(R.string.welcome_yjb));
            chatMessage.setMsgType("16");
            chatMessage.setFrouserid("6");
            chatMessage.setTouserid(userId);
            // The current millisecond time serves as the alternate message id.
            chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
            chatMessage.setImage("R.drawable.yjb_group");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and reparsing drops the milliseconds, so 12:00:00.789 becomes
            // 12:00:00.000 for both the date and the show-time text.
            Date date = format.parse(format.format(System.currentTimeMillis()));
            Logger.log(TAG, "send time------>" + TimeUtil.formatShowTime(format.format(date)));
            chatMessage.setDate(date);
            try {
                if (false) {
                    throw (ParseException) null;
                }
                // If TimeUtil throws NumberFormatException or ParseException, the trace is printed
                // and the message is still saved without a show-time string.
                chatMessage.setShowTimeStr(TimeUtil.formatShowTime(format.format(date)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            chatMessage.setType(1);
            Logger.log(TAG, "info.getType()=" + chatMessage.getType());
            chatMessage.setFrouserid("6");
            // The recipient is overwritten with the identifier stored in preferences, which
            // login() set from the same response.
            chatMessage.setTouserid(YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            chatMessage.setFrom(getResources().getString(R.string.system_noti));
            chatMessage.setFriendMark(getResources().getString(R.string.system_noti));
            chatMessage.setHeadImg("assets://system_informs_icon.png");
            chatMessage.setComing(true);
            chatMessage.setReaded(false);
            // This covers the case where login() skipped DAO creation because the user name was
            // empty; the DAO is then keyed by the stored identifier.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory
                        .getMessageDao(YjbApplication.getInstance(),
                                YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            }
            // isNewMessage guards against saving the same welcome message twice.
            boolean isSave = YjbApplication.messageDao
                    .isNewMessage(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), chatMessage);
            if (isSave)
                YjbApplication.messageDao
                        .saveMessage(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), chatMessage);

        } catch (Exception e) {
            // Any failure here is printed and logged, and login proceeds to the main screen
            // regardless.
            e.printStackTrace();
            Logger.log(TAG, e.toString());
        }
    }
}

/*
 * Screen where a user logs in with a phone number and an SMS verification code. It reads the zone
 * and number from the launching Intent and lets the user request a code, switch to password login,
 * or submit. Requesting a code goes through a confirmation dialog; confirming starts a 60-second
 * countdown on the button and asks GetVerifyCodePresenter for a code on a worker thread.
 * Submitting builds a LoginRequest of type "3". Its success callback stores the returned account
 * fields in preferences, prepares the message and user DAOs on the application, wipes local data
 * for relogin or account switches, adds a welcome message on the first install and opens the main
 * screen. onSuccess and onError at the end serve the verify-code presenter and only show the
 * server's message.
 */
package com.syvevel.im.module.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.tools.TimeUtil;
import com.syvevel.im.Presenter.GetVerifyCodePresenter;
import com.syvevel.im.Presenter.view.GetVerifyCodeCallback;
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

public class LoginTelVerifyAc extends Activity implements View.OnClickListener,GetVerifyCodeCallback {

    private LinearLayout backLayout;
    private TextView telText;
    private Button verifyButton;
    private EditText codeInput;
    private Button pwdButton;
    private Button submitButton;
    private String tag = LoginTelVerifyAc.class.getSimpleName();
    private SharePreferenceUtil prefs;
    private String userId;
    private String code;
    /**
     * Counts down 60,000 ms in 1000 ms ticks; it is built with the Activity but started only when
     * the handler receives message 17.
     */
    private VerifyCodeTimer countDownTimer = new VerifyCodeTimer(1000 * 60, 1000);//init timer,1 min
    private String zoneNum, phone;
    private GetVerifyCodePresenter verifyCodePresenter;
    private LoadingDialog2 loadingDialog = null;
    private LoginRequest loginTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Called before setContentView, so the layout is inflated after the app language has been
        // set.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.login_tel_verify);
        backLayout = (LinearLayout)findViewById(R.id.login_telver_back);
        telText = (TextView)findViewById(R.id.tv_login_telver_tel);
        codeInput = (EditText)findViewById(R.id.edit_login_telver_pwd);
        verifyButton = (Button)findViewById(R.id.btn_login_telver_verify);
        pwdButton = (Button)findViewById(R.id.btn_login_telver_pwd);
        submitButton = (Button)findViewById(R.id.btn_login_telver_sub);

        prefs = YjbApplication.getInstance().getSpUtil();

        Intent intent = this.getIntent();
        zoneNum = intent.getStringExtra("zonenum");
        phone = intent.getStringExtra("tel");
        // Shows "+  " followed by zone and phone with no gap between them, or "+86  " and the
        // phone when no zone was passed; e.g. zone "44" and phone "7700" display "+  447700".
        telText.setText(!TextUtils.isEmpty(zoneNum)? ("+  "+zoneNum+phone): ("+86  "+phone));
        backLayout.setOnClickListener(this);
        pwdButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_telver_back:
                // Back explicitly opens LoginTelAc and finishes this screen instead of popping the
                // back stack.
                this.startActivity(new Intent(LoginTelVerifyAc.this,LoginTelAc.class));
                finish();
                break;
            case R.id.btn_login_telver_verify:
                final View inflate = getLayoutInflater().inflate(R.layout.login_tel_verify_dialog, null);
                TextView tvDialogTel = (TextView) inflate.findViewById(R.id.login_tel_verify_dialog_tel);
                Button tvDialogcancle = (Button) inflate.findViewById(R.id.login_tel_verify_dialog_cancle);
                Button tvDialogsub = (Button) inflate.findViewById(R.id.login_tel_verify_dialog_sub);


                // The dialog is shown before its window is adjusted and its content set;
                // ColorDrawable(0) makes the window background transparent, so only the inflated
                // layout's own background is visible.
                final Dialog dialog = new Dialog(this);
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                dialogWindow.setGravity(Gravity.CENTER);
                dialogWindow.setAttributes(lp);
                dialog.setContentView(inflate);

                tvDialogTel.setText(!TextUtils.isEmpty(zoneNum)? ("+  "+zoneNum+phone): ("+86  "+phone));
                //cancle
                tvDialogcancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                tvDialogsub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // With no phone number the dialog just closes and no code is requested.
                        if (!TextUtils.isEmpty(phone)) {

                            // Looper.prepare lets this worker thread host Handlers, and
                            // Looper.loop then blocks and keeps the thread processing messages, so
                            // any exception thrown before the loop starts is only logged.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Looper.prepare();
                                    try {
                                        // Message 17 goes to the main-thread handler below, which
                                        // starts the countdown; the countdown therefore starts
                                        // before the code is requested, whatever the request's
                                        // outcome.
                                        handler.sendEmptyMessage(17);
                                        verifyCodePresenter = new GetVerifyCodePresenter(LoginTelVerifyAc.this, zoneNum
                                                , phone, "0", prefs.getUserId(), "Android", "api/verify_code.php");
                                        verifyCodePresenter.loadVerifyCode();
                                        Looper.loop();
                                    } catch (Exception e) {
                                        Logger.log(tag, "Thread Exception=" + e.toString());
                                    }
                                }
                            }).start();
                        }
                    }
                });
                break;
            case R.id.btn_login_telver_pwd:
                // Password login is opened on top of this screen without finishing it, unlike the
                // back button.
                Intent intent = new Intent(LoginTelVerifyAc.this, LoginTelPwdAc.class);
                intent.putExtra("zonenum",zoneNum);
                intent.putExtra("tel",phone);
                startActivity(intent);
                break;
            case R.id.btn_login_telver_sub:
                login();

                break;
            default:
                break;
        }
    }

    private void login() {
        if(!NetworkUtils.isNetworkAvailable(LoginTelVerifyAc.this)){
            ToastUtils.showLongToast(LoginTelVerifyAc.this,R.string.net_error_tip);
            return;
        }
        // The empty check looks at the raw input, while the request below sends the trimmed text.
        if(TextUtils.isEmpty(codeInput.getText().toString())){
            Toast.makeText(LoginTelVerifyAc.this,this.getResources().getString(R.string.input_code),Toast.LENGTH_SHORT).show();
            return;
        }
        // One loading dialog is reused; both login callbacks dismiss it and set it to null in
        // their finally blocks.
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog2(LoginTelVerifyAc.this);
        }
        loadingDialog.setMessage(LoginTelVerifyAc.this.getResources().getString(R.string.log_in));
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        // Login type "3", zone defaulting to "86" when none was passed, an empty imei, and the
        // user endpoint path.
        loginTask = new LoginRequest("3",!TextUtils.isEmpty(zoneNum)?zoneNum:"86"
                ,phone,codeInput.getText().toString().trim(),"", "api/user.php");
        // LoginRequest calls this from onPostExecute, so it runs on the main thread and may touch
        // views directly.
        loginTask.setSuccessCallback(new LoginRequest.SuccessCallback() {
            @Override
            public void onSuccess(String json) {
                try{
                    String ret = JsonHelper.getString2(json,"return");
                    code = JsonHelper.getString2(ret,"code");
                    Logger.log(tag,"code=="+code);
                    String data = JsonHelper.getString2(ret,"data");
                    userId = JsonHelper.getString2(data,"user_id");
                    YjbApplication.getInstance().getSpUtil().setUserIdentifier(userId);
                    Logger.log(tag,"user_id=="+userId);
                    // LoginRequest only calls onSuccess for code "200", so this check repeats that
                    // gate.
                    if(code.equals("200")){
                        // The preference named user id is set to the server's user_name, while the
                        // server's user_id goes to the user identifier.
                        prefs.setUserId(JsonHelper.getString2(data, "user_name"));
                        prefs.setHeadImageUrl(JsonHelper.getString2(data, "image"));
                        prefs.setNick(phone);
                        prefs.setUserIdentifier(userId);
                        Logger.log(tag, "setUserID=" + userId);
                        prefs.setToken(JsonHelper.getString2(data, "token"));
                        prefs.setChannelId("self");
                        Logger.log(tag, "Login Success,Start work");
                        prefs.putString("",prefs.getUserId());
                        // DAO setup and the contact service start only when a user name was saved
                        // above.
                        if (!TextUtils.isEmpty(YjbApplication.getInstance().getSpUtil().getUserId())) {
                            // messageDao is a static on the application, created once for this
                            // userId; an existing instance is kept as is.
                            if (YjbApplication.messageDao == null) {
                                Logger.log(tag,"" + YjbApplication.getInstance().getSpUtil().getUserId());
                                YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), userId);
                            }
                            // relogin --- delete  all data
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
                                if (getIntent().getStringExtra("type").equals("relogin")) {
                                    YjbApplication.getInstance().reLogin = true;
                                    YjbApplication.messageDao.deleteAllData(userId);
                                }
                            }
                            // The switch-account flag is cleared after the wipe, so the data is
                            // deleted only once per switch.
                            if (YjbApplication.getInstance().getSpUtil().isSwitchAccount()) {
                                YjbApplication.messageDao.deleteAllData(userId);
                                YjbApplication.getInstance().getSpUtil().setSwitchAccount(false);
                            }
                            if (YjbApplication.userDao == null) {
                                YjbApplication.userDao = DataInfoFactory.getUserDao(getApplicationContext(), userId);
                            }
                            startService(new Intent(LoginTelVerifyAc.this, GetContactInfoService.class));
                        }
                        // The first-install flag is kept per userId, so each account gets the
                        // welcome message once on this device.
                        if (prefs.isFirstInstall(userId)) {
                            insertWelcomeMessage(userId);
                            prefs.setFirstInstall(false, userId);

                        }
                        // Blocks the calling (main) thread for 500 ms before the main screen
                        // opens.
                        SystemClock.sleep(500);
                        goToMain();
                    }
                }catch (Exception e){
                    Logger.log(tag,e.toString());
                }finally {
                    if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                    }
                    if (loginTask != null) {
                        loginTask = null;
                    }
                }

            }
        });

        loginTask.setErrorCallback(new LoginRequest.ErrorCallback() {
            @Override
            public void onError(String json) {
                try{
                    // "sendError" is LoginRequest's own signal for an offline resend or exhausted
                    // retries; any other payload is a server reply whose return.message is shown.
                    if (json.contains("sendError")) {
                        Toast.makeText(LoginTelVerifyAc.this,LoginTelVerifyAc.this.getResources().getString(R.string.request_fail),Toast.LENGTH_SHORT).show();
                    } else {
                        String ret = JsonHelper.getString2(json, "return");
                        String message = JsonHelper.getString2(ret, "message");
                        Toast.makeText(LoginTelVerifyAc.this,message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Logger.log(tag,e.toString());
                }finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (loginTask != null) {
                        loginTask = null;
                    }
                }
            }
        });
        loginTask.send();

    }

    protected void goToMain() {
        // Replaces the application's in-memory drafts with the ones stored by messageDao, then
        // opens the main screen and finishes this one.
        if (YjbApplication.messageDao.getDrafts() != null) {
            YjbApplication.getInstance().mDrafts.clear();
            YjbApplication.getInstance().mDrafts.putAll(YjbApplication.messageDao.getDrafts());

        }
        startActivity(new Intent(LoginTelVerifyAc.this, MainActivity2.class));
        finish();
    }

    /**
     * Builds a system notice of message type "16" from sender "6" to the current user and stores
     * it only if messageDao.shouldInsert agrees. Any exception is logged and swallowed, so a
     * failed insert never blocks login.
     */
    private void insertWelcomeMessage(String userId) {
        try {
            ChatMessage info = new ChatMessage();
            info.setMessage(getResources().getString(R.string.welcome_yjb));
            info.setMsgType("16");
            info.setFrouserid("6");
            info.setTouserid(userId);
            // The current time in milliseconds serves as the alternate message id.
            info.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
            info.setImage("R.drawable.yjb_group");
            // Formatting and then parsing the time drops the milliseconds, e.g. 12:00:00.987
            // becomes 12:00:00.000, so the stored Date matches the second-level display string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date2 = sdf.format(System.currentTimeMillis());
            Date sendTime = sdf.parse(date2);
            Logger.log(tag, "send time------>" + TimeUtil.formatShowTime(sdf.format(sendTime)));
            info.setDate(sendTime);
            try {
                info.setShowTimeStr(TimeUtil.formatShowTime(sdf.format(sendTime)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            info.setType(1);
            Logger.log(tag, "info.getType()=" + info.getType());
            info.setFrouserid("6");
            // The recipient is reset to the stored user identifier, which onSuccess sets to userId
            // before calling this method.
            info.setTouserid(YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            info.setFrom(getResources().getString(R.string.system_noti));
            info.setFriendMark(getResources().getString(R.string.system_noti));
            info.setHeadImg("assets://system_informs_icon.png");
            info.setComing(true);
            info.setReaded(false);
            // Creates the DAO if none exists yet, keyed by the stored identifier.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            }
            if (YjbApplication.messageDao.shouldInsert(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), info)) {
                YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), info);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, e.toString());
        }
    }

    /**
     * countdown timer
     */
    class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // While counting, the button is greyed out and unclickable, and shows the whole
            // seconds left; e.g. l = 45,300 shows "45" followed by the after_second text.
            verifyButton.setTextColor(Color.parseColor("#999999"));
            verifyButton.setClickable(false);
            verifyButton.setText(l / 1000 + getResources().getString(R.string.after_second));

            verifyButton.setBackgroundResource(R.drawable.login_send_msg_broder_small);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button gets back its highlight color, a resend label,
            // its large border and its clickability.
            verifyButton.setTextColor(Color.parseColor("#f2b643"));
            verifyButton.setText(getResources().getString(R.string.resend));
            verifyButton.setClickable(true);
            verifyButton.setBackgroundResource(R.drawable.login_send_msg_broder_big);

        }
    }

    /**
     * Created on the main thread when the Activity is built, so countDownTimer.start runs there
     * even though message 17 is sent from the worker thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what ==17){
                countDownTimer.start();
            }
        }
    };

    @Override
    public void onSuccess(String json) {
        try{
            String msg = JsonHelper.getString2(json,"message");
            Toast.makeText(LoginTelVerifyAc.this,msg,Toast.LENGTH_SHORT).show();
        }catch (Exception e){

        }

    }

    @Override
    public void onError(String json) {
        try{
            String msg = JsonHelper.getString2(json,"message");
            Toast.makeText(LoginTelVerifyAc.this,msg,Toast.LENGTH_SHORT).show();
        }catch (Exception e){

        }
    }


}

/*
 * First step of password recovery: the user picks a country code, enters a phone number, requests
 * an SMS code and submits it for checking. Pressing send starts a worker thread that posts message
 * 17 to sendHandler, which starts the 60-second resend countdown on the main thread. The same
 * worker hands phoneRunnable to a thread pool, and phoneRunnable forwards the trimmed phone number
 * as message 1 to VerifyHandler, which builds a GetVerifyCodePresenter and requests the code.
 * Pressing next builds a CheckVerifyCodePresenter, and its success callback opens
 * ForgetPsdResetpwd with the phone and code. countryCode is static, so the static VerifyHandler
 * reads whatever value the latest onCreate stored.
 */
package com.login.forgetpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.tools.ToastDialog;
import com.syvevel.im.Presenter.CheckVerifyCodePresenter;
import com.syvevel.im.Presenter.GetVerifyCodePresenter;
import com.syvevel.im.Presenter.view.GetVerifyCodeCallback;
import com.syvevel.im.Presenter.view.CheckVerifyCodeCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.login.CountryCodeAc;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;

import java.lang.ref.WeakReference;

/**
 * 忘记密码第一步，输入国际区号，手机号，验证码
 */

public class ForgetPassword extends Activity implements CheckVerifyCodeCallback, GetVerifyCodeCallback {
    private static String logTag = "ForgetPassword";
    private SharePreferenceUtil spUtil;
    /**
     * Static so the static VerifyHandler can read it. An empty or missing value makes both
     * presenters send "86".
     */
    private static String countryCode;
    private static String phone;
    /**
     * Read by PhoneSendRunnable, a static class, through its weak reference.
     */
    private EditText telEdit;
    private EditText codeEdit;
    private Button sendButton;
    private Button nextButton;
    private ImageView backButton;
    private ToastDialog tipDialog;
    private RelativeLayout countryLayout;
    private TextView countryNameView;
    private TextView countryCodeView;
    private String countryName;

    /**
     * Set by VerifyHandler on each send request, then released and set to null by onSuccess or
     * onError, including when their JSON reads throw.
     */
    private GetVerifyCodePresenter verifyPresenter;
    // 重新发送验证码倒计时
    private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60000, 1000);
    /**
     * Replaced on each press of next. Only the reference is cleared in the check callbacks; no
     * release call is made on it.
     */
    private CheckVerifyCodePresenter checkPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever language it sets is in effect when the layout
        // and its strings are inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.forget_password);
        backButton = (ImageView) findViewById(R.id.forget_psd_back);
        telEdit = (EditText) findViewById(R.id.edit_forget_psd_tel);
        codeEdit = (EditText) findViewById(R.id.edit_forget_psd_code);
        sendButton = (Button) findViewById(R.id.btn_forget_psd_send);
        nextButton = (Button) findViewById(R.id.btn_forget_psd_next);
        countryLayout = (RelativeLayout)findViewById(R.id.rl_forget_pwd_country);
        countryNameView = (TextView)findViewById(R.id.forget_pwd_country_name);
        countryCodeView = (TextView)findViewById(R.id.forget_pwd_country_code);
        spUtil = YjbApplication.getInstance().getSpUtil();

        Intent intent = getIntent();
        // Read only here in onCreate. When missing or empty, the label shows +86, matching the
        // "86" default that both presenters use.
        countryCode = intent.getStringExtra("countryCode");
        countryName = intent.getStringExtra("countryName");
        if (TextUtils.isEmpty(countryCode)){
            countryCodeView.setText("+86");
        }else{
            countryCodeView.setText("+"+countryCode);
        }
        // With no country name the plain region string is shown. Otherwise region_con is shown,
        // then two spaces, then the name.
        if (TextUtils.isEmpty(countryName)){
            countryNameView.setText(getResources().getString(R.string.region));
        }else {
            countryNameView.setText(getResources().getString(R.string.region_con) + "  "+countryName);
        }
        //返回上级页面
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //发送验证码
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the trimmed phone field is checked here. PhoneSendRunnable reads the number
                // again later, so that later value is what gets sent.
                if (TextUtils.isEmpty(telEdit.getText().toString().trim())) {
                    showTip(getResources().getString(R.string.credits_exchange_tel_edt));
                } else {
                    // The worker posts message 17 so the countdown starts on the main thread,
                    // where sendHandler is bound, then queues phoneRunnable on the pool. Its
                    // looper is quit before loop() is called, so loop() returns at once and the
                    // thread ends. Any exception is caught and ignored.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            Looper.prepare();
                            try {
                                sendHandler.sendEmptyMessage(17);
                                ThreadPoolUtils.execute(phoneRunnable);
                                Looper.myLooper().quit();
                                Looper.loop();
                            } catch (Exception e) {
                            }
                        }
                    });
                    thread.start();
                }
            }
        });
        //下一步
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks stop at the first empty field, so one press shows at most one tip: phone
                // first, then code.
                if (TextUtils.isEmpty(telEdit.getText().toString().trim())) {
                    showTip(getResources().getString(R.string.credits_exchange_tel_edt));
                    return;
                }
                if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    showTip(getResources().getString(R.string.hint_input_verification_code));
                    return;
                }

                // An empty country code becomes "86" and an empty stored user name becomes
                // "admin". The outcome arrives in onVerifyCodeChecked or onCheckVerifyCodeFailed.
                checkPresenter = new CheckVerifyCodePresenter(ForgetPassword.this, TextUtils.isEmpty(countryCode) ? "86" : countryCode, telEdit.getText().toString().trim(),
                        codeEdit.getText().toString().trim(), TextUtils.isEmpty(spUtil.getUserName()) ? "admin" : spUtil.getUserName(), "Android", "api/verify_code.php");
                //开始网络请求
                checkPresenter.execute();
            }
        });

        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with startActivity, not for a result. This screen gets countryCode and
                // countryName only from the intent it was launched with, read in onCreate.
                Intent intent = new Intent(ForgetPassword.this,CountryCodeAc.class);
                intent.putExtra("type","3");
                startActivity(intent);
            }
        });

    }

    private void showTip(String msg) {
        // Each call builds a new ToastDialog, and only the latest one is kept in tipDialog.
        tipDialog = new ToastDialog(this, msg);
        tipDialog.show();
    }

    //获取验证码成功
    @Override
    public void onSuccess(String result) {
        // Only logs the server message and frees the presenter, because the countdown already
        // started when send was pressed. The catch repeats the release, so a failed JSON read
        // still frees it.
        try {
            Logger.log(logTag, "showGetVerifyCodeSuccess message=" + JsonHelper.getString2(result, "message"));
            if (verifyPresenter != null) {
                verifyPresenter.release();
                verifyPresenter = null;
            }
        } catch (Exception e) {
            if (verifyPresenter != null) {
                verifyPresenter.release();
                verifyPresenter = null;
            }
        }
    }

    //获取手机验证码失败
    @Override
    public void onError(String result) {
        try {
            // Only code "302" is shown to the user as a toast; every other error is only logged.
            // The presenter is released on both paths.
            if (JsonHelper.getString2(result, "code").equals("302")) {
                Toast.makeText(this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            }
            Logger.log(logTag, "showGetVerifyCodeError message=" + JsonHelper.getString2(result, "message"));
            if (verifyPresenter != null) {
                verifyPresenter.release();
                verifyPresenter = null;
            }
        } catch (Exception e) {
            if (verifyPresenter != null) {
                verifyPresenter.release();
                verifyPresenter = null;
            }
        }
    }

    //校验验证码成功
    @Override
    public void onVerifyCodeChecked(String result) {
        try {
            Logger.log(logTag, "showCheckVerifyCodeSuccess message=" + JsonHelper.getString2(result, "message"));
            // The fields are read again when this callback runs, so the values passed on are
            // whatever they hold now. finish() removes this screen, so going back from the reset
            // screen does not return here.
            Intent intent = new Intent(this, ForgetPsdResetpwd.class);
            intent.putExtra("phone", telEdit.getText().toString().trim());
            intent.putExtra("verify", codeEdit.getText().toString().trim());
            startActivity(intent);
            finish();
            if (checkPresenter != null) {
                checkPresenter = null;
            }
        } catch (Exception e) {
            if (checkPresenter != null) {
                checkPresenter = null;
            }
        }
    }

    //验证码错误
    @Override
    public void onCheckVerifyCodeFailed(String result) {
        try {
            // The server message is shown and the screen stays open. The user can fix the code and
            // press next again, which builds a new presenter.
            Toast.makeText(this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            Logger.log(logTag, "showCheckVerifyCodeError message=" + JsonHelper.getString2(result, "message"));
            if (checkPresenter != null) {
                checkPresenter = null;
            }
        } catch (Exception e) {
            if (checkPresenter != null) {
                checkPresenter = null;
            }
        }
    }

    /**
     * 重新计时
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendButton.setBackgroundResource(R.drawable.forget_psd_second_normal);
            sendButton.setClickable(false);
            // Integer division drops the fraction. For example, 45300 ms remaining shows as 45
            // followed by the after_second text.
            sendButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.after_second));
        }

        @Override
        public void onFinish() {
            sendButton.setBackgroundResource(R.drawable.forget_psd_second_pressed);
            sendButton.setText(getResources().getString(R.string.resend));
            sendButton.setClickable(true);
        }
    }


    @Override
    protected void onDestroy() {
        // Clearing queued messages stops a pending message 17 from starting the timer after
        // destroy. sendHandler is set to null, but verifyHandler is final, so only its queue is
        // cleared.
        super.onDestroy();
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
            sendHandler = null;
        }
        if (verifyHandler != null) {
            verifyHandler.removeCallbacksAndMessages(null);
        }
        countDownTimer.cancel();
    }

    /**
     * Created during field initialization on the main thread, so it is bound to the main looper.
     * It acts only on message 17.
     */
    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 17) {
                // 开始倒计时
                countDownTimer.start();
            }
        }
    };

    /**
     * Both hold the activity only through weak references. phoneRunnable runs on a pool thread,
     * and verifyHandler, built on the main thread, carries the request back to it.
     */
    private final Runnable phoneRunnable = new PhoneSendRunnable(this);
    private final Handler verifyHandler = new VerifyHandler(this);


    static class PhoneSendRunnable implements Runnable {

        WeakReference<ForgetPassword> activityRef;

        public PhoneSendRunnable(ForgetPassword activity) {
            activityRef = new WeakReference<ForgetPassword>(activity);
        }

        @Override
        public void run() {
            try {
                if (activityRef == null) {

                } else if (activityRef == null) {

                } else {
                    // Pool threads are reused and may already have a looper from an earlier task.
                    // Calling prepare a second time on the same thread throws, so it is called
                    // only when none exists.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = activityRef.get().telEdit.getText().toString().trim();
                    Logger.log(logTag, "phoneStr===" + phone);
                    activityRef.get().verifyHandler.sendMessage(message);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            } catch (Exception e) {
            }
        }
    }
    ;


    /**
     * Built as a field on the main thread, so handleMessage runs there. It ignores messages other
     * than 1 and does nothing once the weak reference has been cleared.
     */
    static class VerifyHandler extends Handler {
        WeakReference<ForgetPassword> activityRef;

        public VerifyHandler(ForgetPassword activity) {
            activityRef = new WeakReference<ForgetPassword>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                ForgetPassword forgetPassword = activityRef.get();
                if (forgetPassword != null && msg.what == 1) {
                    String phoneStr = (String) msg.obj;
                    Logger.log(logTag, "phoneStr==" + phoneStr);
                    // The presenter is stored on the activity so that onSuccess or onError can
                    // release it later. An empty countryCode is sent as "86".
                    forgetPassword.verifyPresenter = new GetVerifyCodePresenter(forgetPassword, TextUtils.isEmpty(countryCode) ? "86" : countryCode, phoneStr, "0",
                            YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "api/verify_code.php");
                    forgetPassword.verifyPresenter.loadVerifyCode();
                }
            } catch (Exception e) {
            }
        }
    }
}

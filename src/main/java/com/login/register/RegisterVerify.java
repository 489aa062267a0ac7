/*
 * Requests an SMS verification code for a phone number and checks it before moving to
 * RegisterActivityHu. Tapping send starts a 60-second countdown that locks the button, then a
 * pooled SendCodeRunnable posts the phone number to verifyMessageHandler, which builds a
 * GetVerifyCodePresenter on the main thread and loads the code. Code requests report through
 * onSuccess or onError. Tapping next builds a CheckVerifyCodePresenter, whose replies arrive
 * through onVerifyCodeChecked or onCheckVerifyCodeFailed. A successful check stops the countdown,
 * releases the code request and forwards phone, code and country code to the registration form.
 */
package com.login.register;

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
import com.syvevel.im.module.login.LoginActivity;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;

import java.lang.ref.WeakReference;

/**
 * 输入手机号注册
 */
public class RegisterVerify extends Activity implements CheckVerifyCodeCallback, GetVerifyCodeCallback {

    private ImageView backButton;
    /**
     * Per instance; the static nested classes read it through their activity reference.
     */
    private EditText phoneInput;
    private Button sendButton;
    private EditText codeInput;
    private Button nextButton;
    private RelativeLayout countryLayout;
    private TextView countryNameView;
    private TextView countryCodeView;

    /**
     * Static, so the value set by the most recent onCreate is shared by all instances and read
     * directly by the static VerifyMessageHandler; an empty value becomes "86" in both requests.
     */
    private static String countryCode;
    private String countryName;
    private ToastDialog loadingDialog;
    private SharePreferenceUtil spUtil;
    private static String logTag = "RegisterVerify";
    private GetVerifyCodePresenter verifyTask;
    private static String phoneNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_code);
        spUtil = YjbApplication.getInstance().getSpUtil();
        phoneInput = (EditText) findViewById(R.id.edit_register_code_tel);
        codeInput = (EditText) findViewById(R.id.edit_register_code);
        nextButton = (Button) findViewById(R.id.btn_register_code_next);
        countryLayout = (RelativeLayout) findViewById(R.id.rl_register_country);
        countryNameView = (TextView) findViewById(R.id.register_country_name);
        countryCodeView = (TextView) findViewById(R.id.register_country_code);

        Intent intent = getIntent();
        // Read only from the launching intent. The code is shown with a plus sign, so "44"
        // displays as "+44", and an empty code shows "+86".
        countryCode = intent.getStringExtra("countryCode");
        countryName = intent.getStringExtra("countryName");
        if (TextUtils.isEmpty(countryCode)) {
            countryCodeView.setText("+86");
        } else {
            countryCodeView.setText("+" + countryCode);
        }
        if (TextUtils.isEmpty(countryName)) {
            countryNameView.setText(getResources().getString(R.string.region));
        } else {
            countryNameView.setText(getResources().getString(R.string.region_con) + "  " + countryName);
        }
        backButton = (ImageView) findViewById(R.id.register_code_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterVerify.this, LoginActivity.class));
                finish();
            }
        });
        sendButton = (Button) findViewById(R.id.btn_register_code_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    showLoadingDialog(getString(R.string.input_phone_no));
                    return;
                }
                // This worker thread only posts message 17 and submits the runnable. handler
                // belongs to the main Looper, so the countdown starts on the main thread. The
                // request itself is created later by verifyMessageHandler, also on the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            handler.sendEmptyMessage(17);
                            ThreadPoolUtils.execute(sendCodeRunnable);
                        } catch (Exception e) {

                        }
                    }
                }).start();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    showLoadingDialog(getString(R.string.input_phone_no));
                    return;
                }
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    showLoadingDialog(getString(R.string.verify_edt));
                    return;
                }

                // Arguments as passed: country code (default "86"), phone text, code text, phone
                // text again, platform "Android" and the endpoint path; the field text is not
                // trimmed here.
                CheckVerifyCodePresenter checkVerifyTask = new CheckVerifyCodePresenter(RegisterVerify.this,
                        TextUtils.isEmpty(countryCode) ? "86" : countryCode, phoneInput.getText().toString(),
                        codeInput.getText().toString(), phoneInput.getText().toString(),
                        "Android", "api/verify_code.php");
                checkVerifyTask.execute();
            }
        });

        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterVerify.this, CountryCodeAc.class);
                // Opens the country list with type "5"; this screen reads the country only from
                // its own intent in onCreate.
                intent.putExtra("type", "5");
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the send button after the activity is
        // destroyed.
        countDownTimer.cancel();
    }

    private void showLoadingDialog(String text) {
        loadingDialog = new ToastDialog(this, text);
        loadingDialog.show();
    }

    /**
     * Reply to the code request: only its "message" is shown, and a parse failure is ignored.
     */
    @Override
    public void onSuccess(String content) {
        //获取验证码成功返回的数据
        try {
            String messag = JsonHelper.getString2(content, "message");
            Toast.makeText(this, messag, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(String content) {
        //获取验证码失败返回的数据
        try {
            String messag = JsonHelper.getString2(content, "message");
            showLoadingDialog(messag);
        } catch (Exception e) {
        }
    }

    @Override
    public void onVerifyCodeChecked(String Content) {
        //验证码校验成功
        try {
            String messag = JsonHelper.getString2(Content, "message");
            Toast.makeText(this, messag, Toast.LENGTH_SHORT).show();

            // Stops the countdown, then releases and clears the pending code request before
            // leaving; the catch repeats this cleanup but does not navigate.
            countDownTimer.cancel();
            if (verifyTask != null) {
                verifyTask.release();
                verifyTask = null;
            }

            Intent intent = new Intent(this, RegisterActivityHu.class);
            intent.putExtra("phone", phoneInput.getText().toString().trim());
            intent.putExtra("code", codeInput.getText().toString().trim());
            intent.putExtra("countryCode", countryCode);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            countDownTimer.cancel();
            if (verifyTask != null) {
                verifyTask.release();
                verifyTask = null;
            }
        }
    }

    @Override
    public void onCheckVerifyCodeFailed(String content) {
        //验证码校验失败
        try {
            String messag = JsonHelper.getString2(content, "message");
            Toast.makeText(this, messag, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a destroyed activity reachable.
     * Only what 1 is handled; obj carries the phone number. When the activity is gone, the message
     * is dropped, and any exception is swallowed.
     */
    static class VerifyMessageHandler extends Handler {
        WeakReference<RegisterVerify> activityRef;

        public VerifyMessageHandler(RegisterVerify activity) {
            activityRef = new WeakReference<RegisterVerify>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                RegisterVerify activity = activityRef.get();
                if (activity != null) {
                    switch (msg.what) {
                        case 1:
                            final String phoneStr = (String) msg.obj;
                            Logger.logTagged(logTag, "phoneStr==" + phoneStr);
                            // Arguments: country code (default "86"), the phone from the message,
                            // "1", the current phone field text, platform "Android" and the
                            // endpoint path.
                            activity.verifyTask = new GetVerifyCodePresenter(activity,
                                    TextUtils.isEmpty(countryCode) ? "86" : countryCode, phoneStr, "1",
                                    activity.phoneInput.getText().toString(), "Android", "api/verify_code.php");
                            activity.verifyTask.loadVerifyCode();
                            break;
                        default:
                            break;
                    }
                }

            } catch (Exception e) {

            }
        }
    }

    // 发送验证码处理
    static class SendCodeRunnable implements Runnable {

        WeakReference<RegisterVerify> activityRef;

        public SendCodeRunnable(RegisterVerify activity) {
            activityRef = new WeakReference<RegisterVerify>(activity);
        }

        @Override
        public void run() {
            try {
                if (activityRef != null) {
                    if (activityRef != null) {
                        // Looper.prepare throws if the thread already has a Looper, and pool
                        // threads are reused, so it is called only when myLooper() is null.
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        // The phone text is read on this pool thread and handled on the main
                        // thread by verifyMessageHandler.
                        Message msgSms = Message.obtain();
                        msgSms.what = 1;
                        msgSms.obj = activityRef.get().phoneInput.getText().toString(); // 获取到的手机号码
                        Logger.logTagged(logTag, "phoneStr===" + phoneNumber);
                        activityRef.get().verifyMessageHandler.sendMessage(msgSms);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * These field initializers run at construction, before onCreate; both Handlers bind to the
     * main Looper because the activity is created on the main thread.
     */
    private final Runnable sendCodeRunnable = new SendCodeRunnable(this); //获取验证码

    private final Handler verifyMessageHandler = new VerifyMessageHandler(this);//验证码请求接下来的操作


    class ResendCountDownTimer extends CountDownTimer {

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Each tick disables the button and shows the whole seconds left: 59,400 ms remaining
         * shows 59, followed by the after_second text.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            sendButton.setBackgroundResource(R.drawable.forget_psd_second_normal);
            sendButton.setClickable(false);
            sendButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.after_second));
        }

        @Override
        public void onFinish() {
            sendButton.setBackgroundResource(R.drawable.forget_psd_second_pressed);
            sendButton.setText(getResources().getString(R.string.resend));
            sendButton.setClickable(true);
        }
    }

    /**
     * Lasts 60 s with one tick per second; onDestroy and a successful code check cancel it.
     */
    private ResendCountDownTimer countDownTimer = new ResendCountDownTimer(60000, 1000);

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only message 17 starts the countdown; other message codes are ignored.
            if (msg.what == 17) {
                countDownTimer.start();
            }
        }
    };
}

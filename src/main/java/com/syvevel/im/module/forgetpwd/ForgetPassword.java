/*
 * Drives password recovery. The user enters a phone number and can pick a country through
 * CountryCodeAc, then requests a code. A send runs in this order: a worker thread, the pool,
 * sendPhoneRunnable, sendCodeHandler on the main thread, and finally a GetVerifyCodePresenter,
 * while a 60-second countdown locks the send button. Next builds a CheckVerifyCodePresenter; its
 * success callback opens ForgetPsdResetpwd with the phone, code and country code and finishes this
 * screen. The presenters report back through the four callback methods, and countryCode is static
 * so the static handler can read it.
 */
package com.syvevel.im.module.forgetpwd;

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
import com.login.forgetpwd.ForgetPsdResetpwd;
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
 * 忘记密码
 */
public class ForgetPassword extends Activity implements CheckVerifyCodeCallback, GetVerifyCodeCallback {

    /**
     * Static so the static nested SendPhoneRunnable and SendCodeHandler can log with it.
     */
    private static String TAG = "ForgetPassword";

    private ImageView backButton;
    /**
     * Read by SendPhoneRunnable, a static class, through its weak reference.
     */
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button sendCodeButton, nextButton;

    private static String phone;

    private ToastDialog loadingDialog;

    private String countryName;
    private RelativeLayout countryLayout;
    private TextView countryNameText, countryCodeText;
    /**
     * Set from the launch intent in every onCreate and shared by all instances, so the latest
     * launch wins; null or empty means "86" in requests.
     */
    private static String countryCode;

    /**
     * Set by SendCodeHandler on each send and released and cleared by onSuccess and onError; a
     * second send before a reply replaces it.
     */
    private GetVerifyCodePresenter sendCodeTask;

    private CheckVerifyCodePresenter verifyCodePresenter;

    //重新发送计时器，为60秒
    private ResendCountdownTimer countDownTimer = new ResendCountdownTimer(60 * 1000, 1000);
    /**
     * Created during construction on the main thread, so countDownTimer.start() runs there and
     * onTick can touch views. Only what == 17 is acted on; other messages are ignored.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 17) {
                countDownTimer.start();
            }
        }
    };

    private SharePreferenceUtil spUtil;


    @Override
    //重写父类中的onCreate方法
    protected void onCreate(Bundle savedInstanceState) {
        //加载并显示设定的布局文件
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        //点击 返回按钮 回退
        backButton = (ImageView) findViewById(R.id.forget_psd_back);//返回
        //输入手机号码
        phoneEdit = (EditText) findViewById(R.id.edit_forget_psd_tel);//手机号码
        //验证码
        codeEdit = (EditText) findViewById(R.id.edit_forget_psd_code);//验证码
        //发送验证码
        sendCodeButton = (Button) findViewById(R.id.btn_forget_psd_send);//发送验证码
        //下一步
        nextButton = (Button) findViewById(R.id.btn_forget_psd_next); //下一步
        //选择国家
        countryLayout = (RelativeLayout) findViewById(R.id.rl_forget_pwd_country);
        countryNameText = (TextView) findViewById(R.id.forget_pwd_country_name);
        countryCodeText = (TextView) findViewById(R.id.forget_pwd_country_code);

        // spUtil supplies the user id sent with the check request.
        spUtil = YjbApplication.getInstance().getSpUtil();

        // Overwrites the shared static value. Without the extra it becomes null, the label shows
        // +86, and both requests send "86".
        countryCode = getIntent().getStringExtra("countryCode");
        countryName = getIntent().getStringExtra("countryName");

        if (TextUtils.isEmpty(countryCode))
            countryCodeText.setText("+86");
        else countryCodeText.setText("+" + countryCode);



        // Without a country name only the plain region label is shown; otherwise the region prefix
        // is followed by the name.
        if (TextUtils.isEmpty(countryName))
            countryNameText.setText(getResources().getString(R.string.region));
        else countryNameText.setText(getResources().getString(R.string.region_con) + countryName);

        //点击返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//销毁刷新界面
            }
        });
        //点击发送验证码
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a phone field holding only spaces shows the prompt
                // instead of sending.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    showDialog(getResources().getString(R.string.credits_exchange_tel_edt));
                }
                //否则
                else {
                    // Sending runs on a new thread with its own Looper. It asks the main thread to
                    // start the countdown first, so the button locks even if the request later
                    // fails. Then it queues sendPhoneRunnable on the pool, and exceptions are
                    // dropped.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            try {
                                timerHandler.sendEmptyMessage(17);
                                // The same sendPhoneRunnable instance is reused on every click,
                                // and it reads the phone field when the pool runs it, not at click
                                // time.
                                ThreadPoolUtils.execute(sendPhoneRunnable);
                            } catch (Exception e) {
                            }
                        }
                    }).start();

                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked before the code, so with both empty only the phone prompt
                // appears.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    showDialog(getResources().getString(R.string.credits_exchange_tel_edt));
                    //如果这个 edittext 的值为空的话
                } else if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    showDialog(getResources().getString(R.string.hint_input_verification_code));
                } else {
                    // The blank checks, the presenter and ForgetPsdResetpwd all use the trimmed values.
                    verifyCodePresenter = new CheckVerifyCodePresenter(ForgetPassword.this, !TextUtils.isEmpty(countryCode) ? countryCode : "86",
                            phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(),
                            spUtil.getUserId(), "Android", "api/verify_code.php");
                    // The request falls back to "86" for the country, but the user id from spUtil
                    // is passed as is, unlike the send path, which falls back to "admin".
                    verifyCodePresenter.execute();
                }
            }
        });

        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country is read only from the launch intent in onCreate, so a chosen country
                // reaches this class only through a launch carrying the countryCode and
                // countryName extras.
                Intent intent = new Intent(ForgetPassword.this, CountryCodeAc.class);
                intent.putExtra("type", "4"); // 设置获取国家区号的类型
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise change
        // sendCodeButton after the activity is destroyed.
        countDownTimer.cancel();
    }

    //显示提示框
    private void showDialog(String msg) {
        // Each prompt builds a new ToastDialog; loadingDialog keeps only the latest.
        loadingDialog = new ToastDialog(ForgetPassword.this, msg);
        loadingDialog.show();
    }

    @Override
    public void onSuccess(String result) {
        try {
            String message = JsonHelper.getString2(result, "message");
            Logger.log(TAG, "showGetVerifyCodeSuccess message=" + message);
            if (sendCodeTask != null) {
                sendCodeTask.release();
                sendCodeTask = null;
            }
        } catch (Exception e) {
            if (sendCodeTask != null) {
                sendCodeTask.release();
                sendCodeTask = null;
            }
        }
    }

    @Override
    public void onError(String result) {
        try {
            String code = JsonHelper.getString2(result, "code");
            // Only code "302" shows the server message as a toast; any other code is only logged.
            // The countdown is not stopped here, so the send button stays locked for the rest of
            // the 60 s after an error.
            if (code.equals("302")) {
                String message = JsonHelper.getString2(result, "message");
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            String message = JsonHelper.getString2(result, "message");
            Logger.log(TAG, "showGetVerifyCodeError message=" + message);
            if (sendCodeTask != null) {
                sendCodeTask.release();
                sendCodeTask = null;
            }
        } catch (Exception e) {

            // Any exception from parsing, the comparison or the toast lands here and still
            // releases sendCodeTask.
            if (sendCodeTask != null) {
                sendCodeTask.release();
                sendCodeTask = null;
            }
        }
    }

    @Override
    public void onVerifyCodeChecked(String result) {
        // Passes the trimmed phone and code, plus the static countryCode, which may be null even
        // though the request sent "86". finish() comes after startActivity, so Back from the reset
        // screen does not return here.
        try {
            String message = JsonHelper.getString2(result, "message");
            Logger.log(TAG, "showCheckVerifyCodeSuccess message=" + message);
            Intent intent = new Intent(ForgetPassword.this, ForgetPsdResetpwd.class);
            intent.putExtra("phone", phoneEdit.getText().toString().trim());
            intent.putExtra("verify", codeEdit.getText().toString().trim());
            intent.putExtra("countryCode", countryCode);
            startActivity(intent);
            finish();
            if (verifyCodePresenter != null) {
                verifyCodePresenter = null;
            }
        } catch (Exception e) {
            if (verifyCodePresenter != null) {
                verifyCodePresenter = null;
            }
        }
    }

    @Override
    public void onCheckVerifyCodeFailed(String result) {
        try {
            // A reply containing "sendError" shows the generic failure text and keeps
            // verifyCodePresenter. Any other reply shows the server's message and clears it.
            if (result.contains("sendError")) {
                Toast.makeText(ForgetPassword.this, getResources().getString(R.string.send_failure), Toast.LENGTH_SHORT).show();
            } else {
                String message = JsonHelper.getString2(result, "message");
                Toast.makeText(ForgetPassword.this, message, Toast.LENGTH_SHORT).show();
                Logger.log(TAG, "showCheckVerifyCodeError message=" + message);
                if (verifyCodePresenter != null) {
                    verifyCodePresenter = null;
                }
            }
        } catch (Exception e) {
            if (verifyCodePresenter != null) {
                verifyCodePresenter = null;
            }
        }
    }

    /**
     * Static with a weak reference, so a queued run on the pool does not keep the activity alive;
     * it returns quietly once the activity is gone.
     */
    static class SendPhoneRunnable implements Runnable {
        WeakReference<ForgetPassword> activityRef;

        public SendPhoneRunnable(ForgetPassword activity) {
            this.activityRef = new WeakReference<ForgetPassword>(activity);
        }

        @Override
        public void run() {
            try {
                if (activityRef == null || activityRef.get() == null) return;
                // Prepares a looper only on a pool thread that has none; a prepared thread keeps
                // it for later runs.
                if (Looper.myLooper() == null) Looper.prepare();

                Message msg = Message.obtain();
                msg.what = 1;
                // Hands the trimmed phone to sendCodeHandler as msg.obj with what = 1, the only
                // code that handler acts on.
                msg.obj = activityRef.get().phoneEdit.getText().toString().trim();
                Logger.log(TAG, "phoneStr===" + phone);
                // sendCodeHandler was built during construction on the main thread, so the
                // presenter is created and started there.
                activityRef.get().sendCodeHandler.sendMessage(msg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep the activity alive; messages
     * for a collected activity are ignored.
     */
    static class SendCodeHandler extends Handler {
        WeakReference<ForgetPassword> activityRef;

        public SendCodeHandler(ForgetPassword activity) {
            this.activityRef = new WeakReference<ForgetPassword>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                ForgetPassword activity = activityRef.get();
                if (activity != null) {
                    switch (msg.what) {
                        case 1:
                            final String phoneStr = (String) msg.obj;
                            Logger.log(TAG, "phoneStr==" + phoneStr);
                            // Builds the request with "86" when no country code is set, "0" as the
                            // fixed third argument, and "admin" when no user id is stored. Any
                            // exception is dropped by the catch below.
                            activity.sendCodeTask = new GetVerifyCodePresenter(activity, !TextUtils.isEmpty(countryCode) ? countryCode : "86",
                                    phoneStr, "0",
                                    !TextUtils.isEmpty(YjbApplication.getInstance().getSpUtil().getUserId()) ? YjbApplication.getInstance().getSpUtil().getUserId() : "admin",
                                    "Android", "api/verify_code.php");
                            activity.sendCodeTask.loadVerifyCode();
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    //计时器
    class ResendCountdownTimer extends CountDownTimer {
        //计时器，参数如下 millisInFuture表示总时间，countDownInterval表示间隔时间
        public ResendCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //每隔countDownInterval秒会回调一次onTick()方法
            sendCodeButton.setBackgroundResource(R.drawable.forget_psd_second_normal);
            sendCodeButton.setClickable(false);
            // Integer division of the remaining time, e.g. 59400 ms shows 59, so the label counts
            // down in whole seconds over about 60 ticks.
            sendCodeButton.setText((millisUntilFinished / 1000) + getResources().getString(R.string.after_second));
        }

        @Override
        public void onFinish() {
            //当计时结束时回调该方法
            sendCodeButton.setBackgroundResource(R.drawable.forget_psd_second_pressed);
            // The button becomes clickable again only after the full 60 s have run.
            sendCodeButton.setText(getResources().getString(R.string.resend));
            sendCodeButton.setClickable(true);
        }
    }

    //发送手机号码的 runnable
    private final Runnable sendPhoneRunnable = new SendPhoneRunnable(this);
    //发送code的handler
    private final Handler sendCodeHandler = new SendCodeHandler(this);
}

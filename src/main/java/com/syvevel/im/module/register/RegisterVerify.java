/*
 * First registration step: the user enters a phone number, asks for a verification code, then
 * submits the code for checking. A successful check opens RegisterActivityHu with the phone, code
 * and country code as extras. A send tap starts a helper thread, which posts message 17 to the
 * main-thread handler to start the 60-second countdown and queues PhoneSendRunnable on a thread
 * pool. That runnable posts the phone text as message 1 to VerifyHandler, which builds a
 * GetVerifyCodePresenter and loads the code. Results come back through the GetVerifyCodeCallback
 * and CheckVerifyCodeCallback methods.
 */
package com.syvevel.im.module.register;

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
 * 注册第一步 验证手机号
 */
public class RegisterVerify extends Activity implements CheckVerifyCodeCallback, GetVerifyCodeCallback {

    /**
     * Per instance; the static nested classes read it through their activity reference.
     */
    private EditText phoneInput;
    private ToastDialog tipDialog;
    private ImageView backButton;
    private Button sendCodeButton, nextButton;
    private EditText codeInput;
    private SharePreferenceUtil spUtil;
    private GetVerifyCodePresenter phoneVerifyTask;
    /**
     * Static so the static VerifyHandler can read it without the activity reference. Each onCreate
     * overwrites it from the intent, with null when the extra is missing.
     */
    private static String countryCode;
    private String countryName;
    private RelativeLayout countryRow;
    private TextView countryNameView, countryCodeView;
    /**
     * 60000 ms in total with a tick every 1000 ms; the ticks drive the label on the send button.
     */
    private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60000, 1000);
    /**
     * logTag is static so the static nested classes can log with it.
     */
    private static String savedPhone, logTag = "RegisterVerify";

    /**
     * 收到手机号后请求发送验证码
     */
    static class VerifyHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a destroyed activity alive; once the
         * activity is collected, get() returns null and the message is skipped.
         */
        WeakReference<RegisterVerify> activityRef;

        public VerifyHandler(RegisterVerify activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                RegisterVerify activity = activityRef.get();
                if (activity != null) {
                    // Message 1 is the only one this handler acts on; its obj holds the phone text
                    // as typed, untrimmed.
                    if (msg.what == 1) {
                        String phoneStr = (String) msg.obj;
                        Logger.log(logTag, "module phoneStr==" + phoneStr);
                        // With no country code given, "86" goes, as the screen shows and the check
                        // request sends.
                        activity.phoneVerifyTask = new GetVerifyCodePresenter(activity, TextUtils.isEmpty(countryCode) ? "86" : countryCode, phoneStr, "1", activity.phoneInput.getText().toString(), "Android",
                                "api/verify_code.php");
                        // The presenter reports through onSuccess or onError of the activity,
                        // which implements GetVerifyCodeCallback.
                        activity.phoneVerifyTask.loadVerifyCode();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the thread pool and forwards the phone text to verifyHandler as message 1, so the
     * presenter is built on that handler's thread and not on the pool thread.
     */
    static class PhoneSendRunnable implements Runnable {
        WeakReference<RegisterVerify> activityRef;

        public PhoneSendRunnable(RegisterVerify activity) {
            activityRef = new WeakReference<RegisterVerify>(activity);
        }

        @Override
        public void run() {
            try {
                if (activityRef != null && activityRef != null) {
                    // Pool threads are reused, and calling Looper.prepare on a thread that already
                    // has a looper throws, so it is called only when none exists.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = activityRef.get().phoneInput.getText().toString();
                    Logger.log(logTag, "module phoneStr===" + savedPhone);
                    activityRef.get().verifyHandler.sendMessage(msg);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both are built during construction with this activity; the handler is bound to the
     * constructing thread's looper, which is the main thread.
     */
    private final Runnable sendCodeRunnable = new PhoneSendRunnable(this);
    private final Handler verifyHandler = new VerifyHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_code);
        spUtil = YjbApplication.getInstance().getSpUtil();
        phoneInput = (EditText) findViewById(R.id.edit_register_code_tel);
        codeInput = (EditText) findViewById(R.id.edit_register_code);
        nextButton = (Button) findViewById(R.id.btn_register_code_next);
        countryRow = (RelativeLayout) findViewById(R.id.rl_register_country);
        countryNameView = (TextView) findViewById(R.id.register_country_name);
        countryCodeView = (TextView) findViewById(R.id.register_country_code);

        Intent intent = getIntent();
        // 国家代码
        countryCode = intent.getStringExtra("countryCode");
        // 国家地区名称
        countryName = intent.getStringExtra("countryName");

        // Display only; every request substitutes "86" on its own when the code is null or empty.
        if (TextUtils.isEmpty(countryCode))
            countryCodeView.setText("+86");
        else
            countryCodeView.setText("+" + countryCode);

        if (TextUtils.isEmpty(countryName))
            countryNameView.setText(getResources().getString(R.string.region));
        else
            countryNameView.setText(getResources().getString(R.string.region_con) + "  " + countryName);

        backButton = (ImageView) findViewById(R.id.register_code_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterVerify.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //发送验证码
        sendCodeButton = (Button) findViewById(R.id.btn_register_code_send);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    showTip(getResources().getString(R.string.input_phone_no));
                } else {
                    // The countdown starts as soon as a non-empty phone is entered, whatever the
                    // send result; onError does not cancel it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The thread is newly created, so it has no looper yet and this call
                            // does not throw.
                            Looper.prepare();
                            try {
                                // 17 is the only value the handler below reacts to;
                                // countDownTimer.start then runs on the main thread.
                                handler.sendEmptyMessage(17);
                                ThreadPoolUtils.execute(sendCodeRunnable);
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
                // The emptiness checks trim the text, but the request below sends the phone and
                // code untrimmed.
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    showTip(getResources().getString(R.string.input_phone_no));
                } else if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    showTip(getResources().getString(R.string.verify_edt));
                } else {
                    // The result arrives at onVerifyCodeChecked or onCheckVerifyCodeFailed.
                    new CheckVerifyCodePresenter(
                            RegisterVerify.this,
                            TextUtils.isEmpty(countryCode) ? "86" : countryCode,
                            phoneInput.getText().toString(),
                            codeInput.getText().toString(),
                            phoneInput.getText().toString(),
                            "Android",
                            "api/verify_code.php").execute();
                }
            }
        });

        countryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterVerify.this, CountryCodeAc.class);
                // This screen is not finished when the country list opens; it reads countryCode
                // and countryName only in onCreate.
                intent.putExtra("type", "6");
                startActivity(intent);
            }
        });

    }


    /**
     * 弹出提示框
     */
    private void showTip(String str) {
        tipDialog = new ToastDialog(this, str);
        tipDialog.show();
    }

    //发送验证码
    @Override
    public void onSuccess(String data) {
        try {
            Toast.makeText(RegisterVerify.this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onError(String data) {
        try {
            // Responses containing "sendError" get a generic failure toast; any other response
            // shows the server's message in a tip dialog.
            if (data.contains("sendError")) {
                Toast.makeText(RegisterVerify.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
            } else {
                showTip(JsonHelper.getString2(data, "message"));
            }
        } catch (Exception ex) {

        }
    }

    //校验
    @Override
    public void onVerifyCodeChecked(String data) {
        try {
            Toast.makeText(RegisterVerify.this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
            // Stops the countdown and releases the send presenter before leaving, so no tick or
            // send result reaches a finished screen.
            countDownTimer.cancel();
            if (phoneVerifyTask != null) {
                phoneVerifyTask.release();
                phoneVerifyTask = null;
            }
            Intent intent = new Intent(RegisterVerify.this, RegisterActivityHu.class);
            // The extras are trimmed here, although the check request sent the untrimmed text.
            intent.putExtra("phone", phoneInput.getText().toString().trim());
            intent.putExtra("code", codeInput.getText().toString().trim());
            // May be null; RegisterActivityHu then falls back to "86".
            intent.putExtra("countryCode", countryCode);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            // On an exception the same cleanup runs, but the user stays on this screen with no
            // message.
            countDownTimer.cancel();
            if (phoneVerifyTask != null) {
                phoneVerifyTask.release();
                phoneVerifyTask = null;
            }
        }
    }

    @Override
    public void onCheckVerifyCodeFailed(String data) {
        try {
            // Unlike onError, the server's message is shown as a toast here, not in a tip dialog.
            if (data.contains("sendError")) {
                Toast.makeText(this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped so neither the countdown nor the code request starts after
        // destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (verifyHandler != null) {
            verifyHandler.removeCallbacksAndMessages(null);
        }
        // Cancelling a timer that is not running has no effect, so this runs unconditionally.
        countDownTimer.cancel();
    }

    /**
     * Created during construction, so it runs on the main looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 17) {
                countDownTimer.start();
            }
        }
    };

    /**
     * An inner class, because it updates sendCodeButton on the activity.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setBackgroundResource(R.drawable.forget_psd_second_normal);
            sendCodeButton.setClickable(false);
            // Remaining time is integer-divided by 1000, so 42500 ms shows as 42.
            sendCodeButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.after_second));
        }

        @Override
        public void onFinish() {
            // Restores the button and makes it clickable again with the resend label.
            sendCodeButton.setBackgroundResource(R.drawable.forget_psd_second_pressed);
            sendCodeButton.setText(getResources().getString(R.string.resend));
            sendCodeButton.setClickable(true);
        }
    }
}

/*
 * Runs a three-step activation form: request an SMS verification code, check the entered code,
 * then submit the activation request, each step through its own presenter whose results come back
 * to the callbacks implemented here. Requesting a code starts a worker thread with its own Looper
 * and posts message 17 to the main-thread handler to start a 60 second button countdown. The
 * worker keeps its loop alive until a result callback, a later request or onDestroy quits it
 * through codeLooper. Submitting validates the fields, asks for confirmation when the referral
 * code is empty, then runs the code check; a passed check triggers the activation request, and
 * success of that request finishes the activity.
 */
package com.syvevel.im.module.openmining;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.CheckVerifyCodePresenter;
import com.syvevel.im.Presenter.GetVerifyCodePresenter;
import com.syvevel.im.Presenter.Im.PromoteVipPresenter;
import com.syvevel.im.Presenter.Im.view.PromoteVipView;
import com.syvevel.im.Presenter.view.GetVerifyCodeCallback;
import com.syvevel.im.Presenter.view.CheckVerifyCodeCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

public class OpenVipAc extends Activity implements PromoteVipView, CheckVerifyCodeCallback, GetVerifyCodeCallback {

    private ImageView backButton;
    // 激活码
    private EditText activateEdit;
    // 推荐码
    private EditText referEdit;
    // 手机号码
    private EditText telEdit;
    // 验证码
    private EditText verifyEdit;
    // 获取验证码
    private Button getCodeButton;
    // 立即开通
    private Button submitButton;
    /**
     * Set on the worker thread, then released and cleared in onSuccess or onError.
     */
    private GetVerifyCodePresenter sendCodePresenter;
    private CheckVerifyCodePresenter verifyPresenter;
    /**
     * Created by onVerifyCodeChecked and cleared in both activation callbacks.
     */
    private PromoteVipPresenter cardPresenter;
    private SharePreferenceUtil spUtil;
    private String TAG = "OpenVipAc";
    /**
     * Kept in a field so the dialog's own button listeners, which are created before it, can
     * dismiss it. A new dialog is built on every submit with an empty referral.
     */
    private Dialog tipDialog;
    /**
     * Looper of the latest code-request thread. It is volatile because that thread writes it while
     * main-thread callbacks and onDestroy read and clear it.
     */
    private volatile Looper codeLooper;
    /**
     * Counts 60000 ms in 1000 ms steps, so the button label counts down in whole seconds for one
     * minute before onFinish runs.
     */
    private VerifyCodeTimer countDownTimer = new VerifyCodeTimer(60000, 1000);
    /**
     * Created with the no-argument constructor during activity construction, so it handles
     * messages on the main thread. Worker threads post message 17 here so the countdown is started
     * from that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 17：开始倒计时
            if (msg.what == 17) {
                countDownTimer.start();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.open_vip);
        backButton = (ImageView)findViewById(R.id.open_vip_back);
        activateEdit = (EditText)findViewById(R.id.open_vip_activat);
        referEdit = (EditText)findViewById(R.id.open_vip_refer);
        telEdit = (EditText)findViewById(R.id.open_vip_tel);
        verifyEdit = (EditText)findViewById(R.id.open_vip_verify);
        getCodeButton = (Button)findViewById(R.id.btn_open_vip_get);
        submitButton = (Button)findViewById(R.id.btn_open_vip_sub);
        spUtil = YjbApplication.getInstance().getSpUtil();

        // 返回按钮监听事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenVipAc.this.finish();
            }
        });

        // 电话号码输入监听事件
        telEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input greys the button and disables it. Non-empty input changes the
                // background and makes the button clickable again.
                if (!TextUtils.isEmpty(telEdit.getText().toString())) {
                    getCodeButton.setBackgroundResource(R.drawable.open_vip_pressed);
                    getCodeButton.setClickable(true);
                } else {
                    getCodeButton.setBackgroundResource(R.drawable.open_vip_gray);
                    getCodeButton.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 立即开通按钮事件
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first empty field: activation code, phone,
                // then verification code. Those three are trimmed but the referral check below is
                // not, so a referral of only spaces goes straight to the code check.
                if (TextUtils.isEmpty(activateEdit.getText().toString().trim())) {
                    // 提示用户输入激活码
                    Toast.makeText(OpenVipAc.this, getResources().getString(R.string.enter_ac_code), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(telEdit.getText().toString().trim())) {
                    // 提示用户输入电话
                    Toast.makeText(OpenVipAc.this, getResources().getString(R.string.credits_exchange_tel_edt), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(verifyEdit.getText().toString().trim())) {
                    // 提示用户输入验证码
                    Toast.makeText(OpenVipAc.this, getResources().getString(R.string.hint_input_verification_code), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(referEdit.getText().toString())) {
                    /**
                     *  初始化操作
                     */
                    final View view1 = getLayoutInflater().inflate( R.layout.open_vip_dialog, null);
                    // 取消按钮
                    Button cbBtn = (Button)view1.findViewById(R.id.open_vip_cancel);
                    // 确定按钮
                    Button srBtn = (Button)view1.findViewById(R.id.open_vip_sub);
                    /**
                     * dialog的取消按钮的事件
                     */
                    cbBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                        }
                    });
                    /**
                     * dialog的确定按钮的事件
                     */
                    srBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses first, then sends the same code check as the direct path
                            // below.
                            tipDialog.dismiss();
                            // 网络请求
                            verifyPresenter = new CheckVerifyCodePresenter(OpenVipAc.this, spUtil.getCountryCode(), telEdit.getText().toString(),
                                    verifyEdit.getText().toString(), spUtil.getUserId(), "Android", "api/verify_code.php");
                            verifyPresenter.execute();
                        }
                    });
                    // The confirm button runs the code check only after the user accepts going on
                    // without a referral code. Cancel just closes the dialog and leaves the form
                    // unchanged.
                    tipDialog = new Dialog(OpenVipAc.this);
                    tipDialog.show();
                    android.view.Window window = tipDialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    tipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(params);
                    tipDialog.setContentView(view1);
                } else {
                    /**
                     * 发送网络请求
                     */
                    verifyPresenter = new CheckVerifyCodePresenter(OpenVipAc.this, spUtil.getCountryCode(), telEdit.getText().toString(),
                            verifyEdit.getText().toString(), spUtil.getUserId(), "Android", "api/verify_code.php");
                    // A referral code is present, so the code check runs without a prompt; its
                    // result arrives in onVerifyCodeChecked or onCheckVerifyCodeFailed.
                    verifyPresenter.execute();
                }
            }
        });

        // 获取验证码按钮点击事件
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取验证码的网络请求
                if (!TextUtils.isEmpty(telEdit.getText().toString().trim())) {
                    /**
                     * 发送网络请求
                     */
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Gives this worker thread its own Looper. prepare must come before
                            // myLooper, which returns null on a thread that has none.
                            Looper.prepare();
                            // Ends the loop of any earlier request thread before this one's looper
                            // is recorded, so an older thread stops waiting once a new request
                            // starts.
                            quitCodeLooper();
                            codeLooper = Looper.myLooper();
                            try {
                                // Message 17 goes to the main-thread handler, which starts the
                                // countdown there rather than on this worker.
                                handler.sendEmptyMessage(17);
                                sendCodePresenter = new GetVerifyCodePresenter(OpenVipAc.this, spUtil.getCountryCode(), telEdit.getText().toString().trim(),
                                        "0", spUtil.getUserId(), "Android", "api/verify_code.php");
                                sendCodePresenter.loadVerifyCode();
                                // Blocks this thread until quitCodeLooper is called from a result
                                // callback, a later request or onDestroy. After that, run returns
                                // and the thread ends.
                                Looper.loop();
                            } catch (Exception e) {
                            }
                        }
                    });
                    thread.start();
                }
            }
        });
    }

    // 成功从服务器获取验证码
    @Override
    public void onSuccess(String data) {
        // Shows the server message, then releases and clears the request presenter on both the
        // normal and the exception path. It then quits the worker loop so that thread can end.
        try {
            Toast.makeText(OpenVipAc.this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
            Logger.log(TAG, "showGetVerifyCodeSuccess message=" + JsonHelper.getString2(data, "message"));
            if (sendCodePresenter != null) {
                sendCodePresenter.release();
                sendCodePresenter = null;
            }
        } catch (Exception e) {
            if (sendCodePresenter != null) {
                sendCodePresenter.release();
                sendCodePresenter = null;
            }
        }
        quitCodeLooper();
    }

    // 验证码获取失败
    @Override
    public void onError(String data) {
        // Code 302 shows the server's own message, and every other code shows the generic
        // send_fail text. Cleanup is the same as in onSuccess.
        try {
            if (JsonHelper.getString2(data, "code").equals("302")) {
                Toast.makeText(OpenVipAc.this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OpenVipAc.this, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
            }
            Logger.log(TAG, "showGetVerifyCodeError message=" + JsonHelper.getString2(data, "message"));
            if (sendCodePresenter != null) {
                sendCodePresenter.release();
                sendCodePresenter = null;
            }
        } catch (Exception e) {
            if (sendCodePresenter != null) {
                sendCodePresenter.release();
                sendCodePresenter = null;
            }
        }
        quitCodeLooper();
    }

    // 验证成功
    @Override
    public void onVerifyCodeChecked(String data) {
        // Reads the activation, referral and verification fields when this callback runs, not when
        // submit was tapped, so edits made while the check was pending are what get sent. An empty
        // referral is replaced by the fixed string AAAAA.
        try {
            Logger.log(TAG, "showCheckVerifyCodeSuccess message=" + JsonHelper.getString2(data, "message"));
            /**
             *  网络请求
             */
            cardPresenter = new PromoteVipPresenter(OpenVipAc.this, spUtil.getUserIdentifier(), activateEdit.getText().toString(),
                    (!TextUtils.isEmpty(referEdit.getText().toString())? referEdit.getText().toString() : "AAAAA"), verifyEdit.getText().toString(),
                    spUtil.getUserId(),"Android","api/card.php");
            cardPresenter.promoteVip();
            // The check presenter is dropped after the activation request starts; on an exception
            // it is dropped without starting one.
            if (verifyPresenter != null) {
                verifyPresenter = null;
            }
        } catch (Exception e) {
            if (verifyPresenter != null) {
                verifyPresenter = null;
            }
        }
    }

    // 验证失败
    @Override
    public void onCheckVerifyCodeFailed(String data) {
        try {
            Toast.makeText(OpenVipAc.this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
            Logger.log(TAG, "showCheckVerifyCodeError message=" + JsonHelper.getString2(data, "message"));
            if (verifyPresenter != null) {
                verifyPresenter = null;
            }
        } catch (Exception e) {
            if (verifyPresenter != null) {
                verifyPresenter = null;
            }
        }
    }

    // 开通成功
    @Override
    public void onVipPromoted(String data) {
        // finish only schedules the close, so the lines after it still run and clear the
        // presenter.
        try {
            Toast.makeText(OpenVipAc.this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
            finish();
            if (cardPresenter != null) {
                cardPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cardPresenter != null) {
                cardPresenter = null;
            }
        }

    }

    // 开通失败
    @Override
    public void onPromoteVipFailed(String data) {
        // Only shows the server message; the form keeps its values so the user can correct a field
        // and submit again.
        try {
            Toast.makeText(OpenVipAc.this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
            if (cardPresenter != null) {
                cardPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cardPresenter != null) {
                cardPresenter = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls that would touch this activity's
        // views. Quitting the looper lets a waiting worker thread end.
        countDownTimer.cancel();
        quitCodeLooper();
        super.onDestroy();
    }

    private void quitCodeLooper() {
        // Reads the volatile field once, so the null check and quit use the same looper even if
        // another thread clears the field between them.
        Looper looper = codeLooper;
        if (looper != null) {
            looper.quit();
            codeLooper = null;
        }
    }

    /**
     * 验证码倒计时
     *
     */
    class VerifyCodeTimer extends CountDownTimer {
        /**
         * @param millInFuture    倒计时总时间
         * @param countDownInterval 间隔时间
         */
        public VerifyCodeTimer(long millInFuture, long countDownInterval) {
            super(millInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setBackgroundResource(R.drawable.open_vip_pressed);
            getCodeButton.setClickable(false);
            // Integer division gives whole seconds; for example, 45300 ms left shows 45 followed
            // by the after_second text. The button stays unclickable while the count runs.
            getCodeButton.setText("" + millisUntilFinished / 1000 + getResources().getString(R.string.after_second));
        }

        @Override
        public void onFinish() {
            // Re-enables the button and replaces its click listener with a resend handler that
            // serves all later requests.
            getCodeButton.setText("重新发送");
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.open_vip_normal);
            getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取验证码的网络请求
                    if (!TextUtils.isEmpty(telEdit.getText().toString())) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                quitCodeLooper();
                                codeLooper = Looper.myLooper();
                                try {
                                    handler.sendEmptyMessage(17);
                                    // Unlike the first handler, this one sends 86 when the stored
                                    // country code is empty, and it trims the phone number in
                                    // neither the check nor the request.
                                    sendCodePresenter = new GetVerifyCodePresenter(OpenVipAc.this,
                                            (!TextUtils.isEmpty(spUtil.getCountryCode()) ? spUtil.getCountryCode() : "86"),
                                            telEdit.getText().toString(), "0", spUtil.getUserId(), "Android", "api/verify_code.php");
                                    sendCodePresenter.loadVerifyCode();
                                    Looper.loop();
                                } catch (Exception e) {
                                }
                            }
                        });
                        thread.start();
                    }
                }
            });
        }
    }
}

/*
 * Collects a phone number, requests an SMS verification code for it and checks the typed code
 * before moving on to registration. Tapping get-code validates the number, sends the code request
 * and starts a 60 second countdown that blocks further taps. Tapping next validates both fields,
 * stops the countdown and sends a verification request; its success opens RegistActivity with the
 * number attached. The countdown timer is the state shared between the two actions and onDestroy.
 */
package com.syvevel.im.tryant.module.phoneregist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.VerifyCodeRequest;
import com.syvevel.im.tryant.request.VerifyCodeSender;
import com.syvevel.im.tryant.module.register.RegistActivity;
import com.json.JsonHelper;
import com.tools.PhoneUtil;

import com.log.Logger;

/**
 * 填写手机号，获取验证码界面
 */

public class PhoneRegistActivity extends Activity implements View.OnClickListener {

    private static final String TAG = PhoneRegistActivity.class.getSimpleName();

    /**
     * Extra key under which the verified phone number is handed to RegistActivity.
     */
    public static final String EXTRA_PHONE = "phone";

    /**
     * Countdown behind the resend lock; next and onDestroy cancel it and set it back to null.
     */
    private CountDownTimer countDownTimer;

    private ImageView backRegistImg;
    private EditText phoneEdt;
    private EditText verifyCodeEdt;
    private TextView getCodeTv;
    private Button nextBtn;


    /**
     * Trimmed copies of the fields taken at click time; the success callback reads phoneNumber
     * when it runs.
     */
    private String phoneNumber;
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_phone_register);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }


    private void initViews() {
        backRegistImg = findViewById(R.id.back_regist);
        phoneEdt = findViewById(R.id.num_edt);
        verifyCodeEdt = findViewById(R.id.verticode_edt);
        getCodeTv = findViewById(R.id.get_vercode_tv);
        nextBtn = findViewById(R.id.next_btn);

        backRegistImg.setClickable(true);
        backRegistImg.setOnClickListener(this);
        getCodeTv.setClickable(true);
        getCodeTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_regist://返回
                finish();
                break;
            //获取验证码
            case R.id.get_vercode_tv:
                // The keyboard is hidden before any validation, so it closes even when the number
                // is rejected.
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(phoneEdt.getWindowToken(), 0);

                // The empty check runs on the raw text and the format check, through PhoneUtil, on
                // the trimmed text; either failure shows a toast and starts no timer.
                if (phoneEdt.getText().toString().isEmpty()) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                phoneNumber = phoneEdt.getText().toString().trim();
                if (! PhoneUtil.isPhoneNumber(phoneNumber)) {
                    Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                    break;
                }


                VerifyCodeSender verifyCodeSender = new VerifyCodeSender(phoneNumber, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "https://account.example/api/verify_code.php");
                // A successful send does nothing further here; only the countdown started below
                // reflects it.
                verifyCodeSender.setSuccessListener(new VerifyCodeSender.SuccessListener() {
                    @Override
                    public void onSuccess(String data) {

                    }
                });
                // Whatever code the server returns, the user sees the same failure toast and the
                // message is only logged; if reading the fields throws, the error is logged and no
                // toast appears.
                verifyCodeSender.setErrorListener(new VerifyCodeSender.ErrorListener() {
                    @Override
                    public void onError(String data) {
                        try {
                            String msg = JsonHelper.getStringField(data, "message");
                            Logger.log(TAG, msg);
                            if (JsonHelper.getStringField(data, "code").equals("300")) {
                            }
                            if (JsonHelper.getStringField(data, "code").equals("404")) {
                            }
                            if (JsonHelper.getStringField(data, "code").equals("500")) {
                            }
                            if (JsonHelper.getStringField(data, "code").equals("600")) {
                            }
                            Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                verifyCodeSender.send();

                Logger.log(TAG, "开始获取验证码！");
                // 60000 ms with 1000 ms ticks: each tick shows whole seconds left, so 45300 ms
                // becomes 45, and keeps the label unclickable. onFinish restores the text and
                // clickability. The countdown starts whether or not the send succeeds.
                countDownTimer = new CountDownTimer(1000 * 60, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        long mCount = millisUntilFinished / 1000;
                        Logger.log(TAG, "mCount=" + mCount);
                        getCodeTv.setText(mCount + "秒后重发");
                        getCodeTv.setClickable(false);
                    }

                    @Override
                    public void onFinish() {
                        Logger.log(TAG, " onFinish ------------------ mCount=");
                        getCodeTv.setText("获取验证码");
                        getCodeTv.setClickable(true);
                    }
                };
                countDownTimer.start();
                Logger.log(TAG, "开始倒计时");
                break;
            case R.id. next_btn:
                // As in get-code, the empty checks use the raw text; the format check comes after
                // trimming.
                if (phoneEdt.getText().toString().isEmpty()) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (verifyCodeEdt.getText().toString().isEmpty()) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                // CountDownTimer.cancel does not call onFinish, so it is called here by hand to
                // restore the get-code label and make it tappable again.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    countDownTimer = null;
                }
                phoneNumber = phoneEdt.getText().toString().trim();
                verifyCode = verifyCodeEdt.getText().toString().trim();


                if (! PhoneUtil.isPhoneNumber(phoneNumber)) {
                    Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Verifies the number and code together; on success, RegistActivity starts with
                // the number under EXTRA_PHONE while this screen stays on the back stack.
                VerifyCodeRequest captchaRequest = new VerifyCodeRequest(phoneNumber, verifyCode, "Android", "admin", "https://account.example/api/verify_code.php");
                captchaRequest.setSuccessCallback(new VerifyCodeRequest.SuccessCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            Intent intent = new Intent(PhoneRegistActivity.this, RegistActivity.class);
                            intent.putExtra(EXTRA_PHONE, phoneNumber);
                            startActivity(intent);
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                captchaRequest.setFailureCallback(new VerifyCodeRequest.FailureCallback() {
                    @Override
                    public void onFailure(String data) {
                        try {
                            String msg = JsonHelper.getStringField(data, "message");
                            Logger.log(TAG, msg);
                            // Code 400 means the entered code was wrong; every other code shows
                            // the generic send error.
                            if (JsonHelper.getStringField(data, "code").equals("400")) {
                                Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "发送验证码出错", Toast.LENGTH_SHORT).show();
                            }
                            if (JsonHelper.getStringField(data, "code").equals("404")) {
                            }
                            if (JsonHelper.getStringField(data, "code").equals("500")) {
                            }
                            if (JsonHelper.getStringField(data, "code").equals("600")) {
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                captchaRequest.send();
                break;
        }
    }
}

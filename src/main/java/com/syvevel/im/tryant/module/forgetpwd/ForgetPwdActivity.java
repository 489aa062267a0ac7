/*
 * Drives the forgot-password flow: a tap on the get-code view validates the phone number, asks the
 * server to send a verification code and starts a 60-second countdown that blocks resending. A tap
 * on Next validates the phone and the typed code and sends them to the server for checking. On
 * success, fetchUserName looks up the username for that phone and opens ResetPwdActivity with it.
 * The phone field links the steps: the Next handler sets it, and fetchUserName reads it later from
 * inside a network callback.
 */
package com.syvevel.im.tryant.module.forgetpwd;

import android.app.Activity;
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

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.UsernameSender;
import com.syvevel.im.tryant.request.VerifyCodeSender;
import com.syvevel.im.tryant.request.VerifyCodeRequest;
import com.json.JsonHelper;
import com.tools.PhoneUtil;
import com.syvevel.im.tryant.module.resetpwd.ResetPwdActivity;
import com.syvevel.im.utils.ToastUtils2;

public class ForgetPwdActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key that carries the username found by fetchUserName to ResetPwdActivity; the
     * receiving screen must read the same key.
     */
    public static final String EXTRA_USERNAME = "username";

    private static final String TAG = "tryant_" + ForgetPwdActivity.class.getSimpleName();

    private EditText phoneEdit;
    private TextView getCodeView;
    private EditText codeEdit;
    private Button nextButton;
    private ImageView backButton;

    /**
     * Assigned by both click branches, trimmed; fetchUserName uses the value stored by the most
     * recent Next tap.
     */
    private String phone;
    private String code;

    /**
     * Resend countdown; null when none is running, and reset to null by onDestroy and by the Next
     * handler after cancelling it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_password);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, which would otherwise keep updating getCodeView after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_regist);
        phoneEdit = (EditText) findViewById(R.id.phone_edt);
        getCodeView = (TextView) findViewById(R.id.get_vercode_tv);
        codeEdit = (EditText) findViewById(R.id.verti_edt);
        nextButton = (Button) findViewById(R.id.next_btn);

        backButton.setClickable(true);
        backButton.setOnClickListener(this);

        // The countdown toggles this view's clickability, turning it off on each tick and back on
        // when the countdown finishes.
        getCodeView.setClickable(true);
        getCodeView.setOnClickListener(this);

        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_regist:
                finish();
                break;
            case R.id.get_vercode_tv:
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);

                // The emptiness check runs on untrimmed text, so input made only of spaces passes
                // here, becomes "" after trim, and is then rejected by PhoneUtil.isPhoneNumber.
                if (phoneEdit.getText().toString().isEmpty()) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                phone = phoneEdit.getText().toString().trim();

                if (!PhoneUtil.isPhoneNumber(phone)) {
                    Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The request carries the phone, the user id stored in YjbApplication's
                // preferences and the platform tag "Android".
                VerifyCodeSender verifyCodeSender = new VerifyCodeSender(phone
                        , YjbApplication.getInstance().getSpUtil().getUserId()
                        , "Android"
                        , "https://api.example/api/verify_code.php");

                verifyCodeSender.setSuccessListener(new VerifyCodeSender.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {

                    }
                });
                // The error body is read as JSON for "message" and "code"; if either lookup
                // throws, the catch only logs and no toast appears. Otherwise the same failure
                // toast is shown whatever the code is.
                verifyCodeSender.setErrorListener(new VerifyCodeSender.ErrorListener() {
                    @Override
                    public void onError(String error) {
                        try {
                            Logger.log(TAG, JsonHelper.getStringField(error, "message"));
                            String code = JsonHelper.getStringField(error, "code");

                            if (code.equals("300")) {

                            }
                            if (code.equals("404")) {
                            }
                            if (code.equals("500")) {
                            }
                            if (code.equals("600")) {
                            }
                            ToastUtils2.showToast(ForgetPwdActivity.this, "获取验证码失败");
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                // The request is sent and the countdown starts in the same tap, so the countdown
                // does not wait for the server's answer.
                verifyCodeSender.send();

                //倒计时
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long l) {
                        long temp = l / 1000;
                        Logger.log(TAG, "mCount=" + temp);
                        getCodeView.setText(temp + "秒后重发");
                        getCodeView.setClickable(false);
                    }

                    @Override
                    public void onFinish() {
                        Logger.log(TAG, " onFinish ------------------ mCount=");
                        getCodeView.setText("获取验证码");
                        getCodeView.setClickable(true);
                    }
                };
                countDownTimer.start();
                Logger.log(TAG, "获取验证码倒计时");
                break;
            case R.id.next_btn:
                // The phone is read from the field again, so the number checked is whatever the
                // field holds now, not necessarily the number the code was sent to.
                if (phoneEdit.getText().toString().isEmpty()) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (codeEdit.getText().toString().isEmpty()) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Cancelled before the format check below, so it is stopped even when that check
                // rejects the input; a cancelled timer does not call onFinish, so it is called here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    countDownTimer = null;
                }

                phone = phoneEdit.getText().toString().trim();
                code = codeEdit.getText().toString().trim();

                if (!PhoneUtil.isPhoneNumber(phone)) {
                    Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Sends the phone, the typed code, "Android" and "admin" so the server can check
                // the code.
                VerifyCodeRequest request = new VerifyCodeRequest(phone
                        , code
                        , "Android"
                        , "admin"
                        , "https://api.example/api/verify_code.php");

                // A successful check chains straight into the username lookup; any exception
                // thrown while building that request is logged and the screen stays as it is.
                request.setSuccessCallback(new VerifyCodeRequest.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            fetchUserName();
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                // Server code "400" shows the wrong-code toast and any other code shows a general
                // error toast; if the error body cannot be parsed, the failure is only logged.
                request.setFailureCallback(new VerifyCodeRequest.FailureCallback() {
                    @Override
                    public void onFailure(String error) {
                        try {
                            Logger.log(TAG, JsonHelper.getStringField(error, "message"));
                            String code = JsonHelper.getStringField(error, "code");

                            if (code.equals("400")) {
                                ToastUtils2.showToast(ForgetPwdActivity.this, "验证码错误");
                            } else {
                                ToastUtils2.showToast(ForgetPwdActivity.this, "发送验证码出错");
                            }

                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                request.send();
                break;
        }
    }

    /**
     * Looks up the username for the current phone field and, on success, opens ResetPwdActivity
     * with it under EXTRA_USERNAME. It runs only after a successful code check, so the phone has
     * already been set and validated.
     */
    private void fetchUserName() {
        UsernameSender sender = new UsernameSender(phone
                , "Android"
                , "admin"
                , "https://api.example/api/user.php");

        sender.setSuccessListener(new UsernameSender.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The "data" field is itself JSON text, and "UserName" is read from it; if
                    // either lookup throws, the catch logs and no navigation happens.
                    String data = JsonHelper.getStringField(result, "data");
                    String username = JsonHelper.getStringField(data, "UserName");
                    Logger.log(TAG, "手机号：" + phone + " 用户名为 :" + username);

                    Intent intent = new Intent(ForgetPwdActivity.this, ResetPwdActivity.class);
                    intent.putExtra(ForgetPwdActivity.EXTRA_USERNAME, username);
                    // This activity is not finished, so it stays on the back stack below the reset
                    // screen.
                    startActivity(intent);
                } catch (Exception e){
                    Logger.log(TAG, e.toString());
                }
            }
        });

        sender.setErrorListener(new UsernameSender.ErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    Logger.log(TAG, JsonHelper.getStringField(error, "message"));
                    // This shows the same toast text as the get-code failure, so the user cannot
                    // tell which request failed.
                    ToastUtils2.showToast(ForgetPwdActivity.this, "获取验证码失败");
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });

        // Unlike the two verification requests, which use send, this sender is run with start.
        sender.start();
    }
}

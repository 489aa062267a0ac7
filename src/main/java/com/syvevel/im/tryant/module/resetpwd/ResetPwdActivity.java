/*
 * Lets a user set a new password for the account name handed in by the caller and sends it with
 * ResetPasswordSender. initViews reads the "username" extra and finishes at once if it is missing,
 * before any view is looked up. onClick handles the submit and back views by id. Submit requires
 * both fields to be non-empty after trimming and to match, then builds the sender, attaches
 * success and failure listeners and calls sendRequest. Success shows a toast and opens
 * LoginActivity; failure logs the server message and shows a retry toast.
 */
package com.syvevel.im.tryant.module.resetpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.tryant.request.ResetPasswordSender;
import com.json.JsonHelper;
import com.syvevel.im.tryant.module.login.LoginActivity;

public class ResetPwdActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag comes from the sender class's simple name, so lines logged here carry
     * "ResetPasswordSender" rather than this activity's name.
     */
    private static final String TAG = ResetPasswordSender.class.getSimpleName();

    private ImageView backImage;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button submitBtn;

    /**
     * Target account name from the intent extras; it is required, see initViews.
     */
    private String username;
    private String newPwd;
    private String confirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_password);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        username = getIntent().getExtras().getString("username");

        // finish() does not end onCreate by itself, so the return is what skips the view lookups
        // and listener setup below.
        if (username == null) {
            finish();
            return;
        }

        backImage = (ImageView) findViewById(R.id.back_regist);
        newPwdEdit = (EditText) findViewById(R.id.newpwd_edt);
        confirmPwdEdit = (EditText) findViewById(R.id.confirm_pwd_edt);
        submitBtn = (Button) findViewById(R.id.submit_btn);

        backImage.setClickable(true);
        backImage.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                // This emptiness test trims first, so a field holding only spaces is rejected
                // here.
                if (newPwdEdit.getText().toString().trim().isEmpty() || confirmPwdEdit.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ResetPwdActivity.this, "密码及确认密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                newPwd = newPwdEdit.getText().toString().trim();
                confirmPwd = confirmPwdEdit.getText().toString().trim();

                if (!newPwd.equals(confirmPwd)) {
                    Toast.makeText(ResetPwdActivity.this, "密码不一致，请确认！", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Besides the name and new password, the sender gets fixed "Android" and "admin"
                // strings and the endpoint address.
                ResetPasswordSender resetSender = new ResetPasswordSender(username, newPwd, "Android", "admin", "http://service.example/api/user.php");
                resetSender.setSuccessListener(new ResetPasswordSender.SuccessListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The toast uses the application context; LoginActivity is started
                            // without finishing this activity, so back returns here.
                            Toast.makeText(getApplicationContext(), "密码重置成功，请重新登录！", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(ResetPwdActivity.this, LoginActivity.class));
                        }catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                resetSender.setFailureListener(new ResetPasswordSender.FailureListener() {
                    @Override
                    public void onFailure(String result) {
                        try {
                            // The server "message" goes only to the log, and the user always gets
                            // the same retry toast. If reading the field throws, the catch logs it
                            // and no toast is shown.
                            Logger.log(TAG, JsonHelper.getStringField(result, "message"));
                            Toast.makeText(getApplicationContext(), "重置密码失败，请重试", Toast.LENGTH_SHORT).show();
                        }catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                resetSender.sendRequest();
                break;
            case R.id.back_regist:
                ResetPwdActivity.this.finish();
                break;
            default:
                break;

        }
    }


}

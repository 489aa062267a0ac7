/*
 * Collects registration details for a phone number handed in by the caller, checks them locally,
 * and submits them with RegisterRequest. initViews reads the "phone" extra and wires the back
 * image, the password icon and the submit button to the one onClick handler, which branches on
 * view id. On submit, the form must pass three checks in order before any request is built:
 * required fields present, email format, and matching passwords. A success reply stores the
 * returned user id and opens LoginActivity, while an error reply maps server codes to toasts. The
 * password icon flips the password field between plain and masked text.
 */
package com.syvevel.im.tryant.module.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.tryant.request.RegisterRequest;
import com.syvevel.im.tryant.app.TryantApplication;
import com.json.JsonHelper;
import com.tools.PhoneUtil;
import com.syvevel.im.tryant.module.login.LoginActivity;

public class RegistActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "RegistActivity";

    private ImageView backImage;

    // views
    private EditText unameEdit;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    private EditText emailEdit;
    private EditText referCodeEdit;
    private Button submitBtn;
    private ImageView pwdClickImg;

    // params
    private String phone;
    /**
     * Form values copied from the edit fields on submit, each trimmed; they are only filled once
     * the empty-field and email checks have passed.
     */
    private String userName;
    private String password;
    private String confirmPassword;
    private String email;
    private String referCode;
    /**
     * Decides which way the password icon toggles next: true means the next click shows the
     * password as plain text, false means it masks it again. initViews starts it at true.
     */
    private boolean pwdVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews(){

        // Phone number given by the caller under the "phone" key; it is sent as is with the
        // registration and is not checked on this screen.
        phone = getIntent().getExtras().getString("phone");
        pwdVisible = true;

        backImage = (ImageView) findViewById(R.id.back_regist);
        unameEdit = (EditText) findViewById(R.id.uname_edt);
        emailEdit = (EditText) findViewById(R.id.email_edit);
        pwdEdit = (EditText) findViewById(R.id.pwd_edit);
        confirmPwdEdit = (EditText) findViewById(R.id.confirm_pwd_edit);
        referCodeEdit = (EditText) findViewById(R.id.reffer_code_edit);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        pwdClickImg = (ImageView) findViewById(R.id.pwd_click_img);

        // setClickable lets the ImageViews deliver clicks; all three views share this activity as
        // listener, so onClick tells them apart by id.
        backImage.setClickable(true);
        backImage.setOnClickListener(this);
        pwdClickImg.setClickable(true);
        pwdClickImg.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                // The referral code is optional and is not part of this check. Each failing check
                // shows a toast and breaks out of the switch, so no request is built.
                if (unameEdit.getText().toString().isEmpty() || pwdEdit.getText().toString().isEmpty() ||
                        emailEdit.getText().toString().isEmpty() || confirmPwdEdit.getText().toString().isEmpty()) {
                    Toast.makeText(RegistActivity.this, "信息未填写完全，请补全", Toast.LENGTH_SHORT).show();
                    break;
                }
                // PhoneUtil.isEmail decides the format on the raw text, before the trim below.
                if (!PhoneUtil.isEmail(emailEdit.getText().toString())) {
                    Toast.makeText(RegistActivity.this, "email格式错误", Toast.LENGTH_SHORT).show();
                    break;
                }

                userName = unameEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                confirmPassword = confirmPwdEdit.getText().toString().trim();
                email = emailEdit.getText().toString().trim();
                referCode = referCodeEdit.getText().toString().trim();

                // Passwords are compared after trimming, so "abc " and "abc" count as equal.
                if (!password.equals(confirmPassword)) {
                    Toast.makeText(RegistActivity.this, "两次密码不一致，请检查！", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Besides the trimmed form values and the phone extra, the request gets a fixed
                // "Android" platform label, a fixed device string and the endpoint address; both
                // callbacks are attached before send() is called.
                RegisterRequest sender = new RegisterRequest(userName, password,
                        email, phone, referCode, "Android",
                        "phone_info", "https://service.example/api/user.php");
                sender.setSuccessCallback(new RegisterRequest.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try{
                            // The user id sits inside the "data" object of the reply, so it is
                            // read in two steps: first "data" as a string, then "user_id" from
                            // that string. Any parse failure lands in the catch, which only logs,
                            // so the user stays on this screen with no toast.
                            String data = JsonHelper.getStringField(result, "data");
                            String userID = JsonHelper.getStringField(data, "user_id");
                            Logger.log(TAG, "userID: " + userID);
                            // The id is saved through the application's preference helper before
                            // LoginActivity opens; this activity is not finished, so back returns
                            // to the form.
                            TryantApplication.getInstance().getSpUtil().setUserId(userID);
                            Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                sender.setErrorCallback(new RegisterRequest.ErrorCallback() {
                    @Override
                    public void onError(String result) {
                        try{
                            // The server message is only logged. The user sees a toast only for
                            // codes 301, 302, 304, 305 and 306, meaning username taken, invalid
                            // username (letters and digits only), invalid phone number, email
                            // taken and phone taken; any other code shows nothing.
                            String errorMsg = JsonHelper.getStringField(result, "message");
                            Logger.log(TAG, errorMsg);
                            // Each check reads "code" again from the reply; the codes are distinct
                            // strings, so at most one toast appears.
                            if (JsonHelper.getStringField(result, "code").equals("301")) {
                                Toast.makeText(RegistActivity.this.getApplicationContext(), "用户名已被注册", Toast.LENGTH_SHORT).show();
                            }
                            if (JsonHelper.getStringField(result, "code").equals("302")) {
                                Toast.makeText(RegistActivity.this.getApplicationContext(), "用户名非法，只能是字母和数字的组合", Toast.LENGTH_SHORT).show();
                            }
                            if (JsonHelper.getStringField(result, "code").equals("304")) {
                                Toast.makeText(RegistActivity.this.getApplicationContext(), "手机号非法", Toast.LENGTH_SHORT).show();
                            }
                            if (JsonHelper.getStringField(result, "code").equals("305")) {
                                Toast.makeText(RegistActivity.this.getApplicationContext(), "邮箱已被注册", Toast.LENGTH_SHORT).show();
                            }
                            if (JsonHelper.getStringField(result, "code").equals("306")) {
                                Toast.makeText(RegistActivity.this.getApplicationContext(), "手机号已被注册", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                sender.send();
                break;
            case R.id.back_regist:
                RegistActivity.this.finish();
                break;
            case R.id.pwd_click_img:
                // When pwdVisible is true, the field switches to a visible-password input type
                // with the highlighted icon; otherwise it returns to a masked password type.
                // setSelection then puts the cursor after the last character, e.g. at 6 for a
                // six-character password.
                if (pwdVisible) {
                    pwdClickImg.setImageResource(R.drawable.mima_hl_icon);
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdVisible = false;
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                } else {
                    pwdClickImg.setImageResource(R.drawable.mima_click1_icon);
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdVisible = true;
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                }
                break;
            default:
                break;
        }
    }
}

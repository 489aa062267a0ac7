/*
 * Login screen: it checks that both fields are filled, sends a LoginRequest, and on success stores
 * the user id, avatar URL and username in AppPreferences before opening TryantHomeActivity.
 * Failure codes from the server are turned into toasts. It also switches the password field
 * between masked and plain text, recolours the divider images under the fields as focus moves, and
 * links to the forgot-password and registration screens.
 */
package com.syvevel.im.tryant.module.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.tryant.request.LoginRequest;
import com.syvevel.im.tryant.app.TryantApplication;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.AppPreferences;
import com.syvevel.im.tryant.module.forgetpwd.ForgetPwdActivity;
import com.syvevel.im.tryant.module.main.TryantHomeActivity;
import com.syvevel.im.tryant.module.phoneregist.PhoneRegistActivity;
import com.syvevel.im.utils.ToastUtils2;

public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "tryant_LoginActivity";
    private EditText usernameEdit, passwordEdit;
    private Button loginButton;
    private TextView forgetPwdView, registerView;
    private ImageView hidePwdImage;
    private ImageView splitUnameImage, splitPwdImage;

    /**
     * When true, the next tap on hidePwdImage shows the password as plain text; initViews sets it
     * to true.
     */
    private boolean pwdVisible;

    /**
     * Kept in a field because the success callback stores this same value in preferences later.
     */
    private String username;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        initViews();
    }

    private void initViews() {
        usernameEdit = (EditText) findViewById(R.id.uname_et_login);
        passwordEdit = (EditText) findViewById(R.id.pwd_et_login);
        loginButton = (Button) findViewById(R.id.login_btn);
        forgetPwdView = (TextView) findViewById(R.id.forget_pwd_tv);
        registerView = (TextView) findViewById(R.id.registe_tv);
        hidePwdImage = (ImageView) findViewById(R.id.hide_pwd_img);
        splitUnameImage = (ImageView) findViewById(R.id.split_uname_img);
        splitPwdImage = (ImageView) findViewById(R.id.split_pwd_img);
        pwdVisible = true;

        registerView.setClickable(true);
        registerView.setOnClickListener(this);

        hidePwdImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        forgetPwdView.setClickable(true);
        forgetPwdView.setOnClickListener(this);

        // Gaining focus colours the username divider orange and the password divider grey. Losing
        // focus colours the password divider orange, whichever view takes focus next.
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    splitUnameImage.setBackgroundColor(Color.parseColor("#ff783d"));
                    splitPwdImage.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    splitUnameImage.setBackgroundColor(Color.parseColor("#cccccc"));
                    splitPwdImage.setBackgroundColor(Color.parseColor("#ff783d"));
                }
            }
        });

        // Updates only the password divider; the username divider keeps whatever colour the other
        // listener last gave it.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    splitPwdImage.setBackgroundColor(Color.parseColor("#ff783d"));
                } else {
                    splitPwdImage.setBackgroundColor(Color.parseColor("#cccccc"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hide_pwd_img:
                // Each branch swaps the icon and the input type and flips the flag. Changing the
                // input type moves the cursor, so setSelection puts it back at the end of the
                // text.
                if (pwdVisible) {
                    hidePwdImage.setImageResource(R.drawable.mima_hl_icon);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdVisible = false;
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                } else {
                    hidePwdImage.setImageResource(R.drawable.mima_click1_icon);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdVisible = true;
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
                break;
            case R.id.login_btn:
                // The check and the values sent both use untrimmed text, so spaces are kept and
                // input made only of spaces counts as filled.
                if (!usernameEdit.getText().toString().isEmpty() && !passwordEdit.getText().toString().isEmpty()) {
                    username = usernameEdit.getText().toString();
                    password = passwordEdit.getText().toString();

                    // The username is passed twice, as the first and third arguments, together
                    // with the platform tag "Android".
                    LoginRequest request = new LoginRequest(username
                            , password
                            , username
                            , "Android", "https://api.example/api/user.php");
                    // "data" is nested JSON text holding "user_id" and "image". Preferences are
                    // written before the home screen starts, and if any lookup throws, the catch
                    // logs and navigation does not happen. LoginActivity itself is not finished.
                    request.setSuccessCallback(new LoginRequest.SuccessCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                String data = JsonHelper.getStringField(result, "data");
                                String userID = JsonHelper.getStringField(data, "user_id");
                                Logger.log(TAG, "userID: " + userID);
                                String avatarUrl = JsonHelper.getStringField(data, "image");

                                AppPreferences spUtil = TryantApplication.getInstance().getSpUtil();
                                spUtil.setUserId(userID);
                                spUtil.setUserImage(avatarUrl);
                                spUtil.setUsername(username);

                                startActivity(new Intent(LoginActivity.this, TryantHomeActivity.class));
                            } catch (Exception e) {
                                Logger.log(TAG, e.toString());
                            }
                        }
                    });
                    // Only codes 301, 302 and 303 produce a toast; any other code, or an
                    // unparsable body, is only logged.
                    request.setFailureCallback(new LoginRequest.FailureCallback() {
                        @Override
                        public void onFailure(String error) {
                            try {
                                Logger.log(TAG, JsonHelper.getStringField(error, "message"));
                                String code = JsonHelper.getStringField(error, "code");

                                if (code.equals("301"))
                                    ToastUtils2.showToast(LoginActivity.this, "请先注册");

                                if (code.equals("302"))
                                    ToastUtils2.showToast(LoginActivity.this, "用户名或密码错误");

                                if (code.equals("303"))
                                    ToastUtils2.showToast(LoginActivity.this, "密码错误");

                            } catch (Exception e) {
                                Logger.log(TAG, e.toString());
                            }
                        }
                    });
                    // The callbacks refer to this activity, so they act on it whenever the
                    // response arrives.
                    request.start();
                } else {
                    Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forget_pwd_tv:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.registe_tv:
                startActivity(new Intent(this, PhoneRegistActivity.class));
                break;
        }
    }
}

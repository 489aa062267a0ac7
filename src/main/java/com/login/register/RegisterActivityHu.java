/*
 * Collects username, email, password, confirmation and an optional referral code. It submits them
 * through a RegisterPresenter together with the phone, verification code and country code passed
 * in by the launching intent. The submit handler checks connectivity, validateInput and the
 * agreement flag, then shows a progress dialog and creates the presenter; this activity, as
 * RegisterView, receives onSuccess or onFailure. registerTask doubles as the in-flight marker: it
 * is non-null while a request is pending and cleared when a result is handled or the activity is
 * destroyed. On success the phone is saved and LoginActivity opens with the new user's name and
 * id.
 */
package com.login.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tools.PhoneUtil;
import com.tools.ToastDialog;
import com.syvevel.im.Presenter.Im.RegisterPresenter;
import com.syvevel.im.Presenter.Im.view.RegisterView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.login.LoginActivity;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils;

import com.json.JsonHelper;

/**
 * 注册 注册的界面
 */
public class RegisterActivityHu extends Activity implements RegisterView {

    private ImageView backButton, selectBox;
    private EditText usernameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private EditText referralCodeInput;
    private Button submitButton;

    private String username;
    private String email;
    private String password;
    private String repeatPassword;
    private String referralCode;
    private String logTag = "RegisterHu";
    private Context context = this;
    /**
     * Starts false, which lets submission through. Each tap on the box flips it, and while it is
     * true the submit button shows the accept_agreement toast instead of registering.
     */
    private boolean agreementChecked;
    private boolean termsShown;
    private ToastDialog loadingDialog;
    private RegisterPresenter registerTask;
    private LoadingDialog2 progressDialog;

    private String phone;
    private String verifyCode;
    private String countryCode;
    /**
     * Static, so every instance shares it; onCreate assigns it before any result callback can use
     * it.
     */
    private static SharePreferenceUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_hu);
        spUtil = YjbApplication.getInstance().getSpUtil();
        backButton = (ImageView) findViewById(R.id.register_hu_back);
        usernameInput = (EditText) findViewById(R.id.register_hu_username);
        emailInput = (EditText) findViewById(R.id.register_hu_email);
        passwordInput = (EditText) findViewById(R.id.register_hu_passwd);
        repeatPasswordInput = (EditText) findViewById(R.id.register_hu_repwd);
        referralCodeInput = (EditText) findViewById(R.id.register_hu_reffercode);

        Intent intent = getIntent();
        // Extras from the verification screen; when countryCode is missing or empty, "86" is sent
        // in its place.
        phone = intent.getStringExtra("phone");
        verifyCode = intent.getStringExtra("code");
        countryCode = intent.getStringExtra("countryCode");

        setUsernameFocusListener();

        submitButton = (Button) findViewById(R.id.register_hu_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checks run in this order: network, field validation, agreement flag, pending
                // request; the first to fail ends the tap.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showLongToast(context, R.string.net_error_tip);
                    return;
                }
                if (!validateInput()) {
                    return;
                }
                if (agreementChecked) {
                    Toast.makeText(context, R.string.accept_agreement, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A second tap while the request is pending would cover the first dialog, which then
                // is never dismissed.
                if (registerTask != null) {
                    return;
                }
                setUsername(usernameInput.getText().toString().trim());
                setEmail(emailInput.getText().toString().trim());
                setRepeatPassword(repeatPasswordInput.getText().toString().trim());
                setReferralCode(referralCodeInput.getText().toString().trim());
                progressDialog = new LoadingDialog2(
                        RegisterActivityHu.this);
                progressDialog.setMessage(getResources().getString(R.string.registration));
                progressDialog.show();
                // Arguments as passed: country code (default "86"), trimmed username, trimmed
                // repeated password, email, phone, referral code ("AAAAA" when the field is
                // empty), verification code, the username again, platform "Android" and the
                // endpoint path. validateInput has already made the repeated password equal the
                // first entry after trimming.
                registerTask = new RegisterPresenter(RegisterActivityHu.this, TextUtils.isEmpty(countryCode) ? "86" : countryCode,
                        usernameInput.getText().toString().trim(), repeatPasswordInput.getText().toString().trim(), emailInput.getText().toString(),
                        phone, TextUtils.isEmpty(referralCodeInput.getText().toString()) ? "AAAAA" : referralCodeInput.getText().toString().trim(),
                        verifyCode, usernameInput.getText().toString().trim(), "Android", "api/user.php");
                registerTask.register();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen without calling finish, so this activity stays on the
                // back stack.
                startActivity(new Intent(context, LoginActivity.class));
            }
        });
        selectBox = (ImageView) findViewById(R.id.register_select_box);
        selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreementChecked) {
                    selectBox.setImageResource(R.drawable.group_build_checkbox_pressed);
                    agreementChecked = false;
                } else {
                    selectBox.setImageResource(R.drawable.group_build_checkbox_normal);
                    agreementChecked = true;
                }
            }
        });

    }


    private void showErrorDialog(String s) {
        loadingDialog = new ToastDialog(this, s);
        loadingDialog.show();
    }


    /**
     * Checks run in a fixed order and stop at the first failure, which shows its own dialog and
     * returns false; only when all pass does it return true.
     */
    private boolean validateInput() {
        boolean result = false;
        if (TextUtils.isEmpty( usernameInput.getText().toString().trim())) {
            showErrorDialog("请输入用户名!");
            return result;
        }
        if (!PhoneUtil.isValidUsername(usernameInput.getText().toString().trim())) {
            showErrorDialog(getString(R.string.username_length));
            return result;
        }

        if (TextUtils.isEmpty( emailInput.getText().toString().trim())) {
            showErrorDialog(getString(R.string.enter_email));
            return result;
        }
        if (TextUtils.isEmpty( passwordInput.getText().toString().trim())) {
            showErrorDialog(getString(R.string.input_psd));
            return result;
        }
        // The length bounds use the untrimmed text, so spaces count: 5 characters fail, 6 through
        // 20 pass, 21 fail. The emptiness and match checks use trimmed text.
        if (passwordInput.getText().toString().length() < 6
                || passwordInput.getText().toString().length() > 20) {
            showErrorDialog(getString(R.string.pwd_length));
            return result;
        }
        if (TextUtils.isEmpty( repeatPasswordInput.getText().toString().trim())) {
            showErrorDialog(getString(R.string.input_con_psd));
            return result;
        }
        if (!passwordInput.getText().toString().trim()
                .equals(repeatPasswordInput.getText().toString().trim())) {
            showErrorDialog(getString(R.string.two_cipher));
            return result;
        }

        result = true;
        return result;
    }

    private void setUsernameFocusListener() {
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean gotFocus) {
                // Fires when the field loses focus, so an invalid username is flagged before
                // submit; validateInput repeats the same check on submit.
                if (!gotFocus && !PhoneUtil.isValidUsername(usernameInput.getText().toString().trim())) {
                    showErrorDialog(getString(R.string.username_length));
                }
            }
        });
    }

    private void setUsername(String username1) {
        username = username1;
    }

    private void setEmail(String email1) {
        email = email1;
    }

    private void setPassword(String password1) {
        password = password1;
    }

    private void setRepeatPassword(String repeatPassword1) {
        repeatPassword = repeatPassword1;
    }

    private void setReferralCode(String referralCode1) {
        referralCode = referralCode1;
    }

    private String getUsername() {
        return username;
    }

    private String getEmail() {
        return email;
    }

    private String getPassword() {
        return password;
    }

    private String getRepeatPassword() {
        return repeatPassword;
    }

    private String getReferralCode() {
        return referralCode;
    }

    /**
     * Drops the reference and dismisses the progress dialog; a request already running is not
     * stopped, but a late onSuccess or onFailure is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registerTask != null) {
            registerTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Shows the reply's "message" as a toast and reads "data"."user_id". It stores the phone in
     * shared preferences and passes the username and user_id to LoginActivity before finishing.
     * Any exception skips navigation but still clears registerTask so the user can submit again,
     * and finally dismisses the dialog on both paths.
     */
    @Override
    public void onSuccess(String content) {
        if (registerTask == null) {
            return;
        }
        try {
            String messag = JsonHelper.getString2(content, "message");
            Toast.makeText(this, messag, Toast.LENGTH_LONG).show();
            String user_id = JsonHelper.getString2(JsonHelper.getString2(content, "data"), "user_id");

            spUtil.setPhone(phone);
            progressDialog.dismiss();

            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("userName", usernameInput.getText().toString().trim());
            intent.putExtra("user_id", user_id);
            startActivity(intent);
            finish();
            if (registerTask != null) {
                registerTask = null;
            }
        } catch (Exception e) {
            if (registerTask != null) {
                registerTask = null;
            }
        } finally {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Shows the server's "message" and clears registerTask so the next tap can submit again;
     * finally dismisses the dialog even if parsing throws.
     */
    @Override
    public void onFailure(String content) {
        if (registerTask == null) {
            return;
        }
        try {
            String messag = JsonHelper.getString2(content, "message");
            Toast.makeText(this, messag, Toast.LENGTH_LONG).show();
            progressDialog.dismiss();

            if (registerTask != null) {
                registerTask = null;
            }
        } catch (Exception e) {
            if (registerTask != null) {
                registerTask = null;
            }
        } finally {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}

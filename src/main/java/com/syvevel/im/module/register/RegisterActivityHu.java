/*
 * Second registration step: collects a username, an email, the password twice and an optional
 * referral code, and checks them locally. It then passes them, together with the phone, code and
 * country code from the verification screen, to a RegisterPresenter, which reports back through
 * onSuccess or onFailure. The registerRequest field acts as an in-flight guard. Submit builds a
 * request only while the field is null, and each callback returns at once if it is null and clears
 * it when done, so one request runs at a time and replies arriving after onDestroy are ignored. A
 * success stores the phone and opens the login screen.
 */
package com.syvevel.im.module.register;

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

import com.json.JsonHelper;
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

/**
 * 注册界面
 */
public class RegisterActivityHu extends Activity implements RegisterView {

    /**
     * Static, but reassigned from the application on every onCreate; only onSuccess uses it, to
     * store the phone.
     */
    private static SharePreferenceUtil spUtil;
    private Context context = RegisterActivityHu.this;
    private EditText usernameInput, emailInput, passwordInput, repasswordInput, referralCodeInput;
    private Button submitButton;
    private ImageView backButton, agreeCheckBox;
    private ToastDialog tipDialog;
    private LoadingDialog2 loadingDialog;
    private String username, email, password, repassword, referralCode;
    /**
     * agreementRejected starts false, so the agreement counts as accepted until the box is first
     * tapped.
     */
    private boolean agreementRejected, agreementAccepted;
    /**
     * phone, verifyCode and countryCode arrive as the "phone", "code" and "countryCode" extras
     * that RegisterVerify.onVerifyCodeChecked sets; the keys must stay in step with that screen.
     */
    private String verifyCode, countryCode, phone, pendingCode;
    private RegisterPresenter registerRequest;
    private String logTag = "RegisterHu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_hu);
        spUtil = YjbApplication.getInstance().getSpUtil();

        backButton = (ImageView) findViewById(R.id.register_hu_back);
        usernameInput = (EditText) findViewById(R.id.register_hu_username);
        emailInput = (EditText) findViewById(R.id.register_hu_email);
        passwordInput = (EditText) findViewById(R.id.register_hu_passwd);
        repasswordInput = (EditText) findViewById(R.id.register_hu_repwd);
        referralCodeInput = (EditText) findViewById(R.id.register_hu_reffercode);

        Intent intent = getIntent();
        // A missing extra leaves the field null; phone and verifyCode are passed to the presenter
        // as they are, and only a null or empty country code is replaced at submit.
        phone = intent.getStringExtra("phone");
        verifyCode = intent.getStringExtra("code");
        countryCode = intent.getStringExtra("countryCode");

        setupUsernameCheck();

        submitButton = (Button) findViewById(R.id.register_hu_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查网络是否连接
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showLongToast(context, R.string.net_error_tip);
                } else {
                    // On failure validateInput has already shown its own tip, so nothing more is
                    // shown here.
                    if (validateInput()) {
                        // 验证不勾选服务协议不能注册
                        if (agreementRejected) {
                            Toast.makeText(context, getResources().getString(R.string.accept_agreement), Toast.LENGTH_SHORT).show();
                        } else if (registerRequest == null) {
                            // 保存输入的用户名、邮箱、确认密码及推荐码
                            setUsername(usernameInput.getText().toString().trim());
                            setEmail(emailInput.getText().toString().trim());
                            setRepassword(repasswordInput.getText().toString().trim());
                            setReferralCode(referralCodeInput.getText().toString().trim());
                            // A new dialog is created on each submit while no request is pending; onSuccess and onFailure
                            // dismiss it on both their normal and exception paths.
                            loadingDialog = new LoadingDialog2(RegisterActivityHu.this);
                            loadingDialog.setMessage(getResources().getString(R.string.registration));
                            loadingDialog.show();
                            // A missing country code falls back to "86", matching the "+86" that
                            // RegisterVerify displays. Username and confirmation password go out
                            // trimmed, email untrimmed. An empty referral field sends "AAAAA", but
                            // a field holding only spaces is not empty, so it sends "" after trim.
                            registerRequest = new RegisterPresenter(RegisterActivityHu.this, TextUtils.isEmpty(countryCode) ? "86" : countryCode,
                                    usernameInput.getText().toString().trim(), repasswordInput.getText().toString().trim(),
                                    emailInput.getText().toString(), phone,
                                    TextUtils.isEmpty(referralCodeInput.getText().toString()) ? "AAAAA" : referralCodeInput.getText().toString().trim(),
                                    verifyCode, usernameInput.getText().toString().trim(), "Android", "api/user.php");
                            // The outcome comes back through onSuccess or onFailure of this
                            // activity, which was passed in as the RegisterView.
                            registerRequest.register();
                        }
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so it stays on the back stack under the login
                // screen.
                startActivity(new Intent(context, LoginActivity.class));
            }
        });

        agreeCheckBox = (ImageView) findViewById(R.id.register_select_box);
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the flag. Starting from false, the first tap shows the normal
                // drawable and marks the agreement rejected, and the second shows the pressed
                // drawable and accepts it again.
                if (agreementRejected) {
                    agreeCheckBox.setImageResource(R.drawable.group_build_checkbox_pressed);
                    agreementRejected = false;
                } else {
                    agreeCheckBox.setImageResource(R.drawable.group_build_checkbox_normal);
                    agreementRejected = true;
                }

            }
        });
    }

    /**
     * 弹出提示框
     */
    private void showTip(String str) {
        // A new dialog is built on every call, and the field keeps only the latest one.
        tipDialog = new ToastDialog(context, str);
        tipDialog.show();
    }

    /**
     * 验证用户输入信息
     */
    private boolean validateInput() {
        // Checks stop at the first failure, so only one tip is shown per submit.
        boolean result = false;
        if (TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
            showTip(getResources().getString(R.string.input_username));
        } else if (!PhoneUtil.isValidUsername(usernameInput.getText().toString().trim())) {
            showTip(getResources().getString(R.string.username_limited));
        } else if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
            showTip(getResources().getString(R.string.enter_email));
        } else if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            showTip(getResources().getString(R.string.input_psd));
        } else if (passwordInput.getText().toString().length() < 6 || passwordInput.getText().toString().length() > 20) {
            showTip(getResources().getString(R.string.passw_limited));
        } else if (TextUtils.isEmpty(repasswordInput.getText().toString().trim())) {
            showTip(getResources().getString(R.string.input_con_psd));
        } else if (!passwordInput.getText().toString().trim().equals(repasswordInput.getText().toString().trim())) {
            showTip(getResources().getString(R.string.two_cipher));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Shows the same tip as validateInput when focus leaves the username field holding a name
     * PhoneUtil rejects; it blocks nothing.
     */
    private void setupUsernameCheck() {
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    boolean isUsername = PhoneUtil.isValidUsername(usernameInput.getText().toString().trim());
                    if (!isUsername) {
                        showTip(getResources().getString(R.string.username_limited));
                    }
                }
            }
        });
    }

    private void setUsername(String username) {
        this.username = username;
    }

    private void setEmail(String email) {
        this.email = email;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    private void setRepassword(String repassword) {
        this.repassword = repassword;
    }

    private void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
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

    private String getRepassword() {
        return repassword;
    }

    private String getReferralCode() {
        return referralCode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped, and nothing is called on the presenter. A reply that
        // arrives later meets the null check in onSuccess or onFailure and is ignored.
        if (registerRequest != null) {
            registerRequest = null;
        }
        // Dismisses the dialog from the latest submit so that no dialog window stays attached to
        // the destroyed activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String data) {
        // A null request means the activity was destroyed or the reply was already handled, so the
        // reply is dropped.
        if (registerRequest == null) {
            return;
        }
        try {
            // The reply is read as JSON with a "message" and a nested "data" object holding
            // "user_id". Any exception goes to the catch block, which dismisses the dialog and
            // clears the request without a message and without leaving this screen.
            Toast.makeText(this, JsonHelper.getString2(data, "message"), Toast.LENGTH_LONG).show();
            String userId = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "user_id");
            // The phone stored is the one received from the verification screen; it is not taken
            // from any field on this screen.
            spUtil.setPhone(phone);
            loadingDialog.dismiss();
            Intent intent = new Intent(this, LoginActivity.class);
            // The login screen receives the trimmed username and the returned id as the "userName"
            // and "user_id" extras; finish then removes this screen.
            intent.putExtra("userName", usernameInput.getText().toString().trim());
            intent.putExtra("user_id", userId);
            startActivity(intent);
            finish();
            if (registerRequest != null) {
                registerRequest = null;
            }
        } catch (Exception e) {
            loadingDialog.dismiss();
            if (registerRequest != null) {
                registerRequest = null;
            }
        }
    }

    @Override
    public void onFailure(String data) {
        if (registerRequest == null) {
            return;
        }
        try {
            // The user stays here with the server's message, and because the request is cleared
            // below, a new submit is accepted.
            Toast.makeText(this, JsonHelper.getString2(data, "message"), Toast.LENGTH_LONG).show();
            loadingDialog.dismiss();
            if (registerRequest != null) {
                registerRequest = null;
            }
        } catch (Exception e) {
            loadingDialog.dismiss();
            if (registerRequest != null) {
                registerRequest = null;
            }
        }
    }
}

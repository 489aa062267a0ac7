/*
 * Second step of password recovery: collects a new password twice and submits it with the phone
 * number and verification code passed in from the first step. The submit handler checks
 * connectivity, both fields and that they match, then shows a non-cancelable loading dialog and
 * starts a SetResetpassPresenter. Both callbacks show the server message, dismiss the dialog and
 * clear the presenter; onSuccess also closes the screen.
 */
package com.login.forgetpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.GetUsernameByPhonePresenter;
import com.syvevel.im.Presenter.Im.SetResetpassPresenter;
import com.syvevel.im.Presenter.Im.view.SetResetPassView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils;

/**
 * 设置新密码
 */

public class ForgetPsdResetpwd extends Activity implements SetResetPassView {
    private LoadingDialog2 loadingDialog;
    private SharePreferenceUtil spUtil;
    private GetUsernameByPhonePresenter tempPresenter;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private ImageView backButton;
    private Button submitButton;
    private String pendingCode;
    //手机号
    private String phone;
    //验证码
    private String verifyCode;
    private String countryCode;
    private String logTag = "ForgetPsdResetpass";
    private SetResetpassPresenter resetPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_psd_set_resetpass);
        spUtil = YjbApplication.getInstance().getSpUtil();
        backButton = (ImageView) findViewById(R.id.forget_set_resetpass_back);
        passwordEdit = (EditText) findViewById(R.id.edit_forget_resetpass);
        confirmEdit = (EditText) findViewById(R.id.edit_forget_resetpass_ok);
        submitButton = (Button) findViewById(R.id.btn_set_resetpass_submit);
        Intent intent = getIntent();
        // Intent extras that are forwarded unchanged to the reset request. None of them is checked
        // or given a default here.
        phone = intent.getStringExtra("phone");
        verifyCode = intent.getStringExtra("verify");
        countryCode = intent.getStringExtra("countryCode");

        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //完成
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so each press shows at most
                // one toast: network, then password, then confirmation, then match.
                if (!NetworkUtils.isNetworkAvailable(ForgetPsdResetpwd.this)) {
                    ToastUtils.showLongToast(ForgetPsdResetpwd.this, R.string.net_error_tip);
                    return;
                }
                if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    Toast.makeText(ForgetPsdResetpwd.this, R.string.input_psd, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(confirmEdit.getText().toString().trim())) {
                    Toast.makeText(ForgetPsdResetpwd.this, R.string.input_con_psd, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both values are compared after trimming, so "abc " and "abc" count as equal. The
                // trimmed confirmation is the value that gets sent.
                if (!passwordEdit.getText().toString().trim().equals(confirmEdit.getText().toString().trim())) {
                    Toast.makeText(ForgetPsdResetpwd.this, R.string.two_cipher, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new dialog is built on each press. setCancelable(false) keeps it up until one
                // of the callbacks dismisses it.
                loadingDialog = new LoadingDialog2(ForgetPsdResetpwd.this);
                loadingDialog.setMessage(getResources().getString(R.string.data_sub));
                loadingDialog.show();
                loadingDialog.setCancelable(false);
                // Arguments are country code, phone, code, new password, stored user name, client
                // type and endpoint path. The result comes back through onSuccess or onFailure.
                resetPresenter = new SetResetpassPresenter(ForgetPsdResetpwd.this, countryCode, phone, verifyCode,confirmEdit.getText().toString().trim(), spUtil.getUserName(), "Android", "api/user.php");
                //开始网络请求
                resetPresenter.load();
            }
        });
    }

    //完成
    @Override
    public void onSuccess(final String result) {
        // The toast comes first. If reading the message throws, the catch only clears the
        // presenter, and dismiss and finish do not run.
        try {
            Toast.makeText(ForgetPsdResetpwd.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
            finish();
            if (resetPresenter != null) {
                resetPresenter = null;
            }
        } catch (Exception e) {
            if (resetPresenter != null) {
                resetPresenter = null;
            }
        }
    }

    /**
     * The screen stays open, so the user can edit the fields and submit again. That builds a new
     * dialog and a new presenter.
     */
    @Override
    public void onFailure(String result) {
        try {
            Toast.makeText(this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
            if (resetPresenter != null) {
                resetPresenter = null;
            }
        } catch (Exception e) {
            if (resetPresenter != null) {
                resetPresenter = null;
            }
        }
    }


}

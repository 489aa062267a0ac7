/*
 * An account security screen that shows the stored user id and offers two password paths. Tapping
 * the login password row opens ForgetPassword directly. Tapping the pay password row first fetches
 * real-name verification info through GetAuthInfoPresenter, and onAuthInfoLoaded then picks a
 * toast or navigation from the returned status. ForgetPayPwdAc opens only for status "3" with both
 * a real name and an id number present.
 */
package com.syvevel.im.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.ForgetPayPwdAc;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.forgetpwd.ForgetPassword;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

/**
 * 账户设置
 */
public class AccountSecurityAc extends Activity implements View.OnClickListener, GetAuthInfoCallback {
    private ImageView backButton;
    private TextView usernameView, loginPwdView, payPwdView;
    private SharePreferenceUtil spUtil;
    private GetAuthInfoPresenter presenter;
    /**
     * Alongside the log tag, this declares fields that hold the values from the latest auth
     * response.
     */
    private String tag = AccountSecurityAc.class.getSimpleName(),status,authMsg,realName,idNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before setContentView, so whatever language it applies is already in place when the
        // layout's strings are resolved.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.account_security);
        backButton = (ImageView) findViewById(R.id.account_security_back);
        usernameView = (TextView) findViewById(R.id.account_security_username);
        loginPwdView = (TextView) findViewById(R.id.account_security_loginpwd);
        payPwdView = (TextView) findViewById(R.id.account_security_paypwd);
        spUtil = YjbApplication.getInstance().getSpUtil();
        // The username row shows the stored user id, not a separate display name.
        usernameView.setText(spUtil.getUserId());
        backButton.setOnClickListener(this);
        loginPwdView.setOnClickListener(this);
        payPwdView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This one handler serves the back, login-password and pay-password views, which are all
        // registered with this activity.
        switch (v.getId()) {
            case R.id.account_security_back:
                finish();
                break;
            case R.id.account_security_loginpwd:
                Intent intent = new Intent(AccountSecurityAc.this, ForgetPassword.class);
                startActivity(intent);
                break;
            case R.id.account_security_paypwd:
                // A new presenter is created on each tap, replacing any earlier reference.
                presenter = new GetAuthInfoPresenter(AccountSecurityAc.this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/user.php");
                presenter.execute();
                break;
        }
    }

    @Override
    public void onAuthInfoLoaded(String data) {
        try {
            Logger.log(tag, "showGetAuthInfoSuccess message="+ JsonHelper.getString2(data,"message"));
            // Each field is a two-level lookup inside the nested "data" object.
            status = JsonHelper.getString2(JsonHelper.getString2(data, "data"),"status");
            authMsg = JsonHelper.getString2(JsonHelper.getString2(data, "data"),"auth_msg");
            idNo = JsonHelper.getString2(JsonHelper.getString2(data, "data"),"id_no");
            realName = JsonHelper.getString2(JsonHelper.getString2(data, "data"),"real_name");
            //判断实名认证是否通过
            if("1".equals(status) && !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idNo)){
                // The branches are checked in order. Statuses "1" to "3" also require a non-empty
                // real name and id number. For example, status "3" with an empty id_no falls
                // through to the final else and shows the realname_first toast.
                ToastUtils2.showToast(AccountSecurityAc.this, getResources().getString(R.string.realname_first));
            }else if("2".equals(status) && !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idNo)){
                ToastUtils2.showToast(AccountSecurityAc.this,getResources().getString(R.string.realname_authent));
            }else if("3".equals(status) && !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idNo)){
                // On success the message is only logged, not shown, and the pay password page
                // opens.
                Logger.log(tag,getResources().getString(R.string.realname_through));
                Intent intent2 = new Intent(AccountSecurityAc.this, ForgetPayPwdAc.class);
                startActivity(intent2);
            }else if("4".equals(status)){
                // Status "4" ignores the name and id values.
                ToastUtils2.showToast(AccountSecurityAc.this,getResources().getString(R.string.realname_again));
            }else{
                ToastUtils2.showToast(AccountSecurityAc.this,getResources().getString(R.string.realname_first));
                // Only this branch clears the presenter on success; after statuses "1" to "4" the
                // reference stays until the next tap replaces it.
                if (presenter != null) {
                    presenter = null;
                }
            }
        } catch (Exception e) {
            // Exceptions are swallowed silently; nothing is logged or shown.
            if (presenter != null) {
                presenter = null;
            }
        }
    }

    @Override
    public void onAuthInfoFailed(String error) {
        try {
            // A failed request is not reported to the user; only the presenter reference is
            // dropped.
            if (presenter != null) {
                presenter = null;
            }
        } catch (Exception e) {
            if (presenter != null) {
                presenter = null;
            }
        }
    }
}

/*
 * Phone-number login entry screen. It reads an optional country code, country name and login-type
 * flag from the launching intent and shows the code and region label. It then routes taps to the
 * country picker, a username login screen, the password step, registration or password recovery.
 * The country code falls back to 86, and it is forwarded with the typed number to LoginTelPwdAc
 * under the extras "zonenum" and "tel".
 */
package com.syvevel.im.module.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.login.forgetpwd.ForgetPassword;
import com.login.register.RegisterVerify;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

/**
 *  使用%手机登陆界面
 * */
public class LoginTelAc extends Activity implements View.OnClickListener {

    private RelativeLayout countryLayout;   // 地区选择布局
    private TextView countryNameView; // 地区名显示
    /**
     * Static, so one value is shared by every instance of this activity; each initViews call
     * overwrites it from the current intent.
     */
    private static String countryCode;  // 地区码
    private TextView countryCodeView; // 当前地区区号显示
    private EditText telInput; // 手机号码输入框
    private Button usernameLoginButton; // 使用用户名登录按钮
    private Button nextButton; //　登录按钮
    /**
     * Holds the "class" extra. "1" and "2" pick which of two LoginActivity classes the username
     * button opens; any other value, including null, opens nothing.
     */
    private String loginType;
    private String countryName;
    private Button registerButton;
    private Button forgetButton;

    private String TAG = LoginTelAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 初始化当前语言并保存到本地
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.login_tel);
        initViews(); // 初始化View
        // These three registrations repeat the ones in initViews; setOnClickListener replaces the
        // earlier listener, so the result is the same.
        countryLayout.setOnClickListener(this);
        usernameLoginButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /** 初始化View **/
    private void initViews() {
        countryLayout = (RelativeLayout) findViewById(R.id.rl_login_country);
        countryNameView = (TextView) findViewById(R.id.login_country_name);
        countryCodeView = (TextView) findViewById(R.id.login_country_code);
        telInput = (EditText) findViewById(R.id.edit_login_tel);
        usernameLoginButton = (Button) findViewById(R.id.btn_login_username);
        nextButton = (Button) findViewById(R.id.btn_login_next);
        registerButton = (Button) findViewById(R.id.login_tel_regis);
        forgetButton = (Button) findViewById(R.id.login_tel_forget);
        //　设置按钮监听器
        countryLayout.setOnClickListener(this);
        usernameLoginButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);

        Intent in = getIntent();
        countryCode = in.getStringExtra("countryCode");
        countryName = in.getStringExtra("countryName");
        loginType = in.getStringExtra("class");
        // 设置地区码
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "86";
            countryCodeView.setText("+86");
        } else {
            countryCodeView.setText("+" + countryCode);
        }
        // 设置地区名
        if (TextUtils.isEmpty(countryName))
            countryNameView.setText(getResources().getString(R.string.region));
        else
            countryNameView.setText(getResources().getString(R.string.region_con)+ "  " + countryName);
    }
    /** 按钮监听 **/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 跳转到国家区号界面
            case R.id.rl_login_country:
                Intent inCtry = new Intent(this, CountryCodeAc.class);
                inCtry.putExtra("type", "1"); // 标记是哪个界面过来的,用于区分不同的返回界面跳转时
                startActivity(inCtry);
                break;
            // 根据来源界面跳转到对应的用户名登录界面
            case R.id.btn_login_username:
                // The two checks are independent, but loginType can match at most one of them. The
                // first opens com.login.login.LoginActivity and the second opens this package's
                // LoginActivity.
                if ("1".equals(loginType)) { startActivity(new Intent(this, com.login.login.LoginActivity.class)); }
                if("2".equals(loginType)) { startActivity(new Intent(this, LoginActivity.class)); }
                break;
            // 跳转到密码输入框界面
            case R.id.btn_login_next:
                // Only emptiness is checked; the raw text is passed on without trimming or format
                // validation.
                if (TextUtils.isEmpty(telInput.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.input_phone), Toast.LENGTH_SHORT).show();
                } else {
                    Intent inPwd = new Intent(this, LoginTelPwdAc.class);
                    // The extra keys must match what LoginTelPwdAc reads in onCreate.
                    inPwd.putExtra("zonenum", countryCode);
                    inPwd.putExtra("tel", telInput.getText().toString());
                    startActivity(inPwd);
                }
                break;
            case R.id.login_tel_regis:
                // 跳转到注册界面
                startActivity(new Intent(this, RegisterVerify.class));
                break;
            case R.id.login_tel_forget:
                // 跳转到忘记密码界面
                startActivity(new Intent(this, ForgetPassword.class));
                break;
            default:
                break;
        }
    }

}

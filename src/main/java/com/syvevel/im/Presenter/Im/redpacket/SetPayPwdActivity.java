/*
 * Collects a payment password twice through two PayPwdEditText fields and, when both entries
 * agree, sends it through a SetPayPwdPresenter started with load(). Each field's finish listener
 * stores its text in payPwd or confirmPwd, and the submit click validates those two fields before
 * creating the presenter. The presenter gets this Activity as its view; onSuccess shows the
 * response's message and closes the screen, while onFailure shows it and keeps the screen open.
 * Both callbacks null the presenter reference.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.Presenter.Im.SetPayPwdPresenter;
import com.syvevel.im.Presenter.Im.view.SetPayPwdView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

/**
 * Screen for setting a payment password. Unlike the reset screen, the presenter here takes no
 * verification code. Results arrive through the SetPayPwdView callbacks.
 */
public class SetPayPwdActivity extends Activity implements SetPayPwdView {

    private ImageView backImage;
    private Button finishButton;
    private PayPwdEditText payPwdInput,confirmPwdInput;
    /**
     * Both stay null until the matching field's finish listener fires, and each later report
     * overwrites the value.
     */
    private String payPwd,confirmPwd,pendingText;
    private Button submitButton;
    private String logTag = "SetPayPwdActivity";
    /**
     * Replaced on every valid submit and cleared by both result callbacks.
     */
    private SetPayPwdPresenter setTask;
    /**
     * Filled from the verify extra in onCreate; only whether it is present is logged.
     */
    private String verifyCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests portrait only when another orientation is requested.
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.set_pay_pwd);
        backImage = (ImageView) findViewById(R.id.set_pay_pwd_back);
        finishButton = (Button) findViewById(R.id.set_pay_pwd_finish);
        payPwdInput = (PayPwdEditText) findViewById(R.id.ppe_pwd);
        payPwdInput.setStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999,R.color.color999999, 20);
        confirmPwdInput = (PayPwdEditText)findViewById(R.id.ppe_pwd_confrim);
        confirmPwdInput.setStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999,R.color.color999999, 20);
        // Resolves the same id as finishButton, so both fields hold the one view that gets the
        // click listener.
        submitButton = (Button) findViewById(R.id.set_pay_pwd_finish);
        verifyCode = getIntent().getStringExtra("verify");
        Logger.error(logTag,"verify present=" + !TextUtils.isEmpty(verifyCode));
        setupListeners();
    }

    private void setupListeners()
    {
        // Any exception while wiring is logged, and the listeners after the failing step stay
        // unattached.
        try
        {
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The keyboard toggle runs only when the input method manager is not active.
            if (!inputMethodManager.isActive()) {
//                拉起键盘
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
            }
            payPwdInput.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
                @Override
                public void onTextFinish(String text) {
                    payPwd = text;
                }
            });
            confirmPwdInput.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
                @Override
                public void onTextFinish(String text) {
                    confirmPwd = text;
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation stops at the first failing check: first entry empty, confirmation
                    // empty, then the two differ. With "111111" and "111112" both are non-empty,
                    // so the mismatch toast shows and no request is made.
                    if(TextUtils.isEmpty(payPwd))
                    {
                        Toast.makeText(SetPayPwdActivity.this,"设置密码不能为空!",Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(confirmPwd))
                    {
                        Toast.makeText(SetPayPwdActivity.this,"确认密码不能为空!",Toast.LENGTH_SHORT).show();
                    }
                    else if(!payPwd.equals(confirmPwd))
                    {
                        Toast.makeText(SetPayPwdActivity.this,"两次输入的密码不一致，请重新输入",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Arguments in order: this Activity as view, stored user identifier, the
                        // confirmed password, stored user id, the platform string and the endpoint
                        // path; load() then starts the request.
                        setTask = new SetPayPwdPresenter(SetPayPwdActivity.this,YjbApplication.getInstance().getSpUtil().getUserIdentifier(),confirmPwd, YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/money.php");
                        setTask.load();
                    }
                }
            });
        }catch (Exception e)
        {
            Logger.error(logTag,"setListener Exception="+e.toString());
        }
    }

    /**
     * Has a View parameter, which fits the signature an XML onClick handler needs.
     */
    public void doBack(View view) {
        finish();
    }


    @Override
    public void onSuccess(String msg) {
        try
        {
            Toast.makeText(this, JsonHelper.getString2(msg, "message"), Toast
                    .LENGTH_SHORT).show();
            // finish() returns normally, so the clearing below still runs.
            finish();
            if (setTask != null) {
                setTask = null;
            }
        } catch (Exception e)
        {
            // An exception while reading the message or showing the toast skips finish, leaving
            // the screen open.
            e.printStackTrace();
            Logger.error(logTag, "showResetPayPasswordSuccess Exception="+e.toString());
            if (setTask != null) {
                setTask = null;
            }
        }
    }

    @Override
    public void onFailure(String errorMsg) {

        try
        {
            Toast.makeText(this, JsonHelper.getString2(errorMsg, "message"), Toast
                    .LENGTH_SHORT).show();
            // The screen is not finished here, so the entered values remain for another attempt.
            if (setTask != null) {
                setTask = null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.error(logTag, "showResetPayPasswordError Exception="+e.toString());
            if (setTask != null) {
                setTask = null;
            }
        }
    }
}

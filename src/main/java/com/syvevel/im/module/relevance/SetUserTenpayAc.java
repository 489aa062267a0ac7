/*
 * Lets the user bind an account by entering a real name and an account name. Both must be
 * non-empty before SetUserTenpayPresenter sends them, along with the stored user identifier and
 * user id. The reply comes back on onTenpaySet or onSetTenpayFailed. One LoadingDialog2 is created
 * in onCreate and shown during a submit. Either callback dismisses it and sets it to null, so a
 * second submit builds a new one.
 */
package com.syvevel.im.module.relevance;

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
import com.syvevel.cardview.YJBCardHelperBindAc;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.SetUserTenpayPresenter;
import com.syvevel.im.view.SetUserTenpayView;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * 账号绑定财付通
 */
public class SetUserTenpayAc extends Activity implements SetUserTenpayView {
    private ImageView backView;
    private EditText realNameEdit;
    private EditText accountEdit;
    private Button submitButton;
    private SharePreferenceUtil spHelper;
    /**
     * Null after any reply has been handled. The submit handler recreates it on demand.
     */
    private LoadingDialog2 progressDialog;

    private String logTag = "SetUserTenpayAc";

    /**
     * Form for binding an account by real name and account name. Results come back through
     * SetUserTenpayView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_user_tenpay);

        backView = (ImageView) findViewById(R.id.set_user_tenpay_back);
        realNameEdit = (EditText) findViewById(R.id.edit_set_user_tenpay);
        accountEdit = (EditText) findViewById(R.id.edit_set_user_tenpay_acc);
        submitButton = (Button) findViewById(R.id.set_user_tenpay_com);

        // Supplies the user identifier and user id read at submit time.
        spHelper = YjbApplication.getInstance().getSpUtil();
        progressDialog = new LoadingDialog2(this);

        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back opens YJBCardHelperBindAc before finishing, the same as a successful
                // submit.
                startActivity(new Intent(SetUserTenpayAc.this, YJBCardHelperBindAc.class));
                finish();
            }
        });
        //提交申请
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These checks use the untrimmed text, so a field holding only spaces passes.
                if(TextUtils.isEmpty(realNameEdit.getText().toString())){
                    Toast.makeText(SetUserTenpayAc.this,getResources().getString(R.string.input_real_name),Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(accountEdit.getText().toString())){
                    Toast.makeText(SetUserTenpayAc.this,getResources().getString(R.string.enter_alipay_account),Toast.LENGTH_SHORT).show();
                }else {
                    // the dialog is released after a failed submit
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog2(SetUserTenpayAc.this);
                    }
                    progressDialog.setMessage(getResources().getString(R.string.submitting));
                    // Made non-cancelable, so it stays up until one of the callbacks dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // The presenter is held only in this local. Its reply comes back through
                    // onTenpaySet or onSetTenpayFailed on this activity.
                    SetUserTenpayPresenter setUserTenpayPresenter = new SetUserTenpayPresenter(SetUserTenpayAc.this, spHelper.getUserIdentifier(), accountEdit.getText().toString(), realNameEdit.getText().toString(),spHelper.getUserId(),"Android","api/money.php");
                    setUserTenpayPresenter.requestSetUserTenpay();
                }
            }
        });
    }

    /**
     * 获取申请结果
     * @param json
     */
    @Override
    public void onTenpaySet(String json) {
        // Success reply: shows the server "message", opens YJBCardHelperBindAc, finishes, then
        // dismisses and drops the dialog. Any exception is ignored.
        try {
            // The toast shows the "message" field that JsonHelper.getString2 reads from the reply
            // JSON.
            Toast.makeText(SetUserTenpayAc.this, JsonHelper.getString2(json,"message"), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(SetUserTenpayAc.this, YJBCardHelperBindAc.class));
            // finish() only schedules destruction, so the dialog is still dismissed and released
            // on the next lines.
            finish();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onSetTenpayFailed(String json) {
        // On failure the form stays open with its text, so the user can correct it and submit
        // again. Any exception is ignored.
        try {
            Toast.makeText(SetUserTenpayAc.this, JsonHelper.getString2(json, "message"), Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }
}

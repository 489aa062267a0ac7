/*
 * Takes a PayPal account string and posts it with the stored user identifiers to api/money.php
 * through UserPaypalSubmitter. The submit button checks that the field is not empty, shows a
 * LoadingDialog2 and calls bindPayPal. bindPayPal attaches the success and error listeners before
 * send(). On success the screen opens WalletPayPalAc and finishes; on error it shows a failure
 * toast and stays open. onDestroy closes any dialog still held and cancels whatever request
 * payPalRequest last held.
 */
package com.syvevel.im.module.wallet.bindaccount;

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
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.paypal.UserPaypalSubmitter;
import com.log.Logger;

/**
 * 绑定PayPal页面
 */

public class AddPayPalAc extends Activity {

    private String logTag = AddPayPalAc.class.getSimpleName();

    // 返回按钮
    private ImageView backButton;

    // 输入账号
    private EditText paypalInput;

    // 提交按钮
    private Button submitButton;

    //sp
    private SharePreferenceUtil spUtil;


    // request
    private UserPaypalSubmitter payPalRequest;


    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 强制竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.add_paypal_account);

        //初始化数据
        backButton = (ImageView) findViewById(R.id.add_paypal_back);
        paypalInput = (EditText) findViewById(R.id.edit_add_paypal);
        submitButton = (Button) findViewById(R.id.add_paypal_sub);
        spUtil = YjbApplication.getInstance().getSpUtil();

        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // 提交

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike the bank form, this text is not trimmed, so an input of only spaces
                // passes and is sent as typed.
                if (TextUtils.isEmpty(paypalInput.getText().toString())){

                    Toast.makeText(AddPayPalAc.this,getResources().getString(R.string.enter_paypal),Toast.LENGTH_SHORT).show();
                }
                else{

                    // A new dialog is made on every submit; the listeners and onDestroy dismiss it
                    // through this field and set it to null.
                    loadingDialog = new LoadingDialog2(AddPayPalAc.this);
                    loadingDialog.setMessage(getResources().getString(R.string.submitting));

                    loadingDialog.show();

                    bindPayPal();
                }
            }
        });
    }

    /**
     * 绑定PayPal账号
     */
    private void bindPayPal(){

        // Built from the text at the moment of sending. Each submit replaces the field, so
        // onDestroy can cancel only the latest request.
        payPalRequest = new UserPaypalSubmitter(spUtil.getUserIdentifier(),paypalInput.getText().toString(),spUtil.getUserId(),"Android","api/money.php");

        payPalRequest.setSuccessListener(new UserPaypalSubmitter.SuccessListener() {
            @Override
            public void onSuccess(String message) {

                try {
                    // The server's message is only logged; the toast uses a fixed success string.
                    Logger.info(logTag,"setError message=" + JsonHelper.getString2(message,"message"));

                    Toast.makeText(AddPayPalAc.this,getResources().getString(R.string.bind_paypal_success),Toast.LENGTH_SHORT).show();

                    // finish() only schedules the close, so the dialog below is still dismissed
                    // after it.
                    startActivity(new Intent(AddPayPalAc.this,WalletPayPalAc.class));
                    finish();

                    // The null check covers a dialog already released by onDestroy or by an
                    // earlier reply.
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    Logger.info(logTag,"setPaypalInfo onSuccess Exception=" + e.toString());

                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });

        payPalRequest.setErrorListener(new UserPaypalSubmitter.ErrorListener() {
            @Override
            public void onError(String error) {

                try {
                    Logger.info(logTag,"setError message=" + JsonHelper.getString2(error,"message"));

                    // The user sees a fixed failure string; the server's own message goes only to
                    // the log.
                    Toast.makeText(AddPayPalAc.this,getResources().getString(R.string.bind_paypal_failure),Toast.LENGTH_SHORT).show();

                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    Logger.info(logTag,"setPaypalInfo onSuccess Exception=" + e.toString());

                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });

        payPalRequest.send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{

            // Dismissing here keeps a showing dialog's window from outliving the activity.
            if (loadingDialog != null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            // Cancels the request held in the field, whether or not it has finished, and drops the
            // reference.
            if (payPalRequest != null){
                payPalRequest.cancel();
                payPalRequest = null;
            }
        }catch (Exception e){
            // If a step above throws, the same cleanup runs again; a field already set to null is
            // skipped.
            e.printStackTrace();
            Logger.info(logTag,"onDestroy Exception=" + e.toString());

            if (loadingDialog != null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (payPalRequest != null){
                payPalRequest.cancel();
                payPalRequest = null;
            }
        }
    }
}

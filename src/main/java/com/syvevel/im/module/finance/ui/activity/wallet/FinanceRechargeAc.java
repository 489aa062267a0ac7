/*
 * Lets the user top up a balance: it shows the balance passed in, takes an amount, and asks the
 * server for a payment page URL. The "type" extra picks the route: "1" sends an AlipayUrlRequest
 * and "2" a ChinapayUrlRequest. Both routes read data.url from the response and open it in
 * FinanceRecWebviewAc. Server errors on either route appear as a toast of the response message.
 * Input is checked only on submit; the text watcher just restyles the submit button as the field
 * fills or empties.
 */
package com.syvevel.im.module.finance.ui.activity.wallet;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.finance.payout.AlipayUrlRequest;
import com.syvevel.finance.payout.ChinapayUrlRequest;

public class FinanceRechargeAc extends AppCompatActivity implements View.OnClickListener {
    private String                 TAG                  = FinanceRechargeAc.class.getSimpleName();
    private ImageView              backButton;
    private EditText               amountEdit;
    private TextView               balanceText;
    private Button                 submitButton;
    /**
     * Balance text exactly as passed in the intent, shown without formatting; a missing extra
     * shows as the word null.
     */
    private String                  balance;
    /**
     * Values other than "1" and "2" make submit do nothing after validation.
     */
    private String                  payType;
    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private ChinapayUrlRequest chinaPayRequest;
    private SharePreferenceUtil spUtil;
    private AlipayUrlRequest alipayRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_finance_recharge);
        setTranslucentStatus(true);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.finance_rec_back);
        amountEdit = (EditText) findViewById(R.id.edit_finance_rec_money);
        balanceText = (TextView) findViewById(R.id.finance_rec_balance);
        submitButton = (Button) findViewById(R.id.finance_rec_submit);
        spUtil = YjbApplication.getInstance().getSpUtil();

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        Intent intent = getIntent();
        balance = intent.getStringExtra("balance");
        balanceText.setText("当前账户余额" + balance + "元");
        // 充值类型 1.支付宝 2.银联
        payType = intent.getStringExtra("type");

        amountEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Only the background drawable changes here; the text colour is white in both
                // states, and no validation happens.
                if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
                    submitButton.setBackgroundResource(R.drawable.finance_click_pressed);
                    submitButton.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    submitButton.setBackgroundResource(R.drawable.finance_click_normal);
                    submitButton.setTextColor(Color.parseColor("#ffffff"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finance_rec_back:
                this.finish();
                break;

            case R.id.finance_rec_submit:
                // Empty input, a lone dot and values at or below zero are dropped without a
                // message. The "." check runs before parsing because Float.valueOf would throw on
                // it. For example, "0" stops here and "0.5" goes on.
                if (TextUtils.isEmpty(amountEdit.getText().toString()) || ".".equals(amountEdit.getText().toString()) || Float.valueOf(amountEdit.getText().toString()) <= 0) {
                    return;
                }
                // The types exclude each other, so at most one request is sent; an unknown type
                // sends none.
                if ("1".equals(payType)) {
                    requestAlipayUrl();
                }
                if ("2".equals(payType)) {
                    requestUnionpayUrl();
                }
                break;
        }
    }

    private void requestAlipayUrl() {
        // The amount is sent as the typed text, not the parsed float, so "05" is sent as "05".
        alipayRequest = new AlipayUrlRequest(spUtil.getUserIdentifier(), spUtil.getUserId(), amountEdit.getText().toString(), "5", spUtil.getUserId(),  "Android", "api/money.php");
        alipayRequest.setSuccessListener(new AlipayUrlRequest.SuccessCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    // The URL is nested inside data, so the response is parsed twice: first for
                    // data, then for url within it.
                    String data = JsonHelper.getString2(responseBody, "data");
                    String url = JsonHelper.getString2(data, "url");

                    // Each success opens the web page on top of this screen, so leaving the
                    // payment page returns here.
                    Intent aliWebIntent = new Intent(FinanceRechargeAc.this, FinanceRecWebviewAc.class);
                    aliWebIntent.putExtra("url", url);
                    FinanceRechargeAc.this.startActivity(aliWebIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "getAlipayUrl onSuccess=" + e.toString());
                }
            }
        });
        alipayRequest.setErrorListener(new AlipayUrlRequest.ErrorCallback() {
            @Override
            public void onError(String responseBody) {
                try {
                    // Shows the server's message field as it is.
                    String msg = JsonHelper.getString2(responseBody, "message");
                    Toast.makeText(FinanceRechargeAc.this, msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "getAlipayUrl onError=" + e.toString());
                }
            }
        });
        alipayRequest.send();
    }

    private void requestUnionpayUrl() {
        // Unlike the Alipay request, this one has no "5" argument and targets api/unionpay.php
        // instead of api/money.php.
        chinaPayRequest = new ChinapayUrlRequest(spUtil.getUserIdentifier(), spUtil.getUserId(), amountEdit.getText().toString(),spUtil.getUserId(), "Android", "api/unionpay.php");
        chinaPayRequest.setSuccessListener(new ChinapayUrlRequest.SuccessCallback() {   //服务器返回 data，url 在 data 内一层
            @Override
            public void onSuccess(String responseBody) {
                try {
                    String data = JsonHelper.getString2(responseBody, "data");
                    String url = JsonHelper.getString2(data, "url");

                    Intent unionpayWebIntent = new Intent(FinanceRechargeAc.this, FinanceRecWebviewAc.class);
                    unionpayWebIntent.putExtra("url", url);
                    FinanceRechargeAc.this.startActivity(unionpayWebIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    e.printStackTrace();
                    Logger.log(TAG, "getChinapayUrl setSuccess=" + e.toString());
                }
            }
        });
        chinaPayRequest.setErrorListener(new ChinapayUrlRequest.ErrorCallback() {
            @Override
            public void onError(String responseBody) {
                try {
                    String msg = JsonHelper.getString2(responseBody, "message");
                    Toast.makeText(FinanceRechargeAc.this, msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "getChinapayUrl onError=" + e.toString());
                }
            }
        });
        chinaPayRequest.send();
    }

    /**
     * Flips only the translucent-status flag, then reapplies the attributes so the window picks up
     * the change.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancels a pending UnionPay request when the screen closes and drops the reference.
            if (chinaPayRequest != null) {
                chinaPayRequest.cancel();
                chinaPayRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (chinaPayRequest != null) {
                chinaPayRequest.cancel();
                chinaPayRequest = null;
            }
        }
    }

}

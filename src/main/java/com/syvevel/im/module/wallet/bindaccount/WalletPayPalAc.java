package com.syvevel.im.module.wallet.bindaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.cashvalue.CheckPayPwdAc;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.request.PaypalInfoRequest;

/**
 * The wallet's PayPal page, as AddAlipayAc is for Alipay: shows the bound PayPal account
 * (get_paypal_info) or the row that adds one. Adding and unbinding go through the pay-password
 * check of CheckPayPwdAc, which then opens AddPayPalAc (index 7) or unbinds (index 8).
 */
public class WalletPayPalAc extends Activity {
    private String logTag = WalletPayPalAc.class.getSimpleName();
    private TextView accountView;
    private LinearLayout addPaypalLayout;
    private LinearLayout paypalLayout;
    private SharePreferenceUtil spUtil;
    private PaypalInfoRequest infoRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_wallet_paypal);
        spUtil = YjbApplication.getInstance().getSpUtil();
        accountView = (TextView) findViewById(R.id.wallet_paypal_account);
        addPaypalLayout = (LinearLayout) findViewById(R.id.lin_add_paypal);
        paypalLayout = (LinearLayout) findViewById(R.id.lin_paypal_account);
        ((ImageView) findViewById(R.id.wallet_paypal_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        addPaypalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCheckPayPwd("7");
            }
        });
        ((Button) findViewById(R.id.wallet_paypal_unbind)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCheckPayPwd("8");
            }
        });
    }

    private void openCheckPayPwd(String index) {
        Intent intent = new Intent(this, CheckPayPwdAc.class);
        intent.putExtra("index", index);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a bind or unbind made from here shows at once.
        infoRequest = new PaypalInfoRequest(spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/money.php");
        infoRequest.setSuccessListener(new PaypalInfoRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                String paypal = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "paypal");
                boolean bound = !TextUtils.isEmpty(paypal);
                accountView.setText(bound ? paypal : "");
                paypalLayout.setVisibility(bound ? View.VISIBLE : View.GONE);
                addPaypalLayout.setVisibility(bound ? View.GONE : View.VISIBLE);
                infoRequest = null;
            }
        });
        infoRequest.setFailureListener(new PaypalInfoRequest.FailureListener() {
            @Override
            public void onFailure(String response) {
                Logger.log(logTag, "get_paypal_info error=" + response);
                if (!"sendError".equals(response)) {
                    Toast.makeText(WalletPayPalAc.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
                }
                infoRequest = null;
            }
        });
        infoRequest.startRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (infoRequest != null) {
            infoRequest.cancelRequest();
            infoRequest = null;
        }
    }
}

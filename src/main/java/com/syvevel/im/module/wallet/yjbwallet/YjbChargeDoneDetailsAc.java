/*
 * Confirmation screen for a finished top-up: it shows the amount and the payment method from
 * intent extras and offers two ways to leave.
 */
package com.syvevel.im.module.wallet.yjbwallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

public class YjbChargeDoneDetailsAc extends Activity {

    private TextView numView;
    private Button doneButton;
    private ImageView backButton;
    private TextView payTypeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjb_wallet_charge_details);

        numView = (TextView) findViewById(R.id.num);
        doneButton = (Button) findViewById(R.id.done);
        backButton = (ImageView) findViewById(R.id.back);
        payTypeView = (TextView) findViewById(R.id.pay_type);

        // 设置充值数量
        String num = getIntent().getStringExtra("num");
        // An empty or missing num extra leaves the amount blank.
        numView.setText(!TextUtils.isEmpty(num) ? num : "");
        // 设置支付方式
        String payType = getIntent().getStringExtra("type");
        // Only a type extra equal to "1" selects the first payment label. "2", any other value or
        // a missing extra shows the second label.
        payTypeView.setText(!TextUtils.isEmpty(payType) && getIntent().getStringExtra("type").equals("1") ? "乐付通零钱" : "金豆支付");
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭当前页
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Back does more than close this page: it opens a new top-up screen and then
                // finishes this one. Done only finishes.
                Intent i = new Intent(YjbChargeDoneDetailsAc.this, YjcChargeAc.class);
                startActivity(i);
                YjbChargeDoneDetailsAc.this.finish();

            }
        });

    }
}

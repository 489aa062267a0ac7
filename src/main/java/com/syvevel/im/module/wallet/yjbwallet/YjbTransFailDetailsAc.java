/*
 * Failure screen for a transfer, on its own layout: the amount and the receiving addr come from
 * intent extras, the addr label depends on the addr's format, and two buttons leave the page.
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

public class YjbTransFailDetailsAc extends Activity {

    private TextView numView;
    private TextView addrView;
    private Button doneButton;
    private ImageView backButton;
    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjb_trans_fail_details);
        numView = (TextView) findViewById(R.id.num);
        // 设置转账数量
        String num = getIntent().getStringExtra("num");
        // An empty or missing num extra leaves the amount blank.
        numView.setText(!TextUtils.isEmpty(num) ? num : "");


        numView = (TextView) findViewById(R.id.num);
        doneButton = (Button) findViewById(R.id.done);
        backButton = (ImageView) findViewById(R.id.back);
        addrView = (TextView) findViewById(R.id.pay_addr);
        nameView = (TextView) findViewById(R.id.pay_name);
        // 设置收款人
        String addr = getIntent().getStringExtra("addr");
        addrView.setText(!TextUtils.isEmpty(addr) ? addr : "");
        // The wallet-address label needs an addr that starts with "Y" and trims to exactly 34
        // characters. For example, a 34-character value starting with "Y" qualifies, while "abc",
        // an empty value or a missing extra gets the payee label.
        if (TextUtils.isEmpty(addr) || !addr.startsWith("Y") || addr.trim().length() != 34) {
            nameView.setText("收款人");
        } else {
            nameView.setText("钱包地址");
        }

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
                // Back opens a new transfer screen and then finishes this one, while Done only
                // finishes.
                Intent i = new Intent(YjbTransFailDetailsAc.this, YjcWalletTransAc.class);
                startActivity(i);
                YjbTransFailDetailsAc.this.finish();
            }
        });

    }
}

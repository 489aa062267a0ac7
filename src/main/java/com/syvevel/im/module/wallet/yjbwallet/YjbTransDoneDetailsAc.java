/*
 * Confirmation screen for a finished transfer: it shows the amount and the receiving addr from
 * intent extras, labels the addr as a payee or a wallet address according to its format, and
 * offers two ways to leave.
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

public class YjbTransDoneDetailsAc extends Activity {

    private TextView numView, addrView;
    private Button doneButton;
    private ImageView backButton;
    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjb_trans_done_details);
        numView = (TextView) findViewById(R.id.num);
        doneButton = (Button) findViewById(R.id.done);
        addrView = (TextView) findViewById(R.id.pay_addr);
        backButton = (ImageView) findViewById(R.id.back);
        nameView = (TextView) findViewById(R.id.pay_name);
        // 设置转账数量
        String num = getIntent().getStringExtra("num");
        numView.setText(!TextUtils.isEmpty(num) ? num : "");
        // 设置收入人
        String addr = getIntent().getStringExtra("addr");
        addrView.setText(!TextUtils.isEmpty(addr) ? addr : "");
        // Only an addr that starts with "Y" and has a trimmed length of exactly 34 gets the
        // wallet-address label. Null, empty, "abc" or a 33-character value starting with "Y" get
        // the payee label. The prefix is checked on the untrimmed value, so a leading space fails
        // it.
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
                Intent i = new Intent(YjbTransDoneDetailsAc.this, YjcWalletTransAc.class);
                startActivity(i);
                YjbTransDoneDetailsAc.this.finish();
            }
        });

    }
}

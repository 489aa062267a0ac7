/*
 * Shows a repayment receipt built entirely from intent extras: the loan amount, fee, gold-coin
 * count and two Unix-second dates. The total paid is computed as amount plus fee, the dates are
 * formatted as yyyy/MM/dd, and the confirm button opens the repayment list in RepayAc before
 * finishing this screen.
 */
package com.syvevel.im.module.finance.ui.activity.myloan.repay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

import java.text.SimpleDateFormat;

/**
 * 还款成功
 */

public class RepaySuccessAc extends AppCompatActivity {
    private String logTag = RepaySuccessAc.class.getSimpleName();

    private TextView transaceCodeText;
    private TextView moneyText;
    private TextView yjcText;
    private TextView principalText;
    private TextView interestText;
    private TextView createDateText;
    private TextView dateText;

    private ImageView returnButton;

    private Button submitButton;

    private String loanAmt;
    private String fee;
    private String goldCoin;
    private String createDate;
    private String backData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.layout_finance_repay_success);
        setTranslucentStatus(true);

        returnButton = (ImageView) findViewById(R.id.repay_success_return);

        transaceCodeText = (TextView) findViewById(R.id.repay_success_transace_code);
        moneyText = (TextView) findViewById(R.id.repay_success_money);
        yjcText = (TextView) findViewById(R.id.repay_success_yjc);
        principalText = (TextView) findViewById(R.id.repay_success_principal);
        interestText = (TextView) findViewById(R.id.repay_success_interest);
        createDateText = (TextView) findViewById(R.id.repay_success_create_date);
        dateText = (TextView) findViewById(R.id.repay_success_date);

        submitButton = (Button) findViewById(R.id.repay_success_sub);

        // All five extras must be present, and loan_amt, fee, create_date and back_data must be
        // numeric, because they are parsed below without a guard.
        Intent intent = getIntent();
        loanAmt = intent.getStringExtra("loan_amt");
        fee = intent.getStringExtra("fee");
        goldCoin = intent.getStringExtra("goldcoin");
        createDate = intent.getStringExtra("create_date");
        backData = intent.getStringExtra("back_data");

        SimpleDateFormat dfs = new SimpleDateFormat("yyyy/MM/dd");

        // The total is the float sum of principal and fee; for example, "100" and "5" give
        // "105.0元".
        moneyText.setText(String.valueOf(Float.valueOf(loanAmt) + Float.valueOf(fee)) + "元");
        yjcText.setText(goldCoin + "枚");
        principalText.setText(loanAmt + "元");
        interestText.setText(fee + "元");
        // Dates are Unix seconds multiplied by 1000 and formatted in the device's default time
        // zone.
        createDateText.setText(dfs.format(Long.valueOf(createDate) * 1000l));
        dateText.setText(dfs.format(Long.valueOf(backData) * 1000l));

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after starting RepayAc means back does not return to this receipt, and
                // the list screen loads its data again.
                startActivity(new Intent(RepaySuccessAc.this, RepayAc.class));
                finish();
            }
        });
    }

    /**
     * Sets or clears only the translucent-status bit and reapplies the window attributes; onCreate
     * calls it with true.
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
}

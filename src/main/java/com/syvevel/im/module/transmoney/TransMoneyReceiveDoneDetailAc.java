/*
 * Shows the details of a received transfer: the amount from the "money" extra with a "+" prefix,
 * the other side's account from "account", and the time from the "time" extra, read as epoch
 * milliseconds. All values are read in initViews during onCreate, and the back arrow closes the
 * screen.
 */
package com.syvevel.im.module.transmoney;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.utils.NumberFormatUtil;

import java.text.SimpleDateFormat;

public class TransMoneyReceiveDoneDetailAc extends Activity implements View.OnClickListener {

    private static final String TAG = "TransMoneyReceiveDoneDetailAc";

    private ImageView backButton;
    private TextView money;
    private TextView payName;
    private TextView otherAccount;
    private TextView tv32Label;
    private TextView transType;
    private TextView tv4Label;
    private TextView transTime;

    /**
     * Minute precision, using the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        money = (TextView) findViewById(R.id.money);
        payName = (TextView) findViewById(R.id.pay_name);
        otherAccount = (TextView) findViewById(R.id.other_account);
        tv32Label = (TextView) findViewById(R.id.tv32);
        transType = (TextView) findViewById(R.id.trans_type);
        tv4Label = (TextView) findViewById(R.id.tv4);
        transTime = (TextView) findViewById(R.id.trans_time);

        backButton.setOnClickListener(this);

        money.setText("+" + NumberFormatUtil.formatTwoDecimals(getIntent().getStringExtra("money")));
        otherAccount.setText(getIntent().getStringExtra("account"));
        transTime.setText(dateFormat.format(System.currentTimeMillis()));
        // This overwrites the current time set on the line above; when no "time" extra is present,
        // the default of 1 ms is formatted instead.
        transTime.setText(dateFormat.format(getIntent().getLongExtra("time", 1)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested only when it is not already set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.yjb_money_trans_receive_done_details);
        initViews();
        // initExtras has no body, so every extra is read in initViews.
        initExtras();
    }

    private void initExtras() {

    }

    @Override
    public void onClick(View v) {

        try{

            // Only the back arrow is handled; exceptions are logged.
            switch (v.getId()) {

                case R.id.back:
                    finish();
                    break;
            }

        }catch (Exception e){

            Logger.log(TAG,e.toString());
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

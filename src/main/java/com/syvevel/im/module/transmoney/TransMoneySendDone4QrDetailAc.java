/*
 * Shows a sent transfer's result: the amount from the "money" extra with a "¥" prefix, the account
 * from "account", and a time formatted to the minute. Everything is set in initViews during
 * onCreate. The back arrow and the sure button both close the screen.
 */
package com.syvevel.im.module.transmoney;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.utils.NumberFormatUtil;

import java.text.SimpleDateFormat;

//二维码转账完成
public class TransMoneySendDone4QrDetailAc extends Activity implements View.OnClickListener {

    private static final String TAG = "TransMoneySendDone4QrDetailAc";

    private ImageView backButton;
    private TextView money;
    private TextView payName;
    private TextView otherAccount;
    private TextView tv32Label;
    private TextView transType;
    private TextView tv3Label;
    private TextView payType;
    private TextView tv4Label;
    private TextView transTime;
    private Button sureButton;

    /**
     * Minute precision, using the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private void initViews(){
            backButton = (ImageView) findViewById(R.id.back);
            money = (TextView) findViewById(R.id.money);
            payName = (TextView) findViewById(R.id.pay_name);
            otherAccount = (TextView) findViewById(R.id.other_account);
            tv32Label = (TextView) findViewById(R.id.tv32);
            transType = (TextView) findViewById(R.id.trans_type);
            tv3Label = (TextView) findViewById(R.id.tv3);
            payType = (TextView) findViewById(R.id.pay_type);
            tv4Label = (TextView) findViewById(R.id.tv4);
            transTime = (TextView) findViewById(R.id.trans_time);
            sureButton = (Button) findViewById(R.id.sure);

            // The amount string goes through NumberFormatUtil.formatTwoDecimals before the prefix
            // is added.
            money.setText("¥" + NumberFormatUtil.formatTwoDecimals(getIntent().getStringExtra("money")));
            otherAccount.setText(getIntent().getStringExtra("account"));

            backButton.setOnClickListener(this);
            sureButton.setOnClickListener(this);

            // No "time" extra is read here, so the time shown is the moment this screen is built.
            transTime.setText(dateFormat.format(System.currentTimeMillis()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.yjb_money_trans_send_done4qr_details);
        initViews();
        // initExtras has no body, so every extra is read in initViews.
        initExtras();
    }

    private void initExtras(){

    }

    @Override
    public void onClick(View v) {

        try{

            // Both the back and sure buttons only finish the activity; exceptions are logged.
            switch (v.getId()) {

                case R.id.back:
                    finish();
                    break;

                case R.id.sure:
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

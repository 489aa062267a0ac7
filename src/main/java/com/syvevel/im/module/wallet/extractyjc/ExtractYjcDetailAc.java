/*
 * Shows the result of a withdrawal from the three extras ExtractYjcAddrAc puts: mgc_amt, time and
 * address. They are read once in initViews and written to the views, with fixed prefixes on the
 * time and the address. The main button opens ExtractYjcAc and closes this screen; back only
 * closes it.
 */
package com.syvevel.im.module.wallet.extractyjc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

public class ExtractYjcDetailAc extends Activity implements View.OnClickListener{
    private String TAG=ExtractYjcDetailAc.class.getSimpleName();


    private ImageView backButton;
    private TextView amountText;
    private TextView timeText;
    private TextView addressText;
    private Button submitButton;

    private String amount;
    private String time;
    private String address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_extract_yjc_detail);
        initViews();
    }

    private void initViews(){
        backButton=(ImageView)findViewById(R.id.extract_coin_detail_back);
        amountText=(TextView)findViewById(R.id.extract_coin_detail_num);
        timeText=(TextView)findViewById(R.id.extract_coin_detail_time);
        addressText=(TextView)findViewById(R.id.extract_coin_detail_addr);
        submitButton=(Button)findViewById(R.id.extract_coin_detail_sub);

        Intent it=getIntent();
        // getStringExtra returns null for a missing key. setText(null) on amountText then shows
        // nothing, while the string concatenation below shows "null" after the prefix.
        amount=it.getStringExtra("mgc_amt");
        time=it.getStringExtra("time");
        address=it.getStringExtra("address");
        amountText.setText(amount);
        timeText.setText("提币时间："+time);
        addressText.setText("提币地址："+address);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.extract_coin_detail_back:
                finish();
                break;
            case R.id.extract_coin_detail_sub:
                startActivity(new Intent(this, ExtractYjcAc.class));
                // Closing after startActivity keeps this result screen off the back stack.
                finish();
                break;
        }
    }
}

/*
 * Shows a withdrawal confirmation built only from the intent extras "mgc_amt", "time" and
 * "address", with no network call. onCreate removes the title bar, forces portrait and applies the
 * app language before inflating the layout; initViews then fills the three text views. The back
 * icon closes the screen, and the submit button opens ExtractMoneroAc and closes this one.
 */
package com.syvevel.im.module.mining.extractmonero;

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
import com.syvevel.im.YjbApplication;

public class ExtractMoneroDetailAc extends Activity implements View.OnClickListener{
    private ImageView backView;
    private TextView amountText;
    private TextView timeText;
    private TextView addrText;
    private Button submitButton;
    private String amount;
    private String time;
    private String address;

    private String TAG = ExtractMoneroDetailAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(this.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.layout_extract_monero_detail);

        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.extract_monero_detail_back);
        amountText = (TextView) findViewById(R.id.extract_monero_detail_num);
        timeText = (TextView) findViewById(R.id.extract_monero_detail_time);
        addrText = (TextView) findViewById(R.id.extract_monero_detail_addr);
        submitButton = (Button) findViewById(R.id.extract_monero_detail_sub);

        Intent intent = getIntent();
        amount = intent.getStringExtra("mgc_amt");
        time = intent.getStringExtra("time");
        address = intent.getStringExtra("address");

        amountText.setText(amount);
        // Labels are joined to the raw extras, so a missing "time" or "address" extra shows as the
        // label followed by "null".
        timeText.setText(getResources().getString(R.string.extract_time) + time);
        addrText.setText(getResources().getString(R.string.extract_addr) + address);

        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.extract_monero_detail_back:
                finish();
                break;
            case R.id.extract_monero_detail_sub:
                // Finishing here keeps this confirmation out of the back stack once the next
                // screen is open.
                startActivity(new Intent(ExtractMoneroDetailAc.this, ExtractMoneroAc.class));
                finish();
                break;
            default:
                break;
        }
    }
}

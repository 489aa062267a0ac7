/*
 * Confirmation screen shown after a VIP mining purchase. It displays the username, the amount and
 * the purchase time that the open screen passed as intent extras. The amount is shown with a ¥
 * prefix. Back simply closes the screen. The submit button moves on to the expiry-date screen and
 * removes this one from the back stack.
 */
package com.syvevel.im.module.mining.vipmine;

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

public class VipMineSuccessAc extends Activity {
    private String TAG = VipMineSuccessAc.class.getSimpleName();
    private ImageView backButton;
    private TextView usernameText;
    private TextView moneyText;
    private TextView timeText;
    private Button submitButton;
    private String username;
    private String money;
    private String time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.vip_mine_success);

        backButton = (ImageView)findViewById(R.id.vip_mine_success_back);
        usernameText = (TextView)findViewById(R.id.vip_mine_success_username);
        moneyText = (TextView)findViewById(R.id.vip_mine_success_money);
        timeText = (TextView)findViewById(R.id.vip_mine_success_time);
        submitButton = (Button)findViewById(R.id.vip_mine_success_sub);

        // Each extra is read once, in onCreate. A missing extra comes back as null, and for money
        // the concatenation then shows "¥null".
        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        money = intent.getStringExtra("money");
        time = intent.getStringExtra("time");

        usernameText.setText(username);
        moneyText.setText("¥"+money);
        // The time is shown exactly as the caller formatted it; no parsing happens here.
        timeText.setText(time);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after starting the expiry screen means pressing back there does not
                // return to this confirmation.
                startActivity(new Intent(VipMineSuccessAc.this,VipMineDueTimeAc.class));
                finish();
            }
        });
    }
}

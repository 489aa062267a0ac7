/*
 * Screen shown after a successful credits exchange, laid out like the failure screen. It fixes
 * portrait mode, and its buttons open CreditsExchangeShopRegAc either on the user page (type "3")
 * or on the shop home (type "1"), while the back icon closes it.
 */
package com.syvevel.im.module.wallet.creditsexchange;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvevel.im.R;

/**
 * 描述：兑换成功界面
 */
public class CreditsExchangeSuccessAc extends Activity{

    private String tag = "";

    private ImageView backButton;
    private Button submitButton;
    private LinearLayout shopLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Placed before super.onCreate, which is still ahead of setContentView; Android requires
        // window features to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits_exchange_success);

        backButton = (ImageView) findViewById(R.id.credits_exchange_success_back);
        submitButton = (Button) findViewById(R.id.credits_exchange_success_sub);
        shopLayout = (LinearLayout) findViewById(R.id.credits_exchange_success_shop);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditsExchangeSuccessAc.this.finish();
            }
        });

        // Type "3" selects the user page in CreditsExchangeShopRegAc.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditsExchangeSuccessAc.this,CreditsExchangeShopRegAc.class);
                intent.putExtra("type","3");
                CreditsExchangeSuccessAc.this.startActivity(intent);
            }
        });

        // This handler matches the failure screen's shop area, so both screens reach the shop home
        // in the same way.
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditsExchangeSuccessAc.this,CreditsExchangeShopRegAc.class);
                //1表示去商城
                intent.putExtra("type","1");
                CreditsExchangeSuccessAc.this.startActivity(intent);
            }
        });
    }
}

/*
 * Screen shown after a failed credits exchange that sends the user to CreditsExchangeShopRegAc.
 * The back icon closes it, the submit button opens the web page with type "3", and the shop area
 * opens it with type "1".
 */
package com.syvevel.im.module.wallet.creditsexchange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvevel.im.R;

/**
 * 描述：兑换错误界面
 */
public class CreditsExchangeFailAc extends Activity{

    /**
     * Set but not read in this class.
     */
    private String tag = CreditsExchangeFailAc.class.getSimpleName();

    private ImageView backButton;
    private Button submitButton;
    private LinearLayout shopLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits_exchange_fail);

        backButton = (ImageView) findViewById(R.id.credits_exchange_fail_back);
        submitButton = (Button) findViewById(R.id.credits_exchange_fail_sub);
        shopLayout = (LinearLayout) findViewById(R.id.credits_exchange_fail_shop);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditsExchangeFailAc.this.finish();
            }
        });

        // Type "3" makes CreditsExchangeShopRegAc load its user page; this screen stays on the
        // back stack under it.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditsExchangeFailAc.this,CreditsExchangeShopRegAc.class);
                intent.putExtra("type","3");
                CreditsExchangeFailAc.this.startActivity(intent);
            }
        });

        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditsExchangeFailAc.this,CreditsExchangeShopRegAc.class);
                //1表示去商城
                intent.putExtra("type","1");
                CreditsExchangeFailAc.this.startActivity(intent);
            }
        });
    }
}

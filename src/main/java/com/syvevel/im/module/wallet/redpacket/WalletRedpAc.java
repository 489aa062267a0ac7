/*
 * Shows the red-packet menu: back closes the screen, the two buttons open the send-to-friend and
 * send-to-group screens, and the info row opens the record list. The screen holds no state, and
 * each tap starts a new activity on top of this one.
 */
package com.syvevel.im.module.wallet.redpacket;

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
import com.syvevel.im.YjbApplication;

public class WalletRedpAc extends Activity {

    private String logTag = "WalletRedpAc";
    private ImageView backButton;
    private Button friendButton, groupButton;
    private LinearLayout infoLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Called before setContentView, so any locale change it makes is already in effect when
        // the layout's strings are inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.my_wallet_redpacket);

        backButton = (ImageView) findViewById(R.id.my_wallet_redp_back);
        friendButton = (Button) findViewById(R.id.wallet_redp_friend);
        groupButton = (Button) findViewById(R.id.wallet_redp_group);
        infoLayout = (LinearLayout) findViewById(R.id.wallet_redp_info);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Unlike back, these taps do not finish this screen, so returning from the opened screen
        // lands here again.
        friendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WalletRedpAc.this, WalletRedpToFriendAc.class));
            }
        });
        groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WalletRedpAc.this, WalletRedpToGroupAc.class));
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WalletRedpAc.this, WalletRedpDetailAc.class));
            }
        });

    }
}

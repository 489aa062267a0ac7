package com.syvevel.im.module.friend.reqaddfriend;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

/**
 * Middle step of the contact flow. Every exit finishes this screen, so back starts
 * AddFriendContantAc again explicitly.
 */
public class AddFriendContantAc1 extends Activity {
    private String TAG = AddFriendContantAc1.class.getSimpleName();
    private ImageView backButton;
    private LinearLayout contactLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.add_friend_contant1);
        backButton = (ImageView) findViewById(R.id.add_friend_contant_back1);
        contactLayout = (LinearLayout) findViewById(R.id.add_friend_contant1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendContantAc1.this, AddFriendContantAc.class);
                startActivity(intent);
                AddFriendContantAc1.this.finish();
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is finished, so the contact list's back button has to start it
                // again.
                Intent intent = new Intent(AddFriendContantAc1.this, AddFriendContantAc2.class);
                startActivity(intent);
                AddFriendContantAc1.this.finish();
            }
        });
    }
}

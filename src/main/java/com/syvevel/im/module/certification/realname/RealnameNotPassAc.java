/*
 * Shows why real-name verification failed, using the "auth_msg" extra as the reason text, and
 * offers two actions: back finishes this screen, retry opens RealnameAc.
 */
package com.syvevel.im.module.certification.realname;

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

/**
 * 认证未通过
 */
public class RealnameNotPassAc extends Activity {

    private ImageView backView;
    private TextView reasonView;
    private Button againButton;
    private String authMsg;
    private String tag = RealnameNotPassAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_realname_not_pass);

        initViews();

    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.realname_not_pass_back);
        reasonView = (TextView) findViewById(R.id.realname_not_pass_reason);
        againButton = (Button) findViewById(R.id.realname_not_pass_again);
        Intent intent=getIntent();
        authMsg = intent.getStringExtra("auth_msg");
        // A missing extra gives null, which TextView shows as empty text.
        reasonView.setText(authMsg);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重新认证
                startActivity(new Intent(RealnameNotPassAc.this,RealnameAc.class));
            }
        });
    }
}

/*
 * Shows why a real-name submission was returned, using the auth_msg intent extra, and offers to
 * start again: the back button only closes the screen, while the submit button opens
 * RealNameEditInfo and closes this one.
 */
package com.syvevel.im.module.certification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

/*
实名认证被退回
* */
public class RealnameRerunAc extends Activity {
    private ImageView backButton;
    private Button submitButton;
    private TextView callView;
    private TextView reasonView;
    private String logTag = "RealnameRerunAc";
    private String authMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_rerun);

        backButton = (ImageView) findViewById(R.id.realname_rerun_back);
        submitButton = (Button) findViewById(R.id.btn_realname_rerun);
        callView = (TextView) findViewById(R.id.realname_rerun_call);
        reasonView = (TextView) findViewById(R.id.real_name_return_reason);

        Intent intent = getIntent();
        // Without the extra this is null, and the reason view is left empty.
        authMsg = intent.getStringExtra("auth_msg");
        reasonView.setText(authMsg);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(RealnameRerunAc.this,RealNameEditInfo.class);
                startActivity(in);
                // Finishing after the launch takes this screen off the back stack, so backing out
                // of the edit screen does not return here.
                finish();
            }
        });
    }
}

/*
 * Displays the result of a hash claim from three string extras (count, id and time) and lets the
 * user either close the screen or move on to ExtractMoneroAc. The values are read once in onCreate
 * and written straight into the views; nothing else is kept beyond those fields.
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

/**
 * 类描述：申领Hash成功后的界面
 */
public class ClaimHashDetailAc extends Activity {
    private ImageView backButton;
    private TextView numText;
    private TextView idText;
    private TextView timeText;
    private Button submitButton;
    private String hashNum;
    private String hashId;
    private String time;

    private String TAG = ClaimHashDetailAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, otherwise the framework throws when the window feature
        // is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_extract_hash_success);

        backButton=findViewById(R.id.claim_hash_back);
        numText=findViewById(R.id.claim_hash_detail_num);
        idText=findViewById(R.id.claim_hash_detail_id);
        timeText=findViewById(R.id.claim_hash_detail_time);
        submitButton=findViewById(R.id.claim_hash_detail_sub);

        /*获取传入的数据*/
        Intent intent=getIntent();
        // Missing extras come back as null; the number view then shows empty text, while the id
        // and time labels show the word "null" after their prefix.
        hashNum=intent.getStringExtra("hash_num");
        hashId=intent.getStringExtra("hash_id");
        time=intent.getStringExtra("time");

        numText.setText(hashNum);
        idText.setText(ClaimHashDetailAc.this.getResources().getString(R.string.friend_hash_id)+"："+hashId);
        timeText.setText(ClaimHashDetailAc.this.getResources().getString(R.string.cable_time)+time);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ClaimHashDetailAc.this,ExtractMoneroAc.class));
                // Finishing after the start removes this screen from the back stack, so leaving
                // the extract screen does not return here.
                finish();
            }
        });
    }
}

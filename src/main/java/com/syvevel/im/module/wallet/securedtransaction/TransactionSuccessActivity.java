/*
 * Shown after a successful unfreeze, this screen reads the group name and id passed in its intent
 * and, on leaving, sends the user to that group's chat. Both the back button and the BACK key open
 * ChattingActivity2 with those values, broadcast the action that makes TransactionRecordActivity
 * finish, and then finish this screen.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.syvevel.im.ChattingActivity2;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

/**
 * 解冻成功,Activity
 */

public class TransactionSuccessActivity extends Activity implements View.OnClickListener {
    private ImageView backButton;
    /**
     * Read once in onCreate from the starting intent. getStringExtra returns null when the caller
     * left an extra out, and that null is passed on to the chat screen.
     */
    private String groupId, groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_transaction_success);
        initViews();
        readIntentExtras();
        initListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        groupName = intent.getStringExtra("group_name");
        groupId = intent.getStringExtra("group_id");
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only BACK is handled here; other keys get the default handling. BACK does the same as
        // the back button: it opens the group chat, closes the transaction record screen by
        // broadcast, then finishes.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The group name goes to the chat as user_name and the group id as recv_id, together
            // with the tag unfreeze_success.
            Intent intent = new Intent(TransactionSuccessActivity.this, ChattingActivity2.class);
                intent.putExtra("user_name", groupName);
            intent.putExtra("recv_id", groupId);
                intent.putExtra("tag", "unfreeze_success");
                startActivity(intent);
                Intent it = new Intent();
                it.setAction("intent_filter_action_close_transaction_activity");
                // The broadcast finishes TransactionRecordActivity, so that screen is not left
                // behind under the new chat.
                sendBroadcast(it);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                // Same steps as the BACK branch of onKeyDown. Any change to the chat extras or the
                // broadcast action has to be made in both places to keep the two exits alike.
                Intent intent = new Intent(TransactionSuccessActivity.this, ChattingActivity2.class);
                intent.putExtra("user_name", groupName);
                intent.putExtra("recv_id", groupId);
                intent.putExtra("tag", "unfreeze_success");
                startActivity(intent);
                Intent it = new Intent();
                it.setAction("intent_filter_action_close_transaction_activity");
                sendBroadcast(it);
                finish();
                break;
        }
    }
}

/*
 * Shows a form for a new group's name and description, and checks both fields when commit is
 * clicked. Once both are filled, the click shows a loading dialog. As a FriendListCallback it
 * receives the outcome of group creation. Success opens GroupInfoOneActivity with the two typed
 * values, and an error is shown as a toast. Both callbacks dismiss the dialog made by the commit
 * click, so they depend on that click having happened first.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvevel.im.Presenter.Im.view.FriendListCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.LoadingDialog2;

public class CreatGroupActivity extends Activity implements FriendListCallback {

    private ImageView backView;
    private EditText groupNameEdit, classifyEdit;
    private Button agreementButton, commitButton;

    private ImageView addHeadView;
    private SharePreferenceUtil spUtil;
    /**
     * Created anew on each commit that passes both checks; the result callbacks dismiss whichever
     * one was created last.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_create);
        backView = (ImageView) findViewById(R.id.create_group_back);
        addHeadView = (ImageView) findViewById(R.id.create_group_add_head);
        groupNameEdit = (EditText) findViewById(R.id.create_group_group_name);
        classifyEdit = (EditText) findViewById(R.id.create_group_group_classify);
        agreementButton = (Button) findViewById(R.id.create_group_group_agreement);
        commitButton = (Button) findViewById(R.id.create_group_group_commit);
        spUtil = YjbApplication.getInstance().getSpUtil();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreatGroupActivity.this.finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked before the description, so with both empty only the name
                // toast appears and nothing else runs.
                if (TextUtils.isEmpty(groupNameEdit.getText().toString())) {
                    Toast.makeText(CreatGroupActivity.this, "群名称不能为空!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(classifyEdit.getText().toString())) {
                    Toast.makeText(CreatGroupActivity.this, "群描述不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    loadingDialog = new LoadingDialog2(CreatGroupActivity.this);
                    loadingDialog.setMessage("数据提交中，请稍后...");
                    loadingDialog.show();
                }
            }
        });
    }

    @Override
    public void onCreateGroupSuccess(String groupID) {
        // The extras are read from the edit fields when the callback arrives, under the keys
        // "groupName" and "group_classify". The groupID argument is not forwarded to the next
        // screen.
        Intent intent = new Intent(this, GroupInfoOneActivity.class);
        loadingDialog.dismiss();
        intent.putExtra("groupName", groupNameEdit.getText().toString());
        intent.putExtra("group_classify", classifyEdit.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onCreateGroupError(String error) {
        // The toast shows the error text unchanged, and the form stays open so the user can try
        // again.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        loadingDialog.dismiss();
    }
}

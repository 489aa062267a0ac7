/*
 * Displays a group's name and classification, passed in as the groupName and group_classify
 * extras, and handles three taps. Confirming forwards both extras to GroupInfoTwoActivity, and the
 * verify row opens AddFriendVerify. Each of these two closes this screen afterwards, so pressing
 * back on the next screen does not return here.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.friend.reqaddfriend.AddFriendVerify;

public class GroupInfoOneActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private Button finishButton;
    private ImageView groupHead;
    private TextView groupNameText;
    private ImageView moreHead;
    private TextView peopleNumText;
    private TextView briefingText;
    private RelativeLayout verifyLayout;
    private RelativeLayout shareLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_info_one);
        backButton = (ImageView)findViewById(R.id.create_group_back1) ;
        finishButton = (Button)findViewById(R.id.create_group_finish) ;
        groupHead = (ImageView)findViewById(R.id.create_group_head1);
        groupNameText = (TextView)findViewById(R.id.create_group_name1) ;
        moreHead = (ImageView)findViewById(R.id.create_group_more_head);
        peopleNumText = (TextView)findViewById(R.id.create_group_people_num) ;
        briefingText = (TextView)findViewById(R.id.creat_group_briefing);
        verifyLayout = (RelativeLayout)findViewById(R.id.rel_creat_group_verify);
        shareLayout = (RelativeLayout)findViewById(R.id.rel_creat_group_share);
        bindGroupInfo();
    }
    /**
     * Only the back, finish and verify views get this activity as their listener, so onClick only
     * sees those three ids. The share row and the header images get no listener and no data.
     */
    private void bindGroupInfo(){
        String groupName = getIntent().getStringExtra("groupName");
        String groupClassify = getIntent().getStringExtra("group_classify");
        briefingText.setText(groupClassify);
        groupNameText.setText(groupName);
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        verifyLayout.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_group_back1:
                finish();
                break;
            case R.id.create_group_finish:
                Intent intent1 = new Intent(GroupInfoOneActivity.this,GroupInfoTwoActivity.class);
                // Extras are re-read from the launching intent rather than from the text views, so
                // the next screen receives the values exactly as passed in.
                intent1.putExtra("groupName", getIntent().getStringExtra("groupName"));
                intent1.putExtra("group_classify", getIntent().getStringExtra("group_classify"));
                startActivity(intent1);
                finish();
                break;
            // This case has no break of its own and continues into default, which only breaks.
            case R.id.rel_creat_group_verify:
                Intent intent2 = new Intent(GroupInfoOneActivity.this, AddFriendVerify.class);
                startActivity(intent2);
                finish();
            default:
                break;

        }
    }
}

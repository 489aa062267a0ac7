/*
 * Shows a group's name and classification, read from the groupName and group_classify extras that
 * GroupInfoOneActivity forwards when its finish button is pressed. The remaining header, count and
 * row views are looked up but left unfilled.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevel.im.R;

public class GroupInfoTwoActivity extends Activity implements View.OnClickListener{
    private ImageView backButton;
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
        setContentView(R.layout.group_info_two);
        backButton = (ImageView)findViewById(R.id.create_group_back2) ;
        groupHead = (ImageView)findViewById(R.id.create_group_head2);
        groupNameText = (TextView)findViewById(R.id.create_group_name2) ;
        moreHead = (ImageView)findViewById(R.id.create_group_more_head2);
        peopleNumText = (TextView)findViewById(R.id.create_group_people_num2) ;
        briefingText = (TextView)findViewById(R.id.creat_group_briefing2);
        verifyLayout = (RelativeLayout)findViewById(R.id.rel_creat_group_verify2);
        shareLayout = (RelativeLayout)findViewById(R.id.rel_creat_group_share2);
        bindGroupInfo();
    }

    /**
     * Fills the two text views from the extras, leaving them empty when an extra is absent, and
     * registers this activity as the back button's click listener.
     */
    private void bindGroupInfo(){
        String groupName = getIntent().getStringExtra("groupName");
        String groupClassify = getIntent().getStringExtra("group_classify");
        briefingText.setText(groupClassify);
        groupNameText.setText(groupName);
        backButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}

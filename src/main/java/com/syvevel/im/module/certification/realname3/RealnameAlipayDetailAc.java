/*
 * Shows the result of a real-name verification using values from the launching intent. The status
 * extra picks the icon, headline and reason text: "2" means waiting for manual review, "3" means
 * verified and "4" means rejected. Any other value, including null, leaves the layout's defaults
 * for those three views. The name and ID number are shown as given whatever the status. Only the
 * rejected case shows the retry row, whose text opens RealnameAlipayAc; the submit button just
 * closes this screen.
 */
package com.syvevel.im.module.certification.realname3;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

import java.text.SimpleDateFormat;

public class RealnameAlipayDetailAc extends Activity {
    private String TAG = RealnameAlipayDetailAc.class.getSimpleName();
    private TextView againText,stateText,reasonText,timeText,nameText,accountText;
    private Button submitButton;
    private ImageView icon;
    private String status,realName,idNo,authMsg,createTime,dateText;
    private RelativeLayout rlAgain;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.realname_alipay_detail);
        rlAgain = (RelativeLayout) findViewById(R.id.rl_again);
        againText = (TextView) findViewById(R.id.realname_alipay_detail_again);
        icon = (ImageView) findViewById(R.id.realname_alipay_detail_icon);
        stateText = (TextView) findViewById(R.id.realname_alipay_detail_state);
        reasonText = (TextView) findViewById(R.id.realname_alipay_detail_reason);
        timeText = (TextView) findViewById(R.id.realname_alipay_detail_time);
        nameText = (TextView) findViewById(R.id.realname_alipay_detail_name);
        accountText = (TextView) findViewById(R.id.realname_alipay_detail_account);
        submitButton = (Button) findViewById(R.id.realname_alipay_detail_sub);
        Intent intent = getIntent();
        status = intent.getStringExtra("status");
        realName = intent.getStringExtra("real_name");
        idNo = intent.getStringExtra("id_no");
        authMsg = intent.getStringExtra("auth_msg");
        createTime = intent.getStringExtra("create_time");
        // create_time is read as seconds since the epoch and multiplied by 1000 to get
        // milliseconds. For example, "1500000000" becomes 1500000000000 ms and is formatted as a
        // yyyy-MM-dd date in the device's default time zone. A value that is not a whole number
        // makes Long.valueOf throw NumberFormatException, and nothing here catches it.
        if (!TextUtils.isEmpty(createTime)){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dateText = sdf.format(Long.valueOf(Long.valueOf(createTime)*1000));
        }
        //----------------------------------------------等待审核
        if ("2".equals(status)) {
            icon.setImageResource(R.drawable.realname_time_icon);
            stateText.setText(getResources().getString(R.string.completion_days));
            reasonText.setText(getResources().getString(R.string.manual_review));
            timeText.setVisibility(View.VISIBLE);
            // timeText is made visible only in the pending case. If create_time was empty,
            // dateText stays null and only the label is shown.
            timeText.setText(getResources().getString(R.string.time_submission)+(TextUtils.isEmpty(dateText)?"":dateText));
        }
        //---------------------------------------------- 通过
        if ("3".equals(status)) {
            icon.setImageResource(R.drawable.fiance_complete_icon);
            stateText.setText(getResources().getString(R.string.realname_verified));
            reasonText.setText("");
        }
        //---------------------------------------------- 拒绝
        if ("4".equals(status)) {
            icon.setImageResource(R.drawable.fiance_notice_icon);
            stateText.setText(getResources().getString(R.string.realname_uncertified));
            // In the rejected case the reason comes straight from the auth_msg extra. rlAgain
            // becomes visible only here, so the retry link can't be reached for any other status.
            reasonText.setText(authMsg);
            rlAgain.setVisibility(View.VISIBLE);
        }
        // These are set for every status. A missing extra passes null, which TextView shows as
        // empty text.
        nameText.setText(realName);
        accountText.setText(idNo);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        againText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry path starts the verification form and then finishes, so pressing back
                // from the form does not return to this result.
                Intent intent = new Intent(RealnameAlipayDetailAc.this,RealnameAlipayAc.class);
                startActivity(intent);
                finish();
            }
        });
    }
}

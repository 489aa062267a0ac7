/*
 * Portrait screen that displays a user profile passed in as a Serializable intent extra named
 * "info". onCreate applies the app language and inflates the layout, then looks up views, fills
 * them and wires clicks, in that order because filling needs the views. The send button returns
 * RESULT_OK with an empty Intent to the caller and closes. The back icon just closes, leaving the
 * default canceled result.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.utils.ImageLoaderUtils;

public class UserDetailActivity2 extends Activity implements View.OnClickListener {
    private String TAG = "UserDetailActivity2";
    private ImageView backView;
    private LinearLayout nickLayout;
    private TextView nickText;
    private TextView usernameText;
    private TextView remarkText;
    private ImageView headImage;
    private TextView ageText, sexText, areaText, signText;
    private Button sendButton;
    private UserInfo userInfo;
    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before setContentView so the inflated layout and later string lookups use the
        // chosen language.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_user_detail2);
        initViews();
        initData();
        initListeners();
    }

    private void initViews(){
        backView = (ImageView) findViewById(R.id.chatting_other_info_back1);
        nickLayout = (LinearLayout) findViewById(R.id.lin_chatting_other_nick);
        nickText = (TextView) findViewById(R.id.chatting_other_info_nick1);
        usernameText = (TextView) findViewById(R.id.chatting_other_info_username1);
        remarkText = (TextView) findViewById(R.id.chatting_other_info_remakename1);
        headImage = (ImageView) findViewById(R.id.chatting_other_info_head1);
        ageText = (TextView) findViewById(R.id.chatting_other_info_age1);
        sexText = (TextView) findViewById(R.id.chatting_other_info_sex1);
        areaText = (TextView) findViewById(R.id.chatting_other_info_area2);
        signText = (TextView) findViewById(R.id.chatting_other_info_sign1);
        sendButton = (Button) findViewById(R.id.chatting_other_info_send1);
    }

    private void initData(){
        // Only a cast is applied here: a missing extra yields null, which showUserInfo then meets
        // inside its try and logs.
        userInfo = (UserInfo) getIntent().getSerializableExtra("info");
        showUserInfo(userInfo);
    }

    private void initListeners(){
        backView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.chatting_other_info_back1:
                finish();
                break;
            case R.id.chatting_other_info_send1:
                Intent intent2=new Intent();
                // The caller learns of the choice only through the result code; the Intent carries
                // no data.
                setResult(RESULT_OK,intent2);
                finish();
                break;
        }
    }

    private void showUserInfo(UserInfo info) {
        // Every step sits in one try, so a null info or any failing getter stops filling at that
        // point and logs the exception. The remaining views stay as inflated.
        try {
            remarkText.setVisibility(View.GONE);
            //判断昵称是否为空
            if (!TextUtils.isEmpty(info.getNickname())) {
                nickText.setText(info.getNickname());
            } else {
                nickLayout.setVisibility(View.GONE);
            }
            userId = info.getUserId();
            // Builds the province, a tab, then the city, leaving the city part empty when it is
            // missing; with no province the text is empty. For example, province "Zhejiang" and no
            // city gives "Zhejiang\t".
            areaText.setText(TextUtils.isEmpty(info.getProvince()) ? "" : info.getProvince() + "\t" + (TextUtils.isEmpty(info.getCity()) ? "" : info.getCity()));
            // A non-empty area replaces the province and city text built just above.
            if (!TextUtils.isEmpty(info.getArea())) {
                areaText.setText(info.getArea());//地区信息
            }
            usernameText.setText(TextUtils.isEmpty(info.getUsername()) ? "" : info.getUsername());
            ageText.setText(TextUtils.isEmpty(info.getAge()) ? "" : info.getAge());
            // Only the exact value "f" shows female; any other value, null included, shows male.
            sexText.setText("f".equals(info.getSex()) ? getResources().getString(R.string.sex_female) : getResources().getString(R.string.sex_male));
            signText.setText(TextUtils.isEmpty(info.getSign()) ? "" : info.getSign());
            ImageLoader.getInstance().displayImage(info.getHeadUrl(), headImage, ImageLoaderUtils.buildHeadOptions());
        } catch (Exception e) {
        	Logger.log(TAG, "----showSuccess---" + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to the profile and its id when the screen is torn down.
        try {
            if (null != userInfo) {
                userInfo = null;
            }
            if (null != userId) {
                userId = null;
            }
        } catch (Exception e) {
        	Logger.log(TAG,e.toString());
        }
    }
}

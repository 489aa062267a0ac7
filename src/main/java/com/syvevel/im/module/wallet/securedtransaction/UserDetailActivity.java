/*
 * Shows a user's profile from the serialized UserInfo passed as the info extra, on a portrait-only
 * screen, and lets the user continue to TransactionAmountActivity. onCreate must run initViews
 * before initData, because initData fills those views through showUserInfo. initData also
 * registers a receiver that finishes this screen on the close-transaction broadcast sent by the
 * transaction list's chat button. The secureType and userType extras are only passed on to the
 * next screen, together with the same UserInfo, and onDestroy unregisters the receiver.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * 用户详情
 */
public class UserDetailActivity extends Activity implements View.OnClickListener{
    private String TAG = "UserDetailActivity";
    private ImageView backButton,headImage;
    private TextView nickView,usernameView,remarkView,ageView,sexView,areaView,signView;
    private Button sendButton;
    private LinearLayout nickLayout;
    private UserInfo userInfo;
    private String userId;
    private int secureType;

    private int userType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The orientation is only requested when it is not already portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            //强制为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_user_detail);
        initViews();
        initData();
        initListeners();
    }

    private void initViews(){
        backButton = (ImageView) findViewById(R.id.chatting_other_info_back1);
        nickLayout = (LinearLayout) findViewById(R.id.lin_chatting_other_nick);
        nickView = (TextView) findViewById(R.id.chatting_other_info_nick1);
        usernameView = (TextView) findViewById(R.id.chatting_other_info_username1);
        remarkView = (TextView) findViewById(R.id.chatting_other_info_remakename1);
        headImage = (ImageView) findViewById(R.id.chatting_other_info_head1);
        ageView = (TextView) findViewById(R.id.chatting_other_info_age1);
        sexView = (TextView) findViewById(R.id.chatting_other_info_sex1);
        areaView = (TextView) findViewById(R.id.chatting_other_info_area2);
        signView = (TextView) findViewById(R.id.chatting_other_info_sign1);
        sendButton = (Button) findViewById(R.id.chatting_other_info_send1);
    }

    private void initData(){
        Intent intent = getIntent();
        // Without an info extra, userInfo is null. showUserInfo then throws inside its try, the
        // exception is logged and the views keep their layout defaults. The send button still
        // passes on the null info.
        userInfo = (UserInfo) intent.getSerializableExtra("info");
        // A missing secureType or userType defaults to 0.
        secureType = intent.getIntExtra("secureType",0);
        userType = intent.getIntExtra("userType",0);
        showUserInfo(userInfo);
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_action_close_transaction_activity");
        // Paired with unregisterReceiver in onDestroy, so each instance registers and removes
        // exactly one receiver.
        registerReceiver(closeReceiver,filter);
    }

    private void initListeners(){
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the close action, and the default branch ignores anything
            // else.
            switch (intent.getAction()) {
                case "intent_filter_action_close_transaction_activity":
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点击事件的监听
     */
    @Override
    public void onClick(View v) {
        // Back finishes this screen. Send starts the amount screen without finishing this one, so
        // this screen stays underneath until back or the close broadcast ends it.
        switch (v.getId()){
            case R.id.chatting_other_info_back1:
                finish();
                break;
            case R.id.chatting_other_info_send1://发送
                Intent intent = new Intent(this, TransactionAmountActivity.class);
                intent.putExtra("secureType",secureType);
                intent.putExtra("userType",userType);
                intent.putExtra("info",userInfo);
                startActivity(intent);
                break;
        }
    }

    /**
     * 将用户信息显示到界面上
     */
    private void showUserInfo(UserInfo info) {
        try {
             //备注名
            remarkView.setVisibility(View.GONE);
            // An empty nickname hides the whole nickname row, not just the text.
            if(!TextUtils.isEmpty(info.getNickname())){
                nickView.setText(info.getNickname());
            }else{
                nickLayout.setVisibility(View.GONE);
            }
            userId = info.getUserId();
            //所在地区
            String area = TextUtils.isEmpty(info.getProvince())?"":info.getProvince()+"\t"+(TextUtils.isEmpty(info.getCity())?"":info.getCity());
            areaView.setText(area);
            if(!TextUtils.isEmpty(info.getArea())){
                areaView.setText(info.getArea());
            }
            //用户名
            usernameView.setText(TextUtils.isEmpty(info.getUserName())?"":info.getUserName());
            //年龄
            ageView.setText(TextUtils.isEmpty(info.getAge())?"":info.getAge());
            //性别
            sexView.setText("f".equals(info.getSex())?getResources().getString(R.string.sex_female):getResources().getString(R.string.sex_male));
            //个签
            signView.setText(TextUtils.isEmpty(info.getSignature())?"":info.getSignature());
            //加载头像
            ImageLoader.getInstance().displayImage(info.getHeadImageUrl(), headImage, ImageLoaderUtils.buildHeadOptions());
        } catch (Exception e) {
            // Any exception while filling the views is only logged, so the screen still opens with
            // whatever was set before the failure.
            Logger.log(TAG, "----showSuccess---" + e.toString());
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapping the unregister in try keeps a failure from escaping onDestroy. Clearing
        // userInfo and userId then drops this screen's references to them.
        try{
            unregisterReceiver(closeReceiver);
            if (userInfo!=null){
                userInfo=null;
            }
            if (userId!=null){
                userId=null;
            }
        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }
    }
}

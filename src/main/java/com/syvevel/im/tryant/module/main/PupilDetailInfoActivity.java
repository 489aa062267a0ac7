/*
 * Shows the profile of the user named by the intent's "user_name" extra and offers to add them as
 * a friend. loadUserInfo fetches the profile, fills userInfo, fixes up the image addresses, starts
 * requestFriendStatus and then fills the views. The friend check sets friendStatus and reveals the
 * submit button: a success means friends, and an error with code "500" means not friends. onClick
 * reads friendStatus, and only status 1 opens the add-friend verification screen with the fetched
 * user id.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.reqaddfriend.AddFriendVerify;
import com.syvevel.im.tryant.request.UserDataFetcher;
import com.syvevel.im.tryant.request.FriendCheckRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.syvevel.im.tryant.model.home.PupilInfo2;
import com.syvevel.im.utils.ToastUtils2;

/**
 * Description: 用户详细信息
 */
public class PupilDetailInfoActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "ChattingOtherInfo";

    private ImageView backImg;
    private ImageView moreImg;
    //头像
    private ImageView headImg;
    private TextView markNameView;
    private TextView yjbIdView;
    private TextView nickNameView;
    private TextView ageView;
    private TextView sexView;
    private TextView areaView;
    private TextView signatureView;
    private Button submitButton;
    private TextView friendView;

    private LoadingDialog2 loadingDialog;

    /**
     * 用户账号
     */
    private String userName;


    /**
     * Assigned only in the profile success callback. friendStatus becomes 1 only after that, so
     * onClick can read userInfo.userId safely.
     */
    private PupilInfo2 userInfo;

    /**
     * 已经是好友关系 1:非好友关系 2:好友关系
     */
    private int friendStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pupil_detail_info);
        initViews();

        loadingDialog = new LoadingDialog2(PupilDetailInfoActivity.this);

        userName = getIntent().getStringExtra("user_name");

        // With a missing or empty user name nothing is requested, and the views keep their layout
        // defaults.
        if(userName!=null && !userName.isEmpty()) {
            loadUserInfo(userName, YjbApplication.getInstance().getSpUtil().getUserId());
        }
    }

    private void initViews(){
        backImg = (ImageView) findViewById(R.id.back_img);
        moreImg = (ImageView)findViewById(R.id.more_img);
        headImg = (ImageView) findViewById(R.id.head_img);
        markNameView = (TextView) findViewById(R.id.mark_name_tv);
        yjbIdView = (TextView)findViewById(R.id.yjb_id_tv);
        nickNameView = (TextView)findViewById(R.id.nick_name_tv);
        ageView = (TextView)findViewById(R.id.age_tv);
        sexView = (TextView)findViewById(R.id.sex_tv);
        areaView = (TextView)findViewById(R.id.area_tv);
        signatureView =(TextView)findViewById(R.id.signature_tv);
        submitButton = (Button)findViewById(R.id.submit_btn);
        friendView = (TextView)findViewById(R.id.friend_tv);
        backImg.setClickable(true);
        backImg.setOnClickListener(this);
        moreImg.setClickable(true);
        moreImg.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_img:
                finish();
                break;
            case R.id.submit_btn:
                // While friendStatus is still 0, because no friend check has answered, tapping the
                // button does nothing.
                if(friendStatus==1) {
                    Intent intent = new Intent(PupilDetailInfoActivity.this,AddFriendVerify.class);
                    intent.putExtra("friend_id",userInfo.userId);
                    startActivity(intent);
                }else if(friendStatus==2){



                }
                break;
        }
    }

    /**
     * friendId receives the viewed user's name and firmId the current user's id; the account and
     * token identify the caller.
     */
    private void loadUserInfo(String friendId,String firmId){
        final UserDataFetcher fetcher = new UserDataFetcher(friendId,firmId,"1",YjbApplication.getInstance().getSpUtil().getAccount(),
                YjbApplication.getInstance().getSpUtil().getToken(),"http://members.example/api/user.php");
        fetcher.setSuccessCallback(new UserDataFetcher.UserDataSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try{
                    userInfo = new PupilInfo2();
                    String userData = JsonHelper.getStringField(response,"data");
                    userInfo.userId = JsonHelper.getStringField(userData,"user_id");
                    userInfo.nickName = JsonHelper.getStringField(userData,"nick_name");
                    userInfo.age = JsonHelper.getStringField(userData,"age");
                    userInfo.address = JsonHelper.getStringField(userData,"address");
                    userInfo.sex = JsonHelper.getStringField(userData,"sex");
                    userInfo.smallImage = JsonHelper.getStringField(userData,"small_image");
                    userInfo.image = JsonHelper.getStringField(userData,"image");
                    userInfo.summary = JsonHelper.getStringField(userData,"summary");
                    userInfo.markName = JsonHelper.getStringField(userData,"mark_name");

                    userInfo.userName = userName;

                    if(!userInfo.image.isEmpty() && !userInfo.image.startsWith("http://")){
                        userInfo.image = "http://"+userInfo.image;
                    }

                    if(!userInfo.smallImage.isEmpty() &&  !userInfo.smallImage.startsWith("http://")){
                        userInfo.smallImage = "http://"+userInfo.smallImage;
                    }

                    // The friend check uses the returned user_id, not the user name, and is sent
                    // before the views are filled.
                    requestFriendStatus(YjbApplication.getInstance().getSpUtil().getUserId(),userInfo.userId);


                    ageView.setText(userInfo.age);
                    // Only "f" shows "女" (female); every other value, including an empty one,
                    // shows "男" (male).
                    if(userInfo.sex.equals("f")){
                        sexView.setText("女");
                    }else {
                        sexView.setText("男");
                    }

                    // A mark name becomes the title, with the nickname and account shown below.
                    // Otherwise the nickname becomes the title, or the account name if there is no
                    // nickname, and the nickname row is hidden.
                    if(!userInfo.markName.isEmpty()){
                        markNameView.setText(userInfo.markName);
                        nickNameView.setText("昵称："+userInfo.nickName);
                        yjbIdView.setText("账号："+userInfo.userName);
                    }else if(!userInfo.nickName.isEmpty()){
                        markNameView.setText(userInfo.nickName);
                        yjbIdView.setText("账号："+userInfo.userName);
                        nickNameView.setVisibility(View.GONE);
                    }else{
                        markNameView.setText(userInfo.userName);
                        yjbIdView.setText("账号："+userInfo.userName);
                        nickNameView.setVisibility(View.GONE);
                    }
                    areaView.setText(userInfo.address);
                    // The placeholder image shows until Glide loads the small image, and stays if
                    // the load fails.
                    Glide.with(PupilDetailInfoActivity.this).load(userInfo.smallImage).placeholder(R.drawable.head_inage_icon).into(headImg);
                    signatureView.setText(userInfo.summary);
                } catch(Exception e){
                    e.printStackTrace();
                    Log.e(TAG,e.toString());
                } finally {
                    // Cancels the fetcher and closes the dialog whether the parsing succeeded or
                    // threw.
                    if(fetcher!=null){
                        fetcher.cancel();
                    }
                    if(loadingDialog!=null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        fetcher.setErrorCallback(new UserDataFetcher.UserDataErrorCallback() {
            @Override
            public void onError(String errorMessage) {
                // On failure the user gets no message; the method only cleans up the fetcher and
                // the dialog.
                if(fetcher!=null){
                    fetcher.cancel();
                }
                if(loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
        });
        fetcher.send();
    }

    private void requestFriendStatus(String firmId,final String friendId){
        FriendCheckRequest request = new FriendCheckRequest(firmId,friendId,YjbApplication.getInstance().getSpUtil().getAccount(),
                YjbApplication.getInstance().getSpUtil().getToken(),"http://members.example/api/friend.php");
        // Any success response is taken to mean the two users are already friends; the result body
        // is not read.
        request.setSuccessListener(new FriendCheckRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try{
                    submitButton.setText("发送消息");
                    friendStatus = 2;
                    submitButton.setVisibility(View.VISIBLE);
                } catch(Exception e) {
                    Log.e(TAG,e.toString());
                }
            }
        });
        request.setErrorListener(new FriendCheckRequest.ErrorListener() {
            @Override
            public void onError(String errorMessage) {
                try{
                    // The error body is parsed for its "code" field to tell "not friends" apart
                    // from other failures.
                    String code = JsonHelper.getStringField(errorMessage, "code");
                    // Code "500" means not friends, so the button is shown with "加为好友" (add
                    // friend) and friendStatus is set to 1.
                    if(code.equals("500")){
                        friendStatus = 1;
                        submitButton.setText("加为好友");
                        submitButton.setVisibility(View.VISIBLE);
                    }else{
                        // Any other code is shown to the user as the bare code text, and the
                        // button stays as it was.
                        ToastUtils2.showToast(PupilDetailInfoActivity.this, code);
                    }
                } catch(Exception e){
                    Log.e(TAG,e.toString());
                }
            }
        });
        request.sendRequest();
    }
}

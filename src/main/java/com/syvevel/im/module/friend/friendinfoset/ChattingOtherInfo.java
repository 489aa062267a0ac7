/*
 * Shows another user's profile, first from the intent extras and then from a server reload, and
 * lets the viewer chat with, add or delete that user. When the network is available, onCreate
 * starts GetUserDataPresenter, whose callbacks onUserDataLoaded or onUserDataFailed fill the views
 * and dismiss the loading dialog. onUserDataLoaded then starts a CheckFriendRequest, and its reply
 * sets the send button's text. The click handlers branch on that text, so what a tap does depends
 * on the check having finished. headImgOverride, taken from the server reply, is preferred over
 * the intent's head_img whenever an image URL is passed on, and onResume reloads the profile once
 * each time the shared mark-name flag is set.
 */
package com.syvevel.im.module.friend.friendinfoset;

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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.json.JsonHelper;
import com.syvevel.im.ChattingActivity;
import com.syvevel.im.Presenter.Im.ImPresenter;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.view.AddFriendView;
import com.syvevel.im.Presenter.view.GetUserDataCallback;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.friend.reqaddfriend.AddFriendVerify;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.newpage.MainActivity2;
import com.syvevel.request.CheckFriendRequest;
import com.syvevel.request.DeleteFriendRequest;
import com.log.Logger;

import java.lang.ref.WeakReference;

/**
 * The AddFriendView callbacks only show a toast, while the GetUserDataCallback callbacks drive the
 * whole profile reload.
 */
public class ChattingOtherInfo extends Activity implements  AddFriendView,GetUserDataCallback {

    private ImageView backImage,moreImage;
    private TextView nickText,remarkText,userNameText,ageText,sexText,areaText,signText;
    private Button sendButton;
    private ImageView headImage;

    /**
     * Log tag passed to every Logger.log call in this activity.
     */
    private String tag = "ChattingOtherInfo";
    private SharePreferenceUtil spUtil;
    private String userAccount;

    private String friendId,relation;
    private String nickName;
    private String remarkName;
    /**
     * headImgOverride stays null until a server reply arrives; wherever it is empty, readers fall
     * back to headImg from the intent.
     */
    private String headImg,headImgOverride = null,userNameShow;

    private ImPresenter chatPresenter;

    private String remoteImage;
    private GetUserDataPresenter infoPresenter;
    /**
     * Held weakly so that onDestroy can cancel a check still in flight; the check's callbacks
     * clear it in their finally blocks once a reply arrives.
     */
    private WeakReference<CheckFriendRequest> friendInfoRequest;

    private LinearLayout moreDetailsLayout,nickLayout;

    /**
     * Non-null only while a profile load is in flight; every completion path and onDestroy
     * dismisses it and sets it back to null.
     */
    private LoadingDialog2 loadingDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locks the screen to portrait, and only calls the setter when the orientation is not
        // already portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The app language is applied before the layout is inflated, so the layout and the
        // getString calls below resolve in the chosen locale.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.chatting_personal_other_info);
        backImage = (ImageView)findViewById(R.id.chatting_other_info_back);
        moreImage = (ImageView) findViewById(R.id.chatting_other_info_more);
        nickText = (TextView) findViewById(R.id.chatting_other_info_nick);
        nickLayout = (LinearLayout) findViewById(R.id.lin_chatting_other_nick);
        remarkText = (TextView) findViewById(R.id.chatting_other_info_remakename);
        userNameText = (TextView) findViewById(R.id.chatting_other_info_username);
        headImage = (ImageView) findViewById(R.id.chatting_other_info_head);
        ageText = (TextView) findViewById(R.id.chatting_other_info_age);
        sexText = (TextView) findViewById(R.id.chatting_other_info_sex);
        areaText = (TextView) findViewById(R.id.chatting_other_info_area1);
        signText = (TextView) findViewById(R.id.chatting_other_info_sign);
        sendButton = (Button) findViewById(R.id.chatting_other_info_send);


        spUtil = YjbApplication.getInstance().getSpUtil();

        moreDetailsLayout = (LinearLayout) findViewById(R.id.more_details);

        Intent intent = getIntent();
        friendId  = intent.getStringExtra("friend_id");
        Logger.log(tag,"friend_id="+friendId);
        userAccount = intent.getStringExtra("user_name");
        Logger.log(tag, "user_name======" + userAccount);
        headImg = intent.getStringExtra("head_img");
        Logger.log(tag,"head_img======"+headImg);
        userNameShow = intent.getStringExtra("user_name_show");
        Logger.log(tag,"user_name_show======"+userNameShow);
        // friend_nick wins when it is non-empty; otherwise nick_name is used, which may itself be
        // null.
        if (!TextUtils.isEmpty(intent.getStringExtra("friend_nick"))){
            nickName = intent.getStringExtra("friend_nick");
        }else {
            nickName = intent.getStringExtra("nick_name");
        }
        Logger.log(tag,"friend_nick======"+nickName);

        Glide.with(YjbApplication.getInstance()).load(headImg).into(headImage);
        ImageLoader.getInstance().displayImage(headImg, headImage, ImageLoaderUtils.buildHeadOptions());

        // The remark line shows user_name_show until a server mark_name replaces it or hides it.
        remarkText.setText(userNameShow);
        // Only visibility depends on emptiness: the texts below are still set, but a hidden view
        // shows nothing.
        if(TextUtils.isEmpty(userAccount)){
            userNameText.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(nickName)){
            nickText.setVisibility(View.GONE);
        }
        // Account label: the localized prefix string followed directly by the account name.
        userNameText.setText(getResources().getString(R.string.main_my_yjcount) + userAccount );
        nickText.setText(nickName);


        // Without a network the details section is hidden and no request is made, so only the
        // intent values are shown and the button keeps its layout text.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage(getResources().getString(R.string.data_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            moreDetailsLayout.setVisibility(View.VISIBLE);
            // The profile is looked up by account name (userAccount), authenticated with the
            // stored token and the current user's id.
            infoPresenter = new GetUserDataPresenter(this,userAccount, spUtil.getToken(), "", spUtil.getUserId(), "Android", "api/user.php");
            infoPresenter.loadUserData();
        }else {
            moreDetailsLayout.setVisibility(View.GONE);
        }



        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChattingOtherInfo.this.finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A relation of "1" turns the button into delete; the comparison is preceded by an
                // emptiness check, so a null relation falls through to the add or chat branch.
                if (!TextUtils.isEmpty(relation) && relation.equals("1")){
                    DeleteFriendRequest deleteFriendRequest = new DeleteFriendRequest(spUtil.getToken(),friendId,spUtil.getUserId(), "Android", "api/friend.php");

                    deleteFriendRequest.setSuccessListener(new DeleteFriendRequest.DeleteFriendSuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // On success, shows the server message, removes all local traces of
                            // this friend (messages, recent-chat entry and friend info), then
                            // opens MainActivity2 and finishes. Any exception is swallowed, so a
                            // failure midway leaves the deletions done up to that point.
                            try {
                                Toast.makeText(getApplicationContext(), JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
                                // Creates the shared application-wide DAO for the current user if
                                // nothing has created it yet.
                                if (YjbApplication.messageDao == null){
                                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
                                }
                                YjbApplication.messageDao.deleteMessages(spUtil.getUserId(),friendId);
                                YjbApplication.messageDao.deleteRecentChat(friendId);
                                YjbApplication.messageDao.deleteFriendInfo(friendId);
                                Intent intent = new Intent(ChattingOtherInfo.this, MainActivity2.class);
                                startActivity(intent);
                                finish();

                            }catch (Exception e){
                            }
                        }
                    });

                    // A non-success result only shows the server message and changes no local
                    // data.
                    deleteFriendRequest.setResultListener(new DeleteFriendRequest.DeleteFriendResultCallback() {
                        @Override
                        public void onResult(String response) {
                            try {
                                Toast.makeText(getApplicationContext(), JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                            }
                        }
                    });
                    deleteFriendRequest.execute();
                }else{
                    // The button text encodes the friend check's outcome: the add_friends string
                    // means the user is not a friend or the check failed, and any other text is
                    // treated as an existing friend.
                    if (sendButton.getText().toString().trim().equals(getResources().getString(R.string.add_friends))){
                        Intent intent = new Intent(ChattingOtherInfo.this,
                                AddFriendVerify.class);
                        intent.putExtra("friend_id", friendId);
                        ChattingOtherInfo.this.startActivity(intent);
                    }else{
                        Intent intent = new Intent(ChattingOtherInfo.this,
                                ChattingActivity.class);
                        intent.putExtra("recv_id", friendId);
                        intent.putExtra("user_name", userAccount);

                        // The account name is sent under both user_name and friend_user_name.
                        intent.putExtra("friend_user_name", userAccount);
                        // Prefers the server image over the intent's head_img; an empty or null
                        // override falls back to the original.
                        intent.putExtra("head_img", TextUtils.isEmpty(headImgOverride) ? headImg: headImgOverride);
                        intent.putExtra("user_name_show",userNameShow);
                        intent.putExtra("nick_name",nickName);

                        ChattingOtherInfo.this.startActivity(intent);
                        // The activity finishes after opening the chat, so pressing back from the
                        // chat does not return here.
                        ChattingOtherInfo.this.finish();
                    }
                }
            }
        });
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChattingOtherInfo.this,
                        ChattingOtherInfoSet.class);
                // Uses the same button-text test as the send button to tell friends from
                // non-friends.
                if (sendButton.getText().toString().trim().equals(getResources().getString(R.string.add_friends))){
                    intent.putExtra("isFriend","1");
                }else{
                    // For a friend, passes the current id, account, names and preferred head image
                    // to the settings screen and opens it.
                    intent.putExtra("friend_id2", friendId);
                    intent.putExtra("user_name", userAccount);
                    intent.putExtra("user_name_show",userNameShow);
                    intent.putExtra("nick",nickName);
                    intent.putExtra("head_img", TextUtils.isEmpty(headImgOverride) ? headImg: headImgOverride);
                    ChattingOtherInfo.this.startActivity(intent);
                }



            }
        });

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image viewer with the same image preference used for chat.
                Intent intent = new Intent(ChattingOtherInfo.this, HeadImageShowerAc.class);
                intent.putExtra("imageUrl",TextUtils.isEmpty(headImgOverride) ? headImg: headImgOverride);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onAddFriendSuccess(String response) {
        // A null response shows nothing.
        if (response != null) {
            try {
                Toast.makeText(ChattingOtherInfo.this, getResources().getString(R.string.add_friend_send_succ), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.log(tag, e.toString());
            }
        }
    }

    @Override
    public void onAddFriendError(String response) {
        if (response != null) {
            try {
                Toast.makeText(ChattingOtherInfo.this, getResources().getString(R.string.add_friend_send_fail), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.log(tag, e.toString());
            }
        }
    }

    @Override
    public void onUserDataLoaded(String response) {
        // A null response skips parsing but still runs the same cleanup as the other paths.
        if (response != null) {
            try {
                String message = JsonHelper.getString2(response, "message");
                Logger.log(tag, "showGetUserDataSuccess message="+message );
                // The payload is a nested JSON string, and each field is read from it by a
                // separate JsonHelper.getString2 call.
                String data = JsonHelper.getString2(response,"data");
                String userName = JsonHelper.getString2(data,"user_name");
                userNameText.setText(getResources().getString(R.string.main_my_yjcount) + userName);
                Logger.log(tag,"user_name="+userName);

                String friendUserId = JsonHelper.getString2(data,"user_id");
                // The server's user_id replaces friendId, so the check, delete, chat and settings
                // actions all use the server's id from here on.
                if(!TextUtils.isEmpty(friendUserId)){
                    friendId = friendUserId;
                    // Ask the server whether this user is already a friend, to pick the button text
                    CheckFriendRequest checkRequest = new CheckFriendRequest(spUtil.getToken(), friendId, spUtil.getUserId(), "Android", "api/friend.php");
                    friendInfoRequest = new WeakReference<CheckFriendRequest>(checkRequest);
                    // The field holds the request only through a WeakReference, so setup uses the
                    // local reference.
                    if (checkRequest != null) {
                        checkRequest.setSuccessListener(new CheckFriendRequest.CheckFriendSuccessCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    String data = JsonHelper.getString2(response, "data");
                                    String type = JsonHelper.getString2(data, "type");
                                    // Type "2" means not a friend (add button, menu hidden), and
                                    // "1" means a friend (send-message button, menu shown). Any
                                    // other value leaves the button unchanged, and a null type
                                    // throws, which is caught and logged.
                                    if(type.equals("2")){
                                        sendButton.setText(getResources().getString(R.string.add_friends));
                                        moreImage.setVisibility(View.GONE);
                                    }
                                    if (type.equals("1")){
                                        sendButton.setText(getResources().getString(R.string.send_msg));
                                        moreImage.setVisibility(View.VISIBLE);
                                    }

                                } catch (Exception e) {
                                    Logger.log(tag, e.toString());
                                } finally {
                                    // The reference is dropped once a reply arrives, so onDestroy
                                    // does not try to cancel a finished request.
                                    if (friendInfoRequest != null) {
                                        friendInfoRequest = null;
                                    }
                                }
                            }
                        });
                        checkRequest.setResultListener(new CheckFriendRequest.CheckFriendResultCallback() {
                            @Override
                            public void onResult(String response) {
                                try {
                                    // Any non-success reply is treated as "not a friend": the add
                                    // button is shown and the menu is hidden.
                                    sendButton.setText(getResources().getString(R.string.add_friends));
                                    moreImage.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    Logger.log(tag, e.toString());
                                } finally {
                                    if (friendInfoRequest != null) {
                                        friendInfoRequest = null;
                                    }
                                }
                            }
                        });
                        checkRequest.execute();
                    }
                }

                // A non-empty image is also stored in remoteImage; headImgOverride is set
                // separately further down.
                String image = JsonHelper.getString2(data,"image");
                if(!TextUtils.isEmpty(image)){
                    remoteImage = image;
                }

                // This local nickName shadows the field, so the nickName field, which is sent to
                // chat and settings, keeps the intent's value.
                String nickName = JsonHelper.getString2(data,"nick_name");
                if(!TextUtils.isEmpty(nickName)){
                    nickLayout.setVisibility(View.VISIBLE);
                    nickText.setVisibility(View.VISIBLE);
                    nickText.setText(nickName);
                    // userNameShow is set from the nickname first and then from mark_name when
                    // that is present. For example, nick "Ann" with mark "A" ends as "A", and an
                    // empty mark leaves "Ann".
                    userNameShow = nickName;
                }else {
                    nickLayout.setVisibility(View.GONE);
                }
                Logger.log(tag

                ,"nick_name="+nickName);
                String markName = JsonHelper.getString2(data,"mark_name");
                if (!TextUtils.isEmpty(markName)){
                    remarkText.setVisibility(View.VISIBLE);
                    remarkText.setText(markName);
                    userNameShow = markName;
                }else {
                    remarkText.setVisibility(View.GONE);
                }
                Logger.log(tag,"mark_name="+markName);
                String age = JsonHelper.getString2(data,"age");
                // An age of "0" is treated as unset and shows the personal_data_addr string
                // instead of a number with the unit.
                if(!TextUtils.isEmpty(age) && age.equals("0")){
                    ageText.setText(getResources().getString(R.string.personal_data_addr));
                }else {
                    ageText.setText(age+getResources().getString(R.string.age));
                }
                Logger.log(tag,"age1="+age);
                String address1 = JsonHelper.getString2(data,"address");
                if(!TextUtils.isEmpty(address1)){
                    areaText.setText(address1);
                }if ("null null null".equals(address1)||TextUtils.isEmpty(address1)){
                    areaText.setText(getResources().getString(R.string.personal_data_addr));
                }

                Logger.log(tag,"address="+address1);
                String sex1 = JsonHelper.getString2(data,"sex");
                // Only "f" shows female; any other value, including empty, shows male.
                if(!TextUtils.isEmpty(sex1) && sex1.equals("f")){
                    sexText.setText(getResources().getString(R.string.sex_female));
                }else {
                    sexText.setText(getResources().getString(R.string.sex_male));
                }
                Logger.log(tag,"sex1="+sex1);
                String imageUrl = JsonHelper.getString2(data,"image");
                Logger.log(tag,"imageUrl="+imageUrl);
                // The override is assigned even when it is empty, and an empty value makes every
                // consumer fall back to headImg. The view is only reloaded when the URL is
                // non-empty.
                headImgOverride = imageUrl;
                if (!TextUtils.isEmpty(imageUrl)){
                    ImageLoader.getInstance().displayImage(imageUrl, headImage,
                            ImageLoaderUtils.buildHeadOptions());
                }
                String summary = JsonHelper.getString2(data,"summary");
                if (!TextUtils.isEmpty(summary)){
                    signText.setText(summary);
                }else {
                    // An empty summary shows the same personal_data_addr string used for the other
                    // missing fields.
                    signText.setText(getResources().getString(R.string.personal_data_addr));
                }
                Logger.log(tag,"summary="+summary);

            } catch (Exception e) {
                Logger.log(tag, e.toString());
            } finally {
                // The finally block runs whether parsing succeeded or threw, so the dialog is
                // always dismissed and the presenter reference dropped.
                if (infoPresenter != null) {
                    infoPresenter = null;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }else {
            if (infoPresenter != null) {
                infoPresenter = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void onUserDataFailed(String error) {
        try {
            // "sendError" marks a request that could not be sent and shows the request_out string;
            // any other non-null error is parsed as JSON for its message, and a null error shows
            // nothing.
            if (error != null && error.equals("sendError")) {
                Toast.makeText(ChattingOtherInfo.this, getResources().getString(R.string.request_out), Toast.LENGTH_SHORT).show();
            } else if (error != null) {
                Toast.makeText(ChattingOtherInfo.this, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        } finally {
            // The same cleanup as in onUserDataLoaded, run even when building the toast throws.
            if (infoPresenter != null) {
                infoPresenter = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * A static field, so the callback is shared by every instance and outlives any single
     * activity.
     */
    public static GroupInfo2.ClearListener groupInfoCallback;

    public static void setGroupInfoCallback(GroupInfo2.ClearListener callback){
        groupInfoCallback = callback;
    }

    public interface ChattingOtherInfoCallback{
        void onComplete();
    }
   

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog first so that a window is not left attached to the finishing
        // activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (infoPresenter != null) {
            // The presenter is only released here; the completion callbacks just drop the
            // reference.
            infoPresenter.release();
            infoPresenter = null;
        }
        // get() may return null once the request has been collected, so it is checked before
        // cancel is called.
        if (friendInfoRequest != null && friendInfoRequest.get() != null) {
            friendInfoRequest.get().cancel();
            friendInfoRequest = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
       try{
           if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
               // The mark-name flag is cleared before reloading, so one setting of the flag
               // triggers exactly one reload. If the flag is unset, onResume does nothing beyond
               // the network check.
               if(YjbApplication.getInstance().getSpUtil().isMarkName()){
                   YjbApplication.getInstance().getSpUtil().setMarkName(false);
                   loadingDialog = new LoadingDialog2(this);
                   loadingDialog.setMessage(getResources().getString(R.string.data_loading));
                   loadingDialog.setCancelable(true);
                   loadingDialog.show();
                   moreDetailsLayout.setVisibility(View.VISIBLE);
                   // Repeats onCreate's request with the same arguments, so the profile, the name
                   // fields and the friend check are all refreshed again.
                   infoPresenter = new GetUserDataPresenter(this,userAccount, spUtil.getToken(), "", spUtil.getUserId(), "Android", "api/user.php");
                   infoPresenter.loadUserData();
               }
           }else {
               // Without a network on resume the details section is hidden, even if it was shown
               // earlier.
               moreDetailsLayout.setVisibility(View.GONE);
           }
       }catch (Exception e){
           // Any exception during the reload setup is logged and not rethrown, so onResume still
           // completes.
           Logger.log(tag,e.toString());
       }
    }
}

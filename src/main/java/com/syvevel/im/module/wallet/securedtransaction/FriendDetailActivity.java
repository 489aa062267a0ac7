/*
 * Shows a chat contact's profile before a secured transaction. The screen first fills its fields
 * from the Intent extras. When the network is available, it then asks GetUserDataPresenter for the
 * user's data and overwrites those fields with the JSON reply in onUserDataLoaded. The reply also
 * fills the userInfo object, which the send button hands to TransactionAmountActivity together
 * with the secureType and userType extras. The loading dialog opened by requestUserInfo is
 * dismissed by whichever callback answers, or by onDestroy, and a broadcast carrying the close
 * action finishes the screen.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.Presenter.view.GetUserDataCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.friendinfoset.HeadImageShowerAc;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 *
 * 聊天好友信息
 *
 */

public class FriendDetailActivity extends Activity implements OnClickListener, GetUserDataCallback {

    /**
     * Log tag passed to Logger.debug in the data callback.
     */
    private String tag = FriendDetailActivity.class.getSimpleName();
    private ImageView backImage;
    private TextView nickText;
    private LinearLayout nickLayout;// 昵称
    private TextView remarkText; // 备注
    private TextView accountText; // 账号
    private ImageView headImage;
    private TextView ageText;
    private TextView sexText;
    private TextView areaText; // 地区
    private TextView signText; // 个性签名
    private Button sendButton;
    private SharePreferenceUtil spUtil;
    private GetUserDataPresenter userDataPresenter;
    private LinearLayout moreDetailsLayout;
    private LoadingDialog2 loadingDialog;
    private String friendId;
    private String userName;
    /**
     * Stays null until the server reply supplies an image, so a head click falls back to the
     * headImg extra until then.
     */
    private String imageUrl = null;
    private String headImg;
    private String showName;
    private String friendImage;
    private String nickName;
    /**
     * Created empty in initData and filled field by field from the server reply; the send button
     * passes it on as the "info" extra, so a click before the reply arrives sends an object
     * without any server fields.
     */
    private UserInfo userInfo;
    /**
     * Both type values come from extras, default to 0 and are forwarded unchanged to
     * TransactionAmountActivity.
     */
    private int secureType;
    private int userType;

    /**
     * Lets another screen close this one by broadcasting the action it is registered for in
     * initData.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "intent_filter_action_close_transaction_activity":
                    finish();
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_friend_detail);
        // bindViews must run before initData, because initData writes into the views it looks up;
        // listeners are attached last.
        bindViews();
        initData();
        setListeners();
    }

    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.chatting_other_info_back);
        nickText = (TextView) findViewById(R.id.chatting_other_info_nick);
        nickLayout = (LinearLayout) findViewById(R.id.lin_chatting_other_nick);
        remarkText = (TextView) findViewById(R.id.chatting_other_info_remakename);
        accountText = (TextView) findViewById(R.id.chatting_other_info_username);
        headImage = (ImageView) findViewById(R.id.chatting_other_info_head);
        ageText = (TextView) findViewById(R.id.chatting_other_info_age);
        sexText = (TextView) findViewById(R.id.chatting_other_info_sex);
        areaText = (TextView) findViewById(R.id.chatting_other_info_area1);
        signText = (TextView) findViewById(R.id.chatting_other_info_sign);
        sendButton = (Button) findViewById(R.id.chatting_other_info_send);
        moreDetailsLayout = (LinearLayout) findViewById(R.id.more_details);
    }

    private void initData() {
        spUtil = YjbApplication.getInstance().getSpUtil();
        userInfo = new UserInfo();
        Intent in = getIntent();
        secureType = in.getIntExtra("secureType", 0);
        userType = in.getIntExtra("userType", 0);
        friendId = in.getStringExtra("friend_id");
        userName = in.getStringExtra("user_name");
        headImg = in.getStringExtra("head_img");
        showName = in.getStringExtra("user_name_show");
        // The friend_nick extra wins when it is non-empty; for example, friend_nick "" and
        // nick_name "Ann" give "Ann".
        nickName = (TextUtils.isEmpty(in.getStringExtra("friend_nick"))) ? in.getStringExtra("nick_name") : in.getStringExtra("friend_nick");
        // Glide is given the application instance, so the load is tied to the application
        // lifecycle rather than to this Activity.
        Glide.with(YjbApplication.getInstance()).load(headImg).into(headImage); // 头像
        remarkText.setText(showName);// 备注
        // Hides the account row when no user_name extra was passed; the line below still sets its
        // text.
        if (TextUtils.isEmpty(userName)) {
            accountText.setVisibility(View.GONE);// 账号
        }
        if (TextUtils.isEmpty(nickName)) {
            nickText.setVisibility(View.GONE);
        }
        accountText.setText(getResources().getString(R.string.main_my_yjcount) + userName);// 账号
        nickText.setText(nickName);// 昵称
        // The request is sent before the close receiver is registered, and its result comes back
        // through the GetUserDataCallback methods below.
        requestUserInfo();
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_action_close_transaction_activity");
        registerReceiver(closeReceiver, filter);
    }

    private void setListeners() {
        backImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatting_other_info_send:
                // Opens the amount screen with the type values and the userInfo built from the
                // server reply.
                Intent in = new Intent(this, TransactionAmountActivity.class);
                in.putExtra("secureType", secureType);
                in.putExtra("userType", userType);
                in.putExtra("info", userInfo);
                startActivity(in);
                break;
            case R.id.chatting_other_info_back:
                finish();
                break;
            case R.id.chatting_other_info_head:// 头像点击展示
                Intent showHeadImgIntent = new Intent(FriendDetailActivity.this, HeadImageShowerAc.class);
                // Prefers the image URL from the server reply and falls back to the head_img extra
                // while it is empty.
                showHeadImgIntent.putExtra("imageUrl", TextUtils.isEmpty(imageUrl) ? headImg : imageUrl);
                startActivity(showHeadImgIntent);
                break;
        }
    }

    private void requestUserInfo() {
        // Offline, no dialog is shown and the more-details block is hidden, so only the
        // extra-based fields remain.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage(getResources().getString(R.string.data_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            moreDetailsLayout.setVisibility(View.VISIBLE);

            // Looks up the contact by userName and sends the current user's identifier and id from
            // preferences, the platform name and the endpoint path.
            userDataPresenter = new GetUserDataPresenter(this, userName, spUtil.getUserIdentifier(), "", spUtil.getUserId(), "Android", "api/user.php");
            userDataPresenter.loadUserData();
        } else {
            moreDetailsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserDataLoaded(String result) {
        try {
            // A null result skips all parsing, and the finally block still dismisses the dialog.
            if (result != null) {
                Logger.debug(tag, "showGetUserDataSuccess message=" + JsonHelper.getString2(result, "message"));
                String user_name;

                // Every field below re-reads the "data" object from the raw result and then takes
                // one key from it.
                user_name = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "user_name");
                accountText.setText(getResources().getString(R.string.main_my_yjcount) + user_name);
                userInfo.setUserName(user_name);
                Logger.debug(tag, "user_name=" + user_name);


                String user_id;
                user_id = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "user_id");
                // The id and image only replace earlier values when the reply has a non-empty
                // value for them.
                if (!TextUtils.isEmpty(user_id)) {
                    friendId = user_id;
                    userInfo.setUserId(user_id);
                }
                String image;
                image = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "image");
                if (!TextUtils.isEmpty(image)) {
                    friendImage = image;
                    userInfo.setImage(image);
                }
                String nick_name;
                nick_name = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "nick_name");

                // A non-empty nickname makes both the nickname row and its text visible, because
                // initData may have hidden the text.
                if (!TextUtils.isEmpty(nick_name)) {
                    nickLayout.setVisibility(View.VISIBLE);
                    nickText.setVisibility(View.VISIBLE);
                    nickText.setText(nick_name);
                    showName = nick_name;
                    userInfo.setNickName(nick_name);

                } else {
                    nickLayout.setVisibility(View.GONE);
                }
                String mark_name;
                mark_name = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "mark_name");

                // The mark name is applied after the nickname, so it takes over showName when both
                // exist; for example, nick "Ann" and mark "Boss" leave showName as "Boss".
                if (!TextUtils.isEmpty(mark_name)) {
                    remarkText.setVisibility(View.VISIBLE);
                    remarkText.setText(mark_name);
                    showName = mark_name;
                    userInfo.setMarkName(mark_name);

                } else {
                    remarkText.setVisibility(View.GONE);
                }
                String age;
                age = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "age");
                userInfo.setAge(age);
                // An age of "0" shows the personal_data_addr text instead of a number; any other
                // value, such as "25", is shown as "25" followed by the age string.
                if (!TextUtils.isEmpty(age) && age.equals("0")) {
                    ageText.setText(getResources().getString(R.string.personal_data_addr));
                } else {
                    ageText.setText(age + getResources().getString(R.string.age));
                }
                String address;
                address = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "address");
                userInfo.setAddress(address);

                if (!TextUtils.isEmpty(address)) {
                    areaText.setText(address);
                }
                // An empty address, or the literal "null null null", replaces whatever was set
                // above with the personal_data_addr text.
                if (("null null null").equals(address) || TextUtils.isEmpty(address)) {
                    areaText.setText(getResources().getString(R.string.personal_data_addr));
                }
                String sex;
                sex = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "sex");
                userInfo.setSex(sex);
                // Only "f" selects the female label; any other value, including an empty one,
                // shows the male label.
                sexText.setText(!TextUtils.isEmpty(sex) && sex.equals("f") ? getResources().getString(R.string.sex_female) : getResources().getString(R.string.sex_male));
                // Reads the same "image" key again; a non-empty value makes ImageLoader replace
                // the picture Glide loaded from the extra.
                imageUrl = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "image");
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageLoader.getInstance().displayImage(imageUrl, headImage, ImageLoaderUtils.buildPhotoOptions());
                }
                String summary;
                summary = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "summary");
                userInfo.setSummary(summary);

                // An empty summary falls back to the same personal_data_addr text used for age and
                // area.
                if (!TextUtils.isEmpty(summary)) {
                    signText.setText(summary);
                } else {
                    signText.setText(getResources().getString(R.string.personal_data_addr));
                }
            }

        } catch (Exception e) {
            // The finally block runs after this catch, and the null checks there stop the
            // already-cleared dialog from being dismissed a second time.
            if (userDataPresenter != null) userDataPresenter = null;
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } finally {
            // Runs on every path, so the loading dialog is closed and the presenter reference
            // dropped whether parsing succeeded or threw.
            if (userDataPresenter != null) userDataPresenter = null;
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void onUserDataFailed(String error) {
        try {
            // "sendError" is a fixed marker for a failed send and gets a generic request_out
            // toast; other errors are read as JSON and their "message" is shown.
            if (error != null && error.equals("sendError")) {
                Toast.makeText(this, getResources().getString(R.string.request_out), Toast.LENGTH_SHORT).show();
                // Returning from inside try still runs the finally block, so the dialog is
                // dismissed on this path as well.
                return;
            }
            if (error != null) {
                Toast.makeText(this, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            if (userDataPresenter != null) userDataPresenter = null;
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } finally {
            if (userDataPresenter != null) userDataPresenter = null;
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData; unregistering a receiver that was
        // never registered makes Android throw.
        unregisterReceiver(closeReceiver);
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // This is the only place release is called on the presenter; the callbacks only drop the
        // reference.
        if (userDataPresenter != null) {
            userDataPresenter.release();
            userDataPresenter = null;
        }
    }
}

/*
 * Lets the user type an id or nickname to look up another user, then opens the matching profile
 * screen. onCreate binds the views, reads secureType and userType from the launching intent, and
 * registers a receiver that finishes the screen on the close-transaction broadcast. Typing shows
 * or hides a search row that echoes the text. Tapping that row opens the user's own info screen
 * directly when the text equals the stored id or nickname. Otherwise it starts a UserInfoPresenter
 * request, and its onUserInfoLoaded or onUserInfoFailed callback dismisses the loading dialog and
 * drops the presenter.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.Presenter.Im.UserInfoPresenter;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.friendinfoset.ChattingPersonalInfo;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

public class SearchUserActivity extends Activity  implements View.OnClickListener, UserInfoCallback {

    /**
     * Stored account data from the application; it supplies the own id, nickname and identifier
     * that decide whether a search points at the current user.
     */
    private SharePreferenceUtil spUtil;
    /**
     * Set only in the network branch of a search tap; each result callback and onDestroy dismiss
     * it and reset it to null.
     */
    protected LoadingDialog2 progressDialog;
    private String tag = "SearchUserActivity";
    /**
     * Last result from onUserInfoLoaded, kept so it can be put into the detail intent and cleared
     * in onDestroy.
     */
    private UserInfo userInfo;
    /**
     * The pending presenter, or null when no request is outstanding; both callbacks reset it to
     * null once a result arrives.
     */
    private UserInfoPresenter userSearchTask;
    private LinearLayout searchLayout;
    private ImageView clearButton;
    private EditText searchEdit;
    private TextView searchText;
    private Button cancelButton;
    /**
     * Both ints come from the launching intent (0 when the extra is missing) and are forwarded
     * unchanged to UserDetailActivity.
     */
    private int secureType;
    private int userType;

    /**
     * Lets another screen in the transaction flow close this one by broadcasting the close action;
     * it is registered in initData and unregistered in onDestroy, so those two calls must stay
     * paired.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "intent_filter_action_close_transaction_activity":
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_search_user);
        // bindListeners dereferences the views found by bindViews, so bindViews has to run before
        // it.
        bindViews() ;
        initData();
        bindListeners();
    }

    private void bindViews() {
        searchLayout = (LinearLayout) findViewById(R.id.lin_main_home_search);
        searchText = (TextView) findViewById(R.id.tv_main_home_search);
        searchEdit = (EditText) findViewById(R.id.search_edit_con);
        clearButton = (ImageView) findViewById(R.id.search_del_con);
        cancelButton = (Button) findViewById(R.id.search_cancle);

    }

    private void initData() {
        spUtil = YjbApplication.getInstance().getSpUtil() ;
        Intent intent = getIntent() ;
        secureType = intent.getIntExtra("secureType", 0);
        userType = intent.getIntExtra("userType", 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_action_close_transaction_activity") ;
        registerReceiver(closeReceiver, filter);
    }

    private void bindListeners() {
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // The clear icon and the search row show only while the field has text; an empty
                // field hides both.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                }
                // Mirrors the typed text into the search row, so the row shows exactly what a tap
                // will search for.
                searchText.setText(searchEdit.getText());
                searchLayout.setOnClickListener(SearchUserActivity.this);
            }


            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_del_con:
                // Setting empty text fires onTextChanged, which hides the clear icon and the
                // search row again.
                searchEdit.setText("");
                break ;

            case R.id.search_cancle:
                finish();
                break ;

            case R.id.lin_main_home_search:
                try {
                        //搜索的时候跳往联系人详情页
                        // 如果输入空，弹提示
                        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                            ToastUtils2.showToast(SearchUserActivity.this, getResources().getString(R.string.input_content));
                        } else {
                            //  判断搜索的是否是自己的id， 如果是显示自己的详细资料
                            if (!TextUtils.isEmpty(searchEdit.getText().toString().trim()) && searchEdit.getText().toString().trim().equals(spUtil.getUserId())) {
                                startActivity(new Intent(SearchUserActivity.this, ChattingPersonalInfo.class));

                            }
//  判断搜索的是否是自己的nickname， 如果是显示自己的详细资料
                            else if(!TextUtils.isEmpty(searchEdit.getText().toString().trim()) && searchEdit.getText().toString().trim().equals(spUtil.getNickName())){
                                startActivity(new Intent(SearchUserActivity.this, ChattingPersonalInfo.class));

                            }else{
                                // With no network this branch does nothing: no dialog, no request
                                // and no message.
                                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                    // A request still running from an earlier tap is cancelled first.
                                    if (userSearchTask != null) {
                                        userSearchTask.cancel();
                                        userSearchTask = null;
                                    }
                                    progressDialog = new LoadingDialog2(SearchUserActivity.this);
                                    progressDialog.setMessage(getResources().getString(R.string.data_loading));
                                    progressDialog.setCancelable(true);
                                    progressDialog.show();
                                    // Sends the trimmed query together with the caller's trimmed
                                    // identifier and user id; the presenter reports back through
                                    // this activity's UserInfoCallback methods.
                                    userSearchTask = new UserInfoPresenter(SearchUserActivity.this, searchEdit.getText().toString().trim(), spUtil.getUserIdentifier().trim(), "1", spUtil.getUserId(), "Android", "api/user.php");
                                    userSearchTask.loadUserInfo();

                                }
                            }
                        }
                    }
              catch (Exception e) {
                    // Any exception in the tap handler is only logged, and the screen stays as it
                    // was.
                    Logger.error(tag, e.toString());
                }

                break ;
        }
    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        try {
            this.userInfo = userInfo;
            //搜索的到的信息中有自己的id也有可能是自己 添加跳转到自己的详细信息页
            if (spUtil.getUserIdentifier().equals(this.userInfo.getUserIdentifier())) {
                startActivity(new Intent(SearchUserActivity.this, ChattingPersonalInfo.class));
            } else {
                //跳转到联系人界面
                Intent intent = new Intent(SearchUserActivity.this, UserDetailActivity.class);
                intent.putExtra("secureType",secureType);
                intent.putExtra("userType", userType);
                // putExtra accepts the object only because UserInfo is Serializable or Parcelable;
                // UserDetailActivity reads it under the key "info".
                intent.putExtra("info", this.userInfo);
                startActivity(intent);
            }
        } catch (Exception e) {
            Logger.error(tag, e.toString());
        } finally {
            // Runs whether navigation worked or threw, so the dialog is dismissed and the
            // presenter reference is released before the next search.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (userSearchTask != null) {
                // The request has already answered at this point, so the reference is only
                // cleared, not cancelled.
                userSearchTask = null;
            }
        }
    }

    @Override
    public void onUserInfoFailed(String message) {
        try {
            // 如果访问后台报错，弹toast 提示
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                ToastUtils2.showToast(SearchUserActivity.this, getResources().getString(R.string.network_difference));
            } else {
                // 直接显示返回的错误信息
                ToastUtils2.showToast(SearchUserActivity.this, JsonHelper.getString2(message, "message"));
            }
        } catch (Exception e) {
            Logger.error(tag, e.toString());
        } finally {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (userSearchTask != null) {
                userSearchTask = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The cleanup steps sit in one try, so an exception is only logged, but it also skips the
        // steps after the one that threw.
        super.onDestroy();
        try {
            unregisterReceiver(closeReceiver);
            if (userInfo != null) {
                userInfo = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A request still pending when the screen is destroyed is cancelled before its
            // reference is dropped.
            if (userSearchTask != null) {
                userSearchTask.cancel();
                userSearchTask = null;
            }
        } catch (Exception e) {
            Logger.error(tag, e.toString());
        }

    }
}

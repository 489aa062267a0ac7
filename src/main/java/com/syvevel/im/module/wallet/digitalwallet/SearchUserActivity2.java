/*
 * Searches for a user by the text typed into the box and opens a profile page for the match.
 * Typing shows a tappable row that mirrors the query. Tapping it opens the signed-in user's own
 * profile directly when the query equals the stored user id or nickname; otherwise it starts a
 * UserInfoPresenter lookup that reports back through onUserInfoLoaded or onUserInfoFailed. A found
 * user opens UserDetailActivity2 for a result, and when that page returns OK this screen hands the
 * same UserInfo back to its own caller under user_info and closes. The loading dialog and
 * searchTask are shared by the tap handler, both callbacks and onDestroy, and each of them clears
 * both.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.content.Intent;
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

public class SearchUserActivity2 extends Activity implements View.OnClickListener, UserInfoCallback {

    private LinearLayout searchLayout;
    private EditText searchEdit;
    private ImageView clearButton;
    private Button cancelButton;
    private TextView searchText;

    /**
     * Created for each lookup and set to null once a callback or onDestroy dismisses it, so a
     * non-null value means this class has not yet dismissed the lookup's dialog.
     */
    protected LoadingDialog2 loadingDialog;

    /**
     * Last user returned by a lookup; kept so onActivityResult can pass it back after the detail
     * page answers.
     */
    private UserInfo userInfo;

    private SharePreferenceUtil spUtil;

    private String tag ="SearchUserActivity2";
    /**
     * The pending lookup, or null; a new tap cancels it, the callbacks only clear it, and
     * onDestroy cancels it.
     */
    private UserInfoPresenter searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Locks the screen to portrait, skipping the call when portrait is already requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before setContentView, so the layout is inflated only after the app language has
        // been applied.
        YjbApplication.getInstance().changeAppLanguage();

        setContentView(R.layout.activity_search_user2);

        initViews();

        initSpUtil();

        setListeners();

    }

    private void initViews(){
        searchLayout = (LinearLayout) findViewById(R.id.lin_main_home_search); //search layout
        searchText = (TextView)findViewById(R.id.tv_main_home_search);
        searchEdit = (EditText)findViewById(R.id.search_edit_con); //edit text
        clearButton = (ImageView)findViewById(R.id.search_del_con); //clear button
        cancelButton = (Button)findViewById(R.id.search_cancle); //cancel button
    }

    private void initSpUtil(){
        spUtil = YjbApplication.getInstance().getSpUtil();
    }

    private void setListeners(){

        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box hides the clear icon and the result row, so a search can only start
                // once something is typed; whitespace alone still shows the row.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                }

                searchText.setText(searchEdit.getText());
                // The row gets its click listener only here, so it does nothing before the first
                // text change; later changes just set the same listener again.
                searchLayout.setOnClickListener(SearchUserActivity2.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_del_con:
                // Clearing the text fires onTextChanged, which hides the clear icon and the result
                // row again.
                searchEdit.setText("");
                break;
            case R.id.search_cancle:
                finish();
                break;
            case R.id.lin_main_home_search:
                try {
                    // The query is trimmed before every comparison, so " 123 " matches a stored
                    // user id of "123".
                    if(TextUtils.isEmpty(searchEdit.getText().toString().trim())){
                        ToastUtils2.showToast(this, getResources().getString(R.string.input_content));
                    } else if(!TextUtils.isEmpty(searchEdit.getText().toString().trim()) &&
                            searchEdit.getText().toString().trim().equals(spUtil.getUserId())){
                        // A query equal to the signed-in user's own id or nickname opens that
                        // user's profile without any network call.
                        Intent intent = new Intent(this, ChattingPersonalInfo.class);
                        startActivity(intent);
                    } else if(!TextUtils.isEmpty(searchEdit.getText().toString().trim()) &&
                            searchEdit.getText().toString().trim().equals(spUtil.getNickName())){
                        Intent intent = new Intent(this, ChattingPersonalInfo.class);
                        startActivity(intent);
                    } else {
                        // With no network the tap does nothing at all: no dialog, no request and
                        // no message.
                        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                            // A request still running from an earlier tap is cancelled first.
                            if (searchTask != null) {
                                searchTask.cancel();
                                searchTask = null;
                            }
                            // Cancelable, but nothing here ties dismissing the dialog to
                            // cancelling searchTask.
                            loadingDialog = new LoadingDialog2(this);
                            loadingDialog.setMessage(getResources().getString(R.string.data_loading));
                            loadingDialog.setCancelable(true);
                            loadingDialog.show();

                            // Sends the query, the user's own identifier and user id, and the
                            // fixed values "1", "Android" and the endpoint path; the result
                            // returns through this activity's UserInfoCallback methods.
                            searchTask = new UserInfoPresenter(this, searchEdit.getText().toString().trim(),
                                    spUtil.getUserIdentifier().trim(), "1", spUtil.getUserId(), "Android", "api/user.php");
                            searchTask.loadUserInfo();
                        }
                    }
                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        try {
            this.userInfo = userInfo;
            // Comparing identifiers catches a lookup that resolves to the signed-in user through a
            // query other than the id and nickname checked before, and opens the own profile
            // instead.
            if (spUtil.getUserIdentifier().equals(this.userInfo.getUserIdentifier())) {
                Intent intent = new Intent(this, ChattingPersonalInfo.class);
                startActivity(intent);
            } else {
                //进入该用户的详细信息界面
                Intent it = new Intent(this, UserDetailActivity2.class);
                it.putExtra("info", this.userInfo);

                // Started for a result so onActivityResult can forward the user when the detail
                // page answers RESULT_OK.
                startActivityForResult(it, REQUEST_CODE);
            }
        }catch (Exception e){
            Logger.log(tag, e.toString());
        }finally {
            // Runs on success and on exception alike; searchTask is only nulled here, not
            // cancelled, because its work has already delivered this callback.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (searchTask != null) {
                searchTask = null;
            }
        }
    }

    @Override
    public void onUserInfoFailed(String searchResult) {
        try {
            // The literal sendError is shown as the network message; any other value is treated as
            // a JSON body, and its message field is shown.
            if (!TextUtils.isEmpty(searchResult) && searchResult.equals("sendError")) {
                ToastUtils2.showToast(this, getResources().getString(R.string.network_difference));
            } else {
                String message = JsonHelper.getString2(searchResult, "message");
                ToastUtils2.showToast(this, message);
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (searchTask != null) {
                searchTask = null;
            }
        }
    }

    /**
     * Tags the UserDetailActivity2 request; any other request code goes to the superclass.
     */
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                // Any other result leaves this screen open; on OK the stored userInfo is returned
                // with RESULT_OK under user_info, the key SelectUserActivity reads.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("user_info", userInfo);

                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (userInfo != null) {
                userInfo = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            // Cancels a lookup still pending when the screen closes, unlike the callbacks, which
            // only clear the field.
            if (searchTask != null) {
                searchTask.cancel();
                searchTask = null;
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }
}

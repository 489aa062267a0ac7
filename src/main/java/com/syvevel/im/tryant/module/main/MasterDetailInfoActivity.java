/*
 * Shows one master's profile, looked up by the name passed in the launching intent, and lets the
 * current user choose that master. onCreate reads the name, binds the views and starts the profile
 * request, whose success callback fills the text fields and loads the avatar through Glide. The
 * select button opens a confirmation dialog. Confirming sends a set-master request, whose success
 * dialog can go on to a friend check between the returned user id and master id. The masterName
 * field feeds both the profile load and the selection, and masterInfo holds the selection reply
 * until the follow-up dialog is confirmed.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.reqaddfriend.AddFriendVerify;
import com.syvevel.im.tryant.request.FriendCheckRequest;
import com.syvevel.im.tryant.request.MasterInfoRequest;
import com.syvevel.im.tryant.request.SetUserMasterRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.TaskPublishDialog;
import com.syvevel.im.tryant.model.home.HomeSummary;
import com.syvevel.im.utils.ToastUtils2;

public class MasterDetailInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra key for the master's user name; the ranking screen puts a row's name under it,
     * and onCreate reads it back, getting null when it was not supplied.
     */
    public static final String EXTRA_MASTER_NAME = "master_name";

    private static final String TAG = MasterDetailInfoActivity.class.getSimpleName();

    private ImageView backView;
    private ImageView masterIcon;
    private TextView uidView;
    private TextView nickNameView;
    private TextView expView;
    private TextView creditView;
    private TextView followerView;
    private TextView takeAmountView;
    private Button selectMasterButton;

    /**
     * Set once in onCreate from the intent; when null the select button does nothing, though the
     * profile request is still sent with it.
     */
    private String masterName;

    /**
     * Written only by a successful set-master reply, before the follow-up dialog is built, so that
     * dialog's confirm callback always finds it set.
     */
    private HomeSummary masterInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, since Android rejects window
        // features requested after the content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Forces portrait only when another orientation is requested, so an activity that is
        // already portrait makes no needless setRequestedOrientation call.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // FLAG_TRANSLUCENT_STATUS only exists from API 19 (KitKat), so older devices keep the
        // normal opaque status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_newhand_master_detail);

        this.masterName = getIntent().getStringExtra(MasterDetailInfoActivity.EXTRA_MASTER_NAME);

        // Views are bound before the request starts so the response callbacks write into fields
        // that are already set.
        initViews();
        loadMasterInfo(this.masterName);
    }

    private void initViews(){
        backView = (ImageView) findViewById(R.id.back_newhand);
        masterIcon = (ImageView) findViewById(R.id.master_icon);
        uidView = (TextView) findViewById(R.id.uid_tv);
        nickNameView = (TextView) findViewById(R.id.nick_name_tv);
        expView = (TextView) findViewById(R.id.exp_tv);
        creditView = (TextView) findViewById(R.id.credit_tv);
        followerView = (TextView) findViewById(R.id.follwer_tv);
        takeAmountView = (TextView) findViewById(R.id.take_amts_tv);
        selectMasterButton = (Button) findViewById(R.id.sel_master_btn);

        backView.setClickable(true);
        backView.setOnClickListener(this);
        selectMasterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch(viewId){
            case R.id.back_newhand:
                finish();
                break;
            case R.id.sel_master_btn:
                // A screen opened without a name has nothing to select, so the tap is ignored and
                // no dialog appears.
                if(this.masterName!=null){
                    TaskPublishDialog select_master_dialog = new TaskPublishDialog(this);
                    select_master_dialog.setTitleText("提示");
                    select_master_dialog.setMessage("请确认是否拜TA为师");
                    // Only the sure button carries a callback, so selectMaster runs only on
                    // explicit confirmation; the cancel button below passes null and triggers no
                    // request.
                    select_master_dialog.setColoredSureButton("确认", "#ff783c", new TaskPublishDialog.SureCallback() {
                        @Override
                        public void onSure() {
                            selectMaster(masterName);
                        }
                    });
                    select_master_dialog.setColoredCancelButton("取消", "#007aff", null);
                    select_master_dialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any toast from this screen when it loses the foreground, so an error message
        // does not linger over the next screen.
        ToastUtils2.cancelToast();
    }

    /**
     * Sends the profile request for the given name together with the logged-in user name and the
     * platform tag "Android", and renders the reply or shows a generic failure toast.
     */
    private void loadMasterInfo(String masterName){
        MasterInfoRequest masterInfoRequest = new MasterInfoRequest(masterName, YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "http://api.example/v1/novice.php");
        masterInfoRequest.setSuccessListener(new MasterInfoRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    // The reply nests its fields inside a "data" object, so each field is read
                    // from that substring rather than from the whole response; user_name is read
                    // but the UID view shows the intent's name instead.
                    String data = JsonHelper.getStringField(response, "data");
                    String user_name = JsonHelper.getStringField(data, "user_name");
                    String nick_name = JsonHelper.getStringField(data, "nick_name");
                    String image = JsonHelper.getStringField(data, "image");
                    String exper  = JsonHelper.getStringField(data, "exper");
                    String reputation = JsonHelper.getStringField(data, "reputation");
                    String invit_count = JsonHelper.getStringField(data, "invit_count");
                    String task_count = JsonHelper.getStringField(data, "task_count");

                    if(!image.isEmpty() && !image.startsWith("http://") && !image.startsWith("https://")){
                        image = "http://" + image;
                    }
                    // The placeholder drawable shows while the image loads.
                    Glide.with(MasterDetailInfoActivity.this).load(image).placeholder(R.drawable.master_placeholder_55).into(masterIcon);

                    uidView.setText(MasterDetailInfoActivity.this.masterName);
                    nickNameView.setText(nick_name);
                    expView.setText(exper);
                    creditView.setText(reputation);
                    followerView.setText(invit_count);
                    takeAmountView.setText(task_count);
                }catch(Exception e){
                    Logger.print(TAG, e.toString());
                }
            }
        });

        masterInfoRequest.setErrorListener(new MasterInfoRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try{
                    // Every error response gets the same generic toast; the response body is not
                    // read here.
                    ToastUtils2.showToast(MasterDetailInfoActivity.this, "获取失败，请退出后重试！");
                }catch(Exception e){
                    Logger.print(TAG, e.toString());
                }
            }
        });

        masterInfoRequest.sendRequest();
    }

    /**
     * Asks the server to make masterName the current user's master; on success it offers a
     * follow-up that runs a friend check, and on failure it toasts the server's message.
     */
    private void selectMaster(String masterName){
        // The logged-in user name is passed twice, once as the user being assigned a master and
        // once as the request's identity, with the master's name between them.
        SetUserMasterRequest setUserMasterRequest = new SetUserMasterRequest(YjbApplication.getInstance().getSpUtil().getUserName(), masterName,
                YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "http://api.example/v1/novice.php");
        setUserMasterRequest.setSuccessListener(new SetUserMasterRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    String data=  JsonHelper.getStringField(response, "data");

                    // HomeSummary is used here as a plain holder: id takes user_id, title takes
                    // master_id, count takes user_name, total takes nick_name and summary takes
                    // image.
                    masterInfo = new HomeSummary();
                    String user_id = JsonHelper.getStringField(data, "user_id");
                    masterInfo.id = user_id;
                    String master_id= JsonHelper.getStringField(data, "master_id");
                    masterInfo.title = master_id;
                    String master_name= JsonHelper.getStringField(data, "user_name");
                    masterInfo.count = master_name;
                    String nick_name = JsonHelper.getStringField(data, "nick_name");
                    masterInfo.total = nick_name;
                    String icon = JsonHelper.getStringField(data, "image");
                    masterInfo.summary = icon;

                    TaskPublishDialog select_master_dialog = new TaskPublishDialog(MasterDetailInfoActivity.this);
                    // The follow-up dialog hides its title and shows only the two buttons.
                    select_master_dialog.setTitleVisible(false);
                    select_master_dialog.setColoredSureButton("继续任务", "#ff783c", new TaskPublishDialog.SureCallback() {
                        @Override
                        public void onSure() {
                            // The friend check runs between the returned user_id and master_id,
                            // read from masterInfo when the button is pressed.
                            addFriend(masterInfo.id, masterInfo.title);
                        }
                    });
                    select_master_dialog.setColoredCancelButton("取消", "#007aff", null);
                    select_master_dialog.show();
                }catch(Exception e){
                    Logger.print(TAG, e.toString());
                }
            }
        });
        setUserMasterRequest.setErrorListener(new SetUserMasterRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try{
                    // The failure body is expected to be JSON carrying a "message" field, which is
                    // shown unchanged; a body that fails to parse is only logged.
                    String message = JsonHelper.getStringField(response, "message");
                    ToastUtils2.showToast(MasterDetailInfoActivity.this, message);
                }catch(Exception e){
                    Logger.print(TAG, e.toString());
                }
            }
        });

        setUserMasterRequest.send();
    }

    /**
     * Checks the relation between userId and friendId on the friends service; the outcome that
     * leads anywhere comes through the error listener.
     */
    private void addFriend(final String userId, final String friendId){
        FriendCheckRequest friendCheckRequest = new FriendCheckRequest(userId, friendId, YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "http://friends.example/api/friend.php");
        friendCheckRequest.setSuccessListener(new FriendCheckRequest.SuccessListener() {
            @Override public void onSuccess(String response) {
                try{
                    String relation=  JsonHelper.getStringField(response, "data");
                }catch(Exception e){
                    Logger.print(TAG, e.toString());
                }
            }
        });
        friendCheckRequest.setErrorListener(new FriendCheckRequest.ErrorListener() {
            @Override public void onError(String response) {
                try{
                    String message = JsonHelper.getStringField(response, "message");
                    // A "500" message opens AddFriendVerify with friendId under "friend_id" so the
                    // user can send a friend request; any other message, for example a text reply,
                    // is shown as a toast.
                    if(message.equals("500")){
                        Intent intent = new Intent(MasterDetailInfoActivity.this, AddFriendVerify.class);
                        intent.putExtra("friend_id", friendId);
                        startActivity(intent);
                    }else{
                        ToastUtils2.showToast(MasterDetailInfoActivity.this, message);
                    }
                }catch(Exception e){
                    Logger.print(TAG, e.toString());
                }
            }
        });

        friendCheckRequest.sendRequest();
    }
}

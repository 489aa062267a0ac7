/*
 * Shows a ranking of masters fetched from the server and lets the user either open a master's
 * detail screen or choose one straight from a row's follow action. onCreate shows a loading
 * dialog, binds views, wires row clicks, creates the list and an adapter with a follow callback,
 * and then loads the ranking. A successful load parses data.list into HomeGroup rows appended to
 * masterList, hands them to the adapter and only then attaches the adapter to the ListView; both
 * callbacks dismiss the loading dialog in a finally block. Choosing a master goes through a
 * confirmation dialog, a set-master request and a follow-up dialog whose confirm runs a friend
 * check between the returned user id and user name.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.reqaddfriend.AddFriendVerify;
import com.syvevel.im.tryant.request.FriendCheckRequest;
import com.syvevel.im.tryant.request.HotMasterRequest;
import com.syvevel.im.tryant.request.SetUserMasterRequest;
import com.syvevel.im.tryant.adapter.main.MasterRankingAdapter;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.syvevel.im.tryant.customview.TaskPublishDialog;
import com.syvevel.im.tryant.model.home.HomeSummary;
import com.syvevel.im.tryant.model.home.HomeGroup;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterRankingActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "MasterRankingActivity";
    private ImageView backView;
    private ListView listView;

    /**
     * Shown in onCreate and again at the start of loadRanking, and dismissed in the finally block
     * of whichever response callback runs.
     */
    private LoadingDialog2 loadingDialog;

    /**
     * Rows from the ranking reply; loadRanking appends to it without clearing, and the same list
     * instance is handed to the adapter.
     */
    private ArrayList<HomeGroup> masterList;

    private MasterRankingAdapter adapter;

    /**
     * Filled by a successful set-master reply just before the follow-up dialog that reads its id
     * and count is built.
     */
    private HomeSummary masterInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_newhand_master_ranking);

        // The loading dialog is created and shown first so it covers the screen while the views
        // are wired and the ranking is fetched.
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.show();

        initViews();
        // Needs listView, so it must run after initViews.
        setItemClickListener();

        // Must exist before loadRanking, because the success callback appends to it.
        masterList = new ArrayList<HomeGroup>();

        // The adapter is built before loading but is attached to the ListView only when the
        // ranking arrives, so a failed load leaves the list empty.
        adapter = new MasterRankingAdapter(this, new MasterRankingAdapter.FollowListener() {
            @Override
            public void follow(final String masterName) {
                // A follow with a null or empty name is ignored; otherwise the same confirmation
                // step as the detail screen guards selectMaster.
                if(masterName!=null && !masterName.isEmpty()){
                    TaskPublishDialog select_master_dialog = new TaskPublishDialog(MasterRankingActivity.this);
                    select_master_dialog.setTitleText("提示");
                    select_master_dialog.setMessage("请确认是否拜TA为师");
                    select_master_dialog.setColoredSureButton("确认", "#ff783c", new TaskPublishDialog.SureCallback() {
                        @Override
                        public void onSure() {
                            selectMaster(masterName);
                        }
                    });
                    select_master_dialog.setColoredCancelButton("取消", "#007aff", null);
                    select_master_dialog.show();
                }
            }
        });
        loadRanking();
    }

    private void initViews(){
        backView = (ImageView) findViewById(R.id.back_newhand);
        listView = (ListView) findViewById(R.id.listview);

        backView.setClickable(true);
        backView.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides any pending toast once the screen is no longer visible.
        ToastUtils2.cancelToast();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch(viewId){
            case R.id.back_newhand:
                finish();
                break;
            default:
                break;
        }
    }

    private void setItemClickListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Logger.print(TAG, "setOnItemClickListener");
                // getItemAtPosition returns the adapter's HomeGroup for the tapped row, whose name
                // came from "mastername"; for example tapping the first row opens the detail
                // screen for list entry 0.
                HomeGroup item = (HomeGroup) listView.getItemAtPosition(i);
                if(item != null) {
                    Intent intent = new Intent(MasterRankingActivity.this, MasterDetailInfoActivity.class);
                    intent.putExtra(MasterDetailInfoActivity.EXTRA_MASTER_NAME, item.name);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadRanking() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        // The logged-in user name goes in twice, as the user whose ranking is requested and as the
        // request's identity.
        HotMasterRequest hotMasterRequest = new HotMasterRequest(YjbApplication.getInstance().getSpUtil().getUserName(),
                YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "http://api.example/v1/novice.php");
        hotMasterRequest.setSuccessListener(new HotMasterRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    String data = JsonHelper.getStringField(response, "data");
                    // "list" sits inside "data" and is read as a string holding a JSON array,
                    // which is then parsed on its own.
                    String newStr = JsonHelper.getStringField(data, "list");

                    JSONArray jsonArray = new JSONArray(newStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        HomeGroup masterGroup = new HomeGroup();
                        // id is the row's position as text ("0", "1", ...); remark, name and icon
                        // take image, mastername and total_score, and getString throws when a key
                        // is missing, which ends the loop with the earlier rows already appended
                        // but the adapter not attached.
                        masterGroup.id = i+"";
                        masterGroup.remark = object.getString("image");
                        masterGroup.name = object.getString("mastername");
                        masterGroup.icon = object.getString("total_score");
                        masterList.add(masterGroup);
                    }

                    // The adapter is attached only after all rows are added, so the list appears
                    // in one step.
                    adapter.setMasters(masterList);
                    listView.setAdapter(adapter);
                }catch(Exception e){
                    Logger.print(TAG, e.toString());
                } finally {
                    // Runs on success and on parse failure, so the loading dialog never stays up
                    // after a reply; the isShowing check avoids dismissing a dialog already
                    // closed.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });

        hotMasterRequest.setErrorListener(new HotMasterRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try{
                    // "noNetwork" and "sendError" arrive as plain markers rather than JSON and get
                    // fixed messages; any other body is parsed for its "message" field.
                    if (response.equals("noNetwork")) {
                        ToastUtils2.showToast(MasterRankingActivity.this, "网络出错啦！");
                    } else if (response.equals("sendError")) {
                        ToastUtils2.showToast(MasterRankingActivity.this, "发送请求失败，请检查网络连接！");
                    } else {
                        String  message = JsonHelper.getStringField(response, "message");
                        ToastUtils2.showToast(MasterRankingActivity.this, message);
                    }
                }catch(Exception e){
                    Logger.print(TAG, e.toString());
                } finally {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });

        hotMasterRequest.sendRequest();
    }

    /**
     * Same selection flow as the detail screen: on success it builds masterInfo and offers a
     * follow-up friend check, and on failure it toasts the server message.
     */
    private void selectMaster(String masterName){
        SetUserMasterRequest setUserMasterRequest = new SetUserMasterRequest(YjbApplication.getInstance().getSpUtil().getUserName(), masterName,
                YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "http://api.example/v1/novice.php");
        setUserMasterRequest.setSuccessListener(new SetUserMasterRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    String data=  JsonHelper.getStringField(response, "data");

                    // HomeSummary is used as a plain holder: id takes user_id, title takes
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

                    TaskPublishDialog select_master_dialog = new TaskPublishDialog(MasterRankingActivity.this);
                    select_master_dialog.setTitleVisible(false);
                    select_master_dialog.setColoredSureButton("继续任务", "#ff783c", new TaskPublishDialog.SureCallback() {
                        @Override
                        public void onSure() {
                            // Here the friend check runs between the returned user_id and the
                            // returned user_name held in count.
                            addFriend(masterInfo.id, masterInfo.count);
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
                    String message = JsonHelper.getStringField(response, "message");
                    ToastUtils2.showToast(MasterRankingActivity.this, message);
                }catch(Exception e){
                    Logger.print(TAG, e.toString());
                }
            }
        });

        setUserMasterRequest.send();
    }

    /**
     * Checks the relation between userId and friendId on the friends service; the error listener
     * decides what happens next.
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
                    // A "500" message opens AddFriendVerify with friendId under "friend_id"; any
                    // other message is toasted.
                    if(message.equals("500")){
                        Intent intent = new Intent(MasterRankingActivity.this, AddFriendVerify.class);
                        intent.putExtra("friend_id", friendId);
                        startActivity(intent);
                    }else{
                        ToastUtils2.showToast(MasterRankingActivity.this, message);
                    }
                }catch(Exception e){
                    Logger.print(TAG, e.toString());
                }
            }
        });

        friendCheckRequest.sendRequest();
    }
}

/*
 * Shows a pull-to-refresh list of novice tasks loaded from a server and lets the user claim a
 * task's reward. loadHandList runs on create, on pull-to-refresh and on the empty view's retry
 * button. Its success path rebuilds dataList and rebinds the adapter. Its failures go through
 * showErrorMessage, which picks between a full-screen empty view and a short tip depending on
 * whether rows are already shown. The adapter's action listener calls claimReward, which shows the
 * shared loading dialog, sends the award request, and shows either a reward dialog or a failure
 * tip.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.main.NewHandAdapter;
import com.syvevel.im.tryant.model.home.NewHandItem;
import com.syvevel.im.tryant.request.GetUserAwardRequest;
import com.syvevel.im.tryant.request.NoviceTaskRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.popup.GuideRewardDialog;
import com.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 新手任务
 */
public class NewHandActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "NewHandActivity";

    private ImageView backImg;
    private View topView;

    private QMUIPullRefreshLayout refreshLayout;
    private ListView listView;
    private QMUIEmptyView emptyView;

    /**
     * Built once in initLoadingDialog with the tip text "Loading..."; claimReward shows it and
     * every request callback dismisses it.
     */
    private  QMUITipDialog loadingDialog;
    private NewHandAdapter adapter;
    /**
     * Backing list handed to the adapter; whether it is empty decides if errors replace the screen
     * or only flash a tip.
     */
    private ArrayList<NewHandItem> dataList;

    /**
     * Created on the main thread in onCreate and used only to post the delayed dismissal of
     * failure tips.
     */
    private Handler handler;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On KitKat and later the status bar is made translucent, so the layout draws beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tryant_new_hand);

        initViews();
        // Below KitKat the status bar stays opaque, so the top view is hidden there.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            topView.setVisibility(View.GONE);
        }
        handler = new Handler();

        initLoadingDialog();
        // dataList and adapter must exist before loadHandList and bindListeners, because both the
        // response callbacks and the listener setup use them.
        dataList = new ArrayList<>();
        adapter = new NewHandAdapter(this);
        loadHandList();
        bindListeners();
    }

    private void initViews(){
        backImg = (ImageView)findViewById(R.id.back_img);
        topView = (View) findViewById(R.id.top_view);
        refreshLayout = (QMUIPullRefreshLayout)findViewById(R.id.refresh_layout);
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = (QMUIEmptyView) findViewById(R.id.qmui_empty_view);
        // The ListView shows emptyView whenever its adapter is absent or has no rows, which covers
        // the time before the first load finishes.
        listView.setEmptyView(emptyView);
        backImg.setClickable(true);
        backImg.setOnClickListener(this);
    }

    private void initLoadingDialog(){
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载...")
                .create();
    }

    /**
     * Does nothing for a null or empty message; otherwise it shows a fail-icon tip and posts its
     * dismissal 1500 ms later.
     */
    private void showTipDialog(String message){
        if(!TextUtils.isEmpty(message)) {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(message)
                    .create();
            tipDialog.show();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    tipDialog.dismiss();

                }
            }, 1500);
        }
    }

    /**
     * With no rows, the empty view shows the message and a retry button; tapping it switches to
     * the loading state and reloads. With rows, the list stays visible and only a tip appears.
     */
    private void showErrorMessage(String message){
        if(dataList.isEmpty()){
            emptyView.show(false,message,"","点击重试",new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    emptyView.hide();
                    emptyView.show(true);
                    loadHandList();
                }
            });
            Log.e(TAG,"isEmpty");
        }else {
            showTipDialog(message);
            Log.e(TAG,"not Empty");

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_img:
                finish();
                break;
        }
    }

    /**
     * Only onRefresh does work; the two move callbacks are required by the interface and left
     * empty.
     */
    private void bindListeners(){
        refreshLayout.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
            @Override
            public void onMoveTarget(int offset) {

            }

            @Override
            public void onMoveRefreshView(int offset) {

            }

            @Override
            public void onRefresh() {
                loadHandList();
            }
        });

        // The adapter reports an item's status and reward; status is sent with the award request
        // and reward is only displayed.
        adapter.setListener(new NewHandAdapter.OnNewHandActionListener() {
            @Override
            public void onAction(String status, String reward) {
                claimReward(status,reward);
            }
        });
    }

    /**
     * The current account is passed twice, along with the platform string "Android".
     */
    private void loadHandList(){
        NoviceTaskRequest sendDataRequest = new NoviceTaskRequest(YjbApplication.getInstance().getSpUtil().getAccount(),
                YjbApplication.getInstance().getSpUtil().getAccount(),"Android","http://tasks.example/api/novice.php");
        sendDataRequest.setSuccessListener(new NoviceTaskRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    // Old rows are cleared first so a refresh replaces the list instead of
                    // appending to it.
                    if(dataList!=null && !dataList.isEmpty()){
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Expects a response shaped like {"data":{"list":[...]}}, where list is read
                    // as text and then parsed as a JSON array.
                    String data = JsonHelper.getStringField(response,"data");
                    String list = JsonHelper.getStringField(data,"list");
                    JSONArray array = new JSONArray(list);
                    for(int i=0;i<array.length(); i++){
                        // Every element needs all seven keys, because getString throws on a
                        // missing one. If the third item lacks "url", the catch also clears the
                        // two items already added.
                        JSONObject object = (JSONObject)array.get(i);
                        NewHandItem item = new NewHandItem();
                        item.id = object.getString("id");
                        item.type = object.getString("type");
                        item.order = object.getString("order_id");
                        item.title = object.getString("title");
                        item.goldNum = object.getString("reward");
                        item.status = object.getString("status");
                        item.guideUrl = object.getString("url");
                        dataList.add(item);
                    }
                    // The adapter is re-set on every success; emptyView.hide then clears any
                    // earlier error or loading state.
                    adapter.setItems(dataList);
                    listView.setAdapter(adapter);
                    emptyView.hide();
                }catch(Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    showErrorMessage("系统出错");
                }finally {
                    refreshLayout.finishRefresh();
                    if(loadingDialog!=null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        sendDataRequest.setErrorListener(new NoviceTaskRequest.ErrorListener() {
            @Override
            public void onError(String errorMessage) {
                try{
                    Log.e(TAG,errorMessage);
                    // An empty string means system error, "sendError" means request failed and
                    // "noNetwork" means network error. Anything else is read as a JSON body whose
                    // "message" field is shown, with system error as the fallback.
                    if(TextUtils.isEmpty(errorMessage)){
                        showErrorMessage("系统出错");
                    }else if("sendError".equals(errorMessage)){
                        showErrorMessage("请求失败");
                    }else if("noNetwork".equals(errorMessage)){
                        showErrorMessage("网络出错");
                    }else{
                        String message = JsonHelper.getStringField(errorMessage,"message");
                        if (!TextUtils.isEmpty(message)) {
                            showErrorMessage(message);
                        }else{
                            showErrorMessage("系统出错");
                        }
                    }
                }catch(Exception e){
                    Logger.log(TAG,e.toString());
                }finally {
                    // When rows remain, the empty view is hidden so the existing list stays in
                    // view.
                    loadingDialog.dismiss();
                    if(!dataList.isEmpty()){
                        emptyView.hide();
                    }
                    refreshLayout.finishRefresh();
                }
            }
        });
        sendDataRequest.sendRequest();
    }

    private void claimReward(String status,final String reward){
        // reward is final so the success callback can pass it to the reward dialog; the response
        // body itself is not read.
        loadingDialog.show();
        GetUserAwardRequest getUserAwardRequest = new GetUserAwardRequest(YjbApplication.getInstance().getSpUtil().getAccount(),
                status,YjbApplication.getInstance().getSpUtil().getAccount(),"Android","http://tasks.example/api/novice.php");
        getUserAwardRequest.setSuccessListener(new GetUserAwardRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    loadingDialog.dismiss();
                    GuideRewardDialog guideDialog = new GuideRewardDialog(NewHandActivity.this);
                    guideDialog.setGoldNum(reward);
                    guideDialog.show();
                }catch(Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        getUserAwardRequest.setErrorListener(new GetUserAwardRequest.ErrorListener() {
            @Override
            public void onError(String errorMessage) {
                try{
                    loadingDialog.dismiss();
                    // The same error mapping as the list load, but always shown as a passing tip,
                    // because the task list is already on screen.
                    if(TextUtils.isEmpty(errorMessage)){
                        showTipDialog("系统出错");
                    }else if("sendError".equals(errorMessage)){
                        showTipDialog("请求失败");
                    }else if("noNetwork".equals(errorMessage)){
                        showTipDialog("网络出错");
                    }else{
                        String message = JsonHelper.getStringField(errorMessage,"message");
                        if (!TextUtils.isEmpty(message)) {
                            showTipDialog(message);
                        }else{
                            showTipDialog("系统出错");
                        }
                    }
                }catch(Exception e){
                    Logger.log(TAG,e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        getUserAwardRequest.send();
    }
}

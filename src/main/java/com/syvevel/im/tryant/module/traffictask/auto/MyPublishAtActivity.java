/*
 * Lists the tasks the current user has published, loading 10 rows per request through a
 * pull-to-refresh list. Pulling down resets pageIndex to 0 and reloads, and pulling up increments
 * it and appends. fetchList's success callback parses the response's data.list into AutoTaskItem
 * rows in taskList, and its error callback steps pageIndex back and chooses between a full-screen
 * empty state and a short tip. Tapping a row opens PublishDetailActivity with the task id. A long
 * press asks for confirmation, then deleteTask removes the row locally once the server accepts.
 * pageIndex, taskList and selectedTask are shared between the listeners and the asynchronous
 * request callbacks.
 */
package com.syvevel.im.tryant.module.traffictask.auto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.log.Logger;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.AutoTaskAdapter;
import com.syvevel.im.tryant.customview.RichmanPublishDialog;
import com.syvevel.im.tryant.model.AutoTaskItem;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.request.DeleteTaskRequest2;
import com.syvevel.im.tryant.request.SurfListTask;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the back image; list rows and pulls use their own listeners set up in
 * setupListeners.
 */
public class MyPublishAtActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "MyPublishAtActivity";
    private ImageView backView;
    /**
     * Intent extra key for the tapped row's task id; PublishDetailActivity reads the id back with
     * this same constant.
     */
    public static final String TASK_ID = "taskid";
    private PullToRefreshListView listView;
    private QMUIEmptyView emptyView;
    /**
     * Rows loaded so far across all pages. The listeners and callbacks check whether it is empty
     * to decide between the full-screen empty view with retry and a short tip over the existing
     * rows.
     */
    private ArrayList<AutoTaskItem> taskList;
    private AutoTaskAdapter adapter;
    private String tempText;
    private String currentUserId;
    /**
     * Zero-based page of the latest request, where 0 means a refresh. Pull-up increments it before
     * requesting and onError steps it back, so a failed request for page 3 leaves it at 2.
     */
    private int pageIndex = 0;
    /**
     * Set by a long press and captured by deleteTask when the delete is confirmed, because deleteTask
     * only receives the id. It is cleared once the row is removed.
     */
    private AutoTaskItem selectedTask;
    private QMUITipDialog tipDialog;
    private SharePreferenceUtil spUtil;
    /**
     * Created in onCreate before the first load; the tip methods post their one-second dismissals
     * on it, so they must not run earlier.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locks the screen to portrait, requesting it only when a different orientation is set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_TRANSLUCENT_STATUS exists from API 19 onward, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_mypublish_at);
        initViews();
        spUtil = YjbApplication.getInstance().getSpUtil();
        taskList = new ArrayList<>();
        adapter = new AutoTaskAdapter(this);
        // Listeners need listView from initViews and the adapter created just above, and taskList
        // must exist before any callback reads its size.
        setupListeners();
        handler = new Handler();

        //首次加载第一页任务
        loadPage(pageIndex);
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.back_my_publish);
        listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        emptyView = (QMUIEmptyView) findViewById(R.id.empty_view);
        //防止启动时显示空视图
        emptyView.setLoadingShowing(true);
        emptyView.show();
        // Hands emptyView to the list so it shows in place of rows while the adapter has none.
        listView.setEmptyView(emptyView);

        backView.setClickable(true);
        backView.setOnClickListener(this);
    }

    /**
     * Shows a success dialog that dismisses itself 1000 ms later through the handler.
     */
    private void showSuccessTip(String text){
        final QMUITipDialog successDialog = new QMUITipDialog.Builder(MyPublishAtActivity.this)//
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)//
                .setTipWord(text)//
                .create();
        successDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                successDialog.dismiss();
            }
        }, 1000);
    }

    private void showErrorTip(String text){
        // A null or empty text shows no dialog at all.
        if (!TextUtils.isEmpty(text)){
            final QMUITipDialog errorDialog = new QMUITipDialog.Builder(MyPublishAtActivity.this)//
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)//
                    .setTipWord(text)//
                    .create();
            errorDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorDialog.dismiss();
                }
            }, 1000);

        }
    }

    /**
     * Replaces the list area with an error state whose retry button reloads the current pageIndex,
     * not necessarily page 0.
     */
    private void showEmptyError(String title,String message){
        emptyView.show(false, title, message, "点击重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(pageIndex);
            }
        });

    }


    /**
     * Stops the spinner and hides the empty view once rows are in place or kept after a later-page
     * failure.
     */
    private void hideLoading(){
        emptyView.setLoadingShowing(false);
        emptyView.hide();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_my_publish:
                finish();
                break;
            default:
                break;
        }
    }

    private void setupListeners() {
        setupRefreshLabels();
        listView.setShowViewWhileRefreshing(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(NetworkUtils.isNetworkAvailable(MyPublishAtActivity.this)){
                    // Resetting to 0 makes onSuccess clear the old rows and attach the adapter
                    // again.
                    pageIndex = 0;
                    loadPage(pageIndex);
                }else{
                    listView.onRefreshComplete();
                    if(taskList.size() == 0){
                        showEmptyError("加载失败","请检查网络连接是否正常");
                    }else{
                        showErrorTip("网络出错");
                    }

                }


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                if(NetworkUtils.isNetworkAvailable(MyPublishAtActivity.this)){
                    // Pre-increments pageIndex. From 0 it requests page 1 and stays at 1 unless
                    // onError steps it back.
                    if(taskList.size() != 0)//一开始的时候是空视图，如果是空视图就不加载下一页
                        loadPage(++pageIndex);
                    else
                        listView.onRefreshComplete();
                }else{
                    listView.onRefreshComplete();
                    if(taskList.size() == 0){
                        showEmptyError("加载失败","请检查网络连接是否正常");
                    }else{
                        showErrorTip("网络出错");
                    }

                }


            }
        });

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object o) {
                // The adapter hands the row's AutoTaskItem over as Object; only its id is
                // forwarded.
                AutoTaskItem mTaskItem = (AutoTaskItem) o;
                Intent intent = new Intent(MyPublishAtActivity.this,PublishDetailActivity.class);
                intent.putExtra(MyPublishAtActivity.TASK_ID,mTaskItem.id);
                startActivity(intent);
            }
        });

        adapter.setOnItemLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object o) {
                // item is final so the confirm callback can read it after the dialog closes.
                final AutoTaskItem item = (AutoTaskItem) o;
                final RichmanPublishDialog dialog = new RichmanPublishDialog(MyPublishAtActivity.this);
                dialog.setSureListener(new RichmanPublishDialog.SureListener(){
                    @Override
                    public void onSure(RichmanPublishDialog sourceDialog) {
                        Logger.log("MyPublishAtActivity","delete");
                        // The dialog closes right after the request is sent; the result shows
                        // later as a tip.
                        deleteTask(item.id);
                        dialog.dismiss();
                    }
                });
                dialog.setCancelListener(new RichmanPublishDialog.CancelListener(){
                    @Override
                    public void onCancel(RichmanPublishDialog sourceDialog) {
                        Logger.log("MyPublishAtActivity","icancel");
                        dialog.dismiss();
                    }
                });
                selectedTask = item;
                dialog.show();
            }
        });
    }

    private void setupRefreshLabels() {
        // (true, false) addresses only the pull-down header, and (false, true) only the pull-up
        // footer.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("加载中...");
        startLabels.setReleaseLabel("下拉刷新");
        startLabels.setPullLabel("下拉刷新");

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setReleaseLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在加载更多");
        endLabels.setPullLabel("");
    }


    private void loadPage(int page){
        // Each page asks for 10 rows, with both values sent as strings; loadPage(2) sends cur "2"
        // and count "10".
        fetchList(String.valueOf(page),"10");
    }

    private void fetchList(String cur,String count){
        SurfListTask listTask = new SurfListTask(spUtil.getUserId(),cur,count,spUtil.getUserId(),"Android","http://traffic.example/api/traffic.php");
        // A new request is built per call. Its callbacks read pageIndex when they fire, not the
        // page that was requested.
        listTask.setSuccessListener(new SurfListTask.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    //当是刷新时，将list原有数据清空
                    if(pageIndex == 0 && null != taskList && taskList.size() > 0){
                        // Notifying after the clear keeps the adapter in step with the emptied
                        // list before new rows are added.
                        taskList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    //解析json
                    String tempData = JsonHelper.getStringField(response,"data");
                    String list = JsonHelper.getStringField(tempData,"list");
                    // Anything that does not parse as a JSON array throws and is handled by the
                    // catch below.
                    JSONArray array = new JSONArray(list);

                    SharePreferenceUtil sputil = YjbApplication.getInstance().getSpUtil();
                    // Every row of this response gets the same ownerId, read once from the stored
                    // preferences.
                    currentUserId = sputil.getHeadImageUrl();
                    for (int i =0; i < array.length(); i++ ) {
                        // getString throws on a missing key, which aborts the loop; rows added
                        // before the failure stay in taskList.
                        JSONObject j = (JSONObject) array.get(i);
                        AutoTaskItem item = new AutoTaskItem();
                        item.ownerId = currentUserId;
                        item.id = j.getString("id");
                        item.userId = j.getString("userid");
                        item.siteName = j.getString("sitename");
                        item.url = j.getString("url");
                        item.createTime = j.getString("create_time");
                        item.goldOne = j.getString("gold_one");
                        item.totalGold = j.getString("totalgold");
                        item.surfLimit = j.getString("surflimit");
                        item.surfedCount = j.getString("surfedcount");
                        item.frozen = j.getString("froze");
                        taskList.add(item);
                    }
                    //第一页
                    if(pageIndex == 0) {
                        // On page 0 the adapter is given taskList and attached. Later pages append
                        // to the same taskList and only notify.
                        adapter.setItems(taskList);
                        listView.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    hideLoading();
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                    // With no rows yet, the failure fills the screen with a retry. With rows, they
                    // are kept and a tip is shown.
                    if(taskList.size() == 0){
                        showEmptyError("加载失败","获取数据失败");
                    }else{
                        hideLoading();
                        showErrorTip("获取数据失败");
                    }
                }finally {
                    // Only an active pull is completed and stamped with a last-updated time; the
                    // first load from onCreate normally skips this.
                    if(null != listView && listView.isRefreshing() ){
                        listView.onRefreshComplete();
                        String label = DateUtils.formatDateTime(MyPublishAtActivity.this, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                        // Update the LastUpdatedLabel
                        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:"+label);
                    }

                }



            }
        });
        listTask.setErrorListener(new SurfListTask.ErrorListener() {
            @Override
            public void onError(String data) {
                // Undoes the pull-up increment so the next pull-up retries the same page;
                // pageIndex never goes below 0.
                if(pageIndex > 0) pageIndex--;
                try{
                    // "noNetwork" and "sendError" are sentinel strings. Any other value is read as
                    // a JSON body with a code field.
                    if(data.equals("noNetwork")){
                        if(null != taskList && 0 !=taskList.size()){
                            showErrorTip("网络出错");
                        }else{
                            showEmptyError("加载失败","请检查网络连接是否正常");
                        }

                    }else if(data.equals("sendError")){

                        if(null != taskList && 0 != taskList.size()){
                            showErrorTip("获取数据失败");
                        }else{
                            showEmptyError("加载失败","请检查网络连接是否正常");
                        }

                    }else {
                        // With no rows, code 500 also disables pulling so the no-tasks message
                        // stays on screen.
                        if (JsonHelper.getStringField(data,"code").equals("500")){
                            //列表为空时显示无任务提示
                            if(null != taskList && 0 != taskList.size()){

                            }else{
                                emptyView.show();
                                emptyView.setLoadingShowing(false);
                                emptyView.setTitleText("您还没有发布的任务！");
                                listView.setPullToRefreshEnabled(false);
                            }

                        }
                        // Code 600 shows the server's own message and 300 a fixed
                        // missing-parameter toast; other codes show nothing.
                        if(JsonHelper.getStringField(data,"code").equals("600")){
                           ToastUtils2.showToast(MyPublishAtActivity.this,JsonHelper.getStringField(data,"message"));
                        }

                        if(JsonHelper.getStringField(data,"code").equals("300")) {
                            ToastUtils2.showToast(MyPublishAtActivity.this,"缺少必要参数");
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                }finally {
                    // The error path only stops the indicator and leaves the last-updated label
                    // unchanged.
                    if(null != listView && listView.isRefreshing()){
                        listView.onRefreshComplete();
                    }

                }
            }
        });
        listTask.start();
    }


    /**
     * @param taskId 删除发布的任务
     */
    private void deleteTask(String taskId){
        // Captured at send time, so a later long press that replaces selectedTask does not change
        // which row this request removes.
        final AutoTaskItem target = selectedTask;
        DeleteTaskRequest2 request2 =
                new DeleteTaskRequest2(spUtil.getUserId(),taskId,spUtil.getUserId(),"Android", "http://traffic.example/api/traffic.php");
        request2.setSuccessListener(new DeleteTaskRequest2.OnDeleteSuccessListener() {
            @Override
            public void onSuccess(String data) {
                try{
                    // Removes the row locally instead of reloading the list. remove matches
                    // through equals against the item the long press supplied.
                    if(null != target){
                        taskList.remove(target);
                        adapter.notifyDataSetChanged();
                        // Cleared only if no newer long press has replaced it in the meantime.
                        if(selectedTask == target) selectedTask = null;
                    }
                    // The success tip appears even when target was null.
                    showSuccessTip("删除成功");
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                }


            }
        });
        request2.setErrorListener(new DeleteTaskRequest2.OnDeleteErrorListener() {
            @Override
            public void onError(String data) {

                try{
                    // Network sentinels get fixed tips. Any other body shows its own message, or a
                    // generic retry text when the message is empty.
                    if(data.equals("noNetwork")){
                        showErrorTip("网络出错");
                    }else if(data.equals("sendError")){
                        showErrorTip("删除任务失败，请检查网络设置");
                    }else {
                        String message = JsonHelper.getStringField(data,"message");
                        if(!TextUtils.isEmpty(message)){
                            showErrorTip(message);
                        }else {
                            showErrorTip("系统出错，请稍后重试");
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                }

            }
        });

        // Sends the request and returns at once; the listeners above handle the outcome.
        request2.send();



    }
}

/*
 * Lists the completion records of one task, fetched from the server ten rows at a time, with
 * pull-down to reload and pull-up to load more. onCreate reads the task id, builds the list and
 * adapter, sends the first request and then attaches the refresh listener. Both paging methods go
 * through requestPage, which shows a loading dialog and sends the request. Its success callback
 * appends parsed rows to the shared records list, and the page field decides whether to attach the
 * adapter or just notify it. Its failure callback shows a tip and steps the page counter back, so
 * paging state is shared between the loaders and both callbacks.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

import android.app.Activity;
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
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.PublishInfoRequest;
import com.syvevel.im.tryant.adapter.HtCompleteDetailAdapter;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.model.trafic.DoneTaskRecord;
import com.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HtDoneDetailActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "HtDoneDetailActivity";

    public static final String EXTRA_TASK_ID = "task_id";

    /**
     * Rows from every loaded page build up in this one list; loadFirstPage clears it and each
     * success callback appends to it.
     */
    private ArrayList<DoneTaskRecord> records;
    /**
     * Holds only the row being parsed and is replaced for each array element.
     */
    private DoneTaskRecord currentRecord;
    private HtCompleteDetailAdapter adapter;

    private PullToRefreshListView listView;
    private ImageView backButton;

    private String taskId;

    /**
     * 0 for the first page. loadNextPage raises it before sending, the failure callback lowers it
     * again, and the success callback compares it with 0 to choose between attaching the adapter
     * and only notifying.
     */
    private int page;

    private boolean loading;

    private QMUITipDialog loadingDialog;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Unlike the two other screens, the translucent status bar is applied on every version
        // from KitKat on, with no spacer handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_ht_complete_detail);
        initViews();
        initLoadingDialog();
        this.taskId = getIntent().getStringExtra(EXTRA_TASK_ID);
        records = new ArrayList<>();
        // The list and adapter must exist before loadFirstPage, because its callbacks add to
        // records and use the adapter.
        adapter = new HtCompleteDetailAdapter(this);
        loadFirstPage();
        // The listener is attached after the first request is already sent, so the first load
        // comes from onCreate and not from a pull.
        initRefresh();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_hand_makemoney);
        listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        backButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_hand_makemoney:
                finish();
                break;
        }
    }

    private void initLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();
    }

    private void showTip(String message) {
        new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(message)
                .create().show();
    }

    private void loadFirstPage() {
        // On a reload the old rows are removed and the adapter is told at once, so stale rows are
        // not shown while the request is in flight.
        if (records != null && records.size() > 0) {
            records.clear();
            adapter.notifyDataSetChanged();
        }
        this.page = 0;
        requestPage(taskId, String.valueOf(page), "10");
    }

    /**
     * The page counter advances before the request is sent. For example, after pages 0 and 1, the
     * next pull-up asks for page 2, sent as first row 20 with size 10.
     */
    private void loadNextPage() {
        // If this request fails, the failure callback takes the counter back by one, so the next
        // pull-up asks for the same rows again.
        this.page += 1;
        requestPage(taskId, String.valueOf(page * 10), "10");
    }

    private void initRefresh() {
        setRefreshLabels();
        listView.setShowViewWhileRefreshing(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Without a network, the pull still has to be ended with onRefreshComplete, or the
                // list would stay in its refreshing state.
                if (NetworkUtils.isNetworkAvailable(HtDoneDetailActivity.this)) {
                    loadFirstPage();
                } else {
                    listView.onRefreshComplete();
                    showTip("网络出错");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (NetworkUtils.isNetworkAvailable(HtDoneDetailActivity.this)) {
                    loadNextPage();
                } else {
                    listView.onRefreshComplete();
                    showTip("网络出错");
                }
            }
        });
    }

    private void setRefreshLabels() {
        // 下拉刷新标签
        ILoadingLayout startLabel = listView.getLoadingLayoutProxy(true, false);
        startLabel.setRefreshingLabel("加载中...");
        startLabel.setReleaseLabel("下拉刷新");
        startLabel.setPullLabel("下拉刷新");
        // 上拉加载标签
        ILoadingLayout endLabel = listView.getLoadingLayoutProxy(false, true);
        endLabel.setReleaseLabel("上拉加载更多");
        endLabel.setRefreshingLabel("正在加载更多");
        endLabel.setPullLabel("");
    }

    private void requestPage(String taskId, String page, String size) {
        // The dialog is shown for every request, including pulls, and each callback path dismisses
        // it.
        loadingDialog.show();
        // Sends the task id, the position string, the size, the current user id from the app's
        // preference helper, and a platform name.
        PublishInfoRequest request = new PublishInfoRequest(taskId, page, size, YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://task.example/api/manual.php");
        request.setSuccessCallback(new PublishInfoRequest.SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The response's "data" object must hold a "list" array. getString throws when
                    // any of the seven fields is missing, which ends the loop and keeps the rows
                    // added before it.
                    String data = JsonHelper.getStringField(result, "data");
                    String jsonRecords = JsonHelper.getStringField(data, "list");
                    JSONArray array = new JSONArray(jsonRecords);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        currentRecord = new DoneTaskRecord();
                        currentRecord.userId = object.getString("userid");
                        currentRecord.surfId = object.getString("surfid");
                        currentRecord.ip = object.getString("ip");
                        currentRecord.createTime = object.getString("create_time");
                        currentRecord.siteName = object.getString("sitename");
                        currentRecord.userName = object.getString("username");
                        currentRecord.image = object.getString("image");
                        records.add(currentRecord);
                    }
                    // On page 0 the adapter gets the list and is attached to the ListView. Later
                    // pages only notify it after appending to records.
                    if (HtDoneDetailActivity.this.page == 0) {
                        adapter.setItems(records);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    // The finally block runs even when parsing fails, so the dialog and the pull
                    // spinner are always cleared. The last-updated time is set on the pull-down
                    // header only when a pull was in progress.
                    loadingDialog.dismiss();
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        String label = DateUtils.formatDateTime(HtDoneDetailActivity.this, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                    }
                }
            }
        });
        request.setFailureCallback(new PublishInfoRequest.FailureCallback() {
            @Override
            public void onFailure(String error) {
                try {
                    loadingDialog.dismiss();
                    // An empty error gives a generic tip, and "noNetwork" and "sendError" map to
                    // fixed tips. Any other text is read as JSON for a "message" field, and the
                    // raw text is shown when that field is empty.
                    if (TextUtils.isEmpty(error)) {
                        showTip("系统出错");
                    } else if ("noNetwork".equals(error)) {
                        showTip("网络出错");
                    } else if ("sendError".equals(error)) {
                        showTip("请求失败");
                    } else {
                        String message = JsonHelper.getStringField(error, "message");
                        if (!TextUtils.isEmpty(message)) {
                            showTip(message);
                        } else {
                            showTip(error);
                        }
                    }
                } catch (Exception e) {
                    // If building a tip throws, the dialog is still dismissed here, but no tip
                    // appears.
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    // Undoes loadNextPage's increment, so a failed load-more can be retried. At
                    // page 0 nothing changes, so a failed first load stays at 0.
                    if (HtDoneDetailActivity.this.page > 0) {
                        HtDoneDetailActivity.this.page -= 1;
                    }
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        request.start();
    }

}

/*
 * Shows a paged, pull-to-refresh list of the current user's published tasks of one type, fetched
 * with MyPublishListTask and parsed from a JSON "data" → "list" array into HtMyPublishTaskInfo
 * items kept in taskList, which PublishedTaskAdapter displays. Pulling down, or the fragment
 * becoming visible while needLoad is still set, resets page to 0 and reloads; pulling up
 * increments page and appends. Tapping an item opens MyPublishDetailActivity with request code 55
 * and remembers the item, so that an OK result removes it. Long-pressing asks for confirmation and
 * sends a DeleteTaskRequest. A list error with code "500" is treated as the end of the data.
 */
package com.syvevel.im.tryant.adapter.traffic.hand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.PublishedTaskAdapter;
import com.syvevel.im.tryant.customview.task.TaskDeleteDialog;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.trafic.HtMyPublishTaskInfo;
import com.syvevel.im.tryant.module.traffictask.hand.MyPublishDetailActivity;
import com.syvevel.im.tryant.request.DeleteTaskRequest;
import com.syvevel.im.tryant.request.MyPublishListTask;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPublishCheckFragment extends Fragment {
    private static final String TAG = "MyPublishCheckFragment";

    private PullToRefreshListView pullListView;
    private ListView listView;

    private PublishedTaskAdapter taskAdapter;
    /**
     * This is one list instance, handed to the adapter by setTasks when page 0 loads. Later pages
     * append to it and only notify the adapter, and refreshTaskList clears it.
     */
    private ArrayList<HtMyPublishTaskInfo> taskList;

    /**
     * Holds the item last tapped. It is consumed by removeSelectedTask when request 55 returns
     * RESULT_OK.
     */
    private HtMyPublishTaskInfo selectedTask;

    /**
     * Sent as the second argument of the list request. It stays null until setTaskType is called.
     */
    private String taskType;

    /**
     * 分页从0开始
     */
    private int page;
    /**
     * One dialog is shared by list and delete requests. It is built once in onCreateView, shown
     * before each request and dismissed by the callbacks.
     */
    private QMUITipDialog loadingDialog;
    /**
     * Created in onCreateView and used only to dismiss tip dialogs after 1500 ms, so tips can only
     * be shown after the view exists.
     */
    private Handler handler;

    /**
     * Stays true until a list response parses fully or the server returns a non-transport error.
     * While it is true, each time the fragment becomes visible it reloads.
     */
    private boolean needLoad = true;

    /**
     * Attached as the pull view's empty view when a "500" error arrives and no items are loaded.
     */
    private LinearLayout emptyView;
    /**
     * Added under the list when a "500" error arrives after items exist; refreshTaskList removes
     * it again.
     */
    private LinearLayout footerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout root is itself the PullToRefreshListView, so the inflated view is cast
        // directly. The inner ListView is what receives footers; the empty view goes to the pull view.
        View view = inflater.inflate(R.layout.fragment_tryant_cpc_mine, container, false);
        this.pullListView = (PullToRefreshListView) view;
        this.listView = (ListView) this.pullListView.getRefreshableView();

        // Both helper layouts are inflated with a null parent and attached later only when the
        // end-of-data case occurs.
        this.emptyView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        this.footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view, null);

        this.taskList = new ArrayList<>();
        // The adapter is not attached to the list here; that happens in the success callback for
        // page 0.
        this.taskAdapter = new PublishedTaskAdapter(getActivity());
        // initListeners needs pullListView and taskAdapter already assigned, so it must stay after
        // both.
        this.initListeners();
        if (this.loadingDialog == null) {
            this.initLoadingDialog();
        }
        this.handler = new Handler();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only when the page turns visible and needLoad is still true, so returning to this
        // page after a successful load does not fetch again.
        if (isVisibleToUser) {
            if (needLoad) {
                this.refreshTaskList();
            }
        }
    }

    /**
     * 设置查询条件
     */
    public void setTaskType(String taskType) {
        // A null or empty argument falls back to type "2".
        if (TextUtils.isEmpty(taskType)) {
            this.taskType = "2";
        } else {
            this.taskType = taskType;
        }
    }

    /**
     * 初始化Loading提示框
     */
    private void initLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new QMUITipDialog.Builder(getActivity())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("加载中...").create();
        }
    }

    /**
     * 显示失败提示
     */
    private void showFailTip(String tip) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(tip).create();
        tipDialog.show();

        // The tip dismisses itself 1500 ms later through the fragment's handler.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    /**
     * 显示成功提示框
     */
    private void showSuccessTip(String tip) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(tip).create();
        tipDialog.show();

        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    /**
     * 刷新任务列表
     */
    public void refreshTaskList() {
        // Old rows are cleared and the adapter notified first, so they vanish immediately rather
        // than when the new response arrives.
        if (this.taskList != null && this.taskList.size() > 0) {
            this.taskList.clear();
            this.taskAdapter.notifyDataSetChanged();
        }
        if (this.pullListView != null) {
            // Restores pull-up, which a "500" response switches off by setting PULL_FROM_START,
            // and drops the end-of-list footer.
            this.pullListView.setMode(PullToRefreshBase.Mode.BOTH);
            this.listView.removeFooterView(this.footerView);
        }

        // The page index itself is sent as the first-row argument with a page size of "10": page 0
        // sends "0", page 2 sends "2".
        this.page = 0;
        this.loadTaskList("0", "10");
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // Incremented before the request; the error callback decrements it, so a failed load of
        // page 3 leaves page at 2 and the next pull-up asks for 3 again.
        this.page++;
        this.loadTaskList(Integer.toString(this.page), "10");
    }

    /**
     * 删除选中任务
     */
    private void removeSelectedTask() {
        // Clearing selectedTask after removal means a repeated OK result removes nothing more.
        if (this.selectedTask != null) {
            this.taskList.remove(this.selectedTask);
            this.taskAdapter.notifyDataSetChanged();
            this.selectedTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 55 matches the request code used when an item is tapped.
            case 55:
                this.removeSelectedTask();
                break;
        }
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        this.initPullLabels();
        this.pullListView.setShowViewWhileRefreshing(true);
        this.pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Without a network no request is made, and onRefreshComplete is called at
                        // once so the pull indicator does not keep spinning.
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            refreshTaskList();
                        } else {
                            pullListView.onRefreshComplete();
                            showFailTip("网络出错");
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Same network guard for loading the next page; page is not advanced when
                        // offline.
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            loadNextPage();
                        } else {
                            pullListView.onRefreshComplete();
                            showFailTip("网络出错");
                        }
                    }
                });


        this.taskAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void accept(Object o) {
                HtMyPublishTaskInfo taskInfo = (HtMyPublishTaskInfo) o;
                Intent intent = new Intent(getActivity(), MyPublishDetailActivity.class);
                intent.putExtra("task_id", taskInfo.id);
                // Set before the detail screen starts, so onActivityResult knows which row to
                // drop.
                selectedTask = taskInfo;
                startActivityForResult(intent, 55);
            }
        });

        this.taskAdapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object o) {
                // Captured as final so the dialog's delete callback acts on the long-pressed item,
                // independently of selectedTask.
                final HtMyPublishTaskInfo item = (HtMyPublishTaskInfo) o;
                final TaskDeleteDialog dialog = new TaskDeleteDialog(getActivity(), new TaskDeleteDialog.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        deleteTask(item);
                    }
                });
                dialog.setMessage("删除");
                dialog.show();
            }
        });
    }

    /**
     * 初始化下拉加载标签
     */
    private void initPullLabels() {
        // (true, false) selects the header labels for pull-down; (false, true) selects the footer
        // labels for pull-up.
        ILoadingLayout startLabels = this.pullListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("正在刷新....");
        startLabels.setReleaseLabel("释放立即刷新");
        startLabels.setPullLabel("下拉刷新");

        ILoadingLayout endLabels = this.pullListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setReleaseLabel("释放立即加载");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setPullLabel("上拉加载");
    }

    /**
     * 加载任务列表
     */
    private void loadTaskList(String firstRow, String listRows) {
        // Shown for every list request, including those started by a pull gesture.
        if (this.loadingDialog != null) {
            this.loadingDialog.show();
        }
        // The same value from getSpUtil().getUserId() is passed in two argument positions, both here and
        // in the delete request.
        MyPublishListTask listTask = new MyPublishListTask(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                this.taskType,
                firstRow,
                listRows,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://api.example/api/manual.php");
        listTask.setSuccessListener(new MyPublishListTask.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {

                    // Reads the "list" string from the "data" object. Any missing key or bad JSON
                    // jumps to the catch. Items added before the failure stay in taskList, and
                    // needLoad stays true.
                    String dataStr = JsonHelper.getStringField(response, "data");
                    String listStr = JsonHelper.getStringField(dataStr, "list");//任务数据列表

                    JSONArray jsonArray = new JSONArray(listStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                        HtMyPublishTaskInfo taskInfo = new HtMyPublishTaskInfo();
                        // getString throws for a missing key, so every one of these twelve fields
                        // must be present on each item or parsing stops at that item.
                        taskInfo.id = jsonObject.getString("id");
                        taskInfo.userId = jsonObject.getString("userid");
                        taskInfo.siteName = jsonObject.getString("sitename");
                        taskInfo.url = jsonObject.getString("url");
                        taskInfo.unitPrice = jsonObject.getString("uprice");
                        taskInfo.surfedCount = jsonObject.getString("surfedcount");
                        taskInfo.surfLimit = jsonObject.getString("surflimit");
                        taskInfo.totalGold = jsonObject.getString("totalgold");
                        taskInfo.stopSec = jsonObject.getString("stop_sec");
                        taskInfo.createTime = jsonObject.getString("create_time");
                        taskInfo.surfIcon = jsonObject.getString("surf_icon");
                        taskInfo.frozen = jsonObject.getString("froze");

                        taskList.add(taskInfo);
                    }
                    // On page 0 the adapter receives taskList and is attached. Later pages share
                    // the same list instance, so notifying is enough.
                    if (page == 0) {
                        taskAdapter.setTasks(taskList);
                        pullListView.setAdapter(taskAdapter);
                    } else {
                        taskAdapter.notifyDataSetChanged();
                    }
                    // Cleared only after every item parsed, so partial failures still reload on
                    // the next visibility change.
                    needLoad = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.error(TAG, ex.toString());
                } finally {
                    // The pull indicator is completed and the last-updated label is stamped only
                    // when a pull gesture started the load. getActivity is checked because the
                    // fragment may have been detached while the request ran.
                    if (pullListView != null &&
                            pullListView.isRefreshing()) {
                        pullListView.onRefreshComplete();
                        if (getActivity() != null) {
                            String timeLabel = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            pullListView.getLoadingLayoutProxy(true, false)
                                    .setLastUpdatedLabel("最后更新:" + timeLabel);
                        }
                    }
                    loadingDialog.dismiss();
                }
            }
        });
        listTask.setErrorListener(new MyPublishListTask.ErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    loadingDialog.dismiss();
                    // Empty, "noNetwork" and "sendError" are transport failures that leave
                    // needLoad true. Any other string is read as a JSON body with "message" and
                    // "code" fields.
                    if (TextUtils.isEmpty(error)) {
                        showFailTip("系统出错");
                    } else if ("noNetwork".equals(error)) {
                        showFailTip("网络出错");
                    } else if ("sendError".equals(error)) {
                        showFailTip("请求失败");
                    } else {
                        needLoad = false;

                        String msg = JsonHelper.getStringField(error, "message");
                        String code = JsonHelper.getStringField(error, "code");
                        // Code "500" marks the end of the data. With no items the empty view is
                        // shown, otherwise the footer is added; either way pull-up is switched off
                        // until refreshTaskList restores BOTH.
                        if ("500".equals(code)) {
                            if (taskList.isEmpty()) {
                                pullListView.setEmptyView(emptyView);
                            } else {
                                listView.addFooterView(footerView);
                            }
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else if (!TextUtils.isEmpty(msg)) {
                            showFailTip(msg);
                        } else {
                            showFailTip(error);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.error(TAG, ex.toString());
                    loadingDialog.dismiss();
                } finally {
                    if (pullListView != null &&
                            pullListView.isRefreshing()) {
                        pullListView.onRefreshComplete();
                    }
                    // Runs for every error, including "500". For example, after loading page 1 and
                    // pulling to page 2, a "500" leaves page back at 1.
                    if (page > 0) {
                        page--;
                    }
                }
            }
        });
        listTask.start();
    }

    /**
     * 删除任务
     */
    private void deleteTask(final HtMyPublishTaskInfo item) {
        // Shown before sending; each success and error path dismisses it.
        this.loadingDialog.show();
        DeleteTaskRequest deleteRequest = new DeleteTaskRequest(YjbApplication.getInstance().getSpUtil().getUserId(),
                item.id,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://api.example/api/manual.php");

        deleteRequest.setSuccessListener(new DeleteTaskRequest.DeleteTaskSuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    loadingDialog.dismiss();

                    // Every success branch shows the same tip, then drops the item from the local
                    // list without refetching.
                    if (TextUtils.isEmpty(response)) {
                        showSuccessTip("删除成功，剩余资金已返回");
                    } else {
                        String msg = JsonHelper.getStringField(response, "message");
                        if (TextUtils.isEmpty(msg)) {
                            showSuccessTip("删除成功，剩余资金已返回");
                        } else {
                            showSuccessTip("删除成功，剩余资金已返回");
                        }
                    }
                    // Removes the captured item with List.remove(Object); the list itself is not
                    // reloaded.
                    taskList.remove(item);
                    taskAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.error(TAG, ex.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        deleteRequest.setErrorListener(new DeleteTaskRequest.DeleteTaskErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    loadingDialog.dismiss();
                    // Uses the same transport error strings as the list request. On any error the
                    // item stays in the list.
                    if (TextUtils.isEmpty(error)) {
                        showFailTip("系统出错");
                    } else if ("noNetwork".equals(error)) {
                        showFailTip("网络出错");
                    } else if ("sendError".equals(error)) {
                        showFailTip("请求失败");
                    } else {
                        // For a server error the "message" field is shown, and the raw error text
                        // only when that field is empty.
                        String msg = JsonHelper.getStringField(error, "message");
                        if (!TextUtils.isEmpty(msg)) {
                            showFailTip(msg);
                        } else {
                            showFailTip(error);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.error(TAG, ex.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        deleteRequest.send();
    }
}

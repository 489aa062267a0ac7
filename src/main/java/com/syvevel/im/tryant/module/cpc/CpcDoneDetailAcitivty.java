/*
 * Shows a task's completed submissions as a paged pull-to-refresh list: pulling down reloads from
 * page 0, pulling up fetches the next page, and tapping an item opens a single-item detail screen.
 * Each page is fetched with a CpcClickRequest. Its success listener parses the "data.list" JSON
 * array into DoneDetailInfo items and appends them to doneDetailList, which the adapter displays.
 * currentPage is shared between refreshData, loadNextPage and both listeners. A server code "500"
 * is treated as end of data: it shows the empty view or footer and disables pulling up until the
 * next refresh.
 */
package com.syvevel.im.tryant.module.cpc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syvevel.im.utils.LogUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.cpc.DoneDetailAdapter;
import com.syvevel.im.tryant.model.cpc.DoneDetailInfo;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.request.CpcClickRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CpcDoneDetailAcitivty extends Activity implements View.OnClickListener {

    private static final String TAG = "CpcDoneDetailAcitivty";

    private ImageView backButton;
    private PullToRefreshListView refreshListView;
    private ListView listView;

    /**
     * Both views are inflated without a parent; the empty view is used when the first page reports
     * code 500 and nothing is loaded, the footer when a later page does.
     */
    private LinearLayout emptyView;
    private LinearLayout footerView;

    private String taskId;
    private CpcClickRequest cpcRequest;
    private ArrayList<DoneDetailInfo> doneDetailList;
    private DoneDetailAdapter adapter;

    /**
     * Created on the UI thread with the activity; used only to dismiss tip dialogs after a delay.
     */
    private Handler handler = new Handler();
    private QMUITipDialog loadingDialog;

    /**
     * Zero-based page index sent as pageNum; pull-up increments it and a failed request steps it
     * back.
     */
    private int currentPage;
    /**
     * Reassigned to a new object for every parsed item, so each list entry is distinct.
     */
    private DoneDetailInfo tempInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_cpc_donedetail);

        // Sent with every page request to select the task's submissions.
        taskId = getIntent().getExtras().getString("task_id");

        bindViews();

        // Only builds the dialog; loadDoneList shows it, so it must exist before refreshData runs.
        showLoadingDialog();

        // List and adapter must exist before refreshData, which clears the list and notifies the
        // adapter.
        doneDetailList = new ArrayList<>();
        adapter = new DoneDetailAdapter(this);

        refreshData();
        setListeners();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back_cpc);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // Inner ListView, used to add and remove the end-of-data footer.
        listView = refreshListView.getRefreshableView();

        emptyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_view, null);

        backButton.setClickable(true);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_cpc:
                finish();
                break;
            default:
                break;
        }
    }

    private void showLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();
    }

    /**
     * Failure-style tip that the handler dismisses after 1500 ms.
     */
    private void showTip(String tipMsg) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(tipMsg)
                .create();
        tipDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    private void refreshData() {
        // Clears old items so the reloaded page 0 replaces them rather than appending to them.
        if (doneDetailList != null && doneDetailList.size() > 0) {
            doneDetailList.clear();
            adapter.notifyDataSetChanged();
        }
        if (refreshListView != null) {
            // Restores pull-up, which a code-500 response switches off, and removes any
            // end-of-data footer.
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.removeFooterView(footerView);
        }
        currentPage = 0;
        // Page size is always 10, passed as a string like the page number.
        loadDoneList(String.valueOf(currentPage), "10");
    }

    private void loadNextPage() {
        // Incremented before the request; on error the listener decrements it, so a failed page 2
        // goes back to 1 and the next pull-up asks for 2 again.
        currentPage++;
        loadDoneList(String.valueOf(currentPage), "10");
    }

    private void setListeners() {
        //设置刷新监听器
        setPullLabels();
        refreshListView.setShowViewWhileRefreshing(true);
        // Each direction gets its own callback; without network no request is sent, so
        // onRefreshComplete is called directly to stop the indicator.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(CpcDoneDetailAcitivty.this)) {
                    refreshData();
                } else {
                    refreshListView.onRefreshComplete();
                    showTip("网络出错");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(CpcDoneDetailAcitivty.this)) {
                    loadNextPage();
                } else {
                    refreshListView.onRefreshComplete();
                    showTip("网络出错");
                }
            }
        });

        //设置item监听器
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object bean) {
                Intent singleDetailIntent = new Intent(CpcDoneDetailAcitivty.this, CpcSingleDoneDetailActivity.class);
                singleDetailIntent.putExtra("done_info", (DoneDetailInfo) bean);
                startActivity(singleDetailIntent);
            }
        });
    }

    //刷新Label设置方法
    private void setPullLabels() {
        // Proxy (true, false) changes only the header labels; (false, true) changes only the
        // footer labels.
        ILoadingLayout headerLabels = refreshListView.getLoadingLayoutProxy(true, false);
        headerLabels.setPullLabel("下拉刷新");
        headerLabels.setRefreshingLabel("加载中...");
        headerLabels.setReleaseLabel("下拉刷新");

        ILoadingLayout footerLabels = refreshListView.getLoadingLayoutProxy(false, true);
        footerLabels.setPullLabel("");
        footerLabels.setRefreshingLabel("正在加载更多.");
        footerLabels.setReleaseLabel("上拉加载更多");
    }

    private void loadDoneList(String pageNum, String numPerPage) {
        loadingDialog.show();
        // A new request object is built for every page, with the user id from the application's
        // getSpUtil() and the platform string "Android".
        cpcRequest = new CpcClickRequest(taskId, pageNum, numPerPage, YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                "http://service.example/taskapi/cpcclick.php");
        cpcRequest.setSuccessListener(new CpcClickRequest.OnSuccessListener() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    // Expects a body shaped like {"data":{"list":[...]}}; any parse failure jumps
                    // to the catch, and items appended before the failure stay in the list.
                    String listStr = JsonHelper.getStringField(JsonHelper.getStringField(jsonStr, "data"), "list");
                    JSONArray jsonArray = new JSONArray(listStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempObj = jsonArray.getJSONObject(i);
                        tempInfo = new DoneDetailInfo();
                        // getString throws when a key is missing, which ends parsing of the
                        // remaining items.
                        tempInfo.submitId = tempObj.getString("submit_id");
                        tempInfo.submitName = tempObj.getString("submit_name");
                        tempInfo.advId = tempObj.getString("adv_id");
                        tempInfo.advTitle = tempObj.getString("adv_title");
                        tempInfo.isRead = tempObj.getString("is_read");
                        tempInfo.createTime = tempObj.getString("create_time");
                        tempInfo.imageUrl = tempObj.getString("image");
                        doneDetailList.add(tempInfo);
                    }
                    // Page 0 hands the list to the adapter and attaches the adapter; later pages
                    // rely on notifyDataSetChanged to show the appended items.
                    if (currentPage == 0) {
                        adapter.setItems(doneDetailList);
                        refreshListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.log(TAG, e.toString());
                } finally {
                    // Runs after success or a parse failure: it hides the loading dialog, stops
                    // the pull indicator and stamps the header with the current date and time.
                    loadingDialog.dismiss();
                    if (refreshListView != null) {
                        refreshListView.onRefreshComplete();
                        String updateTime = DateUtils.formatDateTime(CpcDoneDetailAcitivty.this, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        refreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + updateTime);
                    }
                }
            }
        });

        cpcRequest.setErrorListener(new CpcClickRequest.OnErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    loadingDialog.dismiss();
                    // The error string is either empty, the sentinel "noNetwork" or "sendError",
                    // or a JSON body carrying "message" and "code".
                    if (TextUtils.isEmpty(error)) {
                        showTip("系统出错");
                    } else if ("noNetwork".equals(error)) {
                        showTip("网络出错");
                    } else if ("sendError".equals(error)) {
                        showTip("请求失败");
                    } else {
                        String message = JsonHelper.getStringField(error, "message");
                        String code = JsonHelper.getStringField(error, "code");
                        // Code "500" means no more data. With nothing loaded, the empty view is
                        // shown; otherwise the footer is appended. Either way pull-up is disabled
                        // by switching to PULL_FROM_START until refreshData restores BOTH.
                        if ("500".equals(code)) {
                            if (doneDetailList.isEmpty()) {
                                refreshListView.setEmptyView(emptyView);
                            } else {
                                listView.addFooterView(footerView);
                            }
                            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            // Falls back to the raw error text when the body has no message.
                            if (!TextUtils.isEmpty(message)) {
                                showTip(message);
                            } else {
                                showTip(error);
                            }
                        }
                    }
                } catch (Exception e) {
                    // The dialog is dismissed here too, in case the exception came before the
                    // first dismiss.
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    LogUtils.log(TAG, e.toString());
                } finally {
                    // Ensures the pull indicator stops on every error branch, including
                    // exceptions, and steps the page index back so the failed page is retried.
                    if (currentPage > 0) {
                        currentPage--;
                    }
                    if (refreshListView != null) {
                        refreshListView.onRefreshComplete();
                    }
                }
            }
        });

        // Listeners are attached before sending, so a response cannot arrive without a handler.
        cpcRequest.send();
    }

}

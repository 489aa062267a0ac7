/*
 * Searches the server with SelectListRequest2 (type "2", 20 rows per page) for the text typed into
 * a search box, and lists the results in a pull-to-refresh list. A TextWatcher keeps isEmptyQuery
 * and the clear button in step with the text. The search button uses that flag to either close the
 * screen or start a new search at page 0. Pull-down repeats the search from page 0 and pull-up
 * fetches the next page, both sharing resultList and currentPage with the request callbacks.
 * Tapping a result opens CpcMakeTaskActivity for its task id.
 */
package com.syvevel.im.tryant.module.cpc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.CpcTaskHallAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.cpc.CpcTask;
import com.syvevel.im.tryant.request.SelectListRequest2;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPublisherActivity extends Activity implements View.OnClickListener {

    private TextView searchButton;
    private EditText searchEdit;
    private ImageView clearButton;
    private PullToRefreshListView refreshListView;
    private CpcTaskHallAdapter adapter;

    /**
     * Starts true and is then kept up to date by the TextWatcher, so the search button closes the
     * screen until something is typed.
     */
    private boolean isEmptyQuery; // 标识查询参数是否为空

    private ArrayList<CpcTask> resultList;
    /**
     * Zero-based page index sent with each request; the first page is 0.
     */
    private int currentPage; // 当前请求的是第几页
    private static final String TAG = SearchPublisherActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制竖屏
        }
        // 设置从4.4开始支持的透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Lets the layout draw behind the status bar on API 19 and above; older versions skip
            // this.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_cpc_search_publisher);
        initViews();
        resultList = new ArrayList<>();
        // The adapter must exist before initSearchWatcher, because that calls initListeners, which
        // registers click listeners on the adapter.
        adapter = new CpcTaskHallAdapter(this);
        isEmptyQuery = true;
        initSearchWatcher();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any toast still on screen so it does not outlive this screen.
        ToastUtils2.cancelToast();
    }

    private void initViews() {
        searchButton = (TextView) findViewById(R.id.search_tv);
        searchEdit = (EditText) findViewById(R.id.seach_edt);
        clearButton = (ImageView) findViewById(R.id.clear_text_img);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);

        clearButton.setClickable(true);
        clearButton.setOnClickListener(this);
        searchButton.setClickable(true);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_text_img:
                // 清除搜索文本
                searchEdit.setText("");
                break;
            case R.id.search_tv:
                // With an empty box, the button works as cancel and closes the Activity.
                if (isEmptyQuery) { // 若无输入文本
                    finish();
                } else {
                    // Clears the old results first, so the page 0 response makes up the whole
                    // list.
                    if (resultList != null && resultList.size() > 0) {
                        resultList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    currentPage = 0;

                    // Sends the text as typed, while the pull listeners send it trimmed, so
                    // leading or trailing spaces reach the server only from this button.
                    searchPublishers("2", searchEdit.getText().toString(),
                            "0", "20");
                }
                break;
        }
    }

    private void initSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. The length decides both the button's role and whether the
                // clear icon shows.
                if (s.length() == 0) {
                    // 搜索文本为空时, 改变取消键名称
                    searchButton.setText("");
                    isEmptyQuery = true;
                    clearButton.setVisibility(View.GONE);
                } else {
                    isEmptyQuery = false;
                    searchButton.setText("");
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initListeners();
    }

    private void initListeners() {
        setupRefreshLabels();
        refreshListView.setShowViewWhileRefreshing(true);
        // Pull-down restarts the search at page 0 and pull-up asks for currentPage + 1. With no
        // network, each one only ends the refresh and shows a toast.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(SearchPublisherActivity.this)) {
                    if (resultList != null && resultList.size() > 0) {
                        resultList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    currentPage = 0;
                    searchPublishers("2", searchEdit.getText().toString().trim(),
                            String.valueOf(currentPage), "20");
                } else {
                    refreshListView.onRefreshComplete();
                    ToastUtils2.showToast(SearchPublisherActivity.this, "");
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(SearchPublisherActivity.this)) {
                    // The page is raised before the request, and the error callback lowers it
                    // again on failure, so a retry asks for the same page.
                    currentPage ++;
                    searchPublishers("2", searchEdit.getText().toString().trim(),
                            String.valueOf(currentPage), "20");
                } else {
                    refreshListView.onRefreshComplete();
                    ToastUtils2.showToast(SearchPublisherActivity.this, "");
                }
            }
        });

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object data) {
                CpcTask cpcTask = (CpcTask) data;
                Intent intent = new Intent(SearchPublisherActivity.this, CpcMakeTaskActivity.class);
                intent.putExtra("task_id", cpcTask.taskId);
                startActivity(intent);
            }
        });

        // The long-click listener is registered but does nothing.
        adapter.setOnItemLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object data) {
            }
        });
    }

    private void setupRefreshLabels() {
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("");// 刷新时
        startLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
        startLabels.setPullLabel("");
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setReleaseLabel("上拉加载更多");// 上拉达到一定距离时，显示的提示
        endLabels.setRefreshingLabel("正在加载更多");// 刷新时
        endLabels.setPullLabel("");
    }

    /**
     * Unlike the taken-task list, no loading dialog is shown. Any progress is visible only through
     * the pull-to-refresh animation.
     */
    private void searchPublishers(String type, String keywords, String page, String rows) {

        SelectListRequest2 request = new SelectListRequest2(YjbApplication.getInstance().getSpUtil().getUserId(),
                type, keywords, page, rows, YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://cpc.example/api/cpcclick.php");
        request.setSuccessListener(new SelectListRequest2.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    String data = JsonHelper.getStringField(result, "data");
                    String list = JsonHelper.getStringField(data, "list");

                    // Rows come from the "list" array inside the response's "data" object, and
                    // each one is appended to resultList.
                    JSONArray contentArray = new JSONArray(list);
                    for (int i = 0; i < contentArray.length(); i ++ ){
                        JSONObject jsonObject = (JSONObject) contentArray.get(i);
                        CpcTask task = new CpcTask();
                        task.taskId = jsonObject.getString("");
                        task.advTitle = jsonObject.getString("adv_title");
                        task.detail = jsonObject.getString("");
                        task.userGoldOne = jsonObject.getString("usergold_one");
                        task.vipGoldOne = jsonObject.getString("vipgold_one");
                        // state and remark are set here with fixed values rather than read from
                        // the response.
                        task.state = "0";
                        task.remark = "";
                        resultList.add(task);
                    }

                    // The list is only attached to the adapter by the first page 0 success. Until
                    // then a pull-up response adds rows that are not yet on screen.
                    if (currentPage == 0) {
                        adapter.setItems(resultList);
                        refreshListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A parse error is only logged. Rows parsed before the error stay in
                    // resultList, and the page is not rolled back.
                    Logger.log(TAG, e.toString());
                } finally {
                    // The refresh is ended and the last-updated time refreshed only when a pull
                    // started the request. A search started by the button leaves the label
                    // unchanged.
                    if(refreshListView != null) {
                        if(refreshListView.isRefreshing()) {
                            refreshListView.onRefreshComplete();
                            String label = DateUtils.formatDateTime(SearchPublisherActivity.this, System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                            // 更新下拉刷新，上拉加载更多的时间
                            refreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                                    "" + label + "");
                        }
                    }
                }
            }
        });
        request.setErrorListener(new SelectListRequest2.ErrorListener() {
            @Override
            public void onError(String result) {

                try {
                    // Shows the server's "message" field. If reading it throws, the error is
                    // logged and no toast appears.
                    String message = JsonHelper.getStringField(result, "message");
                    ToastUtils2.showToast(SearchPublisherActivity.this, message);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Rolls back the pull-up increment; page 0 stays at 0.
                    if (currentPage > 0) {
                        currentPage--;
                    }
                    if (refreshListView != null) {
                        if (refreshListView.isRefreshing()) {
                            refreshListView.onRefreshComplete();
                        }
                    }
                }
            }
        });
        request.send();
    }
}

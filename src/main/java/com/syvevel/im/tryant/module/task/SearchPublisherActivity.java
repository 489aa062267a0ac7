/*
 * Search screen that looks up tasks by a typed query and lists them in a pull-to-refresh list.
 * Pulling down or tapping search restarts at page 0 and clears the list. Pulling up increments
 * page and asks for the next slice, which is appended. The shared publishers list is filled by
 * requestTasks' success callback, and page decides whether the adapter is rebound or only
 * notified. A tap opens the task for doing. A long press offers a report action that opens
 * TaskReportActivity.
 */
package com.syvevel.im.tryant.module.task;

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
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.task.TaskHallAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.customview.task.TaskDeleteDialog;
import com.syvevel.im.tryant.model.task.MakeTaskInfo;
import com.syvevel.im.tryant.model.task.ReportInfo;
import com.syvevel.im.tryant.model.task.TaskHallInfo;
import com.syvevel.im.tryant.request.SelectListFetcher;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;
import com.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPublisherActivity extends Activity implements View.OnClickListener {
    private static final String TAG = SearchPublisherActivity.class.getSimpleName();

    private TextView searchTv;
    private EditText searchEdt;
    private ImageView clearTextImg;
    private PullToRefreshListView listView;

    // 加载的页数
    private int page;
    // 有文本
    private boolean hasText;
    /**
     * Holds every item loaded for the current query across pages; it is the list handed to the
     * adapter when page is 0, so later appends show up through notifyDataSetChanged.
     */
    private ArrayList<TaskHallInfo> publishers;

    private TaskHallAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_task_searchpublisher);

        initViews();

        publishers = new ArrayList<>();
        adapter = new TaskHallAdapter(this);

        setupSearchWatcher();
        setupListView();
    }

    private void initViews() {
        searchTv = (TextView) findViewById(R.id.search_tv);
        searchEdt = (EditText) findViewById(R.id.seach_edt);
        clearTextImg = (ImageView) findViewById(R.id.clear_text_img);
        listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);

        searchTv.setClickable(true);
        searchTv.setOnClickListener(this);

        clearTextImg.setClickable(true);
        clearTextImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_text_img:
                searchEdt.setText("");
                break;
            case R.id.search_tv:
                // hasText is kept in step with the edit box by the text watcher; with an empty box
                // the button reads as cancel and closes the screen instead of searching.
                if (hasText) {
                    search();
                } else {
                    finish();
                }
        }
    }

    private void search() {
        // The list is emptied before any request so that the page 0 results replace, rather than
        // extend, the earlier query's items.
        if (publishers != null && publishers.size() > 0) {
            publishers.clear();
            adapter.notifyDataSetChanged();
        }

        // The untrimmed text is checked, so a query of only spaces passes here and is sent as an
        // empty string after trim().
        if (searchEdt.getText().toString().isEmpty()) {
            if (listView != null) {
                listView.onRefreshComplete();
            }
            ToastUtils2.showToast(this, "搜索内容不能为空");
        } else {
            // Resetting page to 0 makes the success callback rebind the adapter instead of just
            // notifying it.
            page = 0;
            //request publisherList
            requestTasks("2", searchEdt.getText().toString().trim(), "0", "10");
        }
    }

    private void loadNextPage() {
        // page is raised before the request and lowered again by the error callback, so a failed
        // pull-up retries the same page. It is sent as firstRow as a plain number: the first
        // pull-up after a search sends "1", the next "2", each with listRows "10".
        page++;
        if (searchEdt.getText().toString().isEmpty()) {
            if (listView != null) {
                listView.onRefreshComplete();
            }
            ToastUtils2.showToast(this, "搜索内容不能为空");
        } else {
            //request publisherList
            requestTasks("2", searchEdt.getText().toString().trim(), Integer.toString(page), "10");
        }
    }

    private void setupSearchWatcher() {
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the button label, hasText and the clear icon in step with the text;
                // clearing the box through the clear icon also lands here and switches the button
                // back to cancel.
                if (s.length() == 0) {
                    searchTv.setText("取消");
                    hasText = false;
                    clearTextImg.setVisibility(View.GONE);
                } else {
                    searchTv.setText("搜索");
                    hasText = true;
                    clearTextImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupListView() {
        setupLabels();

        // Keeps the list visible while the refresh header is showing.
        listView.setShowViewWhileRefreshing(true);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network the refresh indicator is closed right away, since no callback
                // would arrive to close it.
                if (NetworkUtils.isNetworkAvailable(SearchPublisherActivity.this)) {
                    search();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(SearchPublisherActivity.this, "网络连接不可用");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(SearchPublisherActivity.this)) {
                    loadNextPage();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(SearchPublisherActivity.this, "网络连接不可用");
                }
            }
        });

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object o) {
                TaskHallInfo publisherInfo = (TaskHallInfo) o;

                // Tapping opens the task screen with a MakeTaskInfo that carries only the task id
                // and needsReview set to false.
                MakeTaskInfo makeTaskInfo = new MakeTaskInfo();
                makeTaskInfo.taskId = publisherInfo.id;
                makeTaskInfo.needsReview = false;

                Intent intent = new Intent(SearchPublisherActivity.this, TaskMakeTaskActivity.class);
                intent.putExtra("task_info_obj", makeTaskInfo);

                startActivity(intent);
            }
        });

        adapter.setItemLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object o) {
                final TaskHallInfo taskHallInfo = (TaskHallInfo) o;
                TaskDeleteDialog dialog = new TaskDeleteDialog(SearchPublisherActivity.this,
                    new TaskDeleteDialog.OnDeleteListener() {
                        @Override
                        public void onDelete() {
                            // 举报
                            ReportInfo info = new ReportInfo();
                            // The task id is carried in the reason field and the title in the
                            // detail field of ReportInfo.
                            info.reason = taskHallInfo.id;
                            info.detail = taskHallInfo.title;

                            Intent intent = new Intent(SearchPublisherActivity.this, TaskReportActivity.class);
                            intent.putExtra("report_info_obj", info);

                            startActivity(intent);
                        }
                    }
                );
                // TaskDeleteDialog is used here with its message set to report, so its delete
                // callback starts the report flow.
                dialog.setMessage("举报");
                dialog.show();
            }
        });
    }

    private void setupLabels() {
        // Header labels serve pull-down refresh; the footer below serves pull-up loading, with an
        // empty pull label.
        ILoadingLayout header = listView.getLoadingLayoutProxy(true, false);
        header.setRefreshingLabel("加载中...");
        header.setReleaseLabel("下拉刷新");
        header.setPullLabel("下拉刷新");

        ILoadingLayout footer = listView.getLoadingLayoutProxy(false, true);
        footer.setReleaseLabel("上拉加载更多");
        footer.setRefreshingLabel("正在加载更多");
        footer.setPullLabel("");
    }

    /**
     * 请求任务列表
     *
     * @param selType 查询类型
     * @param selValue 查询内容
     * @param firstRow 起始位置
     * @param listRows 查询条数
     */
    private void requestTasks(String selType, String selValue, String firstRow, String listRows) {
        // The stored user id fills both the first and the sixth argument; selType "2" is what both
        // search and loadNextPage send.
        final SelectListFetcher fetcher = new SelectListFetcher(YjbApplication.getInstance().getSpUtil().getUserId(), selType,
            selValue, firstRow, listRows, YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
            "http://api.example/api/task.php");
        fetcher.setSuccessListener(new SelectListFetcher.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The response is read as an object whose data field holds a list field with a
                    // JSON array of task objects.
                    String dataStr = JsonHelper.getStringField(response, "data");
                    String listStr = JsonHelper.getStringField(dataStr, "list");

                    JSONArray array = new JSONArray(listStr);
                    JSONObject taskObj;
                    TaskHallInfo taskHallInfo;
                    for (int i = 0; i < array.length(); i++) {
                        taskObj = array.getJSONObject(i);
                        taskHallInfo = new TaskHallInfo();

                        // getString throws if any field is missing; the exception is only logged,
                        // and items parsed before it remain in publishers.
                        taskHallInfo.id = taskObj.getString("id");
                        taskHallInfo.title = taskObj.getString("title");
                        taskHallInfo.taskClass = taskObj.getString("class");
                        taskHallInfo.taskIcon = taskObj.getString("task_icon");
                        taskHallInfo.userGoldOne = taskObj.getString("usergold_one");
                        taskHallInfo.vipGoldOne = taskObj.getString("vipgold_one");
                        // Search results carry a fixed "--" in extraInfo.
                        taskHallInfo.extraInfo = "--";
                        taskHallInfo.completeNum = taskObj.getString("complete_num");
                        taskHallInfo.doneStatus = taskObj.getString("done_status");

                        publishers.add(taskHallInfo);
                    }

                    // On page 0 the adapter gets the list and is set on the list view; on later
                    // pages the items were already appended to the same list, so a notify is
                    // enough.
                    if (page == 0) {
                        adapter.setItems(publishers);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Only a list that is still refreshing is completed and stamped with the
                    // current date and time as its last-updated label.
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        String pullRefreshTime = DateUtils.formatDateTime(
                            SearchPublisherActivity.this, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                            "最后更新:" + pullRefreshTime);
                    }
                }
            }
        });
        fetcher.setErrorListener(new SelectListFetcher.ErrorListener() {
            @Override
            public void onError(String response) {
                // Undoes the increment from loadNextPage so the next pull-up asks for the same
                // page; page never goes below 0.
                if (page > 0) {
                    page--;
                }
                try {
                    // The error body is read for its message field and shown as a toast; a parse
                    // failure is only logged.
                    String msg = JsonHelper.getStringField(response, "message");
                    ToastUtils2.showToast(SearchPublisherActivity.this, msg);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // The refresh indicator is always closed on error, whether or not the message
                    // could be shown.
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        fetcher.send();
    }
}

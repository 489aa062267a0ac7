/*
 * Runs a task search screen with two modes, keyword and highest price, and searchType records
 * which one is active. In keyword mode each edit of the search box starts a new first-page search.
 * The price option switches modes and loads once, and emptying the box returns to keyword mode and
 * the entry panel. Both modes feed the same taskList and TaskHallAdapter, 10 rows per page:
 * pull-up asks for the next page and pull-down reloads page 0. reload bumps requestSeq so that a
 * success arriving for an older search is dropped, and a failed later page steps page back so it
 * is asked for again.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.task.TaskDeleteDialog;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.task.MakeTaskInfo;
import com.syvevel.im.tryant.model.task.ReportInfo;
import com.syvevel.im.tryant.model.task.TaskHallInfo;
import com.syvevel.im.tryant.request.AgainSortRequest;
import com.syvevel.im.tryant.request.SelectListFetcher;
import com.syvevel.im.tryant.adapter.task.TaskHallAdapter;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskSearchActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "TaskSearchActivity";

    private static final String TYPE_KEYWORD = "1"; //按关键字搜索
    private static final String TYPE_PRICE = "2"; //按最高价搜索

    private String searchType; //搜索类型
    private TextView searchTv, publisherTv, priceTv;
    private EditText searchEdt;
    private ImageView clearImg;
    private LinearLayout searchLayout;
    private PullToRefreshListView listView;
    /**
     * Zero-based index of the page last requested. It is reset to 0 by reload, advanced by
     * loadMore and stepped back when that request fails.
     */
    private int page;
    /**
     * Counter bumped by each reload. Every request copies it, and a success whose copy no longer
     * matches is ignored, so results of an earlier search cannot be appended after a newer search
     * has cleared the list. loadMore leaves it unchanged, so its page requests count as part of
     * the latest reload.
     */
    private int requestSeq;
    /**
     * Rows shown in the list, shared by both search modes: reload clears it and each accepted
     * success appends the rows from its reply.
     */
    private ArrayList<TaskHallInfo> taskList;
    private TaskHallAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(this.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            //设置为竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_task_search);

        // Views are looked up first because every later step uses them; taskList and the adapter
        // must also exist before setupListeners attaches callbacks to the adapter.
        initViews();
        taskList = new ArrayList<>();
        adapter = new TaskHallAdapter(this);
        // Set before the text watcher is attached, since afterTextChanged calls searchType.equals
        // and would fail on null.
        searchType = TYPE_KEYWORD; //默认为关键字搜索
        setupSearchWatcher();
        setupListeners();
    }

    private void initViews() {
        searchTv = (TextView) findViewById(R.id.search_tv);
        searchEdt = (EditText) findViewById(R.id.seach_edt);
        clearImg = (ImageView) findViewById(R.id.clear_text_img);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        publisherTv = (TextView) findViewById(R.id.publisher_tv);
        priceTv = (TextView) findViewById(R.id.price_tv);
        listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // The result list stays hidden and the search panel shown until typed text or the price
        // option starts a search.
        listView.setVisibility(View.GONE);

        clearImg.setClickable(true);
        clearImg.setOnClickListener(this);
        searchTv.setClickable(true);
        searchTv.setOnClickListener(this);
        publisherTv.setClickable(true);
        publisherTv.setOnClickListener(this);
        priceTv.setClickable(true);
        priceTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_text_img:
                searchEdt.setText(""); //清空关键字
                break;
            case R.id.search_tv:
                // The search_tv view closes this screen rather than starting a search.
                finish();
                break;
            case R.id.publisher_tv: //按发布方搜索
                Intent intent = new Intent(this, SearchPublisherActivity.class);
                startActivity(intent);
                break;
            case R.id.price_tv:
                // The mode must change before setText below. That text change fires
                // afterTextChanged, which in price mode only shows the clear icon and returns, so
                // the filler text is never sent as a keyword. The explicit reload that follows is
                // what runs the price query.
                searchType = TYPE_PRICE;
                searchLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                searchEdt.setText("价格最高");
                searchEdt.setSelection(searchEdt.getText().length());
                reload();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a search from page 0 in the current mode; it is called by the text watcher, the price
     * option and pull-down.
     */
    private void reload() {
        //清空本地数据
        if (taskList != null && taskList.size() > 0) {
            // The list is emptied at once so rows from the previous search do not stay on screen
            // while the new request is in flight.
            taskList.clear();
            adapter.notifyDataSetChanged();
        }
        page = 0;
        // Invalidates every pending request: typing a then ab sends searches carrying seq 1 and 2,
        // and a late reply to seq 1 is then ignored.
        requestSeq++;
        // The price query asks for page "0" with 10 rows and takes nothing from the search box.
        if (searchType == TYPE_PRICE) {
            //按价格查询
            requestPriceTasks("2", "1", "0", "10");
        } else {
            //按关键字查询
            if (searchEdt.getText().toString().isEmpty()) {
                //关键字为空
                if (listView != null) {
                    // No request is sent on this path, so the pull indicator is stopped here;
                    // nothing else would end it.
                    listView.onRefreshComplete();
                }
                ToastUtils2.showToast(this, "搜索内容不能为空");
            } else {
                //关键字不为空
                requestSearch("1", searchEdt.getText().toString().trim(), "0", "10");
            }
        }
    }

    private void loadMore() {
        // page is advanced before sending. If that request fails while it is still current, the
        // error handler steps page back: page 1 failing leaves page at 0, so the next pull-up asks
        // for "1" again.
        page += 1;
        if (searchType == TYPE_PRICE) {
            //按价格查询
            requestPriceTasks("2", "1", Integer.toString(page), "10");
        } else {
            //按关键字查询
            if (searchEdt.getText().toString().isEmpty()) {
                //查询内容为空
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                ToastUtils2.showToast(this, "搜索内容不能为空");
            } else {
                //查询内容不为空
                requestSearch("1", searchEdt.getText().toString().trim(), Integer.toString(page), "10");
            }
        }
    }

    /**
     * 设置文字监听
     */
    private void setupSearchWatcher() {

        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // An empty box, whether typed away or emptied by the clear icon, returns the
                // screen to keyword mode with the panel shown and the results hidden.
                if (editable.length() == 0) {
                    //文本变为空
                    searchType = TYPE_KEYWORD;
                    searchLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    clearImg.setVisibility(View.GONE);
                } else {
                    clearImg.setVisibility(View.VISIBLE);
                    // In price mode text changes start no search, including the filler text set by
                    // the price option.
                    if (searchType.equals(TYPE_PRICE)) return;
                    searchLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Every change to non-empty text in keyword mode searches again from page 0;
                    // requestSeq keeps only the results of the last change.
                    reload();
                }
            }
        });
    }

    /**
     * 设置各种监听
     */
    private void setupListeners() {
        initPullLabels();
        listView.setShowViewWhileRefreshing(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network the pull ends at once with a toast, and page and the list stay
                // unchanged.
                if (NetworkUtils.isNetworkAvailable(TaskSearchActivity.this)) {
                    reload();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(TaskSearchActivity.this, "网络连接不可用");
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadMore runs only with a network, so page is not advanced for a pull that sends
                // nothing.
                if (NetworkUtils.isNetworkAvailable(TaskSearchActivity.this)) {
                    loadMore();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(TaskSearchActivity.this, "网络连接不可用");
                }
            }
        });

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object o) {
                // The adapter hands over the clicked row as a TaskHallInfo.
                TaskHallInfo hallInfo = (TaskHallInfo) o;
                MakeTaskInfo makeTaskInfo = new MakeTaskInfo();
                makeTaskInfo.taskId = hallInfo.id;
                // The task screen opens with editing off; the info travels under the key
                // task_info_obj.
                makeTaskInfo.editable = false;
                Intent intent = new Intent(TaskSearchActivity.this, TaskMakeTaskActivity.class);
                intent.putExtra("task_info_obj", makeTaskInfo);
                startActivity(intent);
            }
        });

        adapter.setItemLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object o) {
                final TaskHallInfo taskInfo = (TaskHallInfo) o;
                // The dialog's delete callback opens the report screen with the task's id and
                // title, matching the 举报 message set below.
                TaskDeleteDialog dialog = new TaskDeleteDialog(TaskSearchActivity.this, new TaskDeleteDialog.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        ReportInfo reportInfo = new ReportInfo();
                        reportInfo.taskId = taskInfo.id;
                        reportInfo.taskTitle = taskInfo.title;
                        Intent intent = new Intent(TaskSearchActivity.this, TaskReportActivity.class);
                        intent.putExtra("report_info_obj", reportInfo);
                        startActivity(intent);
                    }
                });
                dialog.setMessage("举报");
                dialog.show();
            }
        });
    }

    private void initPullLabels() {
        // The (true, false) proxy is the pull-down header, the same one whose last-updated label
        // the success handlers set. The (false, true) proxy is the pull-up footer, whose pull
        // label is left blank.
        ILoadingLayout pullDownLabel = listView.getLoadingLayoutProxy(true, false);
        pullDownLabel.setRefreshingLabel("加载中...");
        pullDownLabel.setReleaseLabel("下拉刷新");
        pullDownLabel.setPullLabel("下拉刷新");

        ILoadingLayout pullUpLabel = listView.getLoadingLayoutProxy(false, true);
        pullUpLabel.setReleaseLabel("上拉加载更多");
        pullUpLabel.setRefreshingLabel("正在加载更多");
        pullUpLabel.setPullLabel("");
    }

    /**
     * 按关键字请求任务
     */
    private void requestSearch(String type, String param, String p, String pageSize) {
        // Copied now so the callbacks can tell whether a newer reload started before the reply
        // came back.
        final int seq = requestSeq;
        SelectListFetcher request = new SelectListFetcher(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                type, param, p, pageSize,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://tasks.example/api/task.php"
        );
        request.setSuccessListener(new SelectListFetcher.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A stale reply is dropped, but the finally block still runs, so it can still
                    // end the pull indicator and stamp the update time.
                    if (seq != requestSeq) return;
                    // The reply is read as data.list, a JSON array of task objects. A missing
                    // field makes getString throw, which stops the loop and is only logged; rows
                    // added before it stay in taskList.
                    String data = JsonHelper.getStringField(response, "data");
                    String list = JsonHelper.getStringField(data, "list");
                    JSONArray array = new JSONArray(list);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        TaskHallInfo hallInfo = new TaskHallInfo();
                        hallInfo.id = object.getString("id");
                        hallInfo.title = object.getString("title");
                        hallInfo.taskClass = object.getString("class");
                        hallInfo.taskIcon = object.getString("task_icon");
                        hallInfo.userGoldOne = object.getString("usergold_one");
                        hallInfo.vipGoldOne = object.getString("vipgold_one");
                        // The keyword reply's total count is not read, so a dash is shown instead,
                        // and doneStatus is left unset.
                        hallInfo.totalNum = "--";
                        hallInfo.completeNum = object.getString("complete_num");
                        taskList.add(hallInfo);
                    }

                    //适配器刷新
                    if (page == 0) {
                        // For the first page the adapter is given taskList and attached to the
                        // list; later pages only notify the adapter attached by page 0. page is
                        // read when the reply arrives, not taken from the page this request asked
                        // for.
                        adapter.setItems(taskList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                } finally {
                    // Only an active pull is ended, and then the header's last-updated label is
                    // set to the current date and time.
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        String label = DateUtils.formatDateTime(TaskSearchActivity.this, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                    }
                }
            }
        });
        request.setErrorListener(new SelectListFetcher.ErrorListener() {
            @Override
            public void onError(String response) {
                // Only a current failure of a later page steps page back; a failed page 0, or a
                // reply from an older search, leaves it alone.
                if (seq == requestSeq && page > 0) page--;
                try {
                    // Shows the server's message field; if that cannot be read, the error is only
                    // logged.
                    ToastUtils2.showToast(TaskSearchActivity.this, JsonHelper.getStringField(response, "message"));
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                } finally {
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }

    /**
     * 请求价格最高的任务
     */
    private void requestPriceTasks(String type, String param, String p, String pageSize) {
        // Captured for the same stale-reply check as in requestSearch.
        final int seq = requestSeq;
        AgainSortRequest request = new AgainSortRequest(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                type, param, p, pageSize,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://tasks.example/api/task.php"
        );
        request.setSuccessCallback(new AgainSortRequest.AgainSortSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (seq != requestSeq) return;
                    String data = JsonHelper.getStringField(response, "data");
                    String list = JsonHelper.getStringField(data, "list");
                    JSONArray array = new JSONArray(list);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        TaskHallInfo hallInfo = new TaskHallInfo();
                        hallInfo.id = object.getString("id");
                        hallInfo.title = object.getString("title");
                        hallInfo.taskClass = object.getString("class");
                        hallInfo.taskIcon = object.getString("task_icon");
                        hallInfo.userGoldOne = object.getString("usergold_one");
                        hallInfo.vipGoldOne = object.getString("vipgold_one");
                        // Unlike the keyword reply, this one supplies total_num and done_status.
                        hallInfo.totalNum = object.getString("total_num");
                        hallInfo.completeNum = object.getString("complete_num");
                        hallInfo.doneStatus = object.getString("done_status");
                        taskList.add(hallInfo);
                    }

                    // Same binding rule as the keyword search: page 0 attaches the adapter and
                    // later pages only notify it.
                    if (page == 0) {
                        //第一页
                        adapter.setItems(taskList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, e.toString());
                } finally {
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        String label = DateUtils.formatDateTime(TaskSearchActivity.this, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                    }
                }
            }
        });
        request.setErrorCallback(new AgainSortRequest.AgainSortErrorCallback() {
            @Override
            public void onError(String response) {
                // Same roll-back rule as requestSearch: a current failure of a later page moves
                // page back by one.
                if (seq == requestSeq && page > 0) page--;
                try {
                    ToastUtils2.showToast(TaskSearchActivity.this, JsonHelper.getStringField(response, "message"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, e.toString());
                } finally {
                    // Here the indicator is ended without first checking isRefreshing.
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }

}

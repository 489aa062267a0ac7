/*
 * Searches the task list in two modes: keyword search driven by the edit box, and a price-sorted
 * list opened from the price tab. Text changes show or hide the result list and, in keyword mode,
 * reload page 0. Pull-down reloads the first page and pull-up fetches the next through the shared
 * pageIndex. Both request methods parse the response's "data" then "list" array into PublisherInfo
 * rows and append them to the shared taskList that the adapter shows; loadPage empties it first. A
 * row click opens the task's URL in HallMakeMoneyHtActivity, and a long click opens
 * ReportTaskHtActivity with that row's ids.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.log.Logger;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.AgainSortRequest;
import com.syvevel.im.tryant.request.SelectListRequest;
import com.syvevel.im.tryant.adapter.TaskHallAdapter;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.TaskInfo;
import com.syvevel.im.tryant.model.trafic.PublisherInfo;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 搜索全部任务
 */
public class SearchHtActivity extends Activity implements View.OnClickListener{
    private static final String TAG = SearchHtActivity.class.getSimpleName();
    private static final int MODE_SEARCH = 11;  // 搜索模式
    private static final int MODE_PRICE = 12;   // 按价格排序
    private ImageView backImage, clearTextImage;
    private TextView searchTextView, publisherTextView, priceTextView;
    private EditText searchEdit;
    private PullToRefreshListView listView;
    private LinearLayout searchLayout;
    private TaskHallAdapter adapter;
    /**
     * Starts as MODE_SEARCH; the price tab sets MODE_PRICE and clearing the text sets MODE_SEARCH
     * again. Refresh callbacks pass it to loadPage and loadNextPage.
     */
    private int searchMode;
    /**
     * Page counter: loadPage resets it to 0 and loadNextPage adds one. Both success handlers test
     * it against 0 to choose between setTasks and notifyDataSetChanged.
     */
    private int pageIndex;
    /**
     * Holds rows from every loaded page; only loadPage clears it.
     */
    private ArrayList<PublisherInfo> taskList;

    /**
     * Sent as selType by both keyword and price requests.
     */
    private static final String TYPE_KEYWORD= "1";
    private static final String TYPE_SORT = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int requestedOrientation=getRequestedOrientation();
        if(requestedOrientation!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT>=19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_search_ht);
        initViews();
        // The list stays hidden until text is entered or the price tab is tapped.
        listView.setVisibility(View.GONE);
        searchMode = MODE_SEARCH;
        taskList = new ArrayList<PublisherInfo>();
        adapter = new TaskHallAdapter(this);
        // taskList and adapter must exist first: this call goes on to setupListListeners, which
        // sets listeners on the adapter.
        setupSearchWatcher();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending toast when the screen leaves the foreground.
        ToastUtils2.cancelToast();
    }

    private void initViews(){
        backImage = (ImageView) findViewById(R.id.back_img);
        searchTextView = (TextView) findViewById(R.id.search_tv);
        searchEdit = (EditText) findViewById(R.id.seach_edt);
        clearTextImage = (ImageView) findViewById(R.id.clear_text_img);
        publisherTextView = (TextView) findViewById(R.id.publisher_tv);
        priceTextView = (TextView) findViewById(R.id.price_tv);
        listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);

        backImage.setClickable(true);
        backImage.setOnClickListener(this);
        searchTextView.setClickable(true);
        searchTextView.setOnClickListener(this);
        publisherTextView.setClickable(true);
        publisherTextView.setOnClickListener(this);
        priceTextView.setClickable(true);
        priceTextView.setOnClickListener(this);
        clearTextImage.setClickable(true);
        clearTextImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.back_img:
                finish();
                break;

            // 清除文字
            case R.id.clear_text_img:
                // Emptying the text fires onTextChanged with length 0, which hides the list and
                // returns to keyword mode.
                searchEdit.setText("");
                break;

            // 搜索
            case R.id.search_tv:
                // The search label closes the screen, as the back image does.
                finish();
                break;

            // 发布者
            case R.id.publisher_tv:
                Intent intent = new Intent(SearchHtActivity.this, SearchPublisherActivity.class);
                startActivity(intent);
                break;

            // 价格最高
            case R.id.price_tv:
                // The mode must change before setText: the watcher then sees MODE_PRICE and skips
                // loadPage, so the label text is never sent as a keyword. The price request is
                // started explicitly below instead.
                searchMode = MODE_PRICE;
                searchEdit.setText("价格最高");
                // Puts the cursor after the inserted label.
                searchEdit.setSelection(searchEdit.getText().toString().length());
                loadPage(searchMode);
                searchLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 请求首页数据，根据模式不同，加载不同的任务列表
     * @param mode  搜索模式：搜索关键字、排序
     */
    private void loadPage(int mode){
        // 刷新或搜索时重置列表
        if (taskList != null && taskList.size() > 0) {
            // Empties the shown list at once, before the new first page arrives.
            taskList.clear();
            adapter.notifyDataSetChanged();
        }
        // 重置pageindex
        pageIndex = 0;
        switch (mode) {
            case MODE_SEARCH:
                // With an empty keyword nothing is sent; a running pull-down refresh is ended so
                // its spinner does not stay up.
                if (searchEdit.getText().toString().isEmpty()) {
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    break;
                }
                // pageIndex (0 here) is sent as firstRow and "10" as listRows.
                requestSearchTasks(TYPE_KEYWORD, searchEdit.getText().toString().trim(),
                        Integer.toString(pageIndex), "10");
                break;

            case MODE_PRICE:
                // Price mode sends selType TYPE_KEYWORD with selValue "1" through
                // AgainSortRequest.
                requestPriceTasks(TYPE_KEYWORD, "1", Integer.toString(pageIndex), "10");
                break;

            default:break;
        }
    }

    /**
     * 请求下一页数据
     * @param mode  搜索模式：搜索关键字、排序
     */
    private void loadNextPage(int mode) {
        // 页码加1
        pageIndex++;
        switch (mode) {
            case MODE_SEARCH:
                if (searchEdit.getText().toString().isEmpty()) {
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    break;
                }
                requestSearchTasks(TYPE_KEYWORD, searchEdit.getText().toString().trim(),
                        Integer.toString(pageIndex * 10), "10");
                break;

            case MODE_PRICE:
                // Same offset rule as the keyword case.
                requestPriceTasks(TYPE_KEYWORD, "1", Integer.toString(pageIndex * 10), "10");
                break;

            default:break;
        }
    }

    /**
     * 搜索栏监听器
     */
    private void setupSearchWatcher(){
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box brings back the search layout, hides the list and resets keyword
                // mode, so the next typing starts a keyword search.
                if (s.length() == 0) {
                    clearTextImage.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    searchMode = MODE_SEARCH;

                    ToastUtils2.cancelToast();
                    searchTextView.setClickable(true);
                    // Restores a white label colour on the search text.
                    searchTextView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    clearTextImage.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // In keyword mode every change reloads page 0, so typing "ab" sends two
                    // requests. In price mode edits send nothing until the box is emptied.
                    if (searchMode != MODE_PRICE) {
                        loadPage(searchMode);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs once, from onCreate, after the text watcher is added.
        setupListListeners();
    }

    /**
     * 任务列表监听器
     */
    private void setupListListeners(){
        setupPullLabels();
        listView.setShowViewWhileRefreshing(true);
        // OnRefreshListener2 gives separate callbacks for pulling the header down and the footer
        // up.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network, no request is sent; the refresh is ended and a toast is shown.
                if (NetworkUtils.isNetworkAvailable(SearchHtActivity.this)) {
                    loadPage(searchMode);
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(SearchHtActivity.this, "网络连接不可用");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up fetches the next page; without a network the footer refresh is ended and
                // a toast is shown.
                if (NetworkUtils.isNetworkAvailable(SearchHtActivity.this)) {
                    loadNextPage(searchMode);
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(SearchHtActivity.this, "网络连接不可用");
                }
            }
        });

        // Rows in taskList are PublisherInfo, so the item is cast to it and its url is passed
        // under "task_url".
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void accept(Object o) {
                PublisherInfo taskInfo = (PublisherInfo) o;
                Intent intent = new Intent(SearchHtActivity.this, HallMakeMoneyHtActivity.class);
                intent.putExtra("task_url", taskInfo.url);
                startActivity(intent);
            }
        });

        adapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object o) {
                PublisherInfo taskInfo = (PublisherInfo) o;
                Intent intent = new Intent(SearchHtActivity.this, ReportTaskHtActivity.class);
                // the report screen reads the task and its publisher from "task_obj"
                TaskInfo reported = new TaskInfo();
                // The row's id and userId become the taskId and toUserId that the report screen
                // sends.
                reported.taskId = taskInfo.id;
                reported.toUserId = taskInfo.userId;
                intent.putExtra("task_obj", reported);
                startActivity(intent);
            }
        });
    }

    /**
     * 设置listview刷新标签
     */
    private void setupPullLabels() {
        // The first proxy sets the pull-down header's labels, the second the pull-up footer's.
        ILoadingLayout headerLabels = listView.getLoadingLayoutProxy(true, false);
        headerLabels.setRefreshingLabel("加载中...");
        headerLabels.setReleaseLabel("下拉刷新");
        headerLabels.setPullLabel("下拉刷新");

        ILoadingLayout footerLabels = listView.getLoadingLayoutProxy(false, true);
        footerLabels.setReleaseLabel("上拉加载更多");
        footerLabels.setRefreshingLabel("正在加载更多");
        // The footer shows no text while being pulled, only its release and refreshing labels.
        footerLabels.setPullLabel("");
    }

    /**
     * 根据关键字查找任务列表
     * @param selType   查找类型
     * @param selValue  关键字
     * @param firstRow  第几条记录开始
     * @param listRows  每页条数
     */
    private void requestSearchTasks(String selType, String selValue, String firstRow, String listRows){
        String userId = YjbApplication.getInstance().getSpUtil().getUserId();
        // latestLogin is filled with the same stored user id as userId.
        String latestLogin = YjbApplication.getInstance().getSpUtil().getUserId();
        String platform = "Android";
        String url = "http://service.example/api/manual.php";
        // Arguments are positional and must match the SelectListRequest constructor order.
        SelectListRequest selectListRequest = new SelectListRequest(userId, selType,
                selValue, firstRow, listRows, latestLogin, platform, url);
        selectListRequest.setSuccessListener(new SelectListRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The response is expected to hold a "data" object with a "list" array of task
                    // rows.
                    String dataJson = JsonHelper.getStringField(result, "data");
                    String listJson = JsonHelper.getStringField(dataJson, "list");
                    // Keyword rows are appended to the shared taskList, which loadPage clears only
                    // for page 0, so later pages add to it.
                    JSONArray jsonArray = new JSONArray(listJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A row missing any of these fields makes getString throw; the catch only
                        // logs, so the rows read before it stay in taskList and the rest are lost.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        PublisherInfo taskInfo = new PublisherInfo();
                        taskInfo.id = jsonObject.getString("id");
                        taskInfo.userId = jsonObject.getString("userid");
                        taskInfo.siteName = jsonObject.getString("sitename");
                        taskInfo.url = jsonObject.getString("url");
                        taskInfo.stopSec = jsonObject.getString("stop_sec");
                        taskInfo.userGoldOne = jsonObject.getString("usergold_one");
                        taskInfo.vipGoldOne = jsonObject.getString("vipgold_one");
                        taskInfo.completeNum = jsonObject.getString("complete_num");
                        taskInfo.surfLimit = jsonObject.getString("surflimit");
                        taskInfo.surfIcon = jsonObject.getString("surf_icon");
                        taskList.add(taskInfo);
                    }

                    // Page 0 hands taskList to the adapter; later pages only signal a change after
                    // rows were appended to the same list.
                    if (pageIndex == 0) {
                        adapter.setTasks(taskList);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // The keyword handler sets the adapter after every successful response, later
                    // pages included.
                    listView.setAdapter(adapter);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // The finally block runs after both success and parse failure, so the refresh
                    // always ends; the header's last-updated label gets the current date and time,
                    // abbreviated.
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        String label = DateUtils.formatDateTime(SearchHtActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                    }
                }
            }
        });
        selectListRequest.setErrorListener(new SelectListRequest.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    String message = JsonHelper.getStringField(result, "message");
                    ToastUtils2.showToast(SearchHtActivity.this, message);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // The error path ends the refresh but leaves the last-updated label unchanged.
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        selectListRequest.send();
    }

    /**
     * 根据价格排序查找任务列表
     * @param selType   查找类型
     * @param selValue  排序字段
     * @param firstRow  第几条记录开始
     * @param listRows  每页条数
     */
    private void requestPriceTasks(String selType, String selValue, String firstRow, String listRows){
        String userId = YjbApplication.getInstance().getSpUtil().getUserId();
        String latestLogin = YjbApplication.getInstance().getSpUtil().getUserId();
        String platform = "Android";
        String url = "http://service.example/api/manual.php";
        // Same positional argument order as the keyword request, sent through AgainSortRequest.
        AgainSortRequest againSortRequest = new AgainSortRequest(userId, selType, selValue,
                firstRow, listRows, latestLogin, platform, url);
        againSortRequest.setSuccessCallback(new AgainSortRequest.AgainSortSuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    String dataJson = JsonHelper.getStringField(result, "data");
                    String listJson = JsonHelper.getStringField(dataJson, "list");
                    // Rows are read with the same field names as the keyword handler and appended
                    // to the same shared taskList.
                    JSONArray jsonArray = new JSONArray(listJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        PublisherInfo taskInfo = new PublisherInfo();
                        taskInfo.id = jsonObject.getString("id");
                        taskInfo.userId = jsonObject.getString("userid");
                        taskInfo.siteName = jsonObject.getString("sitename");
                        taskInfo.url = jsonObject.getString("url");
                        taskInfo.stopSec = jsonObject.getString("stop_sec");
                        taskInfo.userGoldOne = jsonObject.getString("usergold_one");
                        taskInfo.vipGoldOne = jsonObject.getString("vipgold_one");
                        taskInfo.completeNum = jsonObject.getString("complete_num");
                        taskInfo.surfLimit = jsonObject.getString("surflimit");
                        taskInfo.surfIcon = jsonObject.getString("surf_icon");
                        taskList.add(taskInfo);
                    }

                    // Unlike the keyword handler, the adapter is set only on page 0; later pages
                    // just signal a change.
                    if (pageIndex == 0) {
                        adapter.setTasks(taskList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        String label = DateUtils.formatDateTime(SearchHtActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                    }
                }
            }
        });
        againSortRequest.setErrorCallback(new AgainSortRequest.AgainSortErrorCallback() {
            @Override
            public void onError(String result) {
                try {
                    // As in the keyword request, the server's "message" is toasted and a parse
                    // failure is only logged.
                    String message = JsonHelper.getStringField(result, "message");
                    ToastUtils2.showToast(SearchHtActivity.this, message);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        againSortRequest.send();
    }
}

/*
 * Searches task listings by a typed keyword and shows them in a pull-to-refresh list. The cancel
 * button also acts as the search button: with empty text it closes the screen, otherwise it starts
 * a new search from row 0. Pulling down repeats the search from the start, and pulling up fetches
 * the next 10 rows and appends them to taskList. Each request carries a sequence number, so
 * success replies to superseded requests are dropped. page and taskList are shared by the search,
 * load-more and callback paths.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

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

import com.log.Logger;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.SelectListRequest;
import com.syvevel.im.tryant.adapter.traffic.PublisherAdapter;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.trafic.PublisherInfo;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPublisherActivity extends Activity implements View.OnClickListener {
    private static final String TAG = SearchPublisherActivity.class.getSimpleName();
    public static final String EXTRA_TASK_OBJ = "task_obj";
    public static final String EXTRA_TASK_URL = "task_url";

    private EditText searchEdit;
    private ImageView clearImage;
    private TextView cancelButton;
    private PullToRefreshListView pullRefreshListView;
    private PublisherAdapter adapter;
    /**
     * Number of pages loaded after the first one for the current search. It is 0 right after a new
     * search, and the row offset sent to the server is page * 10.
     */
    private int page;
    /**
     * Rows of the current search. A new search clears it, and each successful reply appends to it.
     */
    private ArrayList<PublisherInfo> taskList;
    /**
     * Number of the latest request. Responses of earlier requests are ignored.
     */
    private int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去标题栏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_search_publisher_ht);
        bindViews();
        // The list and adapter must be created before setupSearchInput, because that method calls
        // setupRefresh, which registers listeners on the adapter.
        taskList = new ArrayList<>();
        adapter = new PublisherAdapter(SearchPublisherActivity.this);
        setupSearchInput();
    }

    private void bindViews() {
        cancelButton = (TextView) findViewById(R.id.cancel_search);
        searchEdit = (EditText) findViewById(R.id.seach_edt);
        clearImage = (ImageView) findViewById(R.id.clear_text_img);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);

        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(this);
        clearImage.setClickable(true);
        clearImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_text_img:
                // Clearing the text fires the TextWatcher, which switches the button back to its
                // cancel label and hides this clear icon.
                searchEdit.setText("");
                break;
            case R.id.cancel_search:
                // The button's label follows the text, so an empty box means it reads "cancel" and
                // closes the screen. Any text makes it start a search.
                String searchKey = searchEdit.getText().toString();
                if (searchKey.isEmpty()) {
                    finish();
                } else {
                    //搜索任务
                    searchTasks();
                }
                break;
        }
    }

    private void searchTasks() {
        String searchKey = searchEdit.getText().toString();
        // With no keyword, no request is sent; only a running pull indicator is ended so it does
        // not spin forever.
        if (searchKey.isEmpty()) {
            if (pullRefreshListView != null && pullRefreshListView.isRefreshing()) {
                pullRefreshListView.onRefreshComplete();
            }
        } else {
            // Old results are removed and the adapter is notified before the new request, so the
            // previous search's rows do not stay above the new ones.
            if (taskList != null && taskList.size() > 0) {
                taskList.clear();
                adapter.notifyDataSetChanged();
            }
            // Resetting page to 0 makes the success callback set the items and attach the adapter,
            // instead of only notifying it.
            page = 0;
            // The emptiness check above uses the untrimmed text, so a keyword made only of spaces
            // passes it and is sent as an empty string.
            requestTasks("2", searchEdit.getText().toString().trim(),"0", "10");
        }
    }

    private void loadMoreTasks() {
        String searchKey = searchEdit.getText().toString();
        if (searchKey.isEmpty()) {
            if (pullRefreshListView != null && pullRefreshListView.isRefreshing()) {
                pullRefreshListView.onRefreshComplete();
            }
        } else {
            // The first row of the next page is sent as firstRow: the first pull-up sends "10", the
            // next "20", each with 10 rows.
            page++;
            requestTasks("2", searchEdit.getText().toString().trim(), Integer.toString(page * 10), "10");
        }
    }

    private void setupSearchInput() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button reads "搜索" (search) while there is text and "取消" (cancel) when the
                // box is empty, and the clear icon is shown only with text.
                if (s.length() > 0) {
                    cancelButton.setText("搜索");
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setText("取消");
                    clearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setupRefresh();
    }

    private void setupRefresh() {
        setRefreshLabels();
        pullRefreshListView.setShowViewWhileRefreshing(true);
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Both pull directions check the network first. Without it they end the indicator
                // and show a toast instead of sending a request.
                if (NetworkUtils.isNetworkAvailable(SearchPublisherActivity.this)) {
                    searchTasks();
                } else {
                    pullRefreshListView.onRefreshComplete();
                    ToastUtils2.showToast(SearchPublisherActivity.this, "网络连接不可用");
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(SearchPublisherActivity.this)) {
                    loadMoreTasks();
                } else {
                    pullRefreshListView.onRefreshComplete();
                    ToastUtils2.showToast(SearchPublisherActivity.this, "网络连接不可用");
                }
            }
        });

        // Tapping a row opens HallMakeMoneyHtActivity with that publisher entry's url.
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object arg) {
                PublisherInfo info = (PublisherInfo)arg;
                Intent intent = new Intent(SearchPublisherActivity.this, HallMakeMoneyHtActivity.class);
                intent.putExtra(EXTRA_TASK_URL, info.url);
                startActivity(intent);
            }
        });

        adapter.setOnItemLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object arg) {
            }
        });
    }

    private void setRefreshLabels() {
        // The proxy with (true, false) sets only the header labels for pulling down; the one with
        // (false, true) below sets only the footer labels for pulling up.
        ILoadingLayout loadingHeaderLabels = pullRefreshListView.getLoadingLayoutProxy(true, false);
        loadingHeaderLabels.setRefreshingLabel("加载中...");// 刷新中
        loadingHeaderLabels.setReleaseLabel("下拉刷新");// 下来达到一定距离时，显示响应的释放标签
        loadingHeaderLabels.setPullLabel("下拉刷新");// 刚下来时，显示的标签

        ILoadingLayout loadingFooterLabels = pullRefreshListView.getLoadingLayoutProxy(false, true);
        loadingFooterLabels.setReleaseLabel("上拉加载更多");
        loadingFooterLabels.setRefreshingLabel("正在加载更多");
        loadingFooterLabels.setPullLabel("");// 刚下来时，显示的标签
    }

    /**
     * Sends one SelectListRequest for a row range. firstRow is the offset and listRows the count,
     * both as strings, and the callbacks merge the reply into the shared list.
     */
    private void requestTasks(String selType, final String selValue, String firstRow, String listRows) {
        // Each call takes the next number, and the callbacks compare it with the current value to
        // tell whether a newer request has started since this one was sent.
        final int seq = ++requestSeq;
        SelectListRequest request = new SelectListRequest(YjbApplication.getInstance().getSpUtil().getUserId(), selType, selValue, firstRow, listRows, YjbApplication.getInstance().getSpUtil().getUserId(),  "Android", "http://api.example/api/manual.php");
        request.setSuccessListener(new SelectListRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                // Example: the user searches "a", then "b" before the first reply arrives.
                // requestSeq is now 2, so the reply to request 1 is discarded and its rows do not
                // mix into the results for "b".
                if (seq != requestSeq) {
                    return;
                }
                try {
                    if (selValue.equals("0")) {
                    }
                    String taskJson = JsonHelper.getStringField(response, "data");
                    String listStr = JsonHelper.getStringField(taskJson, "list");
                    JSONArray taskArray = new JSONArray(listStr);
                    for (int i = 0; i < taskArray.length(); i++) {
                        JSONObject obj = (JSONObject)taskArray.get(i);
                        PublisherInfo info = new PublisherInfo();
                        info.id = obj.getString("id");
                        info.userId = obj.getString("userid");
                        info.siteName = obj.getString("sitename");
                        info.url = obj.getString("url");
                        info.stopSec = obj.getString("stop_sec");
                        info.userGoldOne = obj.getString("usergold_one");
                        info.vipGoldOne = obj.getString("vipgold_one");
                        info.completeNum = obj.getString("complete_num");
                        info.surfLimit = obj.getString("surflimit");
                        info.surfIcon = obj.getString("surf_icon");

                        taskList.add(info);
                    }
                    // When page is 0 this is a fresh search, so the list is set on the adapter and
                    // the adapter is attached. For later pages the rows were appended to the same
                    // list, so notifying is enough.
                    if (page == 0) {
                        adapter.setItems(taskList);
                        pullRefreshListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Ends the pull indicator whether parsing worked or failed, and stamps the
                    // header with the current date and time as its last-updated label.
                    if (pullRefreshListView != null && pullRefreshListView.isRefreshing()) {
                        pullRefreshListView.onRefreshComplete();
                        String label = DateUtils.formatDateTime(
                                SearchPublisherActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        pullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                    }
                }
            }
        });
        request.setErrorListener(new SelectListRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                // Only the latest request steps page back, so the next pull-up retries the same
                // offset. The page > 0 check keeps page from going below zero. A stale error
                // leaves page alone but still shows its toast.
                if (seq == requestSeq && page > 0) {
                    page--;
                }
                try {
                    String msg = JsonHelper.getStringField(response, "message");
                    ToastUtils2.showToast(SearchPublisherActivity.this, msg);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (pullRefreshListView != null && pullRefreshListView.isRefreshing()) {
                        pullRefreshListView.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }

}

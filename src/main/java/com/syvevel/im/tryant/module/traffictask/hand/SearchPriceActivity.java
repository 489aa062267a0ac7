/*
 * Shows a paged list of tasks fetched from the server and lets the user open or report one.
 * onCreate binds the views, registers the listeners and loads page 0 with 10 rows. Each swipe
 * refresh asks for the next page and appends its rows to taskList, which is then given to the
 * adapter again. The refresh listener and the request callbacks share pageIndex and isLoading: the
 * listener advances the page and sets the flag, both callbacks clear the flag, and the error
 * callback steps the page back.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.AgainSortRequest;
import com.syvevel.im.tryant.adapter.traffic.SearchPriceAdapter;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.model.TaskInfo;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPriceActivity extends Activity implements View.OnClickListener{
    /**
     * Extra key under which a long-pressed row's whole TaskInfo is passed to ReportTaskHtActivity.
     */
    public static final String EXTRA_TASK_OBJ = "task_obj";
    private static final String TAG = SearchPriceActivity.class.getSimpleName();
    /**
     * Extra key that carries a tapped row's url to HallMakeMoneyHtActivity.
     */
    public static final String EXTRA_TASK_URL = "task_url";
    private SwipeRefreshLayout refreshLayout;
    private TextView cancelSearchView;
    private EditText searchEdit;
    protected SearchPriceAdapter adapter;
    /**
     * Holds the rows of every page loaded so far. It is never cleared, so each new page is
     * appended after the earlier ones.
     */
    protected ArrayList<TaskInfo> taskList;
    private ListView resultListView;
    /**
     * Page number sent to the server. It starts at 0 and advances only past pages that were
     * fetched, so a refresh never reloads an earlier page.
     */
    private int pageIndex;
    /**
     * True while a refresh-triggered request is in flight. The refresh listener returns early
     * while it is set, and both callbacks clear it in their finally blocks.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the window
        // is asked for the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去标题栏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_ht_searchprice);
        bindViews();
        setupListeners();
        // The adapter and list must exist before the first load, because the success callback adds
        // to taskList and hands it to the adapter.
        adapter = new SearchPriceAdapter(SearchPriceActivity.this);
        taskList = new ArrayList<>();
        loadTasks(String.valueOf(pageIndex), "10");
    }

    private void bindViews() {
        cancelSearchView = (TextView)findViewById(R.id.cancel_search);
        searchEdit = (EditText)findViewById(R.id.seach_edt);
        resultListView = (ListView)findViewById(R.id.result_lv);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_view_ht);
        cancelSearchView.setClickable(true);
        cancelSearchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.cancel_search:
                finish();
                break;
        }
    }

    private void setupListeners() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.transparent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The body is posted through runOnUiThread, so pageIndex and isLoading are changed
                // on the UI thread, the same thread that reads them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops a second swipe while one request is still pending, so the same
                        // page is not requested twice and the index does not skip ahead.
                        if (isLoading) {
                            return;
                        }
                        // The index advances here and steps back when no request is sent or the
                        // request fails.
                        pageIndex++;
                        isLoading = true;
                        // Example: with pageIndex at 0, a refresh asks for page "1" of 10 rows.
                        // Without a network it stops the spinner at once and returns to 0, so the
                        // next swipe asks for page 1 again.
                        if (NetworkUtils.isNetworkAvailable(SearchPriceActivity.this)) {
                            loadTasks(String.valueOf(pageIndex), "10");
                        } else {
                            refreshLayout.setRefreshing(false);
                            isLoading = false;
                            pageIndex--;
                        }
                    }
                });
            }
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's item. The cast assumes the adapter holds
                // TaskInfo objects.
                TaskInfo info = (TaskInfo)resultListView.getItemAtPosition(position);
                Intent intent = new Intent(SearchPriceActivity.this, HallMakeMoneyHtActivity.class);
                intent.putExtra(EXTRA_TASK_URL, info.url);
                startActivity(intent);
            }
        });

        resultListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TaskInfo obj = (TaskInfo) resultListView.getItemAtPosition(position);
                Intent intent = new Intent(SearchPriceActivity.this, ReportTaskHtActivity.class);
                intent.putExtra(EXTRA_TASK_OBJ, obj);
                startActivity(intent);
                Logger.log(TAG, "mListView long click");
                // Returning true consumes the long press, so the normal item click does not also
                // fire for the same touch.
                return true;
            }
        });


    }

    /**
     * Sends one AgainSortRequest for the given page and page size, both as strings, with the
     * stored user id. The callbacks then update the list and release the loading state.
     */
    private void loadTasks(String pageIndex, String pageSize) {
        AgainSortRequest request = new AgainSortRequest(YjbApplication.getInstance().getSpUtil().getUserId(), "1", "1", pageIndex, pageSize, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/api/manual.php");
        request.setSuccessCallback(new AgainSortRequest.AgainSortSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The response's "data" field holds an object whose "list" field is an array
                    // of tasks. getString throws on a missing key, and the catch only logs it.
                    // Rows added before the throw stay in taskList, but setItems is not reached
                    // for that response.
                    String taskJson = JsonHelper.getStringField(response, "data");
                    String listStr = JsonHelper.getStringField(taskJson, "list");
                    JSONArray taskArray = new JSONArray(listStr);
                    for (int i = 0; i < taskArray.length(); i++) {
                        JSONObject obj = (JSONObject)taskArray.get(i);
                        TaskInfo info = new TaskInfo();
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
                    // The whole accumulated list is set on the adapter and the adapter is attached
                    // again on every success, so the view shows all pages loaded so far.
                    adapter.setItems(taskList);
                    resultListView.setAdapter(adapter);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Runs whether parsing worked or not, so a bad response still stops the
                    // spinner and lets the next swipe through.
                    refreshLayout.setRefreshing(false);
                    isLoading = false;
                }
            }
        });
        request.setErrorCallback(new AgainSortRequest.AgainSortErrorCallback() {
            @Override
            public void onError(String response) {
                // Stepping back means the next refresh asks for the same page again instead of
                // skipping it.
                SearchPriceActivity.this.pageIndex--;
                try {
                    // The server's "message" field is shown as a toast. If it cannot be read, the
                    // failure is only logged.
                    String msg = JsonHelper.getStringField(response, "message");
                    ToastUtils2.showToast(SearchPriceActivity.this, msg);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    refreshLayout.setRefreshing(false);
                    isLoading = false;
                }
            }
        });
        request.send();
    }
}

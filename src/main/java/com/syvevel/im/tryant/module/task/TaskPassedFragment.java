/*
 * Shows a paged, pull-to-refresh list of passed task items for the user id given through
 * setUserId, and loads the first page the first time the fragment becomes visible to the user.
 * Pull-down resets the page counter and reloads; pull-up advances it. Both go through
 * requestTaskList, whose success callback appends parsed rows to the shared taskList and then
 * either attaches the adapter (page 0) or notifies it. currentPage is shared between the paging
 * methods and the response callbacks, which roll it back on failure. Tapping a row opens
 * TaskPassedDetailActivity with that row's id.
 */
package com.syvevel.im.tryant.module.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.task.PassedTaskAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.task.PassedTaskItem;
import com.syvevel.im.tryant.request.SuccessListLoader;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskPassedFragment extends Fragment {

    private static final String TAG = TaskWaitCheckFragment.class.getSimpleName();
    private View rootView;
    private PullToRefreshListView listView;
    private ArrayList<PassedTaskItem> taskList;
    private PassedTaskAdapter adapter;
    private String userId;
    /**
     * Page counter sent as the firstRow argument of each request; 0 marks the first page.
     */
    private int currentPage;
    private LinearLayout placeholderLayout;
    /**
     * Makes setUserVisibleHint load only the first time the page becomes visible; every later load
     * comes from a pull gesture.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_passed, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        placeholderLayout = (LinearLayout) rootView.findViewById(R.id.palceholder_layout);
        // While the list has no rows, the placeholder layout is shown in its place.
        listView.setEmptyView(placeholderLayout);
        // One list instance lives for the fragment's whole view lifetime: refresh clears it,
        // responses append to it, and the first-page response hands it to the adapter.
        taskList = new ArrayList<>();
        adapter = new PassedTaskAdapter(getActivity());
        setupListeners();
        return rootView;
    }

    /**
     * Call this before the page is first shown, because refresh and loadNextPage read userId when
     * they build each request.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstLoad) {
                firstLoad = false;
                refresh();
            }
        } else {
            ToastUtils2.cancelToast();
        }
    }

    /**
     * Old rows are cleared before the counter is reset to 0, so the first-page response starts
     * from an empty list instead of appending to stale rows. The adapter is notified at once so it
     * stops drawing the removed rows while the request is pending.
     */
    private void refresh() {
        if (taskList != null && taskList.size() > 0) {
            taskList.clear();
            adapter.notifyDataSetChanged();
        }

        currentPage = 0;
        // Pages are requested ten rows at a time.
        requestTaskList(userId, String.valueOf(currentPage), "10");
    }

    /**
     * The counter advances before the request and steps back if the request fails.
     */
    private void loadNextPage() {
        currentPage += 1;
        requestTaskList(userId, String.valueOf(currentPage), "10");
    }

    private void setupListeners() {
        setupRefreshLabels();
        listView.setShowViewWhileRefreshing(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Offline pulls only end the refresh with a toast, and currentPage stays unchanged.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    refresh();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络连接不可用");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadNextPage();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络连接不可用");
                }
            }
        });

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object item) {
                // The tapped row's id is passed on as the "passed_check_id" extra.
                PassedTaskItem passedTaskItem = (PassedTaskItem) item;
                Intent intent = new Intent(getActivity(), TaskPassedDetailActivity.class);
                intent.putExtra("passed_check_id", passedTaskItem.id);
                startActivity(intent);
            }
        });
    }

    private void setupRefreshLabels() {
        // The proxy for the pull-down header only: the start flag is true and the end flag is
        // false.
        ILoadingLayout pullToRefreshLabels = listView.getLoadingLayoutProxy(true,
                false);
        //刷新过程中提示语
        pullToRefreshLabels.setRefreshingLabel("加载中...");
        //下拉后，释放刷新过程提示语
        pullToRefreshLabels.setReleaseLabel("下拉刷新");
        //下拉刷新提示语
        pullToRefreshLabels.setPullLabel("下拉刷新");
        // The proxy for the pull-up footer only. Its pull label is left empty, so nothing is shown
        // until the footer reaches the release point.
        ILoadingLayout loadMoreLabels = listView.getLoadingLayoutProxy(false, true);
        loadMoreLabels.setReleaseLabel("上拉加载更多");
        loadMoreLabels.setRefreshingLabel("正在加载更多");
        loadMoreLabels.setPullLabel("");
    }

    private void requestTaskList(String userId, String firstRow, String listRows) {
        // The paging arguments are sent together with the stored user id, a platform string and
        // the endpoint. Both listeners are registered before request() is called.
        SuccessListLoader task = new SuccessListLoader(userId, firstRow, listRows,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://tasks.example/api/task.php");
        task.setSuccessListener(new SuccessListLoader.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The rows are read from data.list as a JSON array of objects. getString
                    // throws if any of the six fields is missing, so a bad row ends the loop: rows
                    // added before it stay in the list, and the error is logged.
                    String dataStr = JsonHelper.getStringField(result, "data");
                    String listJsonStr = JsonHelper.getStringField(dataStr, "list");
                    JSONArray listJsonArray = new JSONArray(listJsonStr);
                    JSONObject obj;
                    for (int i = 0; i < listJsonArray.length(); ++i) {
                        obj = (JSONObject) listJsonArray.get(i);
                        PassedTaskItem item = new PassedTaskItem();
                        item.id = obj.getString("id");
                        item.submitId = obj.getString("submitid");
                        item.submitName = obj.getString("submit_name");
                        item.createTime = obj.getString("create_time");
                        item.taskIcon = obj.getString("task_icon");
                        item.title = obj.getString("title");
                        taskList.add(item);
                    }

                    // On page 0 the adapter gets the list and is set on the ListView, which also
                    // covers the first load before any adapter was attached. Later pages only
                    // notify the adapter that taskList has grown.
                    if (currentPage == 0) {
                        adapter.setItems(taskList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.toString());
                } finally {
                    // This runs whether or not parsing succeeded, so a pull in progress always
                    // closes. The header's last-updated label changes only while a refresh is
                    // running and the fragment still has an activity.
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        if (getActivity() != null) {
                            // The current time is formatted with date and time, both abbreviated,
                            // and the result is prefixed with "最后更新:".
                            String label = DateUtils.formatDateTime(getActivity(),
                                    System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME
                                            | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                            listView.getLoadingLayoutProxy(true,
                                    false).setLastUpdatedLabel(
                                    "最后更新:" + label);
                        }
                    }
                }
            }
        });
        task.setErrorListener(new SuccessListLoader.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    // The error body's "message" field is shown as a toast. If it cannot be read,
                    // the failure is only logged.
                    String msg = JsonHelper.getStringField(result, "message");
                    ToastUtils2.showToast(getActivity(), msg);
                } catch (Exception e) {
                    Logger.e(TAG, e.toString());
                } finally {
                    // At page 0 the counter stays at 0, so a failed first load never makes it
                    // negative.
                    if (currentPage > 0) {
                        currentPage -= 1;
                    }
                    // The pull indicator is closed here as well, so a failed request does not
                    // leave the list spinning.
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        task.request();
    }
}

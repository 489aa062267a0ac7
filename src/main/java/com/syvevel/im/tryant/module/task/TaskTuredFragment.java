/*
 * Shows tasks of one type as a paged list, loading the first page only when setUserVisibleHint
 * first reports the fragment visible. The type comes from setType and is sent with every
 * ErrorListRequest, with 10 rows per page; pull-down starts again from page 0 and pull-up asks for
 * page + 1. Replies are parsed into TurnedTaskInfo rows appended to taskList, and a failed later
 * page moves page back so it is retried. Tapping a row opens its detail screen by id.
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
import com.syvevel.im.tryant.adapter.task.TurnedTaskAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.task.TurnedTaskInfo;
import com.syvevel.im.tryant.request.ErrorListRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskTuredFragment extends Fragment {
    private static final String TAG = "TaskTuredFragment";

    /**
     * Must be set through setType before the first load, since it is sent unchanged with every
     * request.
     */
    private String type;
    private View rootView;
    private PullToRefreshListView listView;
    private LinearLayout placeholderLayout;
    private ArrayList<TurnedTaskInfo> taskList;
    private TurnedTaskAdapter adapter;
    /**
     * Makes the automatic load happen only once; after that, reloads come only from pull-down.
     */
    private boolean firstLoad = true;
    /**
     * Zero-based index of the last page requested; the failure handler compares it with each
     * request's p to decide whether to roll back.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_turned, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        placeholderLayout=(LinearLayout)rootView.findViewById(R.id.palceholder_layout);
        // The placeholder layout is shown in place of the list while the list has no rows.
        listView.setEmptyView(placeholderLayout);
        taskList = new ArrayList<>();
        adapter = new TurnedTaskAdapter(getActivity());

        initListeners();

        return rootView;
    }

    /**
     * 设置请求类型
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            //用户可见状态时加载页面
            if (firstLoad) {
                firstLoad = false;
                loadFirstPage();
            }
        } else {
            //用户不可见
            ToastUtils2.cancelToast();
        }
    }

    /**
     * 加载首页
     */
    private void loadFirstPage() {
        //清除本地数据
        if (taskList != null && taskList.size() > 0) {
            // Cleared before the new request so a pull-down does not show old rows mixed with the
            // fresh first page.
            taskList.clear();
            adapter.notifyDataSetChanged();
        }
        page = 0;

        requestList(type, String.valueOf(page), "10");
    }

    /**
     * 加载新的一页
     */
    private void loadNextPage() {
        // page moves ahead before sending, and the failure handler moves it back if this page
        // fails.
        page += 1;
        requestList(type, String.valueOf(page), "10");
    }

    /**
     * 设置监听
     */
    private void initListeners() {
        initPullLabels();
        listView.setShowViewWhileRefreshing(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadFirstPage();
                } else {
                    // Without a network the pull ends immediately and nothing is requested.
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络连接不可用");
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载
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
            public void accept(Object o) {
                TurnedTaskInfo turnedInfo = (TurnedTaskInfo) o;
                Intent intent = new Intent(getActivity(), TaskTurnedDetailActivity.class);
                // Only the row id is passed, under the key passed_check_id.
                intent.putExtra("passed_check_id", turnedInfo.id);
                startActivity(intent);
            }
        });
    }

    private void initPullLabels() {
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
     * 列表请求
     *
     * @param p        第几页
     * @param pageSize 每一页的条数
     */
    private void requestList(String type, final String p, String pageSize) {
        // p is final so the failure handler can compare it with page when the reply arrives.
        ErrorListRequest request = new ErrorListRequest(
                type,
                p,
                pageSize,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://tasks.example/api/task.php"
        );
        request.setSuccessListener(new ErrorListRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The reply's data.list array is read field by field. A missing key throws and
                    // ends the loop, and the error is only logged.
                    String data = JsonHelper.getStringField(response, "data");
                    String list = JsonHelper.getStringField(data, "list");
                    JSONArray array = new JSONArray(list);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        TurnedTaskInfo turnedInfo = new TurnedTaskInfo();
                        turnedInfo.id = object.getString("id");
                        turnedInfo.submitId = object.getString("submitid");
                        turnedInfo.submitName = object.getString("submit_name");
                        turnedInfo.createTime = object.getString("create_time");
                        turnedInfo.taskIcon = object.getString("task_icon");
                        turnedInfo.title = object.getString("title");
                        taskList.add(turnedInfo);
                    }

                    //刷新适配器
                    if (page != 0) {
                        // Later pages only notify the adapter, while page 0 hands taskList to the
                        // adapter and attaches it. The choice uses page as it stands when the
                        // reply arrives.
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setItems(taskList);
                        listView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                } finally {
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        // The fragment may no longer be attached to an activity when the reply
                        // comes, so the date label is formatted only when a context exists.
                        if(getActivity()!=null){
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                }
            }
        });
        request.setFailureListener(new ErrorListRequest.FailureListener() {
            @Override
            public void onFailure(String response) {
                try {
                    // Shows the server's message field; a reply that cannot be read is only
                    // logged.
                    ToastUtils2.showToast(getActivity(), JsonHelper.getStringField(response, "message"));
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                } finally {
                    // A failed later page is requested again on the next pull-up.
                    if (!"0".equals(p) && String.valueOf(page).equals(p)) {
                        // With page at 2 and p equal to "2", page drops to 1, so the next pull-up
                        // asks for "2" again. If a pull-down has since reset page to 0, p no
                        // longer matches and page is left alone.
                        page -= 1;
                    }
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }
}

/*
 * Shows a paged, pull-to-refresh list of items awaiting a check for one category, and loads it
 * lazily. The first load runs once, guarded by firstLoad: in onCreateView if the page is already
 * visible, otherwise in setUserVisibleHint once the view exists. refresh restarts at page 0,
 * loadMore asks for the next page, and requestList fetches ten items at a time. Parsed items are
 * appended to the list; page 0 hands that list to the adapter and attaches it, and later pages
 * only notify. A failed request steps the page counter back, and tapping an item opens
 * TaskCheckActivity for a result.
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
import com.syvevel.im.tryant.request.PendListRequest;
import com.syvevel.im.tryant.adapter.task.WaitCheckAdapter;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.syvevel.im.tryant.model.task.WaitCheckInfo;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskWaitCheckFragment extends Fragment{
    private static final String TAG = "TaskWaitCheckFragment";
    private View rootView;
    private PullToRefreshListView listView;
    private LinearLayout placeholderLayout;
    /**
     * Created in onCreateView and given to the adapter by setItems on page 0. The success callback
     * appends to it, and refresh clears it.
     */
    private ArrayList<WaitCheckInfo> list;
    private WaitCheckAdapter adapter;
    /**
     * True until the first refresh starts, so the initial load happens once, whichever of
     * onCreateView or setUserVisibleHint gets there first.
     */
    private boolean firstLoad = true;
    /**
     * Zero-based page index sent with each request. loadMore increments it before sending, and a
     * failure decrements it again.
     */
    private int page;
    private String categoryId;
    private LoadingDialog2 loadingDialog;
    /**
     * Last value passed to setUserVisibleHint; it stays false until the host reports the page
     * visible.
     */
    private boolean visibleToUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance){
        rootView = inflater.inflate(R.layout.fragment_task_waitcheck, parent, false);
        loadingDialog = new LoadingDialog2(getActivity());
        // The dialog appears when the view is created for a visible page whose first load is
        // about to start. Each request's listeners dismiss it.
        if (visibleToUser && firstLoad && !loadingDialog.isShowing()) loadingDialog.show();

        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        placeholderLayout = (LinearLayout) rootView.findViewById(R.id.palceholder_layout);
        // While the list has no rows, the placeholder layout is shown in its place.
        listView.setEmptyView(placeholderLayout);
        list = new ArrayList<>();
        adapter = new WaitCheckAdapter(getActivity());
        setupListeners();

        // Covers a visible hint that arrived before the view existed. setUserVisibleHint skipped
        // refresh then because rootView was null, so the load starts here.
        if (visibleToUser && firstLoad) {
            firstLoad = false;
            refresh();
        }

        return rootView;
    }

    /**
     * Must be set before the first load, because refresh sends categoryId as the plate argument.
     */
    public void setCategoryId(String value){
        categoryId = value;
    }

    @Override
    public void setUserVisibleHint(boolean visible){
        visibleToUser = visible;
        if (visible) {
            // rootView is null until onCreateView runs, and refresh needs the list and adapter
            // created there. An early hint therefore only records visibility.
            if (firstLoad && rootView != null) {
                firstLoad = false;
                refresh();
            }
        } else {
            // Leaving the page cancels any toast still showing.
            ToastUtils2.cancelToast();
        }
    }

    private void refresh(){
        // Clearing and notifying first keeps old rows from showing while page 0 reloads.
        if (list != null && list.size() > 0) {
            list.clear(); adapter.notifyDataSetChanged();
        }
        page = 0;
        requestList(categoryId, String.valueOf(page), "10");
    }

    private void loadMore(){
        // For example, after pages 0 and 1 have loaded, page becomes 2 and "2" is sent; if that
        // request fails, page returns to 1.
        page++;
        requestList(categoryId, String.valueOf(page), "10");
    }

    private void setupListeners(){
        setupLabels();
        listView.setShowViewWhileRefreshing(true);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No request is sent without a network, so onRefreshComplete is called here to end
                // the pull indicator.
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
                    loadMore();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络连接不可用");
                }
            }
        });

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object object) {
                WaitCheckInfo bean = (WaitCheckInfo)object;
                Intent intent = new Intent(getActivity(), TaskCheckActivity.class);
                intent.putExtra("check_task_id", bean.id);
                // 44 is the request code the check screen's result will carry.
                startActivityForResult(intent, 44);
            }
        });
    }

    private void setupLabels(){
        // (true, false) selects the pull-down header and (false, true) the pull-up footer.
        ILoadingLayout upLabels = listView.getLoadingLayoutProxy(true, false);
        upLabels.setRefreshingLabel("加载中...");
        upLabels.setReleaseLabel("下拉刷新");
        upLabels.setPullLabel("下拉刷新");

        ILoadingLayout downLabels = listView.getLoadingLayoutProxy(false, true);
        downLabels.setReleaseLabel("上拉加载更多");
        downLabels.setRefreshingLabel("正在加载更多");
        // The footer shows no text while pulling, only the release and loading labels.
        downLabels.setPullLabel("");
    }

    private void requestList(String plate, String page, String size){
        // The dialog is shown for every request, pulls included. Both callbacks dismiss it in
        // their finally blocks.
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        String path = YjbApplication.getInstance().getSpUtil().getToken();
        String url = "https://tasks.example/api/task.php";
        // Page and size travel as strings, for example "0" and "10".
        PendListRequest request = new PendListRequest(plate, page, size, path, "Android", url);

        request.setSuccessListener(new PendListRequest.SuccessListener() {
            @Override
            public void onSuccess(String retString) {
                try {
                    String data = JsonHelper.getStringField(retString, "data");
                    String releaseList = JsonHelper.getStringField(data, "list");
                    JSONArray releaseArray = new JSONArray(releaseList);
                    // getString throws JSONException on a missing key, which ends the loop. Beans
                    // added before that point stay in the list.
                    for (int i = 0; i < releaseArray.length(); i++) {
                        JSONObject taskObject = (JSONObject) releaseArray.get(i);
                        WaitCheckInfo bean = new WaitCheckInfo();
                        bean.id = taskObject.getString("id");
                        bean.submitId = taskObject.getString("submitid");
                        bean.submitName = taskObject.getString("submit_name");
                        bean.createTime = taskObject.getString("create_time");
                        bean.taskIcon = taskObject.getString("task_icon");
                        bean.title = taskObject.getString("title");
                        list.add(bean);
                    }

                    // This reads the fragment's field, because the page parameter shadows it. Page
                    // 0 installs the adapter afresh; later pages were appended to the same list,
                    // so a notify is enough.
                    if (TaskWaitCheckFragment.this.page != 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setItems(list);
                        listView.setAdapter(adapter);
                    }
                } catch (Exception e){
                    Logger.log(TAG, e.toString());
                } finally {
                    // Only a pull leaves the list refreshing, so the header's last-updated label
                    // changes only after a pull.
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();

                        // getActivity returns null once the fragment is detached, and
                        // formatDateTime needs a Context.
                        if (getActivity() != null) {
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }

                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        request.setFailureListener(new PendListRequest.FailureListener() {
            @Override
            public void onFailure(String exception) {
                try {
                    // "noNetwork" and "sendError" are fixed markers. Any other value is read as a
                    // JSON body with a "message" field.
                    if (exception.equals("noNetwork")) {
                        ToastUtils2.showToast(getActivity(), "网络无连接");
                    } else if (exception.equals("sendError")) {
                        ToastUtils2.showToast(getActivity(), "获取数据失败，请检查网络连接");
                    } else {
                        String message = JsonHelper.getStringField(exception, "message");
                        ToastUtils2.showToast(getActivity(), message);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Undoes loadMore's increment so the next pull-up asks for the same page. Page
                    // 0 stays at 0.
                    if (TaskWaitCheckFragment.this.page > 0) {
                        TaskWaitCheckFragment.this.page--;
                    }
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        request.send();
    }

}

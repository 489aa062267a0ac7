/*
 * Shows a paged, pull-to-refresh list of check items for one user and opens an item's detail
 * screen on tap. setFilter supplies the user id and a list type. reloadList and loadMore then
 * choose one of three request classes from that type and ask for pages of 10. Each request's
 * callbacks parse the reply into the shared checkInfos list, update the adapter and the pull
 * state, and roll pageIndex back on failure. A server code "500" is treated as the end of the
 * data: pull-up is switched off and an empty view or footer is shown until the next reload turns
 * it back on.
 */
package com.syvevel.im.tryant.adapter.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.task.CheckInfo;
import com.syvevel.im.tryant.module.task.TaskCheckActivity;
import com.syvevel.im.tryant.request.ErrorListRequest;
import com.syvevel.im.tryant.request.PendListRequest;
import com.syvevel.im.tryant.request.SuccessListLoader;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckFragment extends Fragment {

    private static final String LOG_TAG = "MyReleaseFragments";
    /**
     * The three type constants pick the request that reloadList and loadMore send: "0" uses
     * PendListRequest, "1" uses SuccessListLoader and "2" uses ErrorListRequest.
     */
    private static final String TYPE_0 = "0";
    private static final String TYPE_1 = "1";
    private static final String TYPE_2 = "2";

    private PullToRefreshListView refreshListView;
    private ArrayList<CheckInfo> checkInfos;
    private CheckInfoAdapter adapter;
    private QMUITipDialog loadingDialog;
    private LinearLayout emptyView;
    private LinearLayout footerView;
    private ListView listView;
    private Handler handler;

    /**
     * Zero-based number of the page most recently requested. The request methods take a String
     * parameter with the same name, so their callbacks reach this field through CheckFragment.this
     * and read its value when the reply arrives.
     */
    private int pageIndex;
    private String userId;
    private String listType;
    /**
     * Stays true until a request callback clears it, so setUserVisibleHint only starts a load
     * while nothing has finished loading yet.
     */
    private boolean needsLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is the PullToRefreshListView itself, and listView is its inner
        // ListView, which is needed for adding and removing the footer.
        refreshListView = (PullToRefreshListView) inflater.inflate(R.layout.fragment_tryant_task_mine, container, false);
        listView = refreshListView.getRefreshableView();
        // The empty view and footer are inflated with no parent; only the "500" branch of a
        // failure callback attaches them.
        emptyView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view, null);
        // A new list is made each time the view is created, so items from an earlier view are not
        // kept.
        checkInfos = new ArrayList<>();
        adapter = new CheckInfoAdapter(getActivity());
        bindListeners();
        if (loadingDialog == null) {
            createLoadingDialog();
        }
        // Dismisses the tip dialogs after a delay; it has to exist before any tip is shown.
        handler = new Handler();
        return refreshListView;
    }

    /**
     * Must be called before reloadList can fetch anything, because both loaders do nothing while
     * userId is empty. An empty listType falls back to "0", and a value other than "0", "1" or "2"
     * makes both loaders send nothing.
     */
    public void setFilter(String id, String listType) {
        userId = id;
        if (TextUtils.isEmpty(listType)) {
            this.listType = "0";
        } else {
            this.listType = listType;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads when the page becomes visible, but only while needsLoad is still true. Failures
        // reported as empty, "noNetwork" or "sendError" leave it true, so the next time the page
        // is shown the load is tried again.
        if (isVisibleToUser && needsLoad) {
            reloadList();
        }
    }

    private void createLoadingDialog() {
        if (loadingDialog == null) {
            // Built once and reused: each request shows it at the start, and its callbacks dismiss
            // it.
            loadingDialog = new QMUITipDialog.Builder(getActivity()).setIconType(1).setTipWord("加载中...").create();
        }
    }

    private void showInfoTip(String content) {
        // Returns early because the dialog builder needs the activity as its context.
        if (getActivity() == null) {
            return;
        }
        QMUITipDialog infoTip = new QMUITipDialog.Builder(getActivity()).setIconType(3).setTipWord(content).create();
        infoTip.show();
        // The tip dismisses itself 1500 ms after it is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                infoTip.dismiss();
            }
        }, 1500L);
    }

    private void showErrorTip(String content) {
        QMUITipDialog errorTip = new QMUITipDialog.Builder(getActivity()).setIconType(2).setTipWord(content).create();
        errorTip.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                errorTip.dismiss();
            }
        }, 1500L);
    }

    /**
     * Starts again from page 0. Because pageIndex is 0, the success callback hands the list to the
     * adapter and attaches it, instead of only notifying it.
     */
    public void reloadList() {
        if (!TextUtils.isEmpty(userId)) {
            // Clears items from the last load and notifies the adapter so the list is redrawn
            // without them.
            if (checkInfos != null && checkInfos.size() > 0) {
                checkInfos.clear();
                adapter.notifyDataSetChanged();
            }
            if (refreshListView != null) {
                // Undoes the end-of-data state set by the "500" branch, turning pull-up back on
                // and taking away the footer.
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                listView.removeFooterView(footerView);
            }
            pageIndex = 0;
            if (TYPE_0.equals(listType)) {
                requestTasksType0(userId, String.valueOf(pageIndex), "10");
            } else if (TYPE_1.equals(listType)) {
                requestTasksType1(userId, String.valueOf(pageIndex), "10");
            } else if (TYPE_2.equals(listType)) {
                requestTasksType2(userId, String.valueOf(pageIndex), "10");
            }
        }
    }

    /**
     * Raises the page number before sending; the failure callbacks lower it again. For example,
     * with pageIndex 2, page "3" is requested, and if it fails pageIndex returns to 2, so the next
     * pull-up asks for page 3 again.
     */
    public void loadMore() {
        if (!TextUtils.isEmpty(userId)) {
            pageIndex++;
            // listType holds a single value, so at most one of these checks matches, even though
            // the second check is not an else branch.
            if (TYPE_0.equals(listType)) {
                requestTasksType0(userId, String.valueOf(pageIndex), "10");
            }
            if (TYPE_1.equals(listType)) {
                requestTasksType1(userId, String.valueOf(pageIndex), "10");
            } else if (TYPE_2.equals(listType)) {
                requestTasksType2(userId, String.valueOf(pageIndex), "10");
            }
        }
    }

    private void bindListeners() {
        setupPullLabels();
        refreshListView.setShowViewWhileRefreshing(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network, onRefreshComplete stops the pull indicator, because no request
                // callback will run to stop it.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    reloadList();
                } else {
                    refreshListView.onRefreshComplete();
                    showInfoTip("网络出错");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadMore();
                } else {
                    refreshListView.onRefreshComplete();
                    showInfoTip("网络出错");
                }
            }
        });
        // Tapping a row opens TaskCheckActivity and passes the item's id as the "check_task_id"
        // extra.
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object data) {
                CheckInfo checkInfo = (CheckInfo) data;
                Intent intent = new Intent(getActivity(), TaskCheckActivity.class);
                intent.putExtra("check_task_id", checkInfo.id);
                startActivity(intent);
            }
        });
    }

    private void setupPullLabels() {
        // Proxy (true, false) sets the labels for the pull-down header, and proxy (false, true)
        // sets the labels for the pull-up footer.
        ILoadingLayout startPull = refreshListView.getLoadingLayoutProxy(true, false);
        startPull.setRefreshingLabel("正在刷新....");
        startPull.setReleaseLabel("释放立即刷新");
        startPull.setPullLabel("下拉刷新");
        ILoadingLayout endPull = refreshListView.getLoadingLayoutProxy(false, true);
        endPull.setReleaseLabel("释放立即加载");
        endPull.setRefreshingLabel("正在加载...");
        endPull.setPullLabel("上拉加载");
    }

    /**
     * Shows the loading dialog and sends PendListRequest with the page number, the page size, the
     * saved token and the platform string "Android". The reply is handled by one of the two
     * listeners set below.
     */
    private void requestTasksType0(String userId, String pageIndex, String pageSize) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        PendListRequest request = new PendListRequest(userId, pageIndex, pageSize, YjbApplication.getInstance().getSpUtil().getToken(), "Android", "https://tasks.example/api/task.php");
        request.setSuccessListener(new PendListRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The reply must hold data.list as a JSON array whose objects each have the
                    // six string keys read below. getString throws on a missing key, which jumps
                    // to the catch, so items parsed before that key stay in checkInfos.
                    String data = JsonHelper.getStringField(response, "data");
                    String info = JsonHelper.getStringField(data, "list");
                    JSONArray jsonArray = new JSONArray(info);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        CheckInfo checkInfo = new CheckInfo();
                        checkInfo.id = jsonObject.getString("id");
                        checkInfo.submitId = jsonObject.getString("submitid");
                        checkInfo.submitName = jsonObject.getString("submit_name");
                        checkInfo.createTime = jsonObject.getString("create_time");
                        checkInfo.taskIcon = jsonObject.getString("task_icon");
                        checkInfo.title = jsonObject.getString("title");
                        checkInfos.add(checkInfo);
                    }
                    // On page 0 the list is given to the adapter and the adapter is attached to
                    // the view. Later pages were appended to the same list, so they only need a
                    // notify.
                    if (CheckFragment.this.pageIndex != 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setItems(checkInfos);
                        refreshListView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(LOG_TAG, e.toString());
                } finally {
                    // Cleared even when parsing failed, so a bad reply does not cause a reload on
                    // the next visibility change.
                    needsLoad = false;
                    // The last-updated label changes only when a pull gesture started this load,
                    // and it is set on the pull-down header only.
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                        if (getActivity() != null) {
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                            refreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                    loadingDialog.dismiss();
                }
            }
        });
        request.setFailureListener(new PendListRequest.FailureListener() {
            @Override
            public void onFailure(String error) {
                // Undoes the increment made by loadMore. A failed page 0 stays at 0.
                if (CheckFragment.this.pageIndex > 0) {
                    CheckFragment.this.pageIndex--;
                }
                try {
                    loadingDialog.dismiss();
                    // An empty string, "noNetwork" and "sendError" are plain markers. Any other
                    // error string is read as a JSON body with "code" and "message" fields.
                    if (TextUtils.isEmpty(error)) {
                        showInfoTip("系统出错");
                    } else if ("noNetwork".equals(error)) {
                        showInfoTip("网络出错");
                    } else if ("sendError".equals(error)) {
                        showInfoTip("请求失败");
                    } else {
                        // needsLoad is cleared only when the server answered; the marker errors
                        // above leave it set.
                        needsLoad = false;
                        String code = JsonHelper.getStringField(error, "code");
                        // Code "500" ends paging. With nothing loaded the empty view is shown;
                        // otherwise the footer goes under the last row. Mode PULL_FROM_START
                        // switches off pull-up until reloadList sets BOTH again.
                        if ("500".equals(code)) {
                            if (checkInfos.isEmpty()) {
                                refreshListView.setEmptyView(emptyView);
                            } else {
                                listView.addFooterView(footerView);
                            }
                            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            // Any other code shows the server's message, or a generic tip when the
                            // message is empty.
                            String message = JsonHelper.getStringField(error, "message");
                            if (!TextUtils.isEmpty(message)) {
                                showInfoTip(message);
                            } else {
                                showInfoTip("系统出错");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Reached when the error body cannot be parsed; the loading dialog is still
                    // dismissed here.
                    needsLoad = false;
                    e.printStackTrace();
                    Logger.log(LOG_TAG, e.toString());
                    loadingDialog.dismiss();
                } finally {
                    // Stops the pull indicator in every outcome of the failure, if a pull started
                    // this load.
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }

    /**
     * Same flow as requestTasksType0, using SuccessListLoader. This class's failure hook is
     * setErrorListener, and the request is started with request() instead of send().
     */
    private void requestTasksType1(String userId, String pageIndex, String pageSize) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        SuccessListLoader request = new SuccessListLoader(userId, pageIndex, pageSize, YjbApplication.getInstance().getSpUtil().getToken(), "Android", "https://tasks.example/api/task.php");
        request.setSuccessListener(new SuccessListLoader.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    String data = JsonHelper.getStringField(response, "data");
                    String info = JsonHelper.getStringField(data, "list");
                    JSONArray jsonArray = new JSONArray(info);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        CheckInfo checkInfo = new CheckInfo();
                        checkInfo.id = jsonObject.getString("id");
                        checkInfo.submitId = jsonObject.getString("submitid");
                        checkInfo.submitName = jsonObject.getString("submit_name");
                        checkInfo.createTime = jsonObject.getString("create_time");
                        checkInfo.taskIcon = jsonObject.getString("task_icon");
                        checkInfo.title = jsonObject.getString("title");
                        checkInfos.add(checkInfo);
                    }
                    if (CheckFragment.this.pageIndex != 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setItems(checkInfos);
                        refreshListView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(LOG_TAG, e.toString());
                } finally {
                    // The loading dialog is dismissed before the pull state is updated, in the
                    // reverse order from type 0, with the same result.
                    needsLoad = false;
                    loadingDialog.dismiss();
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                        if (getActivity() != null) {
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                            refreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                }
            }
        });
        request.setErrorListener(new SuccessListLoader.ErrorListener() {
            @Override
            public void onError(String error) {
                // Rolls back the page increment from loadMore, as in type 0.
                if (CheckFragment.this.pageIndex > 0) {
                    CheckFragment.this.pageIndex--;
                }
                try {
                    loadingDialog.dismiss();
                    if (TextUtils.isEmpty(error)) {
                        showInfoTip("系统出错");
                    } else if ("noNetwork".equals(error)) {
                        showInfoTip("网络出错");
                    } else if ("sendError".equals(error)) {
                        showInfoTip("请求失败");
                    } else {
                        needsLoad = false;
                        String code = JsonHelper.getStringField(error, "code");
                        if ("500".equals(code)) {
                            if (checkInfos.isEmpty()) {
                                refreshListView.setEmptyView(emptyView);
                            } else {
                                listView.addFooterView(footerView);
                            }
                            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            String message = JsonHelper.getStringField(error, "message");
                            if (!TextUtils.isEmpty(message)) {
                                showInfoTip(message);
                            } else {
                                showInfoTip("系统出错");
                            }
                        }
                    }
                } catch (Exception e) {
                    needsLoad = false;
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(LOG_TAG, e.toString());
                } finally {
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }
                }
            }
        });
        request.request();
    }

    /**
     * Same flow as requestTasksType0, using ErrorListRequest with setFailureListener and send().
     */
    private void requestTasksType2(String userId, String pageIndex, String pageSize) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        ErrorListRequest request = new ErrorListRequest(userId, pageIndex, pageSize, YjbApplication.getInstance().getSpUtil().getToken(), "Android", "https://tasks.example/api/task.php");
        request.setSuccessListener(new ErrorListRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    String data = JsonHelper.getStringField(response, "data");
                    String info = JsonHelper.getStringField(data, "list");
                    JSONArray jsonArray = new JSONArray(info);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        CheckInfo checkInfo = new CheckInfo();
                        checkInfo.id = jsonObject.getString("id");
                        checkInfo.submitId = jsonObject.getString("submitid");
                        checkInfo.submitName = jsonObject.getString("submit_name");
                        checkInfo.createTime = jsonObject.getString("create_time");
                        checkInfo.taskIcon = jsonObject.getString("task_icon");
                        checkInfo.title = jsonObject.getString("title");
                        checkInfos.add(checkInfo);
                    }
                    if (CheckFragment.this.pageIndex != 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setItems(checkInfos);
                        refreshListView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(LOG_TAG, e.toString());
                } finally {
                    needsLoad = false;
                    loadingDialog.dismiss();
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                        if (getActivity() != null) {
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                            refreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                }
            }
        });
        request.setFailureListener(new ErrorListRequest.FailureListener() {
            @Override
            public void onFailure(String error) {
                if (CheckFragment.this.pageIndex > 0) {
                    CheckFragment.this.pageIndex--;
                }
                try {
                    loadingDialog.dismiss();
                    if (TextUtils.isEmpty(error)) {
                        showInfoTip("系统出错");
                    } else if ("noNetwork".equals(error)) {
                        showInfoTip("网络出错");
                    } else if ("sendError".equals(error)) {
                        showInfoTip("请求失败");
                    } else {
                        needsLoad = false;
                        String code = JsonHelper.getStringField(error, "code");
                        if ("500".equals(code)) {
                            if (checkInfos.isEmpty()) {
                                refreshListView.setEmptyView(emptyView);
                            } else {
                                listView.addFooterView(footerView);
                            }
                            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            String message = JsonHelper.getStringField(error, "message");
                            if (!TextUtils.isEmpty(message)) {
                                showInfoTip(message);
                            } else {
                                showInfoTip("系统出错");
                            }
                        }
                    }
                } catch (Exception e) {
                    needsLoad = false;
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(LOG_TAG, e.toString());
                } finally {
                    // Unlike the other two failure callbacks, this one calls onRefreshComplete
                    // whenever the view exists, without first checking isRefreshing.
                    if (refreshListView != null) {
                        refreshListView.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }
}

/*
 * Lists the tasks the user has accepted, ten per page, in a pull-to-refresh list. The first time
 * the fragment becomes visible, and on each pull-down, refreshData clears takeinList and asks for
 * page 0. Pull-up calls loadNextPage, which raises pageIndex and asks for the next page. The
 * success callback appends the rows to takeinList; on page 0 it also hands the list to the adapter
 * and sets that adapter on the view. An error reply with code "500" marks the end of the list: it
 * shows the empty view or the footer and disables pull-up until the next refreshData. Tapping a
 * row opens TakeinDetailActivity with that item.
 */
package com.syvevel.im.tryant.module.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.task.TakeinTaskAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.task.TakeinInfo;
import com.syvevel.im.tryant.request.InvolveListRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接受任务列表Fragment类实现
 */
public class TakeinListFragment extends Fragment {
    /**
     * Log tag for exceptions caught in the request callbacks.
     */
    private static final String TAG = TakeinListFragment.class.getSimpleName();

    private View rootView;

    private PullToRefreshListView refreshListView;
    //刷新ListView的主要成员
    private ListView listView;

    //空视图
    private LinearLayout emptyView;

    //底布提示
    private LinearLayout footerView;

    //任务列表适配器
    private TakeinTaskAdapter adapter;
    /**
     * Holds every row loaded since the last refreshData. Later pages append to it and then call
     * notifyDataSetChanged.
     */
    private ArrayList<TakeinInfo> takeinList;

    //当前页码记录参数
    private int pageIndex;
    /**
     * Stays 0 until the fragment first becomes visible, then is set to 5. Any non-zero value stops
     * setUserVisibleHint from loading again.
     */
    private int loadState;


    /**
     * 用于延时关闭提示框
     */
    private Handler handler;

    //加载中Dialog
    private QMUITipDialog loadingDialog;

    /**
     * Fragment生命周期重写函数：当fragment初始化加载时
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the view to its container.
        rootView = inflater.inflate(R.layout.fragment_task_mypart, container, false);
        createLoadingDialog();

        //绑定组件
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        listView = refreshListView.getRefreshableView();
        // The empty view and the footer are inflated with no parent. They are attached only when a
        // code "500" reply arrives.
        emptyView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view, null);

        // The adapter starts out empty. It is set on the list only after the first page succeeds.
        adapter = new TakeinTaskAdapter(getActivity());
        takeinList = new ArrayList<TakeinInfo>();

        bindListeners();
        return rootView;
    }

    /**
     * Fragment生命周期重写函数：当fragment惰性加载时调用
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible triggers the first load, once. Becoming hidden cancels any toast still
        // on screen.
        if (isVisibleToUser) {
            if (loadState == 0) {
                loadState = 5;
                refreshData();
            }
        } else {
            ToastUtils2.cancelToast();
        }
    }

    //加载中dialog
    private void createLoadingDialog() {
        // Creates the dialog only once, so repeated calls reuse it.
        if (loadingDialog == null) {
            loadingDialog = new QMUITipDialog.Builder(getActivity())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("加载中...")
                    .create();
        }
    }

    private void showTipDialog(String msg) {
        // The handler is created on first use, on the thread that calls this method.
        if (handler == null) {
            handler = new Handler();
        }
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    /**
     * 刷新数据集
     */
    private void refreshData() {
        // Clears and notifies first, so the old rows disappear before the new page arrives.
        if (takeinList != null && takeinList.size() > 0) {
            takeinList.clear();
            adapter.notifyDataSetChanged();
        }

        // Restores pull-up, which a code "500" reply set to PULL_FROM_START, and removes the
        // end-of-list footer.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.removeFooterView(footerView);
        pageIndex = 0;
        requestList(Integer.toString(pageIndex), "10");
    }

    /**
     * 加载同一类目更多数据
     */
    private void loadNextPage() {
        // Raises the page before the request. On "noNetwork" or "sendError" the error callback
        // lowers it again. Example: at page 2 a pull-up sends "3"; a "sendError" reply sets
        // pageIndex back to 2, so the next pull-up asks for "3" again.
        pageIndex = pageIndex + 1;
        requestList(Integer.toString(pageIndex), "10");
    }

    /**
     * 绑定刷新索引组件相关事件
     */
    private void bindListeners() {
        setRefreshLabels();
        refreshListView.setShowViewWhileRefreshing(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network, no request is made. onRefreshComplete resets the pulled header
                // or footer so the list can be pulled again.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    refreshData();
                } else {
                    refreshListView.onRefreshComplete();
                    showTipDialog("网络出错");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadNextPage();
                } else {
                    refreshListView.onRefreshComplete();
                    showTipDialog("网络出错");
                }
            }
        });

        //列表点击事件
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object o) {
                // The row is passed whole as a Serializable extra, and TakeinDetailActivity reads
                // it with getSerializable.
                TakeinInfo item = (TakeinInfo) o;
                Intent intent = new Intent(getActivity(), TakeinDetailActivity.class);
                intent.putExtra("take_in_info", item);
                startActivity(intent);
            }
        });
    }

    /*
     * 设置头布脚布信息
     */
    private void setRefreshLabels() {
        // (true, false) targets the pull-down header and (false, true) the pull-up footer, so each
        // gets its own labels.
        ILoadingLayout start = refreshListView.getLoadingLayoutProxy(true, false);
        start.setRefreshingLabel("正在刷新....");
        start.setReleaseLabel("释放立即刷新");
        start.setPullLabel("下拉刷新");

        ILoadingLayout end = refreshListView.getLoadingLayoutProxy(false, true);
        end.setReleaseLabel("释放立即加载");
        end.setRefreshingLabel("正在加载...");
        end.setPullLabel("上拉加载");
    }

    /**
     * 接口加载数据列表
     */
    private void requestList(String page, String limit) {
        // Only the first page shows the blocking dialog; later pages show progress in the pull-up
        // footer.
        if (pageIndex == 0) {
            loadingDialog.show();
        }
        // The user id is passed to the request twice, in two parameter slots.
        final InvolveListRequest request = new InvolveListRequest(YjbApplication.getInstance().getSpUtil().getUserId(),
                page, limit, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://tasks.example/api/task.php");
        request.setSuccessCallback(new InvolveListRequest.InvolveSuccessCallback() {
            @Override
            public void onSuccess(String message) {
                try {
                    // The rows sit under "data", then "list". getString throws if a row lacks a
                    // key, which ends the loop; rows added before it stay in takeinList.
                    String listInfo = JsonHelper.getStringField(message, "data");
                    String orderList = JsonHelper.getStringField(listInfo, "list");
                    JSONArray array = new JSONArray(orderList);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        TakeinInfo info = new TakeinInfo();
                        info.id = object.getString("id");
                        info.publishId = object.getString("publishid");
                        info.releaseId = object.getString("releaseid");
                        info.title = object.getString("title");
                        info.goldOne = object.getString("gold_one");
                        info.reviewStatus = object.getString("reviewstatus");    //审核状态
                        info.createTime = object.getString("create_time");
                        info.taskType = object.getString("class");    //任务类型
                        info.publishName = object.getString("publish_name");   //发布任务昵称
                        info.taskIcon = object.getString("task_icon");   //任务图片

                        takeinList.add(info);
                    }
                    // Page 0 sets the adapter on the list again after refreshData cleared it.
                    // Later pages only notify it.
                    if (pageIndex == 0) {
                        adapter.setItems(takeinList);
                        refreshListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, e.toString());
                    // Notifies so that any rows added before the exception are shown.
                    adapter.notifyDataSetChanged();
                } finally {
                    request.cancel();
                    // Stamps the last-updated label only when a pull started the refresh, not on
                    // the first automatic load.
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();

                        // getActivity returns null once the fragment is detached, so the date
                        // label is skipped then.
                        if (getActivity() != null) {
                            String label = DateUtils.formatDateTime(getActivity(),
                                    System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);

                            refreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });

        request.setErrorCallback(new InvolveListRequest.InvolveErrorCallback() {
            @Override
            public void onError(String message) {
                try {
                    // Empty text, "noNetwork" and "sendError" are fixed signals. Any other text is
                    // read as JSON with "code" and "message" fields.
                    if (TextUtils.isEmpty(message)) {
                        showTipDialog("系统出错");
                        return;
                    }

                    if ("noNetwork".equals(message)) {
                        // Undoes loadNextPage's increment so the failed page is asked for again.
                        // At page 0 there is nothing to undo.
                        if (pageIndex > 0) {
                            pageIndex = pageIndex - 1;
                        }
                        showTipDialog("网络出错");
                        return;
                    }

                    if ("sendError".equals(message)) {
                        if (pageIndex > 0) {
                            pageIndex = pageIndex - 1;
                        }
                        showTipDialog("请求失败");
                        return;
                    }
                    String errorMsg = JsonHelper.getStringField(message, "message");
                    String code = JsonHelper.getStringField(message, "code");
                    // Code "500" is treated as no more data. With no rows the empty view is shown,
                    // otherwise the footer. Mode PULL_FROM_START disables pull-up until
                    // refreshData sets BOTH again.
                    if ("500".equals(code)) {
                        if (takeinList.isEmpty()) {
                            refreshListView.setEmptyView(emptyView);
                        } else {
                            listView.addFooterView(footerView);
                        }
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        return;
                    }
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showTipDialog(errorMsg);
                        return;
                    }
                    // Fallback when the JSON has neither code "500" nor a non-empty message.
                    showTipDialog("系统出错");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, e.toString());
                } finally {
                    // Cancels the request, ends any running pull, and closes the loading dialog,
                    // as on success.
                    request.cancel();
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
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

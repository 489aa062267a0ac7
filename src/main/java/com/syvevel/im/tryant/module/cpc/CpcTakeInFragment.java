/*
 * Shows the signed-in user's taken tasks in a pull-to-refresh list, fetched from the server by
 * TakeinTaskFetcher ten rows at a time. The first page loads once, when the fragment is both
 * visible and has a view. After that, pull-down reloads from page 0 and pull-up appends the next
 * page. The refresh listeners and the fetcher callbacks share taskList, currentPage, the list mode
 * and the footer: success appends rows, and failure either winds back the page or marks the end of
 * the data. Tapping a row opens CpcTakeInDetailActivity for that row's task id.
 */
package com.syvevel.im.tryant.module.cpc;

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
import com.syvevel.im.tryant.adapter.CpcTakeInAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.cpc.CpcTakeInItem;
import com.syvevel.im.tryant.request.TakeinTaskFetcher;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class CpcTakeInFragment extends Fragment {

    /**
     * Matches the "task_id" literal that the item click puts into the detail Intent.
     */
    public static final String TASK_ID_KEY = "task_id";

    private View rootView;

    private PullToRefreshListView refreshListView;
    private LinearLayout footerView;
    private LinearLayout emptyView;
    private CpcTakeInAdapter adapter;

    private Handler handler;

    private ArrayList<CpcTakeInItem> taskList;

    private QMUITipDialog tipDialog;

    private static final String TAG = CpcTakeInFragment.class.getSimpleName();

    private int currentPage;
    /**
     * Stays 0 until the first load starts, then becomes 3 and is never reset in this class, so the
     * automatic first load happens at most once.
     */
    private int loadState;
    private ListView listView;


    public CpcTakeInFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the views and helpers before anything can load, because loadTasks needs tipDialog,
     * adapter, taskList and handler to exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mytakein_cpc, container, false);
        initViews();
        taskList = new ArrayList<>();
        adapter = new CpcTakeInAdapter(getActivity());
        handler = new Handler();
        initTipDialog();
        initListeners();
        // A page shown before its view existed loads now.
        setUserVisibleHint(getUserVisibleHint());
        return rootView;
    }

    /**
     * The footer and empty views are inflated with no parent because the list adds them later.
     * emptyView keeps its first instance if the view is rebuilt, while footerView is inflated
     * again.
     */
    private void initViews() {
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view, null);
        if (emptyView == null) {
            emptyView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        }
        listView = refreshListView.getRefreshableView();
    }

    /**
     * Loads only when the page is visible, has never loaded (loadState 0) and onCreateView has
     * run, since loadTasks touches the views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && loadState == 0 && rootView != null) {
            loadState = 3;
            // 开始加载数据
            currentPage = 0;
            loadTasks(String.valueOf(0), String.valueOf(10));
        }
    }

    private void initTipDialog() {
        if (tipDialog == null) {
            tipDialog = new QMUITipDialog.Builder(getActivity())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("")
                    .create();
        }
    }

    /**
     * Builds a new dialog on each call, apart from the shared loading tipDialog. The Runnable
     * holds this local dialog and closes it 1.5 seconds later through handler.
     */
    private void showToast(String content) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(3)
                .setTipWord(content)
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
     * Pull-down restarts at page 0, and pull-up asks for currentPage + 1. With no network, each
     * one only ends the refresh animation and shows a notice.
     */
    private void initListeners() {
        setupRefreshLabels();
        refreshListView.setShowViewWhileRefreshing(true);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (taskList != null && taskList.size() > 0) {
                        taskList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Undoes the end-of-data state from the "500" failure branch: pull-up is
                    // allowed again and the footer added there is removed.
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    listView.removeFooterView(footerView);
                    currentPage = 0;
                    loadTasks(String.valueOf(0), String.valueOf(10));
                } else {
                    refreshListView.onRefreshComplete();
                    showToast("");
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // The page is raised before the request. On failure, the failure callback
                    // lowers it again, so a retry asks for the same page; for example, a failed
                    // page 3 leaves currentPage at 2.
                    currentPage++;
                    loadTasks(Integer.toString(currentPage), String.valueOf(10));
                } else {
                    refreshListView.onRefreshComplete();
                    showToast("");
                }
            }
        });

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object data) {
                CpcTakeInItem takeInItem = (CpcTakeInItem) data;
                Intent intent = new Intent(getActivity(), CpcTakeInDetailActivity.class);
                intent.putExtra("task_id", takeInItem.taskId);
                getActivity().startActivity(intent);
            }
        });

    }

    /**
     * The (true, false) proxy holds the pull-down header labels, and the (false, true) proxy holds
     * the pull-up footer labels.
     */
    private void setupRefreshLabels() {
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("");// 刷新时
        startLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
        startLabels.setPullLabel("");

        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setReleaseLabel("上拉加载更多");// 上拉达到一定距离时，显示的提示
        endLabels.setRefreshingLabel("正在加载更多");// 刷新时
        endLabels.setPullLabel("");
    }

    /**
     * Shows the loading dialog, then sends one page request for the stored user id. Either
     * callback later closes the dialog and ends any pull refresh.
     */
    private void loadTasks(String page, String rows) {
        tipDialog.show();
        TakeinTaskFetcher fetcher = new TakeinTaskFetcher(YjbApplication.getInstance().getSpUtil().getUserId(),
                page, rows, YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://cpc.example/api/cpcclick.php");
        fetcher.setSuccessListener(new TakeinTaskFetcher.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The rows are read from the "list" array inside the response's "data" object.
                    String data = JsonHelper.getStringField(result, "data");
                    String list = JsonHelper.getStringField(data, "list");

                    JSONArray contentArray = new JSONArray(list);
                    for (int i = 0; i < contentArray.length(); i ++ ){
                        JSONObject jsonObject = (JSONObject) contentArray.get(i);
                        CpcTakeInItem takeInItem = new CpcTakeInItem();
                        takeInItem.taskId = jsonObject.getString("task_id");
                        takeInItem.advTitle = jsonObject.getString("adv_title");
                        takeInItem.realPrice = jsonObject.getString("real_price");
                        takeInItem.isReport = jsonObject.getString("is_report");
                        takeInItem.detail = jsonObject.getString("");
                        takeInItem.username = jsonObject.getString("username");
                        takeInItem.createTime = jsonObject.getString("create_time");
                        // Rows are appended, so later pages extend the list that earlier pages
                        // filled. If parsing fails partway, the rows added before the failure stay
                        // in taskList.
                        taskList.add(takeInItem);
                    }

                    // Only page 0 binds taskList to the adapter and attaches it to the list. Later
                    // pages just notify the adapter that is already attached.
                    if (currentPage == 0) {
                        adapter.setItems(taskList);
                        refreshListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    tipDialog.dismiss();
                    // The refresh is ended only if a pull started it. The last-updated label needs
                    // an attached Activity, because formatDateTime needs a Context.
                    if(refreshListView != null) {
                        if(refreshListView.isRefreshing()) {
                            refreshListView.onRefreshComplete();
                            if(getActivity() != null) {
                                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);
                                // 更新下拉刷新，上拉加载更多的时间
                                refreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                                        "" + label + "");
                            }
                        }
                    }
                }
            }
        });

        fetcher.setFailureListener(new TakeinTaskFetcher.FailureListener() {
            @Override
            public void onFailure(String result) {

                try {
                    // Each early return below still runs the finally block, so the page is rolled
                    // back and the refresh is ended in those cases too.
                    tipDialog.dismiss();
                    if (TextUtils.isEmpty(result)) {
                        showToast("");
                        return;
                    }

                    if ("noNetwork".equals(result)) {
                        showToast("");
                        return;
                    }

                    if ("sendError".equals(result)) {
                        showToast("");
                        return;
                    }

                    String message;
                    message = JsonHelper.getStringField(result, "message");

                    // Code "500" is treated as the end of data. With no rows the empty view is
                    // shown; otherwise a footer is added under the rows. Pull-up is then turned
                    // off until the next pull-down.
                    if ("500".equals(JsonHelper.getStringField(result, "code"))) {
                        if (taskList.isEmpty()) {
                            refreshListView.setEmptyView(emptyView);
                        } else {
                            listView.addFooterView(footerView);
                        }
                        // 没有更多数据了, 只保留下拉刷新
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else if (!TextUtils.isEmpty(message)) {
                        showToast(message);
                    } else {
                        // 这个就是返回的错误信息在result里面
                        showToast(result);
                    }
                } catch (Exception e) {
                    tipDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    // Rolls back the increment made by pull-up. A failed page 0 stays at 0.
                    if (currentPage > 0) {
                        currentPage--;
                    }
                    if (refreshListView != null) {
                        if (refreshListView.isRefreshing()) {
                            refreshListView.onRefreshComplete();
                        }
                    }
                }
            }
        });
        fetcher.fetch();
    }
}

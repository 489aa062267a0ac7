/*
 * Shows the income entries for the stored user id as a paged pull-to-refresh list, fetched ten
 * rows per page. The first time the fragment becomes visible, and on every pull-down, refreshData
 * resets to page 0 and clears the rows. Pull-up calls loadMore for the next page. Both paths end
 * in requestTakeinList. Its success callback appends the parsed rows to items, and its error
 * callback steps the page back; on code 500 it treats the list as exhausted and turns pull-up off.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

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

import com.log.Logger;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.InvolveListRequest;
import com.syvevel.im.tryant.adapter.TakeInAdapter;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.TakeInInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 进账详情
 *
 */

public class TakeinFragmentHt extends Fragment {

    private static final String TAG = TakeinFragmentHt.class.getSimpleName();
    private View rootView;
    private PullToRefreshListView pullListView;
    /**
     * Zero until the first automatic load. setUserVisibleHint then sets it to a nonzero value, so
     * that load happens only once per fragment instance.
     */
    private int loadFlag;
    private QMUITipDialog loadingDialog;
    private TakeInAdapter adapter;
    /**
     * Holds the rows of every page loaded since the last refresh, and is handed to the adapter
     * through setEntries when page 0 arrives.
     */
    private ArrayList<TakeInInfo> items;
    /**
     * Its only use is to close tip dialogs after a delay.
     */
    private Handler handler = new Handler();
    /**
     * Added below the list only when the server answers code 500 while rows are already shown;
     * refreshData removes it again.
     */
    private LinearLayout footerView;
    private LinearLayout emptyView;
    private ListView actualListView;
    /**
     * Zero-based index of the page last requested. The error callback steps it back so that a
     * failed page is asked for again.
     */
    private int page;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mytakein_ht, container, false);
        initViews();
        initLoadingDialog();
        items = new ArrayList<>();
        // The adapter must exist before initEvents, which registers its click listeners on it. It
        // is attached to the list view only once page 0 arrives.
        adapter = new TakeInAdapter(getActivity());
        initEvents();
        return rootView;
    }

    private void initViews() {
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view, null);
        // Inflated only while the field is still null, so a later onCreateView on the same
        // instance reuses the existing empty view.
        if (emptyView == null)
            emptyView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        actualListView = pullListView.getRefreshableView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the first call that reports the fragment as visible while loadFlag is still 0 loads
        // data; later visibility changes leave the list as it is.
        if (isVisibleToUser && loadFlag == 0) {
            loadFlag = 0x2C;
            refreshData();
        }
    }

    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new QMUITipDialog.Builder(getActivity()).
                    setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("加载中...").create();
        }
    }

    private void showTipToast(String tipstr) {
        final QMUITipDialog tipToast = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(tipstr)
                .create();
        tipToast.show();
        // Posted on the fragment's handler so that the failure tip closes by itself after 1500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipToast.dismiss();
            }
        }, 1500);
    }

    /**
     * Undoes the end-of-list state that a code 500 error sets, by allowing both pull directions
     * again and removing the footer. It then clears the rows and requests page 0 with ten rows.
     */
    private void refreshData() {
        pullListView.setMode(PullToRefreshListView.Mode.BOTH);
        actualListView.removeFooterView(footerView);
        if (items != null && items.size() > 0) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        page = 0;
        requestTakeinList("" + page, "" + 10);
    }

    private void loadMore() {
        // Advanced before the request is sent. For example, page 2 becomes 3, and if that request
        // fails, onError steps it back to 2.
        page += 1;
        requestTakeinList("" + page, "" + 10);
    }

    private void initEvents() {
        initPullLabels();
        pullListView.setShowViewWhileRefreshing(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network the refresh is ended, a tip is shown and no request is sent. The
                // same applies to pull-up.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    refreshData();
                } else {
                    pullListView.onRefreshComplete();
                    showTipToast("网络出错");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadMore();
                } else {
                    pullListView.onRefreshComplete();
                    showTipToast("网络出错");
                }
            }
        });

        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void accept(Object item) {
                TakeInInfo info = (TakeInInfo) item;
                // The detail screen receives the tapped entry's id under the key task_id.
                Intent intent = new Intent(getActivity(), TakeinDetailActivityHt.class);
                intent.putExtra("task_id", info.taskId);
                getActivity().startActivity(intent);
            }
        });

        adapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object item) {

            }
        });

    }

    /**
     * 初始化下拉加载更多的文字
     */
    private void initPullLabels() {
        ILoadingLayout pullDownLabel = pullListView.getLoadingLayoutProxy(true, false);
        pullDownLabel.setRefreshingLabel("加载中...");
        pullDownLabel.setReleaseLabel("下拉刷新");
        pullDownLabel.setPullLabel("下拉刷新");

        ILoadingLayout pullUpLable = pullListView.getLoadingLayoutProxy(false, true);
        pullUpLable.setReleaseLabel("上拉加载更多");
        pullUpLable.setRefreshingLabel("正在加载更多");
        // With an empty pull label, the pull-up footer shows text only on release and while
        // loading.
        pullUpLable.setPullLabel("");
    }

    private void requestTakeinList(String page, String count) {
        // Shown for every page request, including pull gestures. Each callback path closes it
        // again.
        loadingDialog.show();
        // Sends the stored user id twice, the page index and row count as strings, a fixed client
        // type and a fixed endpoint address.
        InvolveListRequest request = new InvolveListRequest(YjbApplication.getInstance().getSpUtil().getUserId(), page, count,
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://traffic.example/api/manual.php");
        request.setSuccessCallback(new InvolveListRequest.InvolveSuccessCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    // The rows sit under data.list in the response. A missing field or a parse
                    // error jumps to the catch, and rows already added stay in items without the
                    // adapter being updated.
                    String dataJson = JsonHelper.getStringField(content, "data");
                    String json = JsonHelper.getStringField(dataJson, "list");
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        TakeInInfo item = new TakeInInfo();
                        item.taskId = object.getString("id");
                        item.surfId = object.getString("surfid");
                        item.realPrice = object.getString("real_price");
                        item.publishName = object.getString("publish_name");
                        item.surfIcon = object.getString("surf_icon");
                        item.siteName = object.getString("sitename");
                        item.ip = object.getString("ip");
                        item.createTime = object.getString("create_time");
                        items.add(item);
                    }
                    // On page 0, setEntries is called and the adapter is attached to the view
                    // again; later pages only call notifyDataSetChanged.
                    if (TakeinFragmentHt.this.page == 0) {
                        adapter.setEntries(items);
                        pullListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    loadingDialog.dismiss();
                    // Only a request that is in the refreshing state gets completed here. The
                    // last-updated time is always written to the pull-down header, even when a
                    // pull-up has just finished.
                    if (pullListView != null && pullListView.isRefreshing()) {
                        pullListView.onRefreshComplete();
                        if (getActivity() != null) {
                            String label = DateUtils.formatDateTime(getActivity(),
                                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                            | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                            pullListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                }
            }
        });

        request.setErrorCallback(new InvolveListRequest.InvolveErrorCallback() {
            @Override
            public void onError(String error) {
                try {
                    // Undoes the increment from loadMore so that the next pull-up asks for the
                    // same page again; page 0 stays at 0.
                    if (TakeinFragmentHt.this.page > 0) {
                        TakeinFragmentHt.this.page -= 1;
                    }
                    loadingDialog.dismiss();
                    // An empty error, noNetwork and sendError are fixed markers, each with its own
                    // tip. Any other error text is read as JSON with message and code fields.
                    if (TextUtils.isEmpty(error)) {
                        showTipToast("系统出错");
                        return;
                    }
                    if ("noNetwork".equals(error)) {
                        showTipToast("网络出错");
                        return;
                    }
                    if ("sendError".equals(error)) {
                        showTipToast("请求失败");
                        return;
                    }
                    String tipMsg = JsonHelper.getStringField(error, "message");
                    String code = JsonHelper.getStringField(error, "code");
                    // Code 500 is taken to mean there are no more rows, and no tip is shown. An
                    // empty list shows the empty view, otherwise the footer is appended, and
                    // pull-up stays off until the next refreshData.
                    if ("500".equals(code)) {
                        if (items.isEmpty()) {
                            pullListView.setEmptyView(emptyView);
                        } else {
                            actualListView.addFooterView(footerView);
                        }
                        pullListView.setMode(PullToRefreshListView.Mode.PULL_FROM_START);
                        return;
                    }
                    if (!TextUtils.isEmpty(tipMsg)) {
                        showTipToast(tipMsg);
                        return;
                    }
                    // When the message field is empty, the raw error text itself is shown.
                    showTipToast(error);
                } catch (Exception e) {
                    // The dialog is closed again here, so it ends up dismissed whichever step
                    // threw.
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    if (pullListView != null && pullListView.isRefreshing()) {
                        pullListView.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }
}

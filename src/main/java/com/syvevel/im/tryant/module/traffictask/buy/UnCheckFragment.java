/*
 * Shows a pull-to-refresh list of orders from the buy_traff endpoint with list type "1". It loads
 * the first page the first time the page becomes visible and loads more pages on pull-up.
 * fetchOrders appends parsed rows to the orders list the adapter holds, and uses pageIndex to
 * choose between rebinding and notifying the adapter. A tap records the order in selectedOrder and
 * opens the detail screen with request code 15. A successful return with that code removes the
 * recorded order from the list without a new request.
 */
package com.syvevel.im.tryant.module.traffictask.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.syvevel.im.server.ServerConstants;
import com.syvevel.im.tryant.adapter.traffic.UncheckedTrafficAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.trafic.OrderNumInfo;
import com.syvevel.im.tryant.model.trafic.buy.UnCheckOrderItem;
import com.syvevel.im.tryant.request.MyTaskListRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流量顾客未审核标签页
 */
public class UnCheckFragment extends Fragment {
    private View rootView;
    private PullToRefreshListView listView;
    private LinearLayout emptyView;
    /**
     * Zero-based page counter: reloadFirstPage sets it to 0, loadNextPage increments it, and
     * onSuccess checks it to decide whether the adapter is rebound.
     */
    private int pageIndex;
    /**
     * Single list handed to the adapter through setOrders. Requests append to it, reloads clear it
     * in place, and onActivityResult removes from it.
     */
    private ArrayList<UnCheckOrderItem> orders;
    private UncheckedTrafficAdapter adapter;
    /**
     * Order last tapped, which is removed from orders when the detail screen returns OK. It is
     * null until the first tap and stays set after removal.
     */
    private UnCheckOrderItem selectedOrder;

    /**
     * Makes the first visible call load page one exactly once.
     */
    private boolean awaitingFirstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_traffic_buy_uncheck, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        emptyView = (LinearLayout) rootView.findViewById(R.id
                .palceholder_layout);
        listView.setEmptyView(emptyView);
        orders = new ArrayList<>();
        adapter = new UncheckedTrafficAdapter(getActivity());
        // Must run after listView and adapter exist, since it sets labels and listeners on both.
        initListeners();
        return rootView;
    }

    /**
     * @param isVisibleToUser true 是可见 false不可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The flag is cleared before loading, so later visibility changes do not reload; fresh
            // data after that comes from the pull gestures.
            if (awaitingFirstLoad) {
                awaitingFirstLoad = false;
                reloadFirstPage();
            }
        } else {
            // When the page is hidden, any toast still showing is cancelled so it does not linger
            // over another page.
            ToastUtils2.cancelToast();
        }
    }

    /**
     * 订单详情页返回成功时，从列表中移除所选订单。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 15 is the code the click listener passes to startActivityForResult; other codes and
        // non-OK results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 15) {
            // There is nothing to remove if no order was tapped yet or the list is empty.
            if (orders == null || selectedOrder == null || orders.size() == 0) {
                return;
            }
            // Removes the first element equal to selectedOrder, then redraws the rows.
            orders.remove(selectedOrder);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the list in place, because the adapter holds this same list; with an empty list the
     * clear and notify are skipped. Then requests first_row "0" with ten rows.
     */
    private void reloadFirstPage() {
        if (orders != null && orders.size() > 0) {
            orders.clear();
            adapter.notifyDataSetChanged();
        }
        pageIndex = 0;
        fetchOrders(String.valueOf(pageIndex), "10");
    }

    private void loadNextPage() {
        // The counter advances before the request and is multiplied by the page size to give
        // first_row. For example, the second pull-up after a reload sends "20".
        pageIndex++;
        fetchOrders(String.valueOf(pageIndex * 10), "10");
    }

    private void initListeners() {
        initLabels();
        /**
         * 开启下拉动画
         */
        listView.setShowViewWhileRefreshing(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Without a network the gesture's refresh state is ended at once, since no request
                // callback will end it.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    reloadFirstPage();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络连接不可用");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadNextPage();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络连接不可用");
                }
            }
        });

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object object) {
                // Kept for onActivityResult, which removes this order if the detail screen returns
                // OK; the cast relies on the adapter passing an UnCheckOrderItem.
                selectedOrder = (UnCheckOrderItem) object;

                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                OrderNumInfo orderNumInfo = new OrderNumInfo();
                orderNumInfo.status = "uncheck";
                // id is filled from the order's id, not from orderId.
                orderNumInfo.id = selectedOrder.id;
                intent.putExtra("order_num_info_obj", orderNumInfo);
                // Request code 15 ties the detail screen's result back to onActivityResult.
                startActivityForResult(intent, 15);
            }
        });

        // The long-press listener is registered with an empty body, so a long press has no effect.
        adapter.setOnItemLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object object) {
            }
        });
    }

    /**
     * The header proxy (pull-down) and the footer proxy (pull-up) get separate labels; the
     * footer's pull label is left empty.
     */
    private void initLabels() {
        ILoadingLayout headerLabels = listView.getLoadingLayoutProxy(true, false);
        headerLabels.setRefreshingLabel("加载中...");
        headerLabels.setReleaseLabel("下拉刷新");
        headerLabels.setPullLabel("下拉刷新");
        ILoadingLayout footerLabels = listView.getLoadingLayoutProxy(false, true);
        footerLabels.setReleaseLabel("上拉加载更多");
        footerLabels.setRefreshingLabel("正在加载更多");
        footerLabels.setPullLabel("");
    }

    /**
     * Builds a request for the current user with list type "1", the given row offset and count,
     * and the buy_traff endpoint, attaches both callbacks and sends it; results reach the list
     * only through those callbacks.
     */
    private void fetchOrders(String first_row, String maxResult) {
        MyTaskListRequest request = new MyTaskListRequest(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "1",
                first_row, maxResult,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://server.example/tuhaoapi/buy_traff.php");
        request.setSuccessListener(new MyTaskListRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Expects the response's data object to hold a list array. Each element needs
                    // id, url, order_id and total_gold, or getString throws and parsing stops with
                    // the rows already added kept.
                    String data = JsonHelper.getStringField(response, "data");
                    String orderList = JsonHelper.getStringField(data, "list");
                    JSONArray jsonarr = new JSONArray(orderList);

                    for (int i = 0; i < jsonarr.length(); i++) {
                        JSONObject jsonobj = (JSONObject) jsonarr.get(i);

                        UnCheckOrderItem info = new UnCheckOrderItem();
                        info.id = jsonobj.getString("id");
                        info.url = jsonobj.getString("url");
                        info.orderId = jsonobj.getString("order_id");
                        info.totalGold = jsonobj.getString("total_gold");
                        orders.add(info);
                    }
                    // On the first page the adapter is given the list and set on the view again.
                    // Later pages only notify, since their rows were appended to the list the
                    // adapter already holds.
                    if (pageIndex == 0) {
                        adapter.setOrders(orders);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A parse failure is only logged, and the list keeps whatever was added before
                    // it.
                    Logger.error(ServerConstants.TAG, e.toString());
                } finally {
                    // The refresh state is ended, and the header's last-updated time set, only
                    // when a refresh was running. The time also needs an attached activity for its
                    // formatting context.
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        if (getActivity() != null && listView != null) {
                            listView.onRefreshComplete();
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                }
            }
        });
        request.setErrorListener(new MyTaskListRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    // Shows the error response's message field as a toast; if reading it throws,
                    // the failure is logged instead.
                    String msg = JsonHelper.getStringField(response, "message");
                    ToastUtils2.showToast(getActivity(), msg);
                } catch (Exception e) {
                    Logger.error(ServerConstants.TAG, e.toString());
                } finally {
                    // Ends the spinner of the gesture that started this request so the list can be
                    // pulled again.
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }
}

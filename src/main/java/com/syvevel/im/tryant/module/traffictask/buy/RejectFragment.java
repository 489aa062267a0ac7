/*
 * Shows a pull-to-refresh list of orders fetched from the buy_traff endpoint with list type "3",
 * and opens a detail screen for a tapped order. onCreateView builds the views, the shared orders
 * list and the adapter, wires the gestures, and fills the list with ten orders built locally
 * before any request. Pull-down resets the page counter and clears the list, while pull-up
 * advances the counter. Both go through fetchOrders, whose success callback appends parsed rows to
 * the same list the adapter shows. That callback reads the counter to choose between rebinding and
 * notifying the adapter, so the counter must be set before the request is sent.
 */
package com.syvevel.im.tryant.module.traffictask.buy;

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
import com.syvevel.im.tryant.adapter.traffic.OrderAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.trafic.OrderNumInfo;
import com.syvevel.im.tryant.model.trafic.buy.OrderInfo;
import com.syvevel.im.tryant.request.MyTaskListRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RejectFragment extends Fragment {
    private View rootView;
    private PullToRefreshListView listView;
    private LinearLayout emptyView;
    /**
     * Zero-based page counter: reloadFirstPage sets it to 0, loadNextPage increments it, and
     * onSuccess checks it to decide whether the adapter is rebound.
     */
    private int pageIndex;
    /**
     * Single list handed to the adapter through setOrders. Requests append to it and reloads clear
     * it in place, so the adapter sees each change once notifyDataSetChanged is called.
     */
    private ArrayList<OrderInfo> orders;
    private OrderAdapter adapter;
    private boolean awaitingFirstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_traffic_buy_reject, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        emptyView = (LinearLayout) rootView.findViewById(R.id.palceholder_layout);
        // The list shows the placeholder layout whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        orders = new ArrayList<>();
        adapter = new OrderAdapter(getActivity());
        // Must run after listView and adapter exist, since it sets labels and a refresh listener
        // on the one and a click listener on the other.
        initListeners();

        // Builds ten orders locally. Each field is a fixed prefix followed by the loop index, so i
        // = 3 gives id "23" and totalGold "323".
        for (int i = 0; i < 10; i++) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.id = "2" + i;
            orderInfo.url = "http://server.example" + i;
            orderInfo.orderId = "201704281116102" + i;
            orderInfo.totalGold = "32" + i;
            orders.add(orderInfo);
        }

        adapter.setOrders(orders);
        listView.setAdapter(adapter);

        return rootView;
    }

    /**
     * @param isVisibleToUser true 是可见 false不可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The first visible call only clears the flag; in this class, requests start from the
            // pull gestures.
            if (awaitingFirstLoad) {
                awaitingFirstLoad = false;
            }
        } else {
            // When the page is hidden, any toast still showing is cancelled so it does not linger
            // over another page.
            ToastUtils2.cancelToast();
        }
    }

    /**
     * Clears the list in place rather than replacing it, because the adapter holds this same list;
     * with an empty list the clear and notify are skipped. Then requests first_row "0" with ten
     * rows.
     */
    private void reloadFirstPage() {
        pageIndex = 0;
        if (orders != null && orders.size() > 0) {
            orders.clear();
            adapter.notifyDataSetChanged();
        }
        fetchOrders(String.valueOf(pageIndex), "10");
    }

    private void loadNextPage() {
        // The counter times the page size is sent as the first_row argument. For example, the third
        // pull-up after a reload sends "30" with a size of "10".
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
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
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
                // The cast relies on the adapter passing the tapped OrderInfo item.
                OrderInfo orderInfo = (OrderInfo) object;

                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                OrderNumInfo orderNumInfo = new OrderNumInfo();
                orderNumInfo.status = "reject";
                // id is filled from the order's id, not from orderId.
                orderNumInfo.id = orderInfo.id;
                // The detail screen is started without asking for a result, so this list is not
                // changed when it returns.
                intent.putExtra("order_num_info_obj", orderNumInfo);
                startActivity(intent);
            }
        });
    }

    private void initLabels() {
        // The header proxy (pull-down) and the footer proxy (pull-up) get separate labels; the
        // footer's pull label is left empty.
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
     * Builds a request for the current user with list type "3", the given row offset and count,
     * and the buy_traff endpoint, attaches both callbacks and sends it; results reach the list
     * only through those callbacks.
     */
    private void fetchOrders(String first_row, String maxResult) {
        MyTaskListRequest request = new MyTaskListRequest(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "3",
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

                        OrderInfo info = new OrderInfo();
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
                    if (listView != null) {
                        // Whether a refresh was running is read before ending it, so the header's
                        // last-updated time is set only when a gesture was waiting on this
                        // request.
                        boolean wasRefreshing = listView.isRefreshing();
                        listView.onRefreshComplete();
                        if (wasRefreshing) {
                            // Skipped when the fragment is detached, since formatting the time
                            // needs a context.
                            if (getActivity() != null) {
                                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                            }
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

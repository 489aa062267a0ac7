/*
 * Lists the user's undone traffic buy orders in a pull-to-refresh list and opens a detail screen
 * for a tapped one. Pull-down calls refresh, which empties the shared orders list and requests
 * from row 0. Pull-up calls loadNextPage, which advances pageIndex and requests the next ten rows.
 * Both go through loadOrders, whose success callback appends parsed orders to that same list and
 * whose error callback steps pageIndex back. When the detail screen returns RESULT_OK for request
 * 18, the order remembered at tap time is removed from the list.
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
import com.syvevel.im.tryant.adapter.traffic.UndoneTrafficAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.trafic.OrderNumInfo;
import com.syvevel.im.tryant.model.trafic.buy.TrafficOrder;
import com.syvevel.im.tryant.request.MyTaskListRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnDoneFragment extends Fragment {

    private View rootView;
    private LinearLayout placeholderLayout;
    private PullToRefreshListView listView;
    /**
     * Shows orders once setOrders is called; later changes to orders are followed by
     * notifyDataSetChanged so the rows update.
     */
    private UndoneTrafficAdapter adapter;
    private ArrayList<TrafficOrder> orders;
    /**
     * Zero-based page number; times the page size it is sent as first_row. refresh resets it to 0
     * and each pull-up adds 1 before requesting, so the first pull-up after a refresh sends "10".
     */
    private int pageIndex;

    /**
     * Becomes false the first time the fragment turns visible to the user.
     */
    private boolean firstLoad = true;
    /**
     * Order tapped most recently; onActivityResult removes it when its detail screen reports
     * success.
     */
    private TrafficOrder selectedOrder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_traffic_buy_undone, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        placeholderLayout = (LinearLayout) rootView.findViewById(R.id.palceholder_layout);
        // While the adapter has no rows, the placeholder layout is shown instead of the list.
        listView.setEmptyView(placeholderLayout);
        orders = new ArrayList<>();
        adapter = new UndoneTrafficAdapter(this.getActivity());
        setupListeners();

        // Seeds the list with ten locally built orders, for example i = 3 gives id "23" and
        // totalGold "323"; they show until the first refresh clears them.
        for( int i=0; i<10; i++){
            TrafficOrder order = new TrafficOrder();
            order.id = "2"+i;
            order.url = "http://traffic.example"+i;
            order.orderId = "201704281116102"+i;
            order.totalGold = "32"+i;
            orders.add(order);
        }
        adapter.setOrders(orders);
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the fragment cancels any pending toast so it does not stay over another page.
        if( isVisibleToUser ) {
            if( this.firstLoad ){
                this.firstLoad = !this.firstLoad;
            }

        } else {
            ToastUtils2.cancelToast();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 18 matches the one used when an item is tapped; any other result, an empty
        // list or no remembered selection leaves the list unchanged.
        if( resultCode != Activity.RESULT_OK || requestCode != 18 || orders == null || orders.size() ==0 || selectedOrder == null ) return;

        this.orders.remove(selectedOrder);
        adapter.notifyDataSetChanged();

    }



    /**
     * Clearing and notifying first empties the rows while the reload is in flight; with pageIndex
     * 0 the success callback reattaches the adapter instead of only notifying.
     */
    private void refresh(){

        // 清除所有数据
        if( orders != null && orders.size() > 0 ){
            orders.clear();
            adapter.notifyDataSetChanged();
        }
        pageIndex = 0;
        loadOrders(String.valueOf(pageIndex), "10");
    }



    /**
     * After a refresh, two pull-ups send "10" and then "20"; if the second fails, the error
     * callback drops pageIndex back to 1, so the next pull-up asks for "20" again.
     */
    private void loadNextPage(){
        pageIndex++;
        loadOrders(String.valueOf(pageIndex * 10), "10");
    }



    private void setupListeners(){
        setupRefreshLabels();
        listView.setShowViewWhileRefreshing(true);
        // The first callback reloads from page 0 and the second appends the next page; both only
        // end the refresh and toast when there is no network.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if( NetworkUtils.isNetworkAvailable(UnDoneFragment.this.getActivity()) ) refresh();
                else { listView.onRefreshComplete(); ToastUtils2.showToast(UnDoneFragment.this.getActivity(), "网络连接不可用"); }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if( NetworkUtils.isNetworkAvailable(UnDoneFragment.this.getActivity()) ) loadNextPage();
                else { listView.onRefreshComplete(); ToastUtils2.showToast(UnDoneFragment.this.getActivity(), "网络连接不可用"); }
            }
        });


        // Remembers the tapped order and opens OrderDetailActivity with an OrderNumInfo marked
        // "undone" and carrying the order id, under request code 18 so onActivityResult can
        // recognise the reply.
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object param) {
                UnDoneFragment.this.selectedOrder = (TrafficOrder) param;
                Intent intent = new Intent(UnDoneFragment.this.getActivity(), OrderDetailActivity.class);
                OrderNumInfo orderNumInfo = new OrderNumInfo();
                orderNumInfo.status = "undone";
                orderNumInfo.id = selectedOrder.id;
                intent.putExtra("order_num_info_obj", orderNumInfo);
                startActivityForResult(intent, 18);
            }
        });
    }



    private void setupRefreshLabels(){

        // getLoadingLayoutProxy(true, false) addresses only the pull-down header; the (false,
        // true) proxy below addresses only the pull-up footer.
        ILoadingLayout pullDownLabels = listView.getLoadingLayoutProxy(true, false);
        pullDownLabels.setRefreshingLabel("加载中...");
        pullDownLabels.setReleaseLabel("下拉刷新");
        pullDownLabels.setPullLabel("下拉刷新");

        ILoadingLayout pullUpLabels = listView.getLoadingLayoutProxy(false, true);
        pullUpLabels.setReleaseLabel("上拉加载更多");
        pullUpLabels.setRefreshingLabel("正在加载更多");
        // The empty pull label leaves the footer without text while it is pulled short of the
        // release point.
        pullUpLabels.setPullLabel("");
    }



    private void loadOrders(String page, String pageSize){

        // The user id is passed twice, along with "2", the row offset, the page size, the platform
        // name and the endpoint URL.
        MyTaskListRequest myTaskListRequest = new MyTaskListRequest(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "2",
                page,
                pageSize,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://traffic.example/api/buy_traff.php"
        );

        myTaskListRequest.setSuccessListener(new MyTaskListRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {

                try {

                    // Expects the shape {"data": {"list": [...]}}; each element needs id, url,
                    // order_id and total_gold. A missing field makes getString throw, which ends
                    // the loop in the catch below with the earlier elements already appended.
                    String dataJson = JsonHelper.getStringField(response, "data");
                    String ordersJson  = JsonHelper.getStringField(dataJson, "list");
                    JSONArray json = new JSONArray(ordersJson);

                    for( int i=0; i<json.length(); i++ ){
                        JSONObject orderJson = (JSONObject) json.get(i);
                        TrafficOrder  order = new TrafficOrder();
                        order.id = orderJson.getString("id");
                        order.url = orderJson.getString("url");
                        order.orderId =  orderJson.getString("order_id");
                        order.totalGold = orderJson.getString("total_gold");
                        orders.add(order);
                    }


                    // For the first page the adapter is reset with orders and reattached; later
                    // pages only notify, because their rows were appended to the same list.
                    if( pageIndex == 0 ) {// 初始化
                        adapter.setOrders(orders);
                        listView.setAdapter(adapter);
                    }
                    else {
                        adapter.notifyDataSetChanged();
                    }


                } catch (Exception e) {
                    Logger.log(ServerConstants.TAG, e.toString());
                } finally {

                    // Only a list still in its refreshing state is completed; in that case the
                    // header's last-updated label is also set to the current date and time.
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


        myTaskListRequest.setErrorListener(new MyTaskListRequest.ErrorListener() {
                    @Override
                    public void onError(String response) {

                        try {
                            // Shows the server's message field as a toast; a parse failure is only
                            // logged.
                            String message = JsonHelper.getStringField(response, "message");
                            ToastUtils2.showToast(UnDoneFragment.this.getActivity(), message);

                        } catch (Exception e) {
                            Logger.log(ServerConstants.TAG, e.toString());
                        } finally {
                            // Undoes loadNextPage's increment so a failed page is requested again;
                            // page 0 is left as it is.
                            if (pageIndex > 0) {
                                pageIndex--;
                            }
                            if (listView != null) {
                                listView.onRefreshComplete();
                            }
                        }
                    }
                }
        );

        // Both listeners are attached before the request is sent.
        myTaskListRequest.send();

    }

}

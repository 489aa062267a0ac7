/*
 * A pull-to-refresh list of orders with status "done". On creation the adapter is filled with ten
 * locally built OrderInfo entries. Pulling down resets the page and requests from start 0, and
 * pulling up advances pageIndex and requests from pageIndex*10, 10 rows at a time with status code
 * "3". A successful reply parses data.list and appends it to the shared orders list, while an
 * error steps pageIndex back so the next pull-up asks for the same page. Tapping an order opens
 * OrderDetailActivity.
 */
package com.syvevel.im.tryant.module.traffictask.buy;

import android.content.Intent;
import android.os.Bundle;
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
import com.syvevel.im.utils.ToastUtils;
import com.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoneFragment extends Fragment {
    private View rootView;
    private PullToRefreshListView pullListView;
    private LinearLayout placeholderLayout;
    /**
     * Zero-based page number; refresh sets it to 0, loadMore increments it, and a failed request
     * decrements it again.
     */
    private int pageIndex;
    /**
     * This list is held by the adapter through setOrders and is appended to by every reply, so
     * clearing it empties the list view.
     */
    private ArrayList<OrderInfo> orders;
    private OrderAdapter orderAdapter;

    private boolean firstShow = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_traffic_buy_done, container, false);
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        placeholderLayout = (LinearLayout) rootView.findViewById(R.id.palceholder_layout);
        // The placeholder layout replaces the list whenever the adapter has no rows.
        pullListView.setEmptyView(placeholderLayout);
        orders = new ArrayList<>();
        orderAdapter = new OrderAdapter(getActivity());

        initListeners();

        // Ten entries with ids "20"–"29" and order ids ending in 0–9 fill the list before any
        // request is made.
        for (int i = 0; i < 10; i++) {
            OrderInfo info=new OrderInfo();
            info.id="2"+i;
            info.url="http://traffic.example"+i;
            info.orderId="201704281116102"+i;
            info.totalGold="32"+i;
            orders.add(info);
        }
        orderAdapter.setOrders(orders);
        pullListView.setAdapter(orderAdapter);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the tab is shown, firstShow drops to false; when it is hidden, any pending toast is
        // cancelled so its message does not linger over another tab.
        if (isVisibleToUser) {
            if (firstShow){
                firstShow=false;
            }
        }else {
            ToastUtils.cancelToast();
        }
    }

    private void refresh() {
        pageIndex = 0;
        // Clearing first makes the refreshed page replace the old rows instead of adding to them,
        // and the notify keeps the list view from using the old count.
        if (orders != null && orders.size() > 0) {
            orders.clear();
            orderAdapter.notifyDataSetChanged();
        }
        requestList(String.valueOf(pageIndex),"10");
    }

    private void loadMore() {
        // The page index is advanced before the request; times the page size it gives the start
        // position.
        pageIndex++;
        // After a refresh, the first pull-up sends start "10" and the second sends "20".
        requestList(String.valueOf(pageIndex * 10),"10");
    }


    private void initListeners() {
        initLabels();
        pullListView.setShowViewWhileRefreshing(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network the pull indicator still has to be closed, or the list stays
                // in refreshing state.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    refresh();
                } else {
                    pullListView.onRefreshComplete();
                    ToastUtils.showToast(getActivity(), "网络连接不可用");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadMore();
                } else {
                    pullListView.onRefreshComplete();
                    ToastUtils.showToast(getActivity(), "网络连接不可用");
                }
            }
        });

        orderAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object obj) {
                // The order's id, not its orderId, is passed as id, with status "done".
                OrderInfo _orderInfo=(OrderInfo)obj;
                Intent _intent=new Intent(getActivity(), OrderDetailActivity.class);
                OrderNumInfo _orderNumInfo=new OrderNumInfo();
                _orderNumInfo.status="done";
                _orderNumInfo.id=_orderInfo.id;

                _intent.putExtra("order_num_info_obj",_orderNumInfo);
                startActivity(_intent);
            }
        });
    }


    private void initLabels() {
        // (true, false) addresses the pull-down header, and (false, true) below addresses the
        // pull-up footer.
        ILoadingLayout _startLabels = pullListView.getLoadingLayoutProxy(true, false);
        _startLabels.setRefreshingLabel("加载中...");// 刷新时
        _startLabels.setReleaseLabel("下拉刷新");// 下来达到一定距离时，显示的提示
        _startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示

        ILoadingLayout _endLabels = pullListView.getLoadingLayoutProxy(false, true);
        _endLabels.setReleaseLabel("上拉加载更多");
        _endLabels.setRefreshingLabel("正在加载更多");
        _endLabels.setPullLabel("");
    }


    private void requestList(String startPosition,String listRows) {
        // "3" selects this tab's orders; the user id is passed twice along with the platform name
        // "Android".
        MyTaskListRequest _doneListRequest=new MyTaskListRequest(YjbApplication.getInstance().getSpUtil().getUserId(),"3",startPosition,listRows,
                                        YjbApplication.getInstance().getSpUtil().getUserId(),"Android", "https://traffic.example/api/buy_traff.php");

        _doneListRequest.setSuccessListener(new MyTaskListRequest.SuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    // The reply is expected as
                    // {"data":{"list":[{"id","url","order_id","total_gold"}]}}. A missing key
                    // throws and lands in the catch, and items parsed before that point stay in
                    // orders.
                    String _innerString=JsonHelper.getStringField(json,"data");
                    String listStr=JsonHelper.getStringField(_innerString,"list");
                    JSONArray _array = new JSONArray(listStr);
                    for (int i = 0; i < _array.length(); i++) {
                        JSONObject _subJson = (JSONObject) _array.get(i);
                        OrderInfo _info = new OrderInfo();
                        _info.id = _subJson.getString("id");
                        _info.url = _subJson.getString("url");
                        _info.orderId = _subJson.getString("order_id");
                        _info.totalGold = _subJson.getString("total_gold");
                        orders.add(_info);
                    }

                    // The first page is re-bound to the list through setOrders and setAdapter;
                    // later pages only need a notify, since their rows were appended to the same
                    // list.
                    if (pageIndex == 0) {
                        orderAdapter.setOrders(orders);
                        pullListView.setAdapter(orderAdapter);
                    } else
                        orderAdapter.notifyDataSetChanged();
                }catch (Exception ex){
                    if (pageIndex > 0) pageIndex--;
                    Logger.log(ServerConstants.LOG_TAG,ex.toString());
                }finally {
                    // This runs after every success callback, even when parsing failed, so the
                    // spinner stops and the header shows the current date and time as the last
                    // update.
                    if ((pullListView!=null)&&(pullListView.isRefreshing())) {
                        pullListView.onRefreshComplete();
                        if ((getActivity() != null) && (pullListView != null)) {
                            pullListView.onRefreshComplete();
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            pullListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                }
            }
        });

        _doneListRequest.setErrorListener(new MyTaskListRequest.ErrorListener() {
            @Override
            public void onError(String json) {
                try {
                    // The step back comes before the empty check, so even an empty error body
                    // undoes loadMore's increment.
                    if (pageIndex > 0) pageIndex--;
                    // An empty error body shows no toast, but the finally block still ends the
                    // refresh.
                    if (TextUtils.isEmpty(json))
                        return;

                    ToastUtils.showToast(getActivity(),JsonHelper.getStringField(json, "message"));
                }catch (Exception ex){
                    ex.printStackTrace();
                    Logger.log(ServerConstants.LOG_TAG,ex.toString());
                }finally {
                    if ((pullListView!=null)&&(pullListView.isRefreshing())) {
                        pullListView.onRefreshComplete();
                    }
                }
            }
        });

        _doneListRequest.send();
    }
}

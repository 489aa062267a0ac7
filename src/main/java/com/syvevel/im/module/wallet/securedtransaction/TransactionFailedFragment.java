/*
 * Fragment that shows a pull-to-refresh list of secured-transaction orders fetched through
 * GetAssureListPresenter from the api/assure.php path. The first fetch waits until the page
 * becomes visible, and firstLoad stops later visibility changes from fetching again; after that,
 * only a pull down reloads. Each fetch parses the response's data array into ItemDetail objects,
 * refills the shared orders list in place, and switches between the list and an empty view.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.customView.LoadingDialog2;
import com.syvevel.im.Presenter.GetAssureListPresenter;
import com.syvevel.im.Presenter.view.GetAssureListCallback;
import com.syvevel.im.R;
import com.syvevel.im.bean.ItemDetail;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionFailedFragment extends Fragment {

    private final String TAG = "TransactionFailedFragment";
    private PullToRefreshListView listView;
    /**
     * Shared with the adapter, which is built with it; reloads clear and refill it rather than
     * replace it.
     */
    private List<ItemDetail> orders;
    private Context context;
    private SecuredTransactionAdapter orderAdapter;
    /**
     * True until the first fetch finishes, whether it succeeds or fails.
     */
    private boolean firstLoad = true;
    private GetAssureListPresenter presenter;
    private RelativeLayout emptyView;
    /**
     * Dismissed after every fetch if it is showing.
     */
    LoadingDialog2 loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_failed, container, false);
        bindViews(view);
        initAdapter();
        initRefresh();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fetches only the first time the page becomes visible; later returns to the page keep the
        // already loaded list.
        if (isVisibleToUser && firstLoad) {
            loadOrders();
        }
    }

    private void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_no_data);
    }

    private void initAdapter() {
        context = getActivity();
        orders = new ArrayList<>();
        orderAdapter = new SecuredTransactionAdapter(context, orders);
        listView.setAdapter(orderAdapter);
    }

    private void initRefresh() {
        listView.setShowViewWhileRefreshing(true);
        // Only pulling from the top is enabled, so refreshes start in the pull-down handler.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When offline, the spinner is stopped at once so the list does not stay in the
                // refreshing state.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadOrders();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull-up handler loads nothing; it only ends the refresh and warns when
                // offline.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }
            }
        });
    }

    private void loadOrders() {
        // A new presenter is made for each fetch; the reference is dropped in both callbacks'
        // finally blocks.
        presenter = new GetAssureListPresenter(new GetAssureListCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    List<ItemDetail> transactionList = new ArrayList<>();

                    JSONArray data = JsonHelper.getJsonArray(result, "data");
                    for (int i = 0; i < data.length(); i++) {
                        ItemDetail itemDetail = new ItemDetail();
                        JSONObject jsonObject = data.getJSONObject(i);
                        String item = jsonObject.toString();
                        // Each JSON key is stored through an ItemDetail setter whose name does not
                        // match it; the key, not the setter name, tells what the field holds.
                        itemDetail.setPhone(JsonHelper.getString2(item, "id"));
                        itemDetail.setEmail(JsonHelper.getString2(item, "typeid"));
                        itemDetail.setTitleAlias(JsonHelper.getString2(item, "classid"));
                        itemDetail.setAddress(JsonHelper.getString2(item, "owner_uid"));
                        itemDetail.setCity(JsonHelper.getString2(item, "rcver_uid"));
                        itemDetail.setProvince(JsonHelper.getString2(item, "groupid"));
                        itemDetail.setZipCode(JsonHelper.getString2(item, "money"));
                        itemDetail.setNickname(JsonHelper.getString2(item, "remark"));
                        itemDetail.setAvatar(JsonHelper.getString2(item, "status"));
                        itemDetail.setSex(JsonHelper.getString2(item, "create_uid"));
                        itemDetail.setBirthday(JsonHelper.getString2(item, "create_time"));
                        itemDetail.setRecordId(JsonHelper.getString2(item, "unlock_request_time"));
                        itemDetail.setUserId(JsonHelper.getString2(item, "unlock_time"));
                        itemDetail.setTitle(JsonHelper.getString2(item, "cancel_request_time"));
                        itemDetail.setUrl(JsonHelper.getString2(item, "cancel_time"));
                        itemDetail.setPrice(JsonHelper.getString2(item, "buy_complain_time"));
                        itemDetail.setStatus(JsonHelper.getString2(item, "service_uid"));
                        itemDetail.setCreateTime(JsonHelper.getString2(item, "check_complain_time"));
                        itemDetail.setContent(JsonHelper.getString2(item, "seller_complain_time"));
                        itemDetail.setRealName(JsonHelper.getString2(item, "owner_nick_name"));
                        itemDetail.setIdCard(JsonHelper.getString2(item, "rcver_nick_name"));
                        itemDetail.setIdCard2(JsonHelper.getString2(item, "create_nick_name"));
                        itemDetail.setBankCard(JsonHelper.getString2(item, "group_name"));

                        transactionList.add(itemDetail);
                    }
                    // Clears in place and then adds, so the adapter's reference stays valid and an
                    // empty response empties the list.
                    if (orders != null && orders.size() > 0) {
                        orders.clear();
                    }
                    orders.addAll(transactionList);
                    orderAdapter.setOrders(orders);
                    orderAdapter.notifyDataSetChanged();
                    // With no orders, the list is hidden and the empty view is shown.
                    if (orders != null && orders.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Runs on success or parse failure: stops the pull spinner, drops the
                    // presenter, hides the dialog and ends the first-load state.
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    if (presenter != null) {
                        presenter = null;
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (firstLoad) {
                        firstLoad = false;
                    }


                }
            }

            @Override
            public void onError(String result) {
                try {
                    String message = JsonHelper.getString2(result, "message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    // On error the previous orders stay; the empty view shows only if none were
                    // loaded.
                    if (orders != null && orders.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    if (presenter != null) {
                        presenter = null;
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (firstLoad) {
                        firstLoad = false;

                    }
                }
            }
        }, "1", "3", "api/assure.php");
        presenter.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the presenter reference when the fragment is destroyed.
        if (presenter != null) {
            presenter = null;
        }
    }
}

/*
 * Lists secured-transaction orders in a pull-to-refresh list with an empty-state view. The first
 * fetch starts when the page becomes visible; later fetches come from pulling down while a network
 * is available. Each fetch builds a GetAssureListPresenter whose callbacks parse the response's
 * data array into ItemDetail objects, refill the shared orders list the adapter holds, and switch
 * between the list and the empty view. Both callbacks end by stopping the refresh animation,
 * dropping the presenter and clearing firstLoad, after which visibility alone no longer starts a
 * load.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.syvevel.customView.CustomLoadingDialog;
import com.syvevel.im.Presenter.GetAssureListPresenter;
import com.syvevel.im.Presenter.view.GetAssureListCallback;
import com.syvevel.im.R;
import com.syvevel.im.bean.ItemDetail;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TransactionAllFragment extends Fragment {

    private PullToRefreshListView refreshListView ;
    CustomLoadingDialog progressDialog;
    /**
     * The single list instance the adapter was built with; each load clears and refills it in
     * place instead of replacing it.
     */
    private List<ItemDetail> orders ;
    private Context context ;
    private SecuredTransactionAdapter orderAdapter ;
    private RelativeLayout emptyView ;
    private GetAssureListPresenter dataTask ;
    private final String TAG = "TransactionAllFragment" ;
    /**
     * Stays true until the first fetch returns, successfully or not; while it is true, every time
     * the page becomes visible another fetch starts.
     */
    private boolean firstLoad = true ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_transaction_all, container, false);
        bindViews(contentView);
        // initAdapter needs refreshListView from bindViews, and initRefresh needs both, so the
        // order of these three calls matters.
        initAdapter();
        initRefresh();
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstLoad) {
            loadOrders() ;
        }
    }

    private void bindViews(View contentView) {
        refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.pull_to_refresh_listview);
        emptyView = (RelativeLayout) contentView.findViewById(R.id.rl_no_data);
    }

    private void initAdapter(){
        context = getActivity();
        orders = new ArrayList<>();
        orderAdapter = new SecuredTransactionAdapter(context,orders);
        refreshListView.setAdapter(orderAdapter);
    }
    private void initRefresh(){
        refreshListView.setShowViewWhileRefreshing(true);
        // Only pulling from the top is enabled in this mode.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {


                // With no connection the refresh indicator is closed at once, because no presenter
                // callback will arrive to end it.
                if (NetworkUtils.isNetworkAvailable(getActivity()) == true) {//是否联网
                    loadOrders() ;
                } else {
                    refreshListView.onRefreshComplete();

                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }


            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up handles only the offline case: it closes the indicator and shows a
                // toast; when online it loads nothing.
                if (NetworkUtils.isNetworkAvailable(getActivity()) == false) {
                    refreshListView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }
            }
        });
    }

    private void loadOrders(){
        // The presenter is built with fixed arguments and the endpoint path, and it answers
        // through the anonymous callback below.
        dataTask = new GetAssureListPresenter(new GetAssureListCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<ItemDetail> allOrders = new ArrayList<>();
                    // Orders are collected into a new list first, so a parse error partway through
                    // jumps to the catch before the shown list is touched.
                    JSONArray orderItemArray = JsonHelper.getJsonArray(result, "data");
                    for(int i=0;i<orderItemArray.length();i++){
                        ItemDetail orderDetailItem = new ItemDetail();
                        String itemString = orderItemArray.getJSONObject(i).toString();//对于每个item要转成string再由jsonhelper方法分析
                        // The ItemDetail setters do not match the server fields. ItemDetail's
                        // getters give each back under the name the adapter reads: money as
                        // getAmount, status as getStatus.
                        orderDetailItem.setPhone(JsonHelper.getString2(itemString, "id"));
                        orderDetailItem.setEmail(JsonHelper.getString2(itemString, "typeid"));
                        orderDetailItem.setTitleAlias(JsonHelper.getString2(itemString, "classid"));
                        orderDetailItem.setAddress(JsonHelper.getString2(itemString, "owner_uid"));
                        orderDetailItem.setCity(JsonHelper.getString2(itemString, "rcver_uid"));
                        orderDetailItem.setProvince(JsonHelper.getString2(itemString, "groupid"));
                        orderDetailItem.setZipCode(JsonHelper.getString2(itemString, "money"));
                        orderDetailItem.setNickname(JsonHelper.getString2(itemString, "remark"));
                        orderDetailItem.setAvatar(JsonHelper.getString2(itemString, "status"));
                        orderDetailItem.setSex(JsonHelper.getString2(itemString, "create_uid"));
                        orderDetailItem.setBirthday(JsonHelper.getString2(itemString, "create_time"));

                        orderDetailItem.setRecordId(JsonHelper.getString2(itemString, "unlock_request_time"));
                        orderDetailItem.setUserId(JsonHelper.getString2(itemString, "unlock_time"));
                        orderDetailItem.setTitle(JsonHelper.getString2(itemString, "cancel_request_time"));
                        orderDetailItem.setUrl(JsonHelper.getString2(itemString, "cancel_time"));
                        orderDetailItem.setPrice(JsonHelper.getString2(itemString, "buy_complain_time"));
                        orderDetailItem.setStatus(JsonHelper.getString2(itemString, "service_uid"));
                        orderDetailItem.setCreateTime(JsonHelper.getString2(itemString, "check_complain_time"));
                        orderDetailItem.setContent(JsonHelper.getString2(itemString, "seller_complain_time"));

                        // Display names for the owner, receiver and creator, plus the group name,
                        // are stored the same way in unrelated setters.
                        orderDetailItem.setRealName(JsonHelper.getString2(itemString, "owner_nick_name"));
                        orderDetailItem.setIdCard(JsonHelper.getString2(itemString, "rcver_nick_name"));
                        orderDetailItem.setIdCard2(JsonHelper.getString2(itemString, "create_nick_name"));
                        orderDetailItem.setBankCard(JsonHelper.getString2(itemString, "group_name"));
                        allOrders.add(orderDetailItem);

                    }
                    // Clearing and then adding keeps the same list object the adapter already
                    // holds, so setOrders receives the instance it was built with.
                    if(orders!=null&&orders.size()>0){
                        orders.clear();
                    }
                    orders.addAll(allOrders);
                    orderAdapter.setOrders(orders);
                    orderAdapter.notifyDataSetChanged();
                    // A non-empty list is shown; zero orders hide the list and show the empty view
                    // instead.
                    if(orders!=null&&orders.size()>0){
                        refreshListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }else{
                        refreshListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                }finally {
                    // Runs after success or a parse error alike, so the spinner always stops and
                    // firstLoad is cleared even when nothing new was shown.
                    if (refreshListView!= null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }
                    if (dataTask != null) {
                        dataTask = null;
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if(firstLoad == true) {
                        firstLoad = false;
                    }
                }
            }

            @Override
            public void onError(String result) {
                try {
                    // Shows the server's "message" field and keeps any orders loaded before; the
                    // visibility check below reflects that older list.
                    Toast.makeText(context, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
                    if(orders!=null&&orders.size()>0){
                        refreshListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }else{
                        refreshListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                } finally {
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }
                    if (dataTask != null) {
                        dataTask = null;
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if(firstLoad == true) {
                        firstLoad = false;
                    }
                }
            }
        },"1","0","api/assure.php");
        // The request runs through the presenter's execute; results arrive only through onSuccess
        // or onError.
        dataTask.execute();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the reference is released here; no cancel call is made on the presenter.
        if (dataTask != null) {
            dataTask = null ;
        }
    }
}

/*
 * Shows the secured transactions returned by the list request as a pull-to-refresh list, and shows
 * a no-data layout instead when the list is empty. onCreateView inflates the layout, finds the
 * views, binds an adapter to the transactions list and wires the refresh listener. loadData then
 * runs when the page first becomes visible, and again on each pull-down while the network is up.
 * Each response replaces the whole list, and both callbacks end by stopping the refresh spinner,
 * dropping the presenter and clearing needLoad. The request arguments here are "1", "1" and the
 * assure endpoint, where TransactionFinishedFragment passes "1", "2".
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

/**
 * 未完成
 */

public class TransactionUnfinishedFragment extends Fragment {
    /**
     * Tag handed to Logger when parsing or error handling throws inside a callback.
     */
    private final String logTag = "TransactionUnfinishedFragment";
    private Context context;
    private PullToRefreshListView listView;
    private SecuredTransactionAdapter adapter;
    /**
     * Created once in initAdapter and afterwards only cleared and refilled in place, never
     * reassigned; the adapter is built on this list and setOrders receives the same list.
     */
    private List<ItemDetail> transactions;
    private RelativeLayout noDataLayout;
    LoadingDialog2 loadingDialog;
    /**
     * True until the first load completes, whether it succeeds or fails. setUserVisibleHint loads
     * only while it is true, so later tab switches reuse the list and only a pull-down fetches
     * again.
     */
    private boolean needLoad = true;
    /**
     * Reference to the request started by loadData; each callback nulls it in its finally block,
     * and onDestroy nulls it too.
     */
    private GetAssureListPresenter presenter;

    /**
     * Order matters: initViews must find listView before initAdapter and setupRefresh use it, and
     * the load callbacks later write to these same views and the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_unfinished,
                container, false);
        initViews(view);
        initAdapter();
        setupRefresh();
        return view;
    }

    /**
     * The pager calls this as pages change, and a load starts only when this page turns visible
     * and no load has completed yet. needLoad stays true while a request is in flight, so becoming
     * visible again before a callback runs starts another request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && needLoad) {
            loadData();
        }
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view
                .findViewById(R.id.pull_to_refresh_listview);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data);
    }

    private void initAdapter() {
        // The host activity is kept as context; onError later uses it for its toast.
        context = getActivity();
        transactions = new ArrayList<ItemDetail>();
        // The adapter receives the same list object that onSuccess clears and refills.
        adapter = new SecuredTransactionAdapter(context, transactions);
        listView.setAdapter(adapter);
    }

    private void setupRefresh() {
        // Only pulling from the top is enabled, and the list stays shown while the refresh header
        // is visible.
        listView.setShowViewWhileRefreshing(true);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads only when a network is available. Offline, it ends the refresh
                // at once so the header does not stay in the refreshing state, and it shows a
                // toast saying there is no network connection.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadData();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }
            }
        });
    }

    private void loadData() {
        // A new presenter is built for each load and replaces any earlier reference; execute()
        // starts the request, and one of the two callbacks below reports back.
        presenter = new GetAssureListPresenter(new GetAssureListCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Items go into a temporary list first. If any step throws, the catch only
                    // logs it and transactions keeps its previous rows, because the shared list is
                    // touched only after the loop finishes.
                    List<ItemDetail> transactionsTemp = new ArrayList<ItemDetail>();
                    JSONArray jsonArray = JsonHelper.getJsonArray(result,
                            "data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ItemDetail Items = new ItemDetail();
                        // Each array element is re-serialised to a string and handed to
                        // getString2, and every field is copied as a string under the key shown.
                        String jsonItem = jsonArray.getJSONObject(i).toString();
                        Items.setId(JsonHelper.getString2(jsonItem, "id"));
                        Items.setTypeId(JsonHelper.getString2(jsonItem,
                                "typeid"));
                        Items.setClassId(JsonHelper.getString2(jsonItem,
                                "classid"));
                        Items.setOwnerUid(JsonHelper.getString2(jsonItem,
                                "owner_uid"));
                        Items.setRcverUid(JsonHelper.getString2(jsonItem,
                                "rcver_uid"));
                        Items.setGroupId(JsonHelper.getString2(jsonItem,
                                "groupid"));
                        Items.setMoney(JsonHelper.getString2(jsonItem,
                                "money"));
                        Items.setRemark(JsonHelper.getString2(jsonItem,
                                "remark"));
                        Items.setStatus(JsonHelper.getString2(jsonItem,
                                "status"));

                        Items.setCreateUid(JsonHelper.getString2(jsonItem,
                                "create_uid"));
                        Items.setCreateTime(JsonHelper.getString2(jsonItem,
                                "create_time"));
                        Items.setUnlockRequestTime(JsonHelper.getString2(jsonItem,
                                "unlock_request_time"));
                        Items.setUnlockTime(JsonHelper.getString2(jsonItem,
                                "unlock_time"));

                        Items.setCancelRequestTime(JsonHelper.getString2(jsonItem,
                                "cancel_request_time"));
                        Items.setCancelTime(JsonHelper.getString2(jsonItem,
                                "cancel_time"));
                        Items.setBuyComplainTime(JsonHelper.getString2(jsonItem,
                                "buy_complain_time"));
                        Items.setServiceUid(JsonHelper.getString2(jsonItem,
                                "service_uid"));

                        Items.setCheckComplainTime(JsonHelper.getString2(jsonItem,
                                "check_complain_time"));
                        Items.setSellerComplainTime(JsonHelper.getString2(jsonItem,
                                "seller_complain_time"));

                        Items.setOwnerNickName(JsonHelper.getString2(jsonItem,
                                "owner_nick_name"));
                        Items.setRcverNickName(JsonHelper.getString2(jsonItem,
                                "rcver_nick_name"));
                        Items.setCreateNickName(JsonHelper.getString2(jsonItem,
                                "create_nick_name"));
                        Items.setGroupName(JsonHelper.getString2(jsonItem,
                                "group_name"));

                        transactionsTemp.add(Items);
                    }
                    // The new rows replace the old ones rather than being appended: with 5 rows
                    // shown and a response of 1 item, the list is cleared and ends with that 1.
                    if (transactions != null && transactions.size() > 0) {
                        transactions.clear();
                    }
                    transactions.addAll(transactionsTemp);
                    adapter.setOrders(transactions);
                    adapter.notifyDataSetChanged();
                    // An empty data array leaves the list empty, which hides the list and shows
                    // the no-data layout.
                    if (transactions != null && transactions.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.log(logTag,
                            e.toString());
                } finally {
                    // This cleanup runs whether parsing succeeded or threw. The spinner stops if a
                    // pull-down started it, the presenter reference is dropped, and needLoad goes
                    // false so page visibility no longer triggers loads.
                    if (listView != null
                            && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    if (presenter != null) {
                        presenter = null;
                    }
                    if (loadingDialog != null
                            && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (needLoad) {
                        needLoad = false;
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                try {
                    // The toast shows the message field read from errorMsg. The rows from any
                    // earlier load are kept, and visibility is set from them, so a failed refresh
                    // over existing data still shows that data.
                    Toast.makeText(context,
                            JsonHelper.getString2(errorMsg, "message"),
                            Toast.LENGTH_SHORT).show();
                    if (transactions != null && transactions.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.log(logTag,
                            e.toString());
                } finally {
                    // Same cleanup as onSuccess, so a failed first load also clears needLoad;
                    // after it, only a pull-down retries.
                    if (listView != null
                            && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    if (presenter != null) {
                        presenter = null;
                    }
                    if (loadingDialog != null
                            && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (needLoad) {
                        needLoad = false;
                    }
                }
            }
        }
                , "1", "1", "api/assure.php");
        presenter.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the field is cleared here; no call is made to the presenter itself.
        if (presenter != null) {
            presenter = null;
        }
    }
}

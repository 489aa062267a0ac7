/*
 * Builds one page of the transaction tabs by inflating a pull-to-refresh list and wiring both of
 * its ends. onCreateView binds the list, stores the host activity and then sets up refreshing, in
 * that order, because initRefresh uses the bound listView.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvevel.im.R;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

/**
 * 钱包->数字货币->tab view对应的fragment
 */

public class TransactionFragment extends Fragment {

    /**
     * One tab page: a pull-to-refresh list. Both refresh handlers check the network, show a toast
     * when it is down, and end the refresh.
     */
    private Context context;

    //refresh list view
    private PullToRefreshListView listView;

    private String tag = "TransactionFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction, container, false);

        bindViews(view);

        initContext();

        initRefresh();

        return view;
    }

    private void bindViews(View view){
        listView = (PullToRefreshListView)view.findViewById(R.id.pull_to_refresh_listview);
    }

    private void initContext(){
        context = getActivity();
    }

    //下拉刷新，上拉加载
    private void initRefresh() {
        setRefreshLabels();
        listView.setShowViewWhileRefreshing(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses getActivity() rather than the stored context; both refer to the host
                // activity once the view exists.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils2.showToast(getActivity(), "网络连接不可用");
                }
                // Completed unconditionally, whether or not the network is up, so the refresh
                // indicator always closes at once.
                refreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils2.showToast(getActivity(), "网络连接不可用");
                }
                refreshView.onRefreshComplete();
            }

        });
    }

    private void setRefreshLabels(){
        // The (true, false) proxy addresses only the pull-down header, and the (false, true) proxy
        // below addresses only the pull-up footer.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("正在刷新....");// 刷新时显示的文本
        startLabels.setReleaseLabel("释放立即刷新");// 下来达到一定距离时，显示的提示
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setReleaseLabel("释放立即加载");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setPullLabel("上拉加载");
    }

}

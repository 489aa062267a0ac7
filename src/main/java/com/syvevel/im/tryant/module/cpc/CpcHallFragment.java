/*
 * Shows a pageable, pull-to-refresh list of CPC tasks under three tabs: all tasks, tasks sorted by
 * price, and tasks from one publisher picked in a popup. Tab callbacks and pull gestures change
 * the shared filterType, sortAscending, pageIndex and publisherId fields, then call refreshList or
 * loadNextPage. Those call loadTaskList (the "all" request) or loadTaskPage (price or publisher
 * request). Every success callback appends parsed rows to the shared taskList. A page-zero result
 * also rebinds the adapter. Failure callbacks roll pageIndex back, and an error code of "500" ends
 * paging. The publisher popup is built once, from the first successful publisher fetch.
 */
package com.syvevel.im.tryant.module.cpc;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.AllSortedListRequest;
import com.syvevel.im.tryant.request.PublisherListFetcher;
import com.syvevel.im.tryant.request.TaskOrderFetcher;
import com.syvevel.im.tryant.adapter.CpcTaskHallAdapter;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.AccountInfo;
import com.syvevel.im.tryant.model.cpc.CpcTask;
import com.syvevel.im.utils.ToastUtils2;
import com.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment holds one task list and one adapter for every filter; a change of filter clears the
 * list rather than swapping it.
 */
public class CpcHallFragment extends Fragment {
    private static final String TAG = CpcHallFragment.class.getSimpleName();
    private View rootView;
    /**
     * Filter codes for refreshList and loadNextPage; filterType starts at 10, one below
     * FILTER_ALL, to mark that no list has been loaded yet.
     */
    private static final int FILTER_ALL = 11;
    private static final int FILTER_PRICE = 12;
    private static final int FILTER_PUBLISHER = 13;
    /**
     * Several of these constants share a value: PRICE, DEFAULT and FALLBACK are all "1", and
     * PUBLISHER and ALT are both "2". The request argument a constant fills matters more than its
     * name.
     */
    private static final String ORDER_TYPE_PRICE = "1";
    private static final String ORDER_TYPE_PUBLISHER = "2";
    private static final String ORDER_TYPE_ALT = "2";
    private static final String ORDER_TYPE_DEFAULT = "1";
    private static final String ORDER_TYPE_FALLBACK = "1";
    /**
     * Rows asked for per request; it is sent as the string "10".
     */
    private static final int PAGE_SIZE = 10;

    /**
     * 10 means "never loaded"; setUserVisibleHint checks for FILTER_ALL - 1 to start the first
     * load exactly once.
     */
    private int filterType = 10;
    /**
     * Price order flag; the price tab flips it on each select or reselect, and the "all" tab and
     * publisher popup reset it to false.
     */
    private boolean sortAscending = false;
    private TabLayout tabLayout;
    private PullToRefreshListView refreshListView;
    private QMUITipDialog loadingDialog;
    private Handler handler;
    /**
     * Zero-based page number last requested; reset to 0 by refreshList, raised by loadNextPage,
     * and lowered again by the failure callbacks.
     */
    private int pageIndex;
    /**
     * Id sent with the publisher filter; the popup's click handler copies it from the chosen
     * AccountInfo.
     */
    private String publisherId;
    /**
     * Stays null until the first successful publisher fetch, so the publisher tab does nothing
     * until then.
     */
    private QMUIListPopup publisherPopup;
    /**
     * Kept in the same order as the popup's name list, so a popup position indexes straight into
     * it.
     */
    private ArrayList<AccountInfo> publisherList;

    private LinearLayout footerView;
    private LinearLayout emptyView;
    private ListView listView;
    /**
     * Accumulates rows across pages; success callbacks append to it, and refreshList clears it.
     */
    private ArrayList<CpcTask> taskList;
    private CpcTaskHallAdapter taskAdapter;



    /**
     * Creates the loading dialog and handler first, because later steps and showToast use them.
     * Tabs are added before the tab listener is attached. Adding the first, preselected tab
     * therefore fires no callback and leaves filterType at its "never loaded" value. The adapter
     * must exist before initListeners sets its click listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_taskhall_cpc, container, false);
        createLoadingDialog();
        handler = new Handler();
        // The dialog stays up until a task request callback dismisses it, normally the first load
        // started from setUserVisibleHint.
        loadingDialog.show();
        initViews();
        addTabListener();
        taskList = new ArrayList<>();
        taskAdapter = new CpcTaskHallAdapter(getActivity());
        // Fetches publishers at once so the popup is ready before the user opens the publisher
        // tab.
        loadPublishers("-1", "");
        initListeners();
        return rootView;
    }

    /**
     * Builds three tabs in a fixed order; the positions 0, 1 and 2 are what the tab handlers
     * switch on. Only the first starts selected.
     */
    private void initViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        addTab("全部", null, true);
        addTab("价格", getResources().getDrawable(R.drawable.sort_nor), false);
        addTab("发布者", getResources().getDrawable(R.drawable.let_go_icon), false);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        // The footer and empty view are inflated once and later attached or detached by the
        // request callbacks.
        footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view, null);
        if (emptyView == null) {
            emptyView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        }
        listView = refreshListView.getRefreshableView();

    }

    /**
     * Reuses one loading dialog for the fragment's lifetime; the null check keeps a second call
     * from replacing it.
     */
    private void createLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new QMUITipDialog.Builder(getActivity())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("加载中...")
                    .create();
        }
    }

    /**
     * Shows a failure-style tip dialog and closes it 1500 ms later through the fragment's handler,
     * so handler must already exist.
     */
    private void showToast(String msg) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(msg)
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
     * Each tab gets a custom view holding a tab_text and a tab_icon; the handlers later look these
     * children up by id to restyle them. A null icon leaves the image empty.
     */
    private void addTab(String tabName, Drawable tabIcon, boolean selected) {
        LinearLayout tabItem = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tab_item_view, null);
        TextView tv = (TextView) tabItem.findViewById(R.id.tab_text);
        tv.setText(tabName);
        ImageView iv = (ImageView) tabItem.findViewById(R.id.tab_icon);
        iv.setImageDrawable(tabIcon);
        // Selected tabs use #ff783c text and unselected ones #333333; this first colour is set by
        // hand because no selection callback runs for tabs added here.
        if (selected) {
            tv.setTextColor(Color.parseColor("#ff783c"));
        }
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabItem), selected);
    }

    /**
     * Routes the three TabLayout events to the handlers below, which restyle the tab and decide
     * whether to reload.
     */
    private void addTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                handleTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                handleTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                handleTabReselected(tab);
            }
        });

    }

    /**
     * Highlights the tab and acts by position. Tab 0 reloads only when the filter actually
     * changes. Tab 1 flips the sort order and always reloads. Tab 2 opens the publisher popup and
     * does not reload.
     */
    private void handleTabSelected(TabLayout.Tab tab) {
        TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
        tv.setTextColor(Color.parseColor("#ff783c"));
        ImageView iv = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
        switch (tab.getPosition()) {
            case 0:
                // Avoids a reload when the list already shows all tasks.
                if (filterType != FILTER_ALL) {
                    filterType = FILTER_ALL;
                    refreshList(filterType);
                }
                // Resets the price order so the next visit to the price tab starts from the same
                // direction.
                sortAscending = false;
                break;
            case 1:
                if (filterType != FILTER_PRICE) {
                    filterType = FILTER_PRICE;
                }
                // Starting from false, the first select sets sortAscending to true and loads with
                // the second argument "1". Selecting again gives false and "2".
                if (sortAscending) {
                    sortAscending = false;
                    iv.setImageResource(R.drawable.sort_low2high);
                    refreshList(FILTER_PRICE);
                } else {
                    sortAscending = true;
                    iv.setImageResource(R.drawable.sort_high2low);
                    refreshList(FILTER_PRICE);
                }
                break;
            case 2:
                // filterType switches to FILTER_PUBLISHER only when an entry is picked in the popup.
                iv.setImageResource(R.drawable.icon_xiaosanjiao_up);
                // The popup is null until loadPublishers succeeds, so the tab then only changes
                // its icon.
                if (publisherPopup != null) {
                    publisherPopup.setAnimStyle(3);
                    publisherPopup.setPreferredDirection(0);
                    publisherPopup.show(tab.getCustomView());
                    tv.setText("发布者");
                    sortAscending = false;
                }
                break;
        }
    }

    /**
     * Restores grey text and the default icons. Tab 2 also gets its plain label back, replacing
     * any publisher name set by the popup.
     */
    private void handleTabUnselected(TabLayout.Tab tab) {
        TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
        tv.setTextColor(Color.parseColor("#333333"));
        ImageView iv = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
        switch (tab.getPosition()) {
            case 1:
                iv.setImageResource(R.drawable.sort_nor);
                break;
            case 2:
                iv.setImageResource(R.drawable.let_go_icon);
                tv.setText("发布者");
                break;
        }
    }

    /**
     * A second tap on the price tab flips the order again, like handleTabSelected. A second tap on
     * the publisher tab reopens the popup. Tab 0 ignores it.
     */
    private void handleTabReselected(TabLayout.Tab tab) {
        ImageView iv = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
        switch (tab.getPosition()) {
            case 1:
                if (sortAscending) {
                    sortAscending = false;
                    iv.setImageResource(R.drawable.sort_low2high);
                    refreshList(FILTER_PRICE);
                } else {
                    sortAscending = true;
                    iv.setImageResource(R.drawable.sort_high2low);
                    refreshList(FILTER_PRICE);
                }
                break;
            case 2:
                if (publisherPopup != null) {
                    publisherPopup.setAnimStyle(3);
                    publisherPopup.setPreferredDirection(0);
                    publisherPopup.show(tab.getCustomView());
                }
                break;
        }
    }

    /**
     * Restarts paging from page 0 for the given filter. The parameter shadows the field, so
     * callers pick which filter is reloaded.
     */
    private void refreshList(int filterType) {
        // Turns pull-up loading back on, since a "500" failure earlier may have limited the list
        // to pull-down only.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Removes the end-of-list footer that a "500" failure may have added.
        listView.removeFooterView(footerView);
        loadingDialog.show();
        if ((taskList != null) && (taskList.size() > 0)) {
            taskList.clear();
            taskAdapter.notifyDataSetChanged();
        }
        // Must be 0 before the request goes out, because the success callback reads it to decide
        // whether to bind the adapter afresh or just notify it.
        pageIndex = 0;
        switch (filterType) {
            case FILTER_ALL:
                // The "all" request takes only an order type; price and publisher go through
                // loadTaskPage with an extra argument.
                loadTaskList(ORDER_TYPE_DEFAULT, "0", String.valueOf(PAGE_SIZE));
                break;
            case FILTER_PRICE:
                // The second argument carries the sort order: "1" when sortAscending is true, "2"
                // when false.
                if (sortAscending) {
                    loadTaskPage(ORDER_TYPE_PRICE, ORDER_TYPE_DEFAULT, "0", String.valueOf(PAGE_SIZE));
                } else {
                    loadTaskPage(ORDER_TYPE_PRICE, ORDER_TYPE_ALT, "0", String.valueOf(PAGE_SIZE));
                }
                break;
            case FILTER_PUBLISHER:
                loadTaskPage(ORDER_TYPE_PUBLISHER, publisherId, "0", String.valueOf(PAGE_SIZE));
                break;
        }
    }

    /**
     * Asks for the page after pageIndex with the same filter arguments as refreshList. For
     * example, after a refresh (page 0), one pull-up sends "1".
     */
    private void loadNextPage(int filterType) {
        // Drops the empty view, so a failed page while rows are shown doesn't put the empty layout
        // over them.
        refreshListView.setEmptyView(null);
        loadingDialog.show();
        // Raised before sending; the failure callbacks undo this, so a failed pull-up retries the
        // same page.
        pageIndex += 1;
        String pageIdx = String.valueOf(pageIndex);
        switch (filterType) {
            case FILTER_ALL:
                loadTaskList(ORDER_TYPE_DEFAULT, pageIdx, String.valueOf(PAGE_SIZE));
                break;
            case FILTER_PRICE:
                if (sortAscending) {
                    loadTaskPage(ORDER_TYPE_PRICE, ORDER_TYPE_DEFAULT, pageIdx, String.valueOf(PAGE_SIZE));
                } else {
                    loadTaskPage(ORDER_TYPE_PRICE, ORDER_TYPE_ALT, pageIdx, String.valueOf(PAGE_SIZE));
                }
                break;
            case FILTER_PUBLISHER:
                loadTaskPage(ORDER_TYPE_PUBLISHER, publisherId, pageIdx, String.valueOf(PAGE_SIZE));
                break;
        }
    }

    /**
     * Wires the pull gestures to refreshList and loadNextPage for whatever filter is current.
     * Tapping a row opens the task screen.
     */
    private void initListeners() {
        setRefreshLabels();
        refreshListView.setShowViewWhileRefreshing(true);
        // Both gestures first check the network. Without it, they end the refresh animation at
        // once and show a toast instead of sending a request.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    refreshList(filterType);
                } else {
                    refreshListView.onRefreshComplete();
                    showToast("网络出错");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to load more data
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadNextPage(filterType);
                } else {
                    refreshListView.onRefreshComplete();
                    showToast("网络出错");
                }
            }
        });
        // Passes the tapped task's id to CpcMakeTaskActivity under the "task_id" extra.
        taskAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object obj) {
                CpcTask task = (CpcTask) obj;
                Intent intent = new Intent(getActivity(), CpcMakeTaskActivity.class);
                intent.putExtra("task_id", task.id);
                startActivity(intent);
            }
        });
        taskAdapter.setOnItemLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object obj) {

            }
        });
    }

    /**
     * Proxy (true, false) sets the labels for the pull-down header, and (false, true) sets those
     * for the pull-up footer.
     */
    private void setRefreshLabels() {
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("正在刷新....");
        startLabels.setReleaseLabel("释放立即刷新");
        startLabels.setPullLabel("下拉刷新");
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setReleaseLabel("释放立即加载");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setPullLabel("上拉加载");
    }

    /**
     * Builds the popup only on the first call. Later calls, even with a new name list, leave the
     * existing popup and its adapter as they are.
     */
    private void showPublisherPopup(final List<String> publisherNameList) {
        if (publisherPopup == null) {
            ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.popup_list_item, publisherNameList);
            publisherPopup = new QMUIListPopup(getActivity(), 1, adapter);
            publisherPopup.create(QMUIDisplayHelper.dp2px(getActivity(), 250), QMUIDisplayHelper.dp2px(getActivity(), 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Shows the chosen publisher's name on tab 2. handleTabUnselected puts the
                    // plain label back.
                    TextView tv = (TextView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_text);
                    tv.setText(publisherList.get(position).name);
                    publisherPopup.dismiss();
                    // publisherList's avatarUrl field holds the entry's "userid" value, filled in
                    // by loadPublishers; it becomes the id for the publisher request.
                    publisherId = publisherList.get(position).avatarUrl;
                    filterType = FILTER_PUBLISHER;
                    refreshList(FILTER_PUBLISHER);
                }
            });
            // Points the tab arrow down whenever the popup closes, whether by a pick or by tapping
            // outside.
            publisherPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ImageView iv = (ImageView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon);
                    iv.setImageResource(R.drawable.icon_xiaosanjiao_down);
                }
            });
        }
    }

    /**
     * Fetches the publisher list and rebuilds publisherList and a parallel list of names from the
     * JSON path data.list. The names are handed to showPublisherPopup. Any parse error is only
     * logged, which leaves the popup unbuilt if this was the first fetch.
     */
    private void loadPublishers(String orderType, String publisherId) {
        PublisherListFetcher fetcher = new PublisherListFetcher(orderType, publisherId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://cpc.example/api/cpcclick.php");
        fetcher.setSuccessListener(new PublisherListFetcher.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Clears the list in place when it has entries, so the popup's click handler
                    // keeps reading the same list object.
                    if ((publisherList != null) && (publisherList.size() > 0)) {
                        publisherList.clear();
                    } else {
                        publisherList = new ArrayList<AccountInfo>();
                    }
                    List<String> publisherNameList = new ArrayList<String>();
                    // The JSON is unwrapped in two steps, data and then list, and must be an array
                    // of objects with "userid" and "username".
                    String jsonName = JsonHelper.getStringField(result, "data");
                    jsonName = JsonHelper.getStringField(jsonName, "list");
                    JSONArray array = new JSONArray(jsonName);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = (JSONObject) array.get(i);
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.avatarUrl = obj.getString("userid");
                        accountInfo.name = obj.getString("username");
                        publisherNameList.add(accountInfo.name);
                        publisherList.add(accountInfo);
                    }
                    showPublisherPopup(publisherNameList);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        // A failed publisher fetch is only logged; the publisher tab then stays without a popup.
        fetcher.setFailureListener(new PublisherListFetcher.FailureListener() {
            @Override
            public void onFailure(String errMsg) {
                try {
                    Logger.log(TAG, errMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }

            }
        });
        fetcher.fetch();
    }

    /**
     * Loads one page of the unfiltered list. The parameter pageIndex is a string that shadows the
     * field, so the callbacks use CpcHallFragment.this.pageIndex to reach the field.
     */
    private void loadTaskList(String orderType, String pageIndex, String pageSize) {
        AllSortedListRequest request = new AllSortedListRequest(YjbApplication.getInstance().getSpUtil().getUserId(), orderType, pageIndex, pageSize,
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://cpc.example/api/cpcclick.php");
        request.setSuccessCallback(new AllSortedListRequest.AllSortedSuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    String jsonName = JsonHelper.getStringField(result, "data");
                    jsonName = JsonHelper.getStringField(jsonName, "list");
                    JSONArray array = new JSONArray(jsonName);
                    // Each row needs every listed key; a missing key throws, and rows already
                    // added from this response stay in taskList.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = (JSONObject) array.get(i);
                        CpcTask task = new CpcTask();
                        task.id = obj.getString("id");
                        task.advTitle = obj.getString("adv_title");
                        task.advIcon = obj.getString("adv_icon");
                        task.completeNum = obj.getString("complete_num");
                        task.totalNum = obj.getString("total_num");
                        task.userGoldOne = obj.getString("usergold_one");
                        task.vipGoldOne = obj.getString("vipgold_one");
                        task.publisher = obj.getString("publisher");
                        task.publishId = obj.getString("publishid");
                        taskList.add(task);
                    }
                    // A result for page 0 sets the items and attaches the adapter. Later pages
                    // only notify it, because the adapter already shows taskList.
                    if (CpcHallFragment.this.pageIndex == 0) {
                        taskAdapter.setItems(taskList);
                        refreshListView.setAdapter(taskAdapter);
                    } else {
                        taskAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {

                    // Ends the pull animation only if a gesture started this load. The "last
                    // updated" label is written only while the fragment is attached to an
                    // activity.
                    if ((refreshListView != null) && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                        if (getActivity() != null) {
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            refreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                    // Dismissed in finally, so a parse failure still closes the dialog.
                    loadingDialog.dismiss();
                }
            }
        });
        // Error text is either a plain marker ("noNetwork", "sendError"), empty, or a JSON body
        // with "message" and "code" fields.
        request.setErrorCallback(new AllSortedListRequest.AllSortedErrorCallback() {
            @Override
            public void onError(String errMsg) {
                try {
                    loadingDialog.dismiss();
                    // Undoes loadNextPage's increment so the next pull-up asks for the same page
                    // again. Page 0 stays at 0.
                    if (CpcHallFragment.this.pageIndex > 0) {
                        CpcHallFragment.this.pageIndex -= 1;
                    }
                    if (TextUtils.isEmpty(errMsg)) {
                        showToast("系统出错");
                    } else if ("noNetwork".equals(errMsg)) {
                        showToast("网络出错");
                    } else if ("sendError".equals(errMsg)) {
                        showToast("请求失败");
                    } else {
                        String message = JsonHelper.getStringField(errMsg, "message");
                        String code = JsonHelper.getStringField(errMsg, "code");
                        // Code "500" stops paging. With no rows, the empty view is shown;
                        // otherwise the footer is added under the rows. Pull-up is then switched
                        // off until refreshList sets the mode back to BOTH.
                        if ("500".equals(code)) {
                            if (taskList.isEmpty()) {
                                refreshListView.setEmptyView(emptyView);
                            } else {
                                listView.addFooterView(footerView);
                            }
                            // Only pull-down works from here on, so the user can still refresh.
                            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            if (!TextUtils.isEmpty(message)) {
                                showToast(message);
                            } else {
                                // With no "message" field, the raw error text is shown as it is.
                                showToast(errMsg);
                            }
                        }
                    }
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    if ((refreshListView != null) && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }

    /**
     * Same flow as loadTaskList, but the request adds a specialId. That argument carries the sort
     * order for price and the publisher id for the publisher filter. Rows here don't set the
     * task's publisher field.
     */
    private void loadTaskPage(String orderType, String specialId, String pageIndex, String pageSize) {
        TaskOrderFetcher taskFetcher = new TaskOrderFetcher(YjbApplication.getInstance().getSpUtil().getUserId(), orderType, specialId, pageIndex, pageSize,
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://cpc.example/api/cpcclick.php");
        taskFetcher.setSuccessListener(new TaskOrderFetcher.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    String jsonName = JsonHelper.getStringField(result, "data");
                    jsonName = JsonHelper.getStringField(jsonName, "list");
                    JSONArray array = new JSONArray(jsonName);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = (JSONObject) array.get(i);
                        CpcTask task = new CpcTask();
                        task.id = obj.getString("id");
                        task.publishId = obj.getString("publishid");
                        task.advTitle = obj.getString("adv_title");
                        task.advIcon = obj.getString("adv_icon");
                        task.userGoldOne = obj.getString("usergold_one");
                        task.vipGoldOne = obj.getString("vipgold_one");
                        task.totalNum = obj.getString("total_num");
                        task.completeNum = obj.getString("complete_num");
                        taskList.add(task);
                    }
                    // Same rule as in loadTaskList: page 0 binds the adapter to taskList, and
                    // later pages only notify it.
                    if (CpcHallFragment.this.pageIndex != 0) {
                        taskAdapter.notifyDataSetChanged();
                    } else {
                        taskAdapter.setItems(taskList);
                        refreshListView.setAdapter(taskAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    loadingDialog.dismiss();
                    if ((refreshListView != null) && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                        if (getActivity() != null) {
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            refreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                }
            }
        });
        // Same error handling as loadTaskList's: roll back the page, show a message for marker or
        // JSON errors, and treat code "500" as the end of paging.
        taskFetcher.setFailureListener(new TaskOrderFetcher.FailureListener() {
            @Override
            public void onFailure(String errMsg) {
                try {
                    loadingDialog.dismiss();
                    if (CpcHallFragment.this.pageIndex > 0) {
                        CpcHallFragment.this.pageIndex -= 1;
                    }
                    if (TextUtils.isEmpty(errMsg)) {
                        showToast("系统出错");
                    } else if ("noNetwork".equals(errMsg)) {
                        showToast("网络出错");
                    } else if ("sendError".equals(errMsg)) {
                        showToast("请求失败");
                    } else {
                        String message = JsonHelper.getStringField(errMsg, "message");
                        String code = JsonHelper.getStringField(errMsg, "code");
                        if ("500".equals(code)) {
                            if (taskList.isEmpty()) {
                                refreshListView.setEmptyView(emptyView);
                            } else {
                                listView.addFooterView(footerView);
                            }
                            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            if (!TextUtils.isEmpty(message)) {
                                showToast(message);
                            } else {
                                showToast(errMsg);
                            }
                        }
                    }
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    if ((refreshListView != null) && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }

                }
            }
        });
        taskFetcher.fetch();
    }

    /**
     * The pager calls this on each visibility change. The first time the fragment becomes visible
     * it starts the unfiltered load. When hidden, it cancels any pending toast.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // first time visible: load the unfiltered list
            if (filterType == FILTER_ALL- 1) {
                filterType = FILTER_ALL;
                // The null check covers a call made before onCreateView has created taskList.
                if ((taskList != null) && (taskList.size() > 0)) {
                    taskList.clear();
                    taskAdapter.notifyDataSetChanged();
                }
                // Page "0" goes with the field pageIndex, which is still 0 here, so the success
                // callback binds the adapter.
                loadTaskList(ORDER_TYPE_DEFAULT, "0", String.valueOf(PAGE_SIZE));
            }
        } else {
            // Only ToastUtils2 toasts are cancelled; tip dialogs from showToast close on their own
            // handler timer.
            ToastUtils2.cancelToast();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}

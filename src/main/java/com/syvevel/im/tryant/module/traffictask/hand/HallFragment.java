/*
 * Shows a pageable, pull-to-refresh list of tasks in one of three modes: all tasks, tasks sorted
 * by price, or tasks of one publisher, chosen through three custom tabs. Tab handlers and pull
 * gestures set currentMode and sortAscending, then call loadTasks or loadMoreTasks. loadTasks
 * clears the list, resets page and bumps requestGeneration; loadMoreTasks advances page. Both
 * route to requestTasks or requestFilteredTasks with a row offset of page times 10. Success
 * callbacks append parsed rows to the shared tasks list and drop replies whose captured generation
 * is stale, while error callbacks treat code 500 as the end of the data. The publisher list is
 * fetched once when the view is created and backs a popup; choosing from it sets
 * selectedPublisherId and reloads the list.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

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
import com.log.Logger;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.PublisherListRequest;
import com.syvevel.im.tryant.request.AllListRequest;
import com.syvevel.im.tryant.request.AgainSortRequest;
import com.syvevel.im.tryant.adapter.TaskHallAdapter;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.AccountInfo;
import com.syvevel.im.tryant.model.trafic.PublisherInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallFragment extends Fragment {
    private PullToRefreshListView pull_refresh_list;
    private static final String TAG ="HallFragment";
    //供以下三种情况引用：1.所有任务中 2.按照价格排序 3.按照发布者排序
    private static final int MODE_ALL = 11;
    private static final int MODE_PRICE = 12;
    private static final int MODE_PUBLISHER = 13;
    private static final int ACTION_REFRESH = 21;
    private static final int ACTION_LOAD_MORE = 22;
    private int currentMode; //当前选择mode
    private TaskHallAdapter adapter;
    /**
     * Zero until the fragment first becomes visible; setUserVisibleHint then sets it to a nonzero
     * value and never resets it, so the initial load of all tasks runs only once.
     */
    private int loadState;
    private TabLayout tabLayout;
    public static final String TASK_OBJ ="task_obj";
    /**
     * Shared by both request paths: loadTasks clears it and success callbacks append to it. On
     * page 0 it is passed to adapter.setTasks; later pages only call notifyDataSetChanged after
     * appending.
     */
    private ArrayList<PublisherInfo> tasks; //任务列表
    /**
     * Filled in response order by requestPublishers, in the same loop that builds the popup's
     * names, so a popup row's position indexes the matching entry here.
     */
    private ArrayList<AccountInfo> publishers; //发布者列表
    /**
     * Added under the list when the server reports code 500 while rows are already shown, and
     * removed again by loadTasks.
     */
    private LinearLayout footerView;
    /**
     * Set as the list's empty view when code 500 arrives while tasks is empty.
     */
    private LinearLayout emptyView;
    /**
     * Reset to zero by loadTasks and raised by one on each pull-up; success callbacks treat page 0
     * as a fresh list and attach the adapter again.
     */
    private int page; //加载页数
    /**
     * Holds the value parsed from a publisher's userid key, which is stored in the avatarUrl
     * field; while this is null, publisher mode sends no request.
     */
    private String selectedPublisherId;//点击选中的发布者

    /**
     * Created on first use by showToast; used only to dismiss tip dialogs after a delay.
     */
    private Handler handler;
    /**
     * Built only after the first successful publisher fetch; until then the publisher tab opens
     * nothing.
     */
    private QMUIListPopup publisherPopup;
    private View rootView;
    private QMUITipDialog loadingDialog;
    private ListView listView;
    private boolean sortAscending = false; //价格排序方式
    /**
     * Raised by every loadTasks call; each request captures it, and a success reply carrying an
     * older value is discarded, so a slow reply cannot append to a list that was reset for another
     * mode.
     */
    private int requestGeneration; //当前查询序号

    /**
     * Builds the tabs before initTabListener registers the tab listener, so adding the initially
     * selected tab fires no handler. The lists and adapter are created next and the publisher list
     * is requested, while the first task load waits for setUserVisibleHint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_taskhall_ht,container,false);
        initViews();
        initLoadingDialog();
        initTabListener();
        currentMode = MODE_ALL;
        tasks = new ArrayList<>();
        adapter =new TaskHallAdapter(getActivity());
        publishers = new ArrayList<>();
        requestPublishers("-1","");
        initEvents();

        return rootView;
    }

    /**
     * Inflates the three tabs, with the first one pre-selected, plus the footer and empty views
     * used by the end-of-data handling. listView is the ListView inside the pull-to-refresh
     * wrapper, and the footer is attached to it.
     */
    private void initViews() {
        pull_refresh_list = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        addTab("全部", null, true);
        addTab("价格", getResources().getDrawable(R.drawable.sort_nor), false);
        addTab("发布者", getResources().getDrawable(R.drawable.let_go_icon), false);
        footerView =(LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view,null);
        if (emptyView==null){
            emptyView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view,null);
        }
        listView = pull_refresh_list.getRefreshableView();
    }

    /**
     * Loads all tasks on the first visible call only; later visibility changes leave the list as
     * it is.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        // 仅在首次可见时加载
        if (visible && loadState == 0) {
            loadState = 5;
            //加载全部数据
            loadTasks(MODE_ALL);
        }
    }
    /**
     * Builds one shared loading dialog. loadTasks and loadMoreTasks show it, and the request
     * callbacks dismiss it.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new QMUITipDialog.Builder(getActivity()).
                    setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).
                    setTipWord("加载中...").
                    create();
        }
    }
    /**
     * Shows a tip dialog with the message and posts its dismissal 1500 ms later on a Handler that
     * is created on first use.
     */
    private void showToast(String message) {
        if (handler == null)
            handler = new Handler();
        final QMUITipDialog errorDialog = new QMUITipDialog.Builder(getActivity()).
                setIconType(3).
                setTipWord(message).
                create();
        errorDialog.show();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        errorDialog.dismiss();
                    }
                },1500);
    }
    /**
     * 动态添加tab
     * @param name 名称
     * @param sortIcon 排序图标
     * @param selected 是否被选中
     */
    private void addTab(String name, Drawable sortIcon, boolean selected) {
        // The highlight color is set by hand for the initially selected tab because the listener
        // is registered only after initViews has added all the tabs, so handleTabSelected does not
        // run for that tab.
        LinearLayout tabItemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tab_item_view, null);
        TextView tabItemName = (TextView) tabItemView.findViewById(R.id.tab_text);
        tabItemName.setText(name);
        ImageView tabIcon = (ImageView)tabItemView.findViewById(R.id.tab_icon);
        // A null drawable, as passed for the first tab, leaves the icon empty.
        tabIcon.setImageDrawable(sortIcon);

        if (selected) {
            tabItemName.setTextColor(Color.parseColor("#ff783c"));
        }

        tabLayout.addTab(tabLayout.newTab().setCustomView(tabItemView), selected);
    }
    /**
     * Routes the three TabLayout callbacks to the handlers below. Selecting another tab fires
     * onTabUnselected for the old tab and onTabSelected for the new one; tapping the current tab
     * fires only onTabReselected.
     */
    private void initTabListener() {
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
     * 处理选中事件
     * @param tab
     */
    private void handleTabSelected(TabLayout.Tab tab) {
        // Highlights the new tab, then acts by position. Tab 0 reloads all tasks only when coming
        // from another mode. Tab 1 flips the price order and reloads. Tab 2 only opens the
        // publisher popup, and the list reloads when a publisher is picked.
        TextView tabName = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
        tabName.setTextColor(Color.parseColor("#ff783c"));
        ImageView tabIcon = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
        switch (tab.getPosition()) {
            case 0:
                if (currentMode != MODE_ALL) {
                    currentMode = MODE_ALL;
                    //加载全部数据
                    loadTasks(currentMode);
                }
                // Resetting the order here means the next tap on the price tab sets sortAscending
                // to true and requests order key 1.
                sortAscending = false;
                break;
            case 1:
                if (currentMode != MODE_PRICE) {
                    currentMode = MODE_PRICE;
                }
                // Example: coming from tab 0, sortAscending is false, so it becomes true, the icon
                // switches to sort_high2low and loadTasks sends filter type 1 with key 1. A
                // reselect then flips it to false and sends key 2.
                if (sortAscending) {
                    sortAscending = false;
                    tabIcon.setImageResource(R.drawable.sort_low2high);
                    //加载价格排序数据
                    loadTasks(MODE_PRICE);
                } else {
                    sortAscending = true;
                    tabIcon.setImageResource(R.drawable.sort_high2low);
                    //加载价格排序数据
                    loadTasks(MODE_PRICE);
                }
                break;
            case 2:
                // The mode switches at once, but the list still shows the previous mode's rows
                // until a publisher is picked. A pull in this mode with no publisher selected
                // sends nothing.
                if (currentMode != MODE_PUBLISHER) {
                    currentMode = MODE_PUBLISHER;
                }
                // The popup's dismiss listener swaps this up arrow back to icon_xiaosanjiao_down.
                tabIcon.setImageResource(R.drawable.icon_xiaosanjiao_up);
                // If the publisher fetch has not succeeded yet, the popup is null, so the tab only
                // changes its mode and icon.
                if (publisherPopup != null) {
                    publisherPopup.setAnimStyle(3);
                    publisherPopup.setPreferredDirection(0);
                    publisherPopup.show(tab.getCustomView());
                    // The label goes back to its default here; a later pick in the popup replaces
                    // it with the publisher's name.
                    tabName.setText("发布者");
                    sortAscending = false;
                }
                break;
        }
    }

    /**
     * 处理未选中事件
     * @param tab
     */
    private void handleTabUnselected(TabLayout.Tab tab) {
        // Restores the grey text and the default icon. For position 2 it also puts back the
        // default label in place of the chosen publisher's name; selectedPublisherId is left as it
        // is.
        TextView tabName = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
        tabName.setTextColor(Color.parseColor("#333333"));
        ImageView tabIcon = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
        switch (tab.getPosition()) {
            case 1:
                tabIcon.setImageResource(R.drawable.sort_nor);
                break;
            case 2:
                tabIcon.setImageResource(R.drawable.let_go_icon);
                tabName.setText("发布者");
                break;
        }
    }
    /**
     * 处理重复选中事件
     * @param tab
     */
    private void handleTabReselected(TabLayout.Tab tab) {
        // Repeats the price toggle from handleTabSelected each time the already selected price tab
        // is tapped, and reopens the publisher popup for tab 2; tab 0 has no reselect action.
        ImageView tabIcon = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);

        switch (tab.getPosition()) {
            case 1:
                if (sortAscending) {
                    sortAscending = false;
                    tabIcon.setImageResource(R.drawable.sort_low2high);
                    //加载价格排序数据
                    loadTasks(MODE_PRICE);
                } else {
                    sortAscending = true;
                    tabIcon.setImageResource(R.drawable.sort_high2low);
                    //加载价格排序数据
                    loadTasks(MODE_PRICE);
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
     * Starts a fresh first page for the given mode. It clears the shown rows, turns pull-up back
     * on and removes any end-of-data footer left by a code 500 reply. It also resets page and
     * bumps requestGeneration, so callbacks of earlier requests are ignored.
     */
    private void loadTasks(int mode) {
        // The null checks on tasks, pull_refresh_list and loadingDialog let these steps run even
        // when those fields are not yet set.
        if (tasks != null && tasks.size() > 0) {
            tasks.clear();
            adapter.notifyDataSetChanged();
        }
        //设置刷新模式
        if (pull_refresh_list != null) {
            pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
            listView.removeFooterView(footerView);
        }

        page = 0;
        requestGeneration++;
        if (loadingDialog != null) {
            loadingDialog.show();
        }


        // Every mode requests offset 0 with a page size of 10. Price mode sends filter type 1 with
        // key 1 when sortAscending is true and key 2 otherwise.
        switch (mode) {
            case MODE_ALL:
                requestTasks("0", "10");
                break;
            case MODE_PRICE:
                if (sortAscending) {
                    requestFilteredTasks("1", "1", "0", "10");
                } else {
                    requestFilteredTasks("1", "2", "0", "10");
                }
                break;
            case MODE_PUBLISHER:
                if (selectedPublisherId != null) {
                    requestFilteredTasks("2", selectedPublisherId, "0", "10");
                } else {
                    // With no publisher chosen nothing is sent, so the dialog shown above and any
                    // running pull spinner are closed here instead of by a callback.
                    loadingDialog.dismiss();
                    if (pull_refresh_list != null && pull_refresh_list.isRefreshing()) {
                        pull_refresh_list.onRefreshComplete();
                    }
                }
                break;
            default:
                loadingDialog.dismiss();
                break;
        }
    }
    /**
     * Requests the next 10 rows for the current mode without clearing the list or bumping
     * requestGeneration, so the reply appends to tasks unless loadTasks runs first.
     */
    private void loadMoreTasks(int mode) {
        // page is bumped before the request. With a page size of 10, the first pull-up sends
        // offset "10" and the next sends "20": offset counts rows.
        page ++;
        loadingDialog.show();

        switch (mode) {
            case MODE_ALL:
                requestTasks(Integer.toString(page * 10), "10");
                break;
            case MODE_PRICE:
                if (sortAscending) {
                    requestFilteredTasks("1", "1", Integer.toString(page * 10), "10");
                } else {
                    requestFilteredTasks("1", "2", Integer.toString(page * 10), "10");
                }
                break;
            case MODE_PUBLISHER:
                if (selectedPublisherId != null) {
                    requestFilteredTasks("2", selectedPublisherId, Integer.toString(page * 10), "10");
                } else {
                    // No request is sent, so page is rolled back to keep the next offset
                    // unchanged; for example, page stays 0 and the next attempt still asks for
                    // offset 10.
                    page--;
                    loadingDialog.dismiss();
                    if (pull_refresh_list != null && pull_refresh_list.isRefreshing()) {
                        pull_refresh_list.onRefreshComplete();
                    }
                }
                break;
            default:
                loadingDialog.dismiss();
                break;
        }
    }

    /**
     * Wires the pull gestures to the loaders and the adapter's item click to a detail screen. Both
     * pull directions check the network first; when it is down they close the spinner at once and
     * show an error tip.
     */
    private void initEvents() {
        initPullLabels();
        pull_refresh_list.setShowViewWhileRefreshing(true);
        // 下拉刷新与上拉加载接口
        pull_refresh_list.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        //下拉刷新
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            // Pull-down always restarts from page 0 of currentMode and discards
                            // the rows shown so far.
                            loadTasks(currentMode);
                        } else {
                            pull_refresh_list.onRefreshComplete();
                            showToast("网络出错");
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        //上拉加载更多
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            loadMoreTasks(currentMode);
                        } else {
                            pull_refresh_list.onRefreshComplete();
                            showToast("网络出错");
                        }
                    }
                }
        );
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void accept(Object itemObject) {
                // A tap opens HallMakeMoneyHtActivity and passes only the task's url, under the
                // task_url extra.
                PublisherInfo task = (PublisherInfo) itemObject;
                Intent intent = new Intent(getActivity(),HallMakeMoneyHtActivity.class);
                intent.putExtra("task_url",task.url);
                startActivity(intent);
            }
        });
        adapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object itemModel) {

            }
        });
    }
    /**
     * 分别设置下拉和上拉的提示文字
     */
    private void initPullLabels() {
        // The (true, false) proxy addresses the pull-down header and the (false, true) proxy
        // addresses the pull-up footer, so each direction gets its own labels; the pull-up pull
        // label is left empty.
        ILoadingLayout downLabels = pull_refresh_list.getLoadingLayoutProxy(true,false);
        downLabels.setRefreshingLabel("加载中...");
        downLabels.setReleaseLabel("下拉刷新");
        downLabels.setPullLabel("下拉刷新");

        ILoadingLayout upLabels = pull_refresh_list.getLoadingLayoutProxy(false,true);
        upLabels.setReleaseLabel("上拉加载更多");
        upLabels.setRefreshingLabel("正在加载更多");
        upLabels.setPullLabel("");
    }

    /**
     * Builds the popup only once; when publisherPopup already exists, the call does nothing.
     */
    private void showPublisherPopup(List<String> publisherNames) {
        if (publisherPopup == null) {
            //初始化弹窗
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.popup_list_item, publisherNames);
            publisherPopup = new QMUIListPopup(getActivity(), 1, adapter);
            // The sizes come from 250 dp and 200 dp converted to pixels for the current screen.
            publisherPopup.create(QMUIDisplayHelper.dp2px(getActivity(), 250), QMUIDisplayHelper.dp2px(getActivity(), 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes publishers directly. This works because
                    // requestPublishers adds each name and its AccountInfo in the same loop
                    // iteration.
                    TabLayout.Tab sortTab = tabLayout.getTabAt(2);
                    TextView tabName = (TextView) sortTab.getCustomView().findViewById(R.id.tab_text);
                    tabName.setText(publishers.get(position).name);
                    publisherPopup.dismiss();
                    // The id is read from avatarUrl, which requestPublishers fills from the userid
                    // key.
                    selectedPublisherId = publishers.get(position).avatarUrl;
                    // Picking a publisher is what loads publisher mode: loadTasks clears the list
                    // and requests page 0 for this id.
                    loadTasks(MODE_PUBLISHER);
                }
            });
            // Every dismissal, whether by a pick or otherwise, resets the publisher tab's arrow
            // icon.
            publisherPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    TabLayout.Tab sortTab = tabLayout.getTabAt(2);
                    ImageView tabIcon = (ImageView) sortTab.getCustomView().findViewById(R.id.tab_icon);
                    tabIcon.setImageResource(R.drawable.icon_xiaosanjiao_down);
                }
            });
        }
    }

    /**
     * 发起网络请求，获取发布者列表
     */
    private void requestPublishers(String publisherToUserID, String searchKey) {
        // Sends the publisher query with the stored user id. On success it parses data.list, where
        // each entry gives a userid and a username.
        PublisherListRequest request = new PublisherListRequest(publisherToUserID, searchKey, YjbApplication.getInstance().getSpUtil().getUserId(),"Android","http://api.example/api/manual.php");
        request.setSuccessCallback(new PublisherListRequest.SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    List<String> publisherStringList = new ArrayList<>();
                    // The rows sit as JSON text under data and then list. Any exception while
                    // parsing is only logged; entries added before it stay in publishers, and the
                    // popup is then not built.
                    String dataField = JsonHelper.getStringField(response,"data");
                    String listField = JsonHelper.getStringField(dataField,"list");
                    //将数据加入list中
                    JSONArray list = new JSONArray(listField);
                    for (int i=0;i<list.length();i++){
                        JSONObject articleObject =(JSONObject) list.get(i);
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.avatarUrl = articleObject.getString("userid");
                        accountInfo.name = articleObject.getString("username");
                        publisherStringList.add(accountInfo.name);
                        publishers.add(accountInfo);
                    }
                    showPublisherPopup(publisherStringList);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                }
            }
        });
        // Failures are only logged, and the publisher popup stays unbuilt.
        request.setErrorCallback(new PublisherListRequest.ErrorCallback() {
            @Override
            public void onError(String response) {
                try {
                    Logger.log(TAG,response);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                }
            }
        });
        request.send();
    }
    /**
     * 请求任务列表
     * @param offset 页码
     * @param pageShow 页大小
     */
    private void requestTasks(String offset , String pageShow) {
        AllListRequest request = new AllListRequest(YjbApplication.getInstance().getSpUtil().getUserId(),offset,pageShow,YjbApplication.getInstance().getSpUtil().getUserId(),"Android","http://api.example/api/manual.php");
        // The generation is read before sending, so the success callback can tell whether
        // loadTasks has started a newer request in the meantime.
        final int generation = requestGeneration;
        request.setSuccessCallback(new AllListRequest.AllListSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                // Drops a stale reply without touching the list, dialog or spinner; the callback
                // for the newer request closes them.
                if (generation != requestGeneration) {
                    return;
                }
                try {
                    String dataField = JsonHelper.getStringField(response, "data");
                    String listField = JsonHelper.getStringField(dataField, "list");
                    JSONArray list = new JSONArray(listField);
                    // Each row's fields are read with getString, which throws for a missing key;
                    // the catch then logs the error and keeps the rows already appended.
                    for (int i = 0; i < list.length(); i++) {
                            JSONObject articleObject = (JSONObject) list.get(i);
                            PublisherInfo task = new PublisherInfo();
                            task.id = articleObject.getString("id");
                            task.userId = articleObject.getString("userid");
                            task.siteName = articleObject.getString("sitename");
                            task.url = articleObject.getString("url");
                            task.stopSec = articleObject.getString("stop_sec");
                            task.userGoldOne = articleObject.getString("usergold_one");
                            task.vipGoldOne = articleObject.getString("vipgold_one");
                            task.completeNum = articleObject.getString("complete_num");
                            task.surfLimit = articleObject.getString("surflimit");
                            task.surfIcon = articleObject.getString("surf_icon");
                            tasks.add(task);
                        }
                    // Page 0 passes the list to the adapter and attaches the adapter again; later
                    // pages only notify after appending.
                    if (page == 0) { //第一页的数据
                        adapter.setTasks(tasks);
                        pull_refresh_list.setAdapter(adapter);
                    } else { //其他页的数据
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (pull_refresh_list != null && pull_refresh_list.isRefreshing()) {
                        pull_refresh_list.onRefreshComplete();
                        if (getActivity() != null) {
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            pull_refresh_list.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                }
            }
        });
        request.setErrorCallback(new AllListRequest.AllListErrorCallback() {
            @Override
            public void onError(String response) {
                // Sentinel strings are checked first: empty means a system error, and noNetwork
                // and sendError each map to their own tip. Anything else is parsed as a JSON body
                // with code and message fields.
                try {
                    loadingDialog.dismiss();
                    if (TextUtils.isEmpty(response)) {
                        showToast("系统出错");
                        return;
                    }
                    if ("noNetwork".equals(response)) {
                        showToast("网络出错");
                        return;
                    }
                    if ("sendError".equals(response)) {
                        showToast("请求失败");
                        return;
                    }
                    String errorDesc = JsonHelper.getStringField(response, "message");
                    String code = JsonHelper.getStringField(response,"code");
                    // Code 500 is treated as no more rows. With nothing loaded the empty view is
                    // shown; otherwise the footer marks the end. Either way pull-up stays off
                    // until loadTasks sets Mode.BOTH again.
                    if ("500".equals(code)){
                        if(tasks.isEmpty()){
                            pull_refresh_list.setEmptyView(emptyView);
                        } else {
                            //没有更多数据，禁止上拉加载
                            listView.addFooterView(footerView);
                        }
                        pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        return;
                    }
                    // A reply with no message field falls back to showing the raw response text.
                    if (!TextUtils.isEmpty(errorDesc)) {
                        showToast(errorDesc);
                    } else {
                        showToast(response);
                    }
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                } finally {
                    if (pull_refresh_list != null && pull_refresh_list.isRefreshing()) {
                        pull_refresh_list.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }
    /**
     * 请求过滤后的任务列表
     * @param typeValue 过滤类型 1为价格排序，2为发布者
     * @param key Type为1时key为排序方式（1或2），Type为2时key为发布者Id
     * @param offset 页码
     * @param pageShow 页码大小
     */
    private void requestFilteredTasks(String typeValue,String key,String offset,String pageShow){
        // Same flow as requestTasks, but sent through AgainSortRequest with the filter type and
        // key. Its callbacks repeat the stale-reply check, the row parsing and the code 500
        // handling.
        AgainSortRequest request = new AgainSortRequest(YjbApplication.getInstance().getSpUtil().getUserId(),typeValue,key,offset,pageShow,
                YjbApplication.getInstance().getSpUtil().getUserId(),"Android","http://api.example/api/manual.php");
        final int generation = requestGeneration;
        request.setSuccessCallback(new AgainSortRequest.AgainSortSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                // Replies to an earlier mode or order are discarded here. For example, after two
                // quick price-tab taps, the reply for key 1 is ignored once the key 2 request has
                // bumped requestGeneration.
                if (generation != requestGeneration) {
                    return;
                }
                try {
                    String dataField = JsonHelper.getStringField(response, "data");
                    String listField = JsonHelper.getStringField(dataField, "list");
                    JSONArray list = new JSONArray(listField);
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject articleObject = (JSONObject) list.get(i);
                        PublisherInfo task = new PublisherInfo();
                        task.id = articleObject.getString("id");
                        task.userId = articleObject.getString("userid");
                        task.siteName = articleObject.getString("sitename");
                        task.url = articleObject.getString("url");
                        task.stopSec = articleObject.getString("stop_sec");
                        task.userGoldOne = articleObject.getString("usergold_one");
                        task.vipGoldOne = articleObject.getString("vipgold_one");
                        task.completeNum = articleObject.getString("complete_num");
                        task.surfLimit = articleObject.getString("surflimit");
                        task.surfIcon = articleObject.getString("surf_icon");
                        tasks.add(task);
                    }
                    // Same page rule as requestTasks: page 0 attaches the adapter with the freshly
                    // filled list, and later pages only notify.
                    if (page == 0) {
                        adapter.setTasks(tasks);
                        pull_refresh_list.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                } finally {
                    loadingDialog.dismiss();
                    if (pull_refresh_list != null && pull_refresh_list.isRefreshing()) {
                        pull_refresh_list.onRefreshComplete();
                        if (getActivity() != null) {
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            pull_refresh_list.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                }
            }
        });
        request.setErrorCallback(new AgainSortRequest.AgainSortErrorCallback() {
            @Override
            public void onError(String response) {
                try {
                    loadingDialog.dismiss();
                    if (TextUtils.isEmpty(response)) {
                        showToast("系统出错");
                        return;
                    }
                    if ("noNetwork".equals(response)) {
                        showToast("网络出错");
                        return;
                    }
                    if ("sendError".equals(response)) {
                        showToast("请求失败");
                        return;
                    }
                    String errorDesc = JsonHelper.getStringField(response, "message");
                    String code = JsonHelper.getStringField(response,"code");
                    // Example: if code 500 comes back for the first page of a publisher, tasks was
                    // already cleared by loadTasks, so the empty view appears. After a pull-up
                    // that follows 10 shown rows, the footer is added instead.
                    if ("500".equals(code)){
                        if(tasks.isEmpty()){
                            pull_refresh_list.setEmptyView(emptyView);
                        } else {
                            //没有更多数据，禁止上拉加载
                            listView.addFooterView(footerView);
                        }
                        pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        return;
                    }
                    if (!TextUtils.isEmpty(errorDesc)) {
                        showToast(errorDesc);
                    } else {
                        showToast(response);
                    }
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                } finally {
                    // Stops the spinner in every outcome, including the early sentinel returns and
                    // the code 500 branch.
                    if (pull_refresh_list != null && pull_refresh_list.isRefreshing()) {
                        pull_refresh_list.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }
}

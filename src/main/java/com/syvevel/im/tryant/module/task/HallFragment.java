/*
 * Shows a task list under four filter tabs (all, category, price, publisher) in a pull-to-refresh
 * list, and opens a detail or report screen for a tapped or long-pressed row. onCreateView builds
 * the tabs, dialogs, adapter and listeners. It registers a network receiver, which also starts the
 * category and publisher lookups that fill the two popups, then requests page 0 of all tasks. Tab
 * taps and popup picks set currentMode and call refreshData, which clears taskList, resets page to
 * 0 and sends that mode's request; pulling up calls loadMoreData, which bumps page and sends the
 * same request. Both request paths append parsed rows to the shared taskList, bind the adapter on
 * page 0, roll page back on failure and read response code "500" as the end of the data.
 */
package com.syvevel.im.tryant.module.task;

import android.content.Intent;
import android.content.IntentFilter;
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
import com.syvevel.im.tryant.request.TaskListLoader;
import com.syvevel.im.tryant.request.PublisherListFetcher;
import com.syvevel.im.tryant.request.AgainSortRequest;
import com.syvevel.im.tryant.request.TaskTypeRequest;
import com.syvevel.im.tryant.adapter.task.TaskHallAdapter;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.task.MakeTaskInfo;
import com.syvevel.im.tryant.model.task.ReportInfo;
import com.syvevel.im.tryant.model.task.TaskHallInfo;
import com.syvevel.im.tryant.model.task.PublisherInfo;
import com.syvevel.im.tryant.model.task.CategoryInfo;
import com.syvevel.im.tryant.customview.task.TaskDeleteDialog;
import com.syvevel.im.tryant.module.common.NetworkChangeReceiver;
import com.syvevel.im.utils.ToastUtils2;
import com.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose state (mode, page, filter ids, sort direction) lives in fields read by every
 * request callback, so each request must go through refreshData or loadMoreData to keep page and
 * taskList consistent.
 */
public class HallFragment extends Fragment {
    private static final String TAG = HallFragment.class.getSimpleName();
    private TabLayout tabLayout;
    private PullToRefreshListView pullToRefreshListView;
    private LinearLayout loadingView;
    private LinearLayout footerView;
    private LinearLayout emptyView;
    View rootView;

    private QMUITipDialog loadingDialog;

    /**
     * True when the price tab currently asks for high-to-low; select and reselect of the price tab
     * flip it, and refreshData or loadMoreData turn it into key "1" (true) or "2" (false).
     */
    private boolean sortDescending = false;
    /**
     * Both popups stay null until their lookup succeeds; every tab handler checks for null and
     * skips showing the popup until then.
     */
    private QMUIListPopup categoryPopup;
    private QMUIListPopup publisherPopup;

    private ListView listView;

    private NetworkChangeReceiver networkReceiver;


    /**
     * Buffer that every successful page is appended to and that the adapter shows; only
     * refreshData clears it, so load-more pages accumulate.
     */
    private ArrayList<TaskHallInfo> taskList;
    /**
     * Index-aligned with the name list given to the category popup, so a popup position picks the
     * matching id here; publishers below works the same way.
     */
    private ArrayList<CategoryInfo> categories;
    private ArrayList<PublisherInfo> publishers;
    private TaskHallAdapter adapter;


    /**
     * Filter key sent for category mode; set from the popup click just before refreshData reads
     * it.
     */
    private String categoryId;
    /**
     * Filter key sent for publisher mode; set from the publisher popup click.
     */
    private String publisherId;
    /**
     * Zero-based page sent as helpId; load-more increments it before sending and every failure
     * path decrements it, so the next pull retries the same page. Example: page 1 loaded, pull-up
     * sets 2, the request fails, page returns to 1, and the next pull-up asks for 2 again.
     */
    private int page;
    /**
     * Created in onCreateView before the first request; showTip needs it to dismiss tips after
     * 1500 ms.
     */
    private Handler handler;
    /**
     * The switch statements in refreshData and loadMoreData use the literal values 2 to 5, which
     * must stay equal to these constants.
     */
    private static final int MODE_ALL = 2;
    private static final int MODE_CATEGORY = 3;
    private static final int MODE_PRICE = 4;
    private static final int MODE_PUBLISHER = 5;
    /**
     * Chooses which request a pull-down or pull-up repeats; starts as MODE_ALL.
     */
    private int currentMode;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views exist before listeners attach, the adapter is built before
        // initListeners sets its click callbacks, and the handler and loading dialog exist before
        // the first request can call back.
        rootView = inflater.inflate(R.layout.fragment_task_hall, container, false);
        initViews();
        initTabListener();//tab item 事件
        initLoadingDialog();
        taskList = new ArrayList<>();
        adapter = new TaskHallAdapter(getActivity());
        currentMode = MODE_ALL;
        initListeners();
        initNetworkReceiver();
        handler = new Handler();
        loadingDialog.show();
        // Page 0 with 10 rows; page is still 0 here, so the success callback binds the adapter to
        // the list.
        loadTasks("0", "10");
        return rootView;
    }

    private void initViews() {
        // Tabs are added in a fixed order; positions 0 to 3 are what every tab handler's switch
        // relies on.
        tabLayout = rootView.findViewById(R.id.tab_layout);
        //默认四个标签
        addTab("全部", null, true);
        addTab("类别", getResources().getDrawable(R.drawable.let_go_icon), false);
        addTab("价格", getResources().getDrawable(R.drawable.sort_nor), false);
        addTab("发布者", getResources().getDrawable(R.drawable.let_go_icon), false);

        //下拉刷新列表
        pullToRefreshListView = rootView.findViewById(R.id.pull_to_refresh_listview);
        /**
         * 加载列表的尽头
         */
        footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view, null);
        /**
         * listView无数据的时候颜加载创建的视图
         */
        if (emptyView == null) {
            // Shown through setEmptyView when the server reports the end of the data and taskList
            // is empty.
            emptyView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        }
        /**
         * 列表正在加载数据的视图
         */
        if (loadingView == null) {
            loadingView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_view, null);
        }
        //下拉列表的实际列表
        listView = pullToRefreshListView.getRefreshableView();

    }


    /**
     * Built once and shared by every request: shown before each load and dismissed in the
     * callbacks.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new QMUITipDialog.Builder(getActivity())
                    .setIconType(1)
                    .setTipWord("加载中...")
                    .create();

        }
    }

    /**
     * 友好提示
     *
     * @param msg
     */
    private void showTip(String msg) {
        // A new tip dialog per call; the handler dismisses it 1500 ms later, so overlapping calls
        // each close on their own timer.
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(3)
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
     * 默认添加的几个tab标签
     */
    private void addTab(String text, Drawable drawable, boolean flag) {
        // The custom view holds tab_text and tab_icon, which the tab handlers look up on every
        // state change. A null drawable, as for the first tab, leaves the icon empty, and flag
        // both highlights the text and selects the tab.
        LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tab_item_view, null);
        TextView textView = view.findViewById(R.id.tab_text);
        textView.setText(text);
        ImageView imageView = view.findViewById(R.id.tab_icon);
        imageView.setImageDrawable(drawable);
        if (flag)
            textView.setTextColor(Color.parseColor("#ff783c"));
        tabLayout.addTab(tabLayout.newTab().setCustomView(view), flag);
    }

    /**
     * tab标签点击事件
     */
    private void initTabListener() {
        // Tapping a different tab fires onTabUnselected for the old one and onTabSelected for the
        // new one; tapping the current tab fires only onTabReselected.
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
     * 选中某一tab item
     *
     * @param tab
     */
    private void handleTabSelected(TabLayout.Tab tab) {
        // Highlights the chosen tab's text, then acts by position; getCustomView is assumed
        // non-null because every tab was added through addTab.
        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
        textView.setTextColor(Color.parseColor("#ff783c"));
        ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
        switch (tab.getPosition()) {
            case 0://全部
                // Reloads only when leaving another mode. Example: opening the category popup and
                // closing it without a pick keeps MODE_ALL, so tapping this tab afterwards does
                // not reload.
                if (currentMode != MODE_ALL) {
                    currentMode = MODE_ALL;//切换加载模式
                    refreshData(currentMode);//刷新数据
                }
                // Resetting here makes the next price tap start from false and flip to
                // high-to-low.
                sortDescending = false;
                break;

            case 1://类别
                // Selecting this tab only opens the popup; mode and data change later, when an
                // item is picked. If the lookup has not filled the popup, only the icon changes.
                imageView.setImageResource(R.drawable.pack_up_click_icon);//收回类别布
                if (categoryPopup != null) {
                    textView.setText("类别");
                    categoryPopup.setAnimStyle(3);//设置popWindow的动画
                    categoryPopup.setPreferredDirection(0);//设置popWindow出现的方向
                    categoryPopup.show(tab.getCustomView());//显示这个popWindow;
                    sortDescending = false;//价格由低到高排序
                }
                break;
            case 2://价格
                // Price mode always reloads: sortDescending flips, the icon follows, and
                // refreshData sends key "1" for descending or "2" for ascending. Example: coming
                // from the all tab, false becomes true, the high-to-low icon shows and key "1" is
                // sent.
                if (currentMode != MODE_PRICE) {
                    currentMode = MODE_PRICE;//切换加载模式
                }
                if (sortDescending) {
                    sortDescending = false;//设置为升排序
                    imageView.setImageResource(R.drawable.sort_low2high);
                    refreshData(MODE_PRICE);//刷新数据
                } else {
                    sortDescending = true;//设置为降排序
                    imageView.setImageResource(R.drawable.sort_high2low);
                    refreshData(MODE_PRICE);//刷新数据
                }
                break;
            case 3://发布者
                // Same flow as the category tab, for position 3 and the publisher popup.
                imageView.setImageResource(R.drawable.pack_up_click_icon);//显示收回符号
                if (publisherPopup != null) {
                    publisherPopup.setAnimStyle(3);
                    publisherPopup.setPreferredDirection(0);
                    publisherPopup.show(tab.getCustomView());
                    textView.setText("发布者");
                    sortDescending = false;//价格由低到高排列
                }
                break;
            default:
                break;

        }
    }


    /**
     * 不在显示时
     *
     * @param tab
     */
    private void handleTabUnselected(TabLayout.Tab tab) {
        // Resets the old tab's text color, icon and label, so a category or publisher tab that
        // showed a picked name goes back to its default label.
        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
        textView.setTextColor(Color.parseColor("#333333"));
        ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
        switch (tab.getPosition()) {
            case 1://类别
                imageView.setImageResource(R.drawable.let_go_icon);
                textView.setText("类别");
                break;
            case 2://价格
                imageView.setImageResource(R.drawable.sort_nor);
                break;
            case 3://发布者
                imageView.setImageResource(R.drawable.let_go_icon);
                textView.setText("发布者");
                break;
            default:
                break;
        }
    }

    /**
     * 已经可以显示某一个tab item
     *
     * @param tab
     */
    private void handleTabReselected(TabLayout.Tab tab) {
        // Tapping the active category or publisher tab reopens its popup; tapping the active price
        // tab flips direction. Example: after a descending load, a second tap sets false, shows
        // low-to-high and sends key "2".
        ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
        switch (tab.getPosition()) {
            case 1://类别
                if (categoryPopup != null) {
                    categoryPopup.setAnimStyle(3);//设置popWindow的动画
                    categoryPopup.setPreferredDirection(0);//设置popWindow出现的方向
                    categoryPopup.show(tab.getCustomView());//显示这个popWindow
                }
                break;
            case 2://价格
                if (sortDescending) {
                    sortDescending = false;
                    imageView.setImageResource(R.drawable.sort_low2high);
                    refreshData(MODE_PRICE);//刷新数据
                } else {
                    sortDescending = true;
                    imageView.setImageResource(R.drawable.sort_high2low);
                    refreshData(MODE_PRICE);//刷新数据
                }
                break;
            case 3://发布者
                if (publisherPopup != null) {
                    publisherPopup.setAnimStyle(3);
                    publisherPopup.setPreferredDirection(0);
                    publisherPopup.show(tab.getCustomView());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 任务类型
     * 创建任务类別Popup
     *
     * @param categories
     */
    private void createCategoryPopup(List<String> categories) {
        // Created only on the first call; the popup's adapter keeps this name list, whose
        // positions match the categories field.
        if (categoryPopup == null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.popup_list_item, categories);
            categoryPopup = new QMUIListPopup(
                    getActivity(),
                    1,
                    adapter);
            // Popup size is 250 by 200 dp, converted to pixels for the current screen.
            categoryPopup.create(
                    QMUIDisplayHelper.dp2px(getActivity(), 250),
                    QMUIDisplayHelper.dp2px(getActivity(), 200),
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The categories parameter shadows the field, so HallFragment.this is
                            // needed to reach the id list filled by loadTaskTypes.
                            TextView t = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_text);
                            t.setText(HallFragment.this.categories.get(position).keyName);
                            categoryPopup.dismiss();
                            // categoryId must be set before refreshData, which reads it to build
                            // the category request.
                            categoryId = HallFragment.this.categories.get(position).id;
                            currentMode = MODE_CATEGORY;//切换加载模式
                            refreshData(MODE_CATEGORY);//刷新数据
                        }
                    });
            // Restores the collapsed icon on any dismissal, whether an item was picked or the user
            // tapped outside.
            categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ImageView imageView = (ImageView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_icon);
                    imageView.setImageResource(R.drawable.let_go_icon);
                }
            });

        }
    }


    /**
     * Same construction as the category popup, for tab position 3; a pick shows userName on the
     * tab and sends userId as the filter.
     */
    private void createPublisherPopup(List<String> publishers) {
        if (publisherPopup == null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.popup_list_item, publishers);
            publisherPopup = new QMUIListPopup(
                    getActivity(),
                    1,
                    adapter);
            publisherPopup.create(
                    QMUIDisplayHelper.dp2px(getActivity(), 250),
                    QMUIDisplayHelper.dp2px(getActivity(), 200),
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TextView t = tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_text);
                            t.setText(HallFragment.this.publishers.get(position).userName);
                            publisherPopup.dismiss();
                            publisherId = HallFragment.this.publishers.get(position).userId;
                            currentMode = MODE_PUBLISHER;//切换加载模式
                            refreshData(MODE_PUBLISHER);//刷新数据
                        }
                    });
            publisherPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ImageView imageView = (ImageView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_icon);
                    imageView.setImageResource(R.drawable.let_go_icon);
                }
            });

        }
    }


    /**
     * Registered on the host activity and unregistered in onDestroy; this method also starts the
     * two lookups that fill the popups.
     */
    private void initNetworkReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for connectivity changes and both Wi-Fi state broadcasts.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        getActivity().registerReceiver(networkReceiver, filter);
        loadPublishers();
        loadTaskTypes();
        /**
         * 设置网络改变接口
         */
        networkReceiver.setNetworkChangeListener(new NetworkChangeReceiver.NetworkChangeListener() {
            @Override
            public void onNetworkAvailable() {
                Logger.log(TAG, "有网络");
            }

            @Override
            public void onNetworkUnavailable() {
                Logger.log(TAG, "无网络");
                if (pullToRefreshListView != null) {
                    if (pullToRefreshListView.isRefreshing()) {
                        pullToRefreshListView.onRefreshComplete();
                    }
                }
            }
        });
    }

    /**
     * Restores pull-up, which the end-of-data branch turns off, removes any end footer and empties
     * the list. Page is then reset to 0 so the success callback rebinds the adapter.
     */
    private void refreshData(int mode) {
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.removeFooterView(footerView);
        loadingDialog.show();
        // The list is cleared and the view notified before the request, so stale rows disappear
        // while the new page loads.
        if (taskList != null && taskList.size() > 0) {
            taskList.clear();
            adapter.notifyDataSetChanged();
        }
        page = 0;
        switch (mode) {
            case 2://全部任务
                loadTasks(String.valueOf(page), "10");
                break;
            case 3://类别
                // Type "1" filters by the category id picked in the popup.
                loadSortedTasks("1", categoryId, String.valueOf(page), "10");
                break;
            case 4://按价排序
                // Type "2" sorts by price; descending sends key "1" and ascending sends key "2".
                if (sortDescending) {
                    loadSortedTasks("2", "1", String.valueOf(page), "10");
                } else {
                    loadSortedTasks("2", "2", String.valueOf(page), "10");
                }
                break;
            case 5://指定用户
                // Type "3" filters by the publisher id picked in the popup.
                loadSortedTasks("3", publisherId, String.valueOf(page), "10");
                break;
            default:
                break;
        }
    }

    /**
     * Unlike refreshData this keeps taskList, so new rows are appended; the empty view is cleared
     * first so it cannot cover the rows. Example: after page 0, page becomes 1 and "1" is sent.
     */
    private void loadMoreData(int mode) {
        //上拉加载更多,先隐藏空视图
        pullToRefreshListView.setEmptyView(null);
        loadingDialog.show();
        ++page;
        switch (mode) {
            case 2://全部任务
                loadTasks(String.valueOf(page), "10");
                break;
            case 3://类别
                loadSortedTasks("1", categoryId, String.valueOf(page), "10");
                break;
            case 4://按价排序
                if (sortDescending) {
                    loadSortedTasks("2", "1", String.valueOf(page), "10");
                } else {
                    loadSortedTasks("2", "2", String.valueOf(page), "10");
                }
                break;
            case 5://指定用户
                loadSortedTasks("3", publisherId, String.valueOf(page), "10");
                break;
            default:
                break;
        }
    }

    /**
     * Must run after the adapter is created, because the click and long-press callbacks are set on
     * it here.
     */
    private void initListeners() {
        setupLabels();//设置下拉刷新列表的标签
        /**
         * 是否在加载刷新的是否显示刷新视图
         */
        pullToRefreshListView.setShowViewWhileRefreshing(true);
        /**
         * 主设置下拉刷新的回调接口
         */
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                /**
                 * 下拉加载数据
                 */
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    refreshData(currentMode);//刷新数据
                } else {
                    pullToRefreshListView.onRefreshComplete();//停止下拉刷新
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                /**
                 * 上拉加载更多数据
                 */
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadMoreData(currentMode);//上拉加载数据
                } else {
                    pullToRefreshListView.onRefreshComplete();//停止下拉刷新
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }
            }
        });

        /**
         * 设置adapter的点击事件接口
         */
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object object) {
                TaskHallInfo taskHallInfo = (TaskHallInfo) object;
                MakeTaskInfo task = new MakeTaskInfo();
                task.taskId = taskHallInfo.id;
                task.isMine = false;
                Intent intent = new Intent(getActivity(), TaskMakeTaskActivity.class);
                intent.putExtra("task_info_obj", task);
                startActivity(intent);

            }
        });
        /**
         * 设置adapter的长按事件接口
         */
        adapter.setItemLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object object) {
                final TaskHallInfo hallInfo = (TaskHallInfo) object;
                if (hallInfo != null) {
                    TaskDeleteDialog dialog = new TaskDeleteDialog(getActivity(),
                            new TaskDeleteDialog.OnDeleteListener() {
                                @Override
                                public void onDelete() {
                                    //举报
                                    ReportInfo report = new ReportInfo();
                                    report.taskId = hallInfo.id;
                                    report.taskTitle = hallInfo.title;
                                    Intent intent = new Intent(getActivity(), TaskReportActivity.class);
                                    intent.putExtra("report_info_obj", report);
                                    startActivity(intent);
                                }
                            });
                    dialog.setMessage("举报");
                    dialog.show();
                }

            }
        });

    }

    /**
     * The proxy for (true, false) sets the pull-down header texts and the one for (false, true)
     * sets the pull-up footer texts.
     */
    private void setupLabels() {
        // 设置下拉刷新文本
        ILoadingLayout startLabels = pullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("正在刷新....");
        startLabels.setReleaseLabel("释放立即刷新");
        startLabels.setPullLabel("下拉刷新");
        // 设置上拉加载文本
        ILoadingLayout endLabels = pullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setReleaseLabel("释放立即加载");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setPullLabel("上拉加载");
    }


    /**
     * 平台任务类别
     */
    private void loadTaskTypes() {
        // Uses the stored user id and platform "Android" for the request.
        TaskTypeRequest classTypeRequest = new TaskTypeRequest(YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/taskapi/task.php");
        classTypeRequest.setSuccessListener(new TaskTypeRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Reads data.class_sel as an array of objects with id and keyname. Any missing
                    // field or bad JSON lands in the catch, leaving the popup null so the category
                    // tab only swaps its icon.
                    String data = JsonHelper.getStringField(result, "data");
                    String classSel = JsonHelper.getStringField(data, "class_sel");
                    JSONArray array = new JSONArray(classSel);
                    categories = new ArrayList<>();
                    List<String> temp = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        CategoryInfo category = new CategoryInfo();
                        category.id = object.getString("id");
                        category.keyName = object.getString("keyname");
                        temp.add(category.keyName);
                        categories.add(category);
                    }
                    // The names list and categories are filled in the same order, keeping popup
                    // positions aligned with ids.
                    createCategoryPopup(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }

            }
        });
        // Failure is only logged; no tip is shown and the popup stays null.
        classTypeRequest.setFailureListener(new TaskTypeRequest.FailureListener() {
            @Override
            public void onFailure(String result) {
                try {
                    Logger.log(TAG, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }

            }
        });
        classTypeRequest.send();
    }


    /**
     * 获取任务发布者的用户id和name
     */
    private void loadPublishers() {
        // Same shape as the category lookup, but it parses data.list entries with userid and
        // username.
        PublisherListFetcher publisherRequest = new PublisherListFetcher("-1", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/taskapi/task.php");
        publisherRequest.setSuccessListener(new PublisherListFetcher.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    String data = JsonHelper.getStringField(result, "data");
                    String list = JsonHelper.getStringField(data, "list");
                    JSONArray array = new JSONArray(list);
                    publishers = new ArrayList<>();
                    List<String> temp = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        PublisherInfo info = new PublisherInfo();
                        info.userId = object.getString("userid");
                        info.userName = object.getString("username");
                        temp.add(info.userName);
                        publishers.add(info);
                    }
                    // Names and publishers are filled in the same order so a popup position maps
                    // to the right userId.
                    createPublisherPopup(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });

        // On failure, only the response's message field is logged.
        publisherRequest.setFailureListener(new PublisherListFetcher.FailureListener() {
            @Override
            public void onFailure(String result) {
                try {
                    String msg = JsonHelper.getStringField(result, "message");
                    Logger.log(TAG, "getPublisher--" + msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }

            }
        });
        publisherRequest.fetch();
    }

    /**
     * 加载此页任务列表
     *
     * @param helpId 页码
     * @param num    此页列表的请求数量
     */
    private void loadTasks(String helpId, String num) {
        // The stored user id is passed in two argument positions, with helpId as the page and num
        // as the page size.
        TaskListLoader requestor = new TaskListLoader(YjbApplication.getInstance().getSpUtil().getUserId(),
                helpId, num, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/taskapi/task.php");
        requestor.setSuccessListener(new TaskListLoader.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    String data = JsonHelper.getStringField(result, "data");
                    String list = JsonHelper.getStringField(data, "list");
                    JSONArray array = new JSONArray(list);
                    // Each row becomes a TaskHallInfo appended to taskList; a missing field throws
                    // and jumps to the catch, and rows parsed before that stay in the list.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        TaskHallInfo taskHallInfo = new TaskHallInfo();
                        taskHallInfo.id = object.getString("id");
                        taskHallInfo.title = object.getString("title");
                        taskHallInfo.taskClass = object.getString("class");
                        taskHallInfo.taskIcon = object.getString("task_icon");
                        taskHallInfo.userGoldOne = object.getString("usergold_one");
                        taskHallInfo.vipGoldOne = object.getString("vipgold_one");
                        taskHallInfo.totalNum = object.getString("total_num");
                        taskHallInfo.completeNum = object.getString("complete_num");
                        taskHallInfo.doneStatus = object.getString("done_status");
                        taskList.add(taskHallInfo);
                    }
                    adapter.setItems(taskList);
                    // Page 0 means a fresh list, so the adapter gets the items and is attached;
                    // later pages only notify the already attached adapter.
                    if (page == 0) {
                        adapter.setItems(taskList);
                        pullToRefreshListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    
                } catch (Exception e) {
                    // A bad response rolls page back so the next pull-up asks for the same page.
                    if (page > 0) page--;
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    // Runs on every success path: it always hides the loading dialog and stops the
                    // spinner only if a pull was in progress.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    /**
                     * 停止刷新
                     */
                    if (pullToRefreshListView != null) {
                        if (pullToRefreshListView.isRefreshing()) {
                            pullToRefreshListView.onRefreshComplete();
                            // getActivity can be null if the fragment was detached before the
                            // response arrived, so the last-updated stamp is skipped then.
                            if (getActivity() != null) {
                                String updateat_label_time = DateUtils.formatDateTime(getActivity(),
                                        System.currentTimeMillis(),
                                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                pullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + updateat_label_time);
                            }
                        }
                    }
                }
            }
        });
        requestor.setErrorListener(new TaskListLoader.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                        // Rolls page back first, so every branch below leaves the failed page to
                        // be retried.
                        if (page > 0) page--;
                        // An empty result, "noNetwork" and "sendError" are mapped to fixed tips
                        // before any JSON parsing is tried.
                        if (TextUtils.isEmpty(result)) {
                            showTip("系统出错");
                            return;
                        }
                        if ("noNetwork".equals(result)) {
                            showTip("网络出错");
                            return;
                        }
                        if ("sendError".equals(result)) {
                            showTip("请求失败");
                            return;
                        }
                        String msg = JsonHelper.getStringField(result, "message");
                        String code = JsonHelper.getStringField(result, "code");

                        // Code "500" marks the end of the data: an empty list gets the empty view,
                        // otherwise the footer is added. Pull-up is then turned off until
                        // refreshData sets Mode.BOTH again.
                        if ("500".equals(code)) {
                            //加载结束
                            if (taskList.isEmpty()) {
                                pullToRefreshListView.setEmptyView(emptyView);
                            } else {
                                listView.addFooterView(footerView);
                            }
                            /**
                             * 禁止此页上拉加载更多
                             */
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            return;
                        }

                        // The server's message is preferred; without one the raw result is shown.
                        if (!TextUtils.isEmpty(msg)) {
                            showTip(msg);
                            return;
                        }
                        showTip(result);
                    } catch(Exception e) {
                        e.printStackTrace();
                        Logger.log(TAG, e.toString());
                } finally {
                    // The return statements above still run this block, so the spinner is always
                    // completed and the dialog closed.
                    if (pullToRefreshListView != null) {
                        pullToRefreshListView.onRefreshComplete();
                    }
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        }
                    }
                }
        });
        requestor.send();
    }


    /**
     * 再次加载列表
     *
     * @param typeParams 1 类别；2 价格排序，3表示指定用户
     * @param keyParams  当typeParams为1时，keyParams为类别id
     *                   当typeParams为2时，keyParams为排序方式
     *                   当typeParams为3时，keyParams为指定发布者id
     * @param helpIdStr  页码，第一次加载时为0
     * @param paramNum   每页数量
     */
    private void loadSortedTasks(String typeParams, String keyParams, String helpIdStr, String paramNum) {
        // Same user id, platform and endpoint as loadTasks, with the filter type and key added.
        AgainSortRequest sortRequest = new AgainSortRequest(YjbApplication.getInstance().getSpUtil().getUserId(), typeParams,
                keyParams, helpIdStr, paramNum, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/taskapi/task.php");
        sortRequest.setSuccessCallback(new AgainSortRequest.AgainSortSuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {

                    String data = JsonHelper.getStringField(result, "data");
                    String list = JsonHelper.getStringField(data, "list");
                    JSONArray array = new JSONArray(list);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        TaskHallInfo taskHallInfo = new TaskHallInfo();
                        taskHallInfo.id = object.getString("id");
                        taskHallInfo.title = object.getString("title");
                        taskHallInfo.taskClass = object.getString("class");
                        taskHallInfo.taskIcon = object.getString("task_icon");
                        taskHallInfo.userGoldOne = object.getString("usergold_one");
                        taskHallInfo.vipGoldOne = object.getString("vipgold_one");
                        taskHallInfo.totalNum = object.getString("total_num");
                        taskHallInfo.completeNum = object.getString("complete_num");
                        taskHallInfo.doneStatus = object.getString("done_status");
                        taskList.add(taskHallInfo);
                    }

                    // Same binding rule as loadTasks: attach on page 0 and only notify on later
                    // pages.
                    if (page == 0) {
                        adapter.setItems(taskList);
                        pullToRefreshListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    
                } catch (Exception e) {
                    // A bad response rolls page back so the same page is requested next time.
                    if (page > 0) page--;
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    // The spinner is stopped and the last-updated label stamped only when a pull
                    // was in progress.
                    if (pullToRefreshListView != null) {
                                if (pullToRefreshListView.isRefreshing()) {
                                    pullToRefreshListView.onRefreshComplete();
                                    if (getActivity() != null) {
                                        String updateat_label_time = DateUtils.formatDateTime(getActivity(),
                                                System.currentTimeMillis(),
                                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        pullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + updateat_label_time);
                                    }
                                }
                            }
                        
                    // The loading dialog is closed on every success path, including after a parse
                    // failure.
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }


            }
        });
        sortRequest.setErrorCallback(new AgainSortRequest.AgainSortErrorCallback() {
            @Override
            public void onError(String result) {
                try {
                    // The dialog is closed before the branches below, because this callback's
                    // finally block only completes the spinner.
                    loadingDialog.dismiss();
                    if (page > 0) page--;
                    if (TextUtils.isEmpty(result)) {
                        showTip("系统出错");
                        return;
                    }
                    if ("noNetwork".equals(result)) {
                        showTip("网络出错");
                        return;
                    }
                    if ("sendError".equals(result)) {
                        showTip("请求失败");
                        return;
                    }
                    String msg = JsonHelper.getStringField(result, "message");
                    String code = JsonHelper.getStringField(result, "code");
                    // Same end-of-data handling as loadTasks: empty view or footer, then pull-up
                    // disabled until the next refreshData.
                    if ("500".equals(code)) {
                        //加载结束
                        if (taskList.isEmpty()) {
                            pullToRefreshListView.setEmptyView(emptyView);
                        } else {
                            listView.addFooterView(footerView);
                        }
                        /**
                         * 禁止此页上拉加载更多
                         */
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        return;
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        showTip(msg);
                        return;
                    }
                    showTip(result);
                } catch (Exception e) {
                    // If anything above throws, the dialog is closed again here.
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                 /**
                  * 停止刷新
                  */
                    if (pullToRefreshListView != null) {
                        // Runs after every return above, so the pull spinner always stops.
                        pullToRefreshListView.onRefreshComplete();
                    }
                }
            }
        });
        sortRequest.send();
    }


    @Override
    public void onDestroy() {
        // Unregisters the receiver from the activity it was registered on in initNetworkReceiver.
        super.onDestroy();
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }
}

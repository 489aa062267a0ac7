/*
 * Shows a paged feed of friends' posts in a pull-to-refresh list, with a local table standing
 * between the network and the screen. A page request goes out on a pool thread through a bound
 * cross-process service. When serviceCallback receives the page, it writes each post into the
 * friend_dynamic table. Fetched pages reach the screen only when the CursorLoader on the
 * friend-dynamic content URI hands a cursor to showCursorData. allItems holds every stored row and
 * displayItems holds the prefix the adapter shows, which scrolling grows ten at a time.
 * setListeners must run after initViews, because it uses the list view and adapter built there.
 */
package com.syvevel.im.module.yjq.module;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.dao.DynamicContract;
import com.syvevel.im.dao.DynamicDao;
import com.syvevel.im.module.yjq.FriendInfoService;
import com.syvevel.im.module.yjq.MessageReceiver;
import com.syvevel.im.module.yjq.adapter.FriendAdapter;
import com.syvevel.im.module.yjq.model.DynamicInfo;
import com.syvevel.im.module.yjq.model.DynamicInfo3;
import com.syvevel.im.module.yjq.model.DynamicInfo4;
import com.syvevel.im.module.yjq.model.FeedItem;
import com.syvevel.im.module.yjq.model.listener.LongCallback;
import com.syvevel.im.module.yjq.model.listener.TimedAction;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.model.listener.ValueCallback;
import com.syvevel.im.module.yjq.request.CancelLikeRequest;
import com.syvevel.im.module.yjq.request.CommentSender;
import com.syvevel.im.module.yjq.request.FriendDynamicListLoader;
import com.syvevel.im.module.yjq.service.BinderPool;
import com.syvevel.im.module.yjq.service.FriendInfoImpl;
import com.syvevel.im.module.yjq.util.DataChangeEvent;
import com.syvevel.im.module.yjq.util.FourStrings;
import com.syvevel.im.module.yjq.util.StringHolder;
import com.syvevel.im.share.ShareWebviewAc;
import com.syvevel.im.tryant.module.task.TaskMakeTaskActivity;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The raw LoaderCallbacks type is why onLoadFinished receives a plain Loader and Object and has to
 * cast the data to a Cursor itself.
 */
public class CircleFriendFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private static final String TAG = "CircleFriendFragment";
    private View rootView;
    private PullToRefreshListView listView;
    private FriendAdapter adapter;
    /**
     * allItems is rebuilt from the whole cursor on every load. displayItems is the same list
     * object handed to the adapter, so changes to it show after notifyDataSetChanged without being
     * handed over again.
     */
    private ArrayList<DynamicInfo3> allItems, displayItems;

    /**
     * Stays true until a page response arrives. While it is true, each time the page becomes
     * visible another first-page request is sent.
     */
    private boolean firstLoad = true;
    /**
     * Chooses how showCursorData fills displayItems. When true, the display is reset to the first
     * ten rows of the new cursor.
     */
    private boolean isRefresh = true;
    /**
     * Set only by the pull-up gesture. It makes the next cursor show every stored row, and
     * showCursorData clears it once used.
     */
    private boolean isLoadMore = false;
    private RelativeLayout loadingLayout, emptyLayout;

    private FriendInfoService service;
    /**
     * Page number sent with the request. It is 1 on refresh; on load more it is derived from how
     * many rows are already stored.
     */
    private int page; //默认请求第1页数据
    private int selectedPosition;
    /**
     * Set by the adapter's tap callbacks before any detail, like or unlike action. The like
     * requests copy it at send time.
     */
    private DynamicInfo3 selectedItem;
    /**
     * The same id is used when starting the loader, when creating it, when filtering its results
     * in showCursorData and when destroying it in onDestroy.
     */
    private final int LOADER_ID = 3;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        YjbApplication.getInstance().changeAppLanguage();
        // The hierarchy is inflated on every call, but initViews only runs while listView is still
        // null. The views, adapter and loader are therefore set up once per fragment instance.
        rootView = inflater.inflate(R.layout.cicle_friend_fragment, container, false);
        if (listView == null) {
            initViews();
        }

        // Starts in the loading state. Only showCursorData with a non-empty cursor switches to the
        // list, and only serviceCallback.onFail switches to the empty view.
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        // EventBus registration happens inside setListeners. onDestroy is where it is undone.
        setListeners();


        return rootView;

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader only ever returns cursors from onCreateLoader, so the cast holds.
        // Non-matching loader ids are filtered inside showCursorData.
        showCursorData(loader,(Cursor)data);
    }

    public void initViews() {

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);

        allItems = new ArrayList<>();
        displayItems = new ArrayList<>();

        adapter = new FriendAdapter(getActivity());
        // The adapter keeps a reference to displayItems, so every later add, remove or clear on
        // that list is what the rows show.
        adapter.setItems(displayItems);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        listView.setAdapter(adapter);
        // Uses the activity's loader manager with this fragment as the callbacks. The query's
        // results come back through onLoadFinished, both now and whenever the loader delivers new
        // data.
        getActivity().getSupportLoaderManager().initLoader(LOADER_ID, null, this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            // In a pager this acts as the first-show trigger. Later visibility changes do nothing
            // once a response has cleared firstLoad.
            if (firstLoad) refreshData();
        } else {//相当于Fragment的onPause
            // Going out of view cancels any pending toast so it does not linger over another page.
            ToastUtils2.cancelToast();
        }
    }

    private void refreshData() {
        isRefresh = true;
        page = 1;
        // Page size is always "10", matching the ten-row chunks used for display and in loadMore's
        // page arithmetic.
        loadPage(String.valueOf(page), "10");
    }

    private void loadMore() {
        isRefresh = false;
        // Picks the page that holds the next row after those already stored. For example, 20
        // stored rows give ceil(21 / 10.0) = 3, 25 give ceil(26 / 10.0) = 3, and 0 give 1. The
        // 10.0 keeps the division in floating point so ceil can round up.
        page = (int) Math.ceil((allItems.size() + 1) / 10.0);
        loadPage(String.valueOf(page), "10");
    }

    public void setListeners() {

        // Registers the three @Subscribe handlers below. They all run on the main thread, so they
        // may touch displayItems and the adapter directly.
        EventBus.getDefault().register(this);

        setupPullLabels();

        // Keeps the header or footer visible while the request is in flight. onRefreshComplete
        // hides it in the response callbacks.
        listView.setShowViewWhileRefreshing(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network, the gesture is ended at once so the refresh indicator does not
                // keep spinning with no request to stop it.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    refreshData();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // Marks the upcoming cursor as a pull-up result, so showCursorData shows every
                    // stored row rather than just the first ten.
                    isLoadMore = true;
                    loadMore();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Cases 0, 1 and 2 are AbsListView's idle, touch-scroll and fling states. The
                // page-fetch check is the same in all three, while revealing cached rows only
                // happens when the list comes to rest.
                switch (scrollState) {
                    case 0:
                        // The bottom counts as reached when the last visible position is the final
                        // adapter position, that is getCount() minus one.
                        boolean reachBottom = ((ListView) listView.getRefreshableView()).getLastVisiblePosition() ==
                                ((ListView) listView.getRefreshableView()).getCount() - 1;

                        if (reachBottom) {
                            Logger.log(TAG, "================滚动到底部=================");
                            try {
                                // Reveals more rows from the local cache before any network call.
                                // For example, with 25 stored and 10 shown, maxPosition is 19 and
                                // rows 10 to 19 are added. On the next stop at the bottom, 20 + 10
                                // > 25, so maxPosition becomes 24 and rows 20 to 24 are added.
                                if (displayItems.size() < allItems.size()) {
                                    // Clearing isRefresh here stops the next cursor from cutting
                                    // the display back to ten rows.
                                    isRefresh = false;
                                    // 从已缓存的数据中再显示最多10条
                                    int maxPosition = displayItems.size() + 10 > allItems.size() ? allItems.size() - 1 : displayItems.size() + 9;
                                    for (int i = displayItems.size(); i <= maxPosition; i++) {
                                        DynamicInfo3 info = allItems.get(i);
                                        displayItems.add(info);
                                    }

                                    adapter.setItems(displayItems);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                Logger.log(TAG, "滚动到底部出错了:e=" + e.toString());
                            }

                        } else {
                            boolean reachTop = ((ListView) listView.getRefreshableView()).getFirstVisiblePosition() == 0;
                            if (reachTop) {
                                Logger.log(TAG, "================滚动到顶部=================");
                            }
                        }

                        //滚动停止时,判断是否到了底部,并判断是否还需要请求下1页数据
                        if (displayItems.size() == allItems.size() && ((ListView) listView.getRefreshableView()).getLastVisiblePosition() == ((ListView) listView.getRefreshableView()).getCount() - 6) {
                            loadMore();
                        }
                        break;
                    case 1:
                        if (displayItems.size() == allItems.size() && ((ListView) listView.getRefreshableView()).getLastVisiblePosition() == ((ListView) listView.getRefreshableView()).getCount() - 6) {
                            loadMore();

                        }
                        break;
                    case 2:
                        if (displayItems.size() == allItems.size() && ((ListView) listView.getRefreshableView()).getLastVisiblePosition() == ((ListView) listView.getRefreshableView()).getCount() - 6) {
                            loadMore();
                        }
                        break;

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter.setOnItemClickListener(new TimedListener() {
            @Override
            public void onStep(Object data, long position) {
                // The adapter passes the tapped item and its position. Both are stored so the like
                // and unlike paths can update the same row later.
                selectedItem = (DynamicInfo3) data;
                selectedPosition = (int) position;

                Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                // The detail screen receives the post id plus the "friend" type. The repost and
                // extra-action callbacks below send the same pair.
                intent.putExtra("dynamic_id", (selectedItem).infoId);
                intent.putExtra("dynamic_type", "friend");
                startActivity(intent);
            }
        }); // 点击条目事件

        adapter.setOnItemRepostListener(new TimedAction() {
            @Override
            public void onTick(Object info, long position) {
                selectedItem = (DynamicInfo3) info;
                selectedPosition = (int) position;

                Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                intent.putExtra("dynamic_id", (selectedItem).infoId);
                intent.putExtra("dynamic_type", "friend");
                startActivity(intent);
            }
        });

        adapter.setOnItemExtraListener(new LongCallback() {
            @Override
            public void onComplete(Object info, long position) {
                selectedItem = (DynamicInfo3) info;
                selectedPosition = (int) position;

                // Two flag combinations send the user to the detail screen instead of toggling the
                // like: the first flag "1" with isLove "0", or isLove "1" with loveType "2". Every
                // other case toggles the like based on isLove.
                if (selectedItem.isHongbao.equals("1") && selectedItem.isLove.equals("0")) {
                    Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                    intent.putExtra("dynamic_id", (selectedItem).infoId);
                    intent.putExtra("dynamic_type", "friend");
                    startActivity(intent);
                } else if (selectedItem.isLove.equals("1") && selectedItem.loveType.equals("2")) {
                    Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                    intent.putExtra("dynamic_id", (selectedItem).infoId);
                    intent.putExtra("dynamic_type", "friend");
                    startActivity(intent);
                } else {
                    if (selectedItem.isLove.equals("0")) {
                        likeDynamic(selectedItem.infoId);
                    } else {
                        cancelLikeDynamic(selectedItem.infoId);
                    }
                }

            }
        });

        adapter.setOnItemShareListener(new ValueCallback() {
            @Override
            public void onSuccess(Object info) {
                DynamicInfo3 data = (DynamicInfo3) info; // 点击分享事件

                // Posts are routed by type: "2" opens the task screen, using remark as the task
                // id. Any other non-empty type opens the web view with blogUrl and the author's
                // userId. A missing item or type is only logged.
                if (data == null) {
                    Log.e(TAG, "INFO IS NULL");
                } else if (data.type == null || data.type.isEmpty()) {
                    Log.e(TAG, "TYPE IS NULL");
                } else if (data.type.equals("2")) {
                    Intent intent = new Intent(getActivity(), TaskMakeTaskActivity.class);
                    intent.putExtra("task_id", data.remark);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ShareWebviewAc.class);
                    intent.putExtra("url", data.blogUrl);
                    intent.putExtra("collection_uid", data.userId); // 文章作者记录
                    startActivity(intent);
                }
            }
        });


    }


    private void setupPullLabels() {
        // The two booleans pick the start (pull-down header) and end (pull-up footer) layouts
        // respectively, so each gesture gets its own set of labels.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("正在刷新....");
        startLabels.setReleaseLabel("释放立即刷新");
        startLabels.setPullLabel("下拉刷新");

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setReleaseLabel("释放立即加载");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setPullLabel("上拉加载");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChangeEvent(DataChangeEvent changeEvent) {
        Logger.log(TAG, "事件执行");
        // A null event is logged and ignored, so neither the table nor the list is touched.
        if (changeEvent == null) {
            Logger.log(TAG, "data null...........");
            return;
        }
        //如果是delete
        if (changeEvent.deleted) {
            // A delete removes the row from the table and from the shown list. The update below
            // still runs for the same id afterwards.
            DynamicDao dao = new DynamicDao(getActivity());
            dao.deleteDynamic("infoId=?", new String[]{changeEvent.infoId}, "friend_dynamic");

            ToastUtils2.showToast(getActivity(), "删除动态成功");

            for (int i = 0; i < displayItems.size(); i++) {
                if (displayItems.get(i).infoId.equals(changeEvent.infoId)) {
                    displayItems.remove(i);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Copies the like, comment and flag fields from the event into the table. love_cnt is
        // stored as an integer, so the event's loveCnt string is parsed first.
        ContentValues values = new ContentValues();
        values.put("love_type", changeEvent.loveType);
        values.put("is_love", changeEvent.isLove);
        values.put("review_cnt", changeEvent.reviewCnt);
        values.put("love_cnt", Integer.parseInt(changeEvent.loveCnt));
        values.put("is_hongbao", changeEvent.isHongbao);
        DynamicDao dao = new DynamicDao(getActivity());
        dao.updateDynamic(values, "infoId=?", new String[]{changeEvent.infoId}, "friend_dynamic");

        // Patches the matching shown item in place so the row updates without waiting for a new
        // cursor.
        for (int i = 0; i < displayItems.size(); i++) {
            if (displayItems.get(i).infoId.equals(changeEvent.infoId)) {
                displayItems.get(i).loveType = changeEvent.loveType;
                displayItems.get(i).isLove = changeEvent.isLove;
                displayItems.get(i).reviewCnt = changeEvent.reviewCnt;
                displayItems.get(i).loveCnt = changeEvent.loveCnt;
                displayItems.get(i).isHongbao = changeEvent.isHongbao;
                adapter.notifyDataSetChanged();
            }
        }


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(FourStrings temp) {
        if (temp == null) return;
        ContentValues values = new ContentValues();
        values.put("is_love", temp.second);
        values.put("love_cnt", Integer.parseInt(temp.third));
        DynamicDao dao = new DynamicDao(getContext());
        dao.updateDynamic(values, "infoId=?", new String[]{temp.first}, "friend_dynamic");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(StringHolder holder) {
        if (holder != null) {

            // Removes the row from the table, then drops the matching entries from the shown list.
            deleteDynamic(holder.value);

            for (int i = 0; i < displayItems.size(); i++) {
                if (displayItems.get(i).infoId.equals(holder.value)) {
                    displayItems.remove(i);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 实现点赞逻辑
     */
    private void likeDynamic(String infoId) {
        // Copies the tapped item and position at send time. A later tap that overwrites the fields
        // therefore cannot redirect this response to another row.
        final DynamicInfo3 selectedItem = this.selectedItem;
        final int selectedPosition = this.selectedPosition;

        CommentSender sender = new CommentSender(YjbApplication.getInstance().getSpUtil().getUid(),
                infoId, "1", "1", "", YjbApplication.getInstance().getSpUtil().getMid(),
                YjbApplication.getInstance().getSpUtil().getPid(),
                "http://api.example/api/dynamic.php");

        sender.setSuccessListener(new CommentSender.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (selectedItem != null) {

                        // Adds one to the count and marks the post liked; for example, "4" becomes
                        // "5". The change is written to the shown item and, through the posted
                        // event, to the table via onLikeEvent.
                        selectedItem.loveCnt = String.valueOf(Integer.valueOf(selectedItem.loveCnt) + 1);
                        if (Integer.valueOf(selectedItem.loveCnt) < 0) selectedItem.loveCnt = "0";
                        selectedItem.isLove = "1";

                        FourStrings temp = new FourStrings();
                        temp.first = selectedItem.infoId;
                        temp.second = selectedItem.isLove;
                        temp.third = selectedItem.loveCnt;
                        temp.fourth = "1";

                        EventBus.getDefault().post(temp);

                        // The item is already the object in displayItems, so set only re-stores it
                        // at the captured position before the refresh.
                        displayItems.set(selectedPosition, selectedItem);
                        adapter.notifyDataSetChanged();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });

        sender.setErrorListener(new CommentSender.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    // A null response and "noNetwork" end silently. "sendError" gets a busy
                    // message. Anything else is read as JSON, and its "code" field chooses the
                    // message.
                    if (response == null || response.equals("noNetwork")) return;
                    if (response.equals("sendError")) {
                        ToastUtils2.showToast(getActivity(), "点赞失败，系统繁忙");
                    } else if (JsonHelper.getString2(response, "code").equals("300")) {
                        ToastUtils2.showToast(getActivity(), "缺少必要参数");
                    } else if (JsonHelper.getString2(response, "code").equals("400")) {
                        ToastUtils2.showToast(getActivity(), "失败");
                    } else if (JsonHelper.getString2(response, "code").equals("404")) {
                        ToastUtils2.showToast(getActivity(), "无效的请求");
                    } else if (JsonHelper.getString2(response, "code").equals("405")) {
                        ToastUtils2.showToast(getActivity(), "用户不存在");
                    } else if (JsonHelper.getString2(response, "code").equals("600")) {
                        ToastUtils2.showToast(getActivity(), "非法访问");
                    } else {
                        ToastUtils2.showToast(getActivity(), "服务器出错，错误代码" + JsonHelper.getString2(response, "code"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });

        sender.send();
    }

    /**
     * 实现取消点赞逻辑
     */
    private void cancelLikeDynamic(String infoId) {
        // Same capture as in likeDynamic, so the response updates the row that was tapped when the
        // request went out.
        final DynamicInfo3 selectedItem = this.selectedItem;
        final int selectedPosition = this.selectedPosition;

        CancelLikeRequest cancel = new CancelLikeRequest(YjbApplication.getInstance().getSpUtil().getUid(),
                infoId, YjbApplication.getInstance().getSpUtil().getMid(), YjbApplication.getInstance().getSpUtil().getPid(),
                "http://api.example/api/dynamic.php");
        cancel.setSuccessListener(new CancelLikeRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (selectedItem != null) {

                        // Subtracts one and clamps at zero; for example, "0" becomes "-1" and is
                        // then reset to "0". The post is marked not liked.
                        selectedItem.loveCnt = String.valueOf(Integer.valueOf(selectedItem.loveCnt) - 1);
                        if (Integer.valueOf(selectedItem.loveCnt) < 0) selectedItem.loveCnt = "0";
                        selectedItem.isLove = "0";


                        FourStrings temp = new FourStrings();
                        temp.first = selectedItem.infoId;
                        temp.second = selectedItem.isLove;
                        temp.third = selectedItem.loveCnt;
                        temp.fourth = "1";
                        EventBus.getDefault().post(temp);

                        displayItems.set(selectedPosition, selectedItem);
                        adapter.notifyDataSetChanged();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });


        cancel.setFailListener(new CancelLikeRequest.FailListener() {
            @Override
            public void onFail(String response) {
                try {

                    // Same mapping as the like error path, except that code 405 has no message of
                    // its own and falls into the generic server-error text with the code.
                    if (response.equals("noNetwork")) return;
                    if (response.equals("sendError")) {
                        ToastUtils2.showToast(getActivity(), "点赞失败，服务器繁忙！");
                    } else if (JsonHelper.getString2(response, "code").equals("300")) {
                        ToastUtils2.showToast(getActivity(), "缺少必要参数");
                    } else if (JsonHelper.getString2(response, "code").equals("404")) {
                        ToastUtils2.showToast(getActivity(), "无效的请求");
                    } else if (JsonHelper.getString2(response, "code").equals("400")) {
                        ToastUtils2.showToast(getActivity(), "取消点赞失败");
                    } else if (JsonHelper.getString2(response, "code").equals("600")) {
                        ToastUtils2.showToast(getActivity(), "非法访问");
                    } else {
                        ToastUtils2.showToast(getActivity(), "服务器出错， 错误代码" + JsonHelper.getString2(response, "code"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });

        cancel.sendRequest();
    }

    /**
     * 查询指定页面
     */
    private void loadPage(String page, String size) {
        FriendDynamicListLoader loader;


        // The network fetch goes through the bound service on a pool thread. Its result comes back
        // through serviceCallback.
        sendRequestViaBinder(YjbApplication.getInstance().getSpUtil().getUid(), page, size,
                YjbApplication.getInstance().getSpUtil().getMid(), YjbApplication.getInstance().getSpUtil().getPid(),
                "http://api.example/api/dynamic.php");

        loader = new FriendDynamicListLoader(YjbApplication.getInstance().getSpUtil().getUid(), page, size,
                YjbApplication.getInstance().getSpUtil().getMid(), YjbApplication.getInstance().getSpUtil().getPid(),
                "http://api.example/api/dynamic.php");

        loader.setSuccessListener(new FriendDynamicListLoader.SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {

                    if (firstLoad) firstLoad = false;

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                } finally {


                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                }
            }
        });

        loader.setErrorListener(new FriendDynamicListLoader.ErrorCallback() {
            @Override
            public void onError(String response) {
                try {
                    if (response.equals("noNetwork")) return;

                    if (response.equals("sendError")) {
                        ToastUtils2.showToast(getActivity(), "获取好友动态失败，服务器繁忙！");
                    } else if (JsonHelper.getString2(response, "code").equals("300")) {
                        ToastUtils2.showToast(getActivity(), "缺少必要参数");
                    } else if (JsonHelper.getString2(response, "code").equals("404")) {
                        ToastUtils2.showToast(getActivity(), "无效的请求");
                    } else if (JsonHelper.getString2(response, "code").equals("500")) {

                    } else if (JsonHelper.getString2(response, "code").equals("600")) {
                        ToastUtils2.showToast(getActivity(), "非法访问");
                    } else {
                        ToastUtils2.showToast(getActivity(), "服务器出错， 错误代码" + JsonHelper.getString2(response, "code"));

                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                } finally {
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                }


            }
        });


    }

    // 跨进程服务的回调
    private MessageReceiver serviceCallback = new MessageReceiver.MessageReceiverStub() {
        // Only onReceiveMyInfos and onFail act; the other callbacks are left empty. The logging of
        // process and thread shows these run off the main thread, which is why UI work is posted
        // with runOnUiThread.
        @Override
        public void onReceiveMessages(final List<DynamicInfo4> list, String message) {

        }

        @Override
        public void onStart(String s) {

        }

        @Override
        public void onReceiveHotItems(final List<DynamicInfo> allItems, String operation) {

        }

        @Override
        public void onFinish(String s) {

        }

        @Override
        public void onReceiveMyInfos(List<DynamicInfo3> allItems, String s) {
            Logger.log(TAG, "onAllInfoReceiver4Yjq =======" + " 所在的进程ID " + Process.myPid());
            Logger.log(TAG, "***********************onAllInfoReceiver4Yjq**所在线程**********************" + Thread.currentThread().getName());

            // Stores the page before posting to the UI thread. The rows reach displayItems only
            // through the CursorLoader, not from this list directly.
            saveToDatabase(allItems);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Clearing firstLoad stops setUserVisibleHint from requesting the first
                        // page again.
                        if (firstLoad) firstLoad = false;

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } finally {


                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                }
            });


        }

        @Override
        public void onFail(final String s) {

            Logger.log(TAG, "onReqAllInfoCallBack =======" + " 所在的进程ID " + Process.myPid());
            Logger.log(TAG, "***********************onReqAllInfoCallBack**所在线程**********************" + Thread.currentThread().getName());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null reason and "noNetwork" show a message and return early. The
                        // finally block still stops the refresh indicator.
                        if (s == null) {
                            ToastUtils2.showToast(getActivity(), "获取列表失败，程序出错！");
                            return;
                        }
                        if (s.equals("noNetwork")) {
                            ToastUtils2.showToast(getActivity(), "网络出错啦！");
                            return;
                        }

                        if (s.equals("sendError")) {
                            ToastUtils2.showToast(getActivity(), "服务器繁忙");
                        } else if (JsonHelper.getString2(s, "code").equals("405")) {
                            ToastUtils2.showToast(getActivity(), "用户不存在");
                        } else if (JsonHelper.getString2(s, "code").equals("500")) {

                        } else if (JsonHelper.getString2(s, "code").equals("600")) {
                            ToastUtils2.showToast(getActivity(), "非法访问");
                        } else {

                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } finally {
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        // The empty view appears only when nothing is shown yet. A failure on a
                        // later page leaves the current rows in place.
                        if (displayItems.size() == 0) {
                            loadingLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
            });

        }


        @Override
        public void onReceiveContacts(List<FeedItem> feedItems, String s) {

        }

        @Override
        public void onCancel(String s) {

        }

    };

    private void bindService() {

        Logger.log(TAG, "setupService =======" + " 所在的进程ID " + Process.myPid());
        Logger.log(TAG, "***********************setupService**所在线程**********************" + Thread.currentThread().getName());
        // Wraps the binder the pool returns for this query code in the FriendInfoService
        // interface. If no binder comes back, service stays null and the request is skipped.
        service = FriendInfoImpl.asInterface(
                BinderPool.getInstance(YjbApplication.getInstance()).queryBinder(2));


        try {

            if (service != null) {
                // Registers serviceCallback so the service can deliver results to it. This runs
                // each time sendRequestViaBinder runs, because binding happens per request.
                service.registerListener(serviceCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    private void sendRequestViaBinder(final String uid, final String page, final String size,
                                      final String mid, final String pid, final String url) {

        // Binding and the remote fetch happen on a pool thread rather than the caller's thread.
        ThreadPoolUtils.submitQuietly(new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG, "======binder 发送请求======");
                bindService();
                if (service != null) {
                    try {
                        Logger.log(TAG, "======binder 发送请求2======");
                        service.fetchInfo(uid, page, size, mid, pid, url);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the loader started in initViews and unregisters the service listener and the
        // EventBus subscriber, so none of them call back into this fragment after it is destroyed.
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_ID);
        Logger.log(TAG, "======onDestroy======");
        try {
            if (service != null) {
                service.unregisterListener(serviceCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.log(TAG, "======onLowMemory()======");
        // Tells Glide's request manager for the host activity about the memory pressure.
        Glide.with(getActivity()).onLowMemory();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_ID) {
            // No projection, selection or sort order is given, so the cursor holds all columns of
            // all friend-dynamic rows in the provider's default order.
            return new CursorLoader(getActivity(), DynamicContract.FriendDynamicColumns.CONTENT_URI, null, null, null, null);
        }
        // Any other id gets null, which is why showCursorData also checks the loader id.
        return null;
    }


    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * 将服务端返回的数据添加到数据库
     */
    private void saveToDatabase(List<DynamicInfo3> list) {
        // One ContentValues and one insert into friend_dynamic for each post, in list order.
        // createTime and loveCnt must be numeric strings because they are parsed to long and int.
        for (int i = 0; i < list.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("infoId", list.get(i).infoId);
            values.put("user_id", list.get(i).userId);
            values.put("type", list.get(i).type);
            values.put("title", list.get(i).title);
            values.put("content", list.get(i).content);
            values.put("blog_url", list.get(i).blogUrl);
            values.put("hongbao_id", list.get(i).hongbaoId);
            values.put("status", list.get(i).status);
            values.put("remark", list.get(i).remark);
            values.put("create_time", Long.parseLong(list.get(i).createTime));
            // 图片地址以分号拼接保存
            String content = "";
            // Joins each path with a trailing semicolon; for example, ["a", "b"] becomes "a;b;"
            // and an empty list becomes "". cursorToList splits this back apart.
            for (int p = 0; p < list.get(i).imgList.size(); p++) {
                content = content + list.get(i).imgList.get(p) + ";";
            }
            values.put("img_list", content);

            content = "";
            for (int p = 0; p < list.get(i).smallImgList.size(); p++) {
                content = content + list.get(i).smallImgList.get(p) + ";";
            }
            values.put("small_img_list", content);

            values.put("user_name", list.get(i).userName);
            values.put("nick_name", list.get(i).nickName);
            values.put("image", list.get(i).image);
            values.put("mark_name", list.get(i).markName);
            values.put("love_cnt", Integer.parseInt(list.get(i).loveCnt));
            values.put("review_cnt", list.get(i).reviewCnt);
            values.put("reward_cnt", list.get(i).rewardCnt);
            values.put("is_love", list.get(i).isLove);
            values.put("love_type", list.get(i).loveType);
            values.put("is_hongbao", list.get(i).isHongbao);
            DynamicDao dao = new DynamicDao(getActivity());
            dao.insertDynamic(values, "friend_dynamic");

        }
    }

    private ArrayList<DynamicInfo3> cursorToList(Cursor cursor) {
        ArrayList<DynamicInfo3> result = new ArrayList<>();

        // A null or empty cursor gives an empty list.
        if (cursor == null || !cursor.moveToFirst()) {
            return result;
        }
        do {
            DynamicInfo3 info = new DynamicInfo3();
            info.infoId = cursor.getString(cursor.getColumnIndex("infoId"));
            info.userId = cursor.getString(cursor.getColumnIndex("user_id"));
            info.type = cursor.getString(cursor.getColumnIndex("type"));
            info.title = cursor.getString(cursor.getColumnIndex("title"));
            info.content = cursor.getString(cursor.getColumnIndex("content"));
            info.blogUrl = cursor.getString(cursor.getColumnIndex("blog_url"));
            info.hongbaoId = cursor.getString(cursor.getColumnIndex("hongbao_id"));
            info.status = cursor.getString(cursor.getColumnIndex("status"));
            info.remark = cursor.getString(cursor.getColumnIndex("remark"));
            // create_time is stored as a long and turned back into the string form the model uses.
            info.createTime = "" + cursor.getLong(cursor.getColumnIndex("create_time"));

            String imgArr = cursor.getString(cursor.getColumnIndex("img_list")).trim();
            if (imgArr == null || imgArr.equals("")) {
                info.imgList = new ArrayList<>();
            } else {
                ArrayList<String> items = new ArrayList<>();
                // split drops trailing empty strings, so "a;b;" comes back as ["a", "b"], matching
                // the list saveToDatabase stored.
                String[] parray = imgArr.split(";");
                for (int p = 0; p < parray.length; p++) {
                    items.add(parray[p]);
                }
                info.imgList = items;
            }

            String smallImgArr = cursor.getString(cursor.getColumnIndex("small_img_list")).trim();
            if (smallImgArr == null || smallImgArr.equals("")) {
                info.smallImgList = new ArrayList<>();
            } else {
                ArrayList<String> items = new ArrayList<>();
                String[] parray = smallImgArr.split(";");
                for (int p = 0; p < parray.length; p++) {
                    items.add(parray[p]);
                }
                info.smallImgList = items;
            }

            info.userName = cursor.getString(cursor.getColumnIndex("user_name"));
            info.nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
            info.markName = cursor.getString(cursor.getColumnIndex("mark_name"));
            info.image = cursor.getString(cursor.getColumnIndex("image"));
            // love_cnt is read as an integer and turned back into the string form the model uses,
            // so a stored 5 becomes "5".
            info.loveCnt = cursor.getInt(cursor.getColumnIndex("love_cnt")) + "";
            info.reviewCnt = cursor.getString(cursor.getColumnIndex("review_cnt"));
            info.rewardCnt = cursor.getString(cursor.getColumnIndex("reward_cnt"));
            info.isLove = cursor.getString(cursor.getColumnIndex("is_love"));
            info.loveType = cursor.getString(cursor.getColumnIndex("love_type"));
            info.isHongbao = cursor.getString(cursor.getColumnIndex("is_hongbao"));
            result.add(info);

        } while (cursor.moveToNext());


        return result;
    }

    private void deleteDynamic(String id) {
        //删除某条数据
        DynamicDao dao = new DynamicDao(getActivity());
        dao.deleteDynamic("infoId=?", new String[]{id}, "friend_dynamic");
    }


    public void showCursorData(Loader<Cursor> loader, Cursor cursor) {
        // Cursors from other loaders are ignored. A null or empty cursor changes nothing, so the
        // loading view stays until data or a failure arrives.
        if (loader.getId() != LOADER_ID) return;

        if (cursor != null && cursor.getCount() > 0) {

            allItems = cursorToList(cursor);

            // On refresh the display restarts with at most the first ten rows; for example, 25
            // stored rows show rows 0 to 9. After a pull-up it shows every stored row. A
            // scroll-triggered loadMore sets neither flag, so only allItems changes and the scroll
            // handler reveals the new rows in tens.
            if (isRefresh) {
                displayItems.clear();
                if (allItems.size() <= 10) {
                    displayItems.addAll(allItems);
                } else {
                    for (int i = 0; i < 10; i++) {
                        displayItems.add(allItems.get(i));
                    }
                }
                adapter.setItems(displayItems);
                adapter.notifyDataSetChanged();
            } else if (isLoadMore) {
                isLoadMore = false;
                displayItems.clear();
                displayItems.addAll(allItems);
                adapter.setItems(displayItems);
                adapter.notifyDataSetChanged();
            }

            // Any non-empty cursor switches from the loading or empty view to the list.
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        }
    }
}

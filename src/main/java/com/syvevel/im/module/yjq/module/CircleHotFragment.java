/*
 * Shows a feed of hot posts. Pages of up to ten posts are fetched through a service taken from a
 * binder pool and written into the local hot_dynamic table. A CursorLoader reads that table back
 * and fills the list. Two lists are shared state: allDynamics holds every cached row, and
 * shownDynamics is the slice bound to the adapter, grown ten at a time as the user reaches the
 * bottom. The isRefresh and isLoadMore flags are set before each request and decide how the next
 * cursor delivery rebuilds that slice. Like, unlike, delete and data-change events arrive through
 * EventBus and are applied to the table and to the shown items.
 */
package com.syvevel.im.module.yjq.module;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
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
import com.syvevel.im.module.yjq.HotInfoService;
import com.syvevel.im.module.yjq.MessageReceiver;
import com.syvevel.im.module.yjq.adapter.HotFeedAdapter;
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
import com.syvevel.im.module.yjq.service.BinderPool;
import com.syvevel.im.module.yjq.service.HotInfoImpl;
import com.syvevel.im.module.yjq.util.DataChangeEvent;
import com.syvevel.im.module.yjq.util.FourStrings;
import com.syvevel.im.module.yjq.util.StringHolder;
import com.syvevel.im.module.yjq.util.TextHolder;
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
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives a plain Object and has to
 * cast it to Cursor before delegating to handleLoadFinished.
 */
public class CircleHotFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    private static final String TAG = "CircleHotFragment";

    private Context context;
    private View rootView;

    private PullToRefreshListView listView;
    /**
     * Every post parsed from the latest cursor delivery; the list itself is only replaced by
     * handleLoadFinished and read elsewhere, never added to.
     */
    private ArrayList<DynamicInfo4> allDynamics;
    /**
     * Prefix of allDynamics handed to the adapter through setFeeds; it is cleared and refilled in
     * place rather than replaced with a new list.
     */
    private ArrayList<DynamicInfo4> shownDynamics;
    private HotFeedAdapter adapter;

    /**
     * Stays true until the first page arrives in onReceiveMessages; while true, each time the
     * fragment becomes visible to the user, page one is requested again.
     */
    private boolean isFirstLoad = true;
    /**
     * Page number of the last request: 1 for a refresh, otherwise derived from the number of
     * cached posts in loadNextPage.
     */
    private int page;

    /**
     * Post and adapter position of the last tap; likeDynamic and cancelLike copy them into finals,
     * so their later callbacks update the post that was tapped even if another tap follows first.
     */
    private DynamicInfo4 currentDynamic;
    private int currentPosition;
    /**
     * True while the pending request is for page one; the next cursor delivery then rebuilds the
     * shown slice from the top.
     */
    private boolean isRefresh = true;
    /**
     * Set only by the pull-up gesture and cleared by the delivery that then shows every cached
     * post; prefetches started by scrolling leave it false.
     */
    private boolean isLoadMore = false;
    private RelativeLayout loadingLayout;
    private RelativeLayout noDataLayout;
    private final int loaderId = 1;
    /**
     * Remote interface filled in by setupService; while it is null, requestDynamicsRemote sends
     * nothing and onDestroy skips unregistering.
     */
    private HotInfoService hotInfoService;
    /**
     * Callback registered with the remote service; its UI work is posted through runOnUiThread so
     * that views are touched on the main thread, whatever thread delivers the call.
     */
    private MessageReceiver messageReceiver = new MessageReceiver.MessageReceiverStub() {

        // Handles a failed fetch: result is either a plain marker string or a JSON body whose code
        // field picks the toast. noNetwork and code 500 show nothing, codes 300, 404 and 600 get
        // their own messages, and any other code gets a generic server error.
        @Override
        public void onStart(final String result) {
            Logger.d(TAG, "onReqHotInfoCallBack ======= 所在的进程ID " + Process.myPid());
            Logger.d(TAG, "***********************setupService**所在线程**********************" + Thread.currentThread().getName());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (result.equals("noNetwork")) {

                        } else if (result.equals("sendError")) {
                            ToastUtils2.showToast(getActivity(), "获取热门失败，服务器繁忙！");
                        } else if (JsonHelper.getString2(result, "code").equals("300")) {
                            ToastUtils2.showToast(getActivity(), "缺少必要参数");
                        } else if (JsonHelper.getString2(result, "code").equals("404")) {
                            ToastUtils2.showToast(getActivity(), "无效的请求");
                        } else if (JsonHelper.getString2(result, "code").equals("500")) {

                        } else if (JsonHelper.getString2(result, "code").equals("600")) {
                            ToastUtils2.showToast(getActivity(), "非法访问");
                        } else {
                            ToastUtils2.showToast(getActivity(), "服务器出错");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } finally {
                        // The finally block runs even when reading the JSON throws, so the pull
                        // indicator is stopped after any failure reply.
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        // If nothing is displayed yet, the loading view is swapped for the empty
                        // view; otherwise the list already on screen is kept.
                        if (shownDynamics.size() == 0) {
                            loadingLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
            });

        }

        @Override
        public void onFinish(String result) {

        }

        @Override
        public void onFail(String result) {

        }

        @Override
        public void onCancel(String result) {

        }

        @Override
        public void onReceiveContacts(List<FeedItem> items, String result) {

        }

        @Override
        public void onReceiveMyInfos(List<DynamicInfo3> items, String result) {

        }


        // Receives a fetched page. The items are saved to the table on the calling thread before
        // any UI work; the list is not filled here but only from cursors that the loader delivers
        // to handleLoadFinished.
        @Override
        public void onReceiveMessages(final List<DynamicInfo4> items, final String response) {
            Logger.d(TAG, "onHotInfoReceiver4Yjq ======= 所在的进程ID " + Process.myPid());
            Logger.d(TAG, "***********************setupService**所在线程**********************" + Thread.currentThread().getName());
            saveDynamics(items);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                        // Reads data.hongbao_cnt from the raw response and posts it as a sticky
                        // TextHolder, so a subscriber that registers later still receives the
                        // latest count.
                        String data = JsonHelper.getString2(response, "data");
                        String hongbaoCnt = JsonHelper.getString2(data, "hongbao_cnt");
                        EventBus.getDefault().postSticky(new TextHolder(hongbaoCnt));
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } finally {
                        // Stops the pull indicator whether or not reading the count succeeded.
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                }

            });
        }

        @Override
        public void onReceiveHotItems(List<DynamicInfo> items, String result) {

        }
    };

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadFinished(loader, (Cursor) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YjbApplication.getInstance().changeAppLanguage();
        rootView = inflater.inflate(R.layout.cicle_hot_fragment, container, false);
        // initViews runs only while listView is unset, so the lists, adapter and loader are
        // created once per fragment instance, whereas the loading state and the listeners are set
        // on every view creation.
        if (listView == null) {
            initViews();
        }
        // Starts in the loading state; handleLoadFinished reveals the list once a non-empty cursor
        // arrives, and onStart shows the empty view when a failure leaves nothing displayed.
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        initListeners();
        return rootView;
    }

    /**
     * Binds the adapter to the still-empty shownDynamics list and starts the loader. The loader
     * queries the whole cached table, so posts saved earlier can appear before any network reply.
     */
    private void initViews() {
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
        context = getActivity();
        allDynamics = new ArrayList<>();
        shownDynamics = new ArrayList<>();
        adapter = new HotFeedAdapter(context);
        adapter.setFeeds(shownDynamics);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        listView.setAdapter(adapter);
        // Uses the activity's loader manager, so the loader belongs to the activity and is
        // destroyed explicitly in onDestroy.
        getActivity().getSupportLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A request goes out when the fragment becomes visible only until the first page has
        // arrived; hiding the fragment cancels any pending toast.
        if (isVisibleToUser) {
            if (isFirstLoad) {
                loadFirstPage();
                Logger.d(TAG, "register event sdf");
            }
        } else {
            ToastUtils2.cancelToast();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks the request as a refresh before sending, so the delivery that follows rebuilds the
     * shown slice from the top.
     */
    private void loadFirstPage() {
        isRefresh = true;
        page = 1;
        requestDynamics(String.valueOf(page), "10");

    }

    private void loadNextPage() {
        isRefresh = false;
        // Next page from the cached count: 10 cached gives ceil(11/10) = 2, 20 gives ceil(21/10) =
        // 3, and 15 gives ceil(16/10) = 2, which asks again for the page that was only partly
        // filled.
        page = ((int) Math.ceil(((allDynamics.size() + 1) / 10.0)));
        requestDynamics(String.valueOf(page), "10");

    }

    /**
     * 监听
     */
    public void initListeners() {
        // Registers for the like, delete and data-change events below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initRefreshLabels();
        listView.setShowViewWhileRefreshing(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadFirstPage();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    isLoadMore = true;
                    loadNextPage();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    // Once scrolling stops at the last row, the next ten cached posts are revealed
                    // from allDynamics without a network request.
                    case SCROLL_STATE_IDLE:
                        boolean one;
                        one = ((ListView) listView.getRefreshableView()).getLastVisiblePosition() == (((ListView) listView.getRefreshableView()).getCount() - 1);
                        if (one) {
                            Logger.d("CircleHotFragment", "================滚动到底部=================");
                            try {
                                if (shownDynamics.size() < allDynamics.size()) {
                                    int n = 0;
                                    // Index of the last post to reveal: with 10 shown and 25
                                    // cached, n = 19 and posts 10 to 19 are added; with 20 shown
                                    // and 25 cached, 30 exceeds 25, so n = 24 and only posts 20 to
                                    // 24 are added.
                                    if (shownDynamics.size() + 10 > allDynamics.size()) {
                                        n = (allDynamics.size() - 1);
                                    } else {
                                        n = shownDynamics.size() + 9;
                                    }

                                    for (int k = shownDynamics.size(); k <= n; k++) {
                                        shownDynamics.add(allDynamics.get(k));
                                    }
                                    adapter.setFeeds(shownDynamics);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                Logger.d(TAG, "滚动到底部出错了:e=" + e.toString());
                            }
                        } else if (((ListView) listView.getRefreshableView()).getFirstVisiblePosition() == 0) {
                            Logger.d("CircleHotFragment", "================滚动到顶部=================");
                        }

                        // Prefetch: when every cached post is shown and the last visible row is
                        // sixth from the end, the next page is requested. The same check runs in
                        // all three scroll states.
                        if (shownDynamics.size() == allDynamics.size() && ((ListView) listView.getRefreshableView()).getLastVisiblePosition() == (((ListView) listView.getRefreshableView()).getCount() - 6)) {
                            loadNextPage();
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (shownDynamics.size() == allDynamics.size() && ((ListView) listView.getRefreshableView()).getLastVisiblePosition() == (((ListView) listView.getRefreshableView()).getCount() - 6)) {
                            loadNextPage();
                        }
                        break;
                    case SCROLL_STATE_FLING:
                        if (shownDynamics.size() == allDynamics.size() && ((ListView) listView.getRefreshableView()).getLastVisiblePosition() == (((ListView) listView.getRefreshableView()).getCount() - 6)) {
                            loadNextPage();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // Tapping a post opens its detail page with its id and the hot type; the repost listener
        // below does the same.
        adapter.setItemClickListener(new TimedListener() {
            @Override
            public void onStep(Object info, long position) {
                currentDynamic = (DynamicInfo4) info;
                currentPosition = (int) position;
                Intent i = new Intent(getActivity(), CircleDetailActivity.class);
                i.putExtra("dynamic_id", currentDynamic.infoId);
                i.putExtra("dynamic_type", "hot");
                startActivity(i);
            }
        });
        adapter.setRepostListener(new TimedAction() {

            @Override
            public void onTick(Object info, long position) {
                currentDynamic = (DynamicInfo4) info;
                currentPosition = (int) position;
                Intent i = new Intent(getActivity(), CircleDetailActivity.class);
                i.putExtra("dynamic_id", currentDynamic.infoId);
                i.putExtra("dynamic_type", "hot");
                startActivity(i);
            }
        });

        // A red-packet post not yet liked, or a liked post whose loveType is 2, opens the detail
        // page instead of toggling. Otherwise isLove 0 sends a like, and any other isLove value
        // sends an unlike.
        adapter.setLikesListener(new LongCallback() {

            @Override
            public void onComplete(Object infos, long position) {
                currentDynamic = (DynamicInfo4) infos;
                currentPosition = (int) position;
                if (currentDynamic.isHongbao.equals("1") && currentDynamic.isLove.equals("0")) {
                    Intent i = new Intent(getActivity(), CircleDetailActivity.class);
                    i.putExtra("dynamic_id", currentDynamic.infoId);
                    i.putExtra("dynamic_type", "hot");
                    startActivity(i);
                } else if (currentDynamic.isLove.equals("1") && currentDynamic.loveType.equals("2")) {
                    Intent i = new Intent(getActivity(), CircleDetailActivity.class);
                    i.putExtra("dynamic_id", currentDynamic.infoId);
                    i.putExtra("dynamic_type", "hot");
                    startActivity(i);
                }  else {
                    if (currentDynamic.isLove.equals("0")) {
                        likeDynamic(currentDynamic.infoId);
                    } else {
                        cancelLike(currentDynamic.infoId);
                    }

                }

            }
        });

        // Type 2 opens the task screen with remark as the task id. Any other non-empty type opens
        // a web view of blogUrl with the poster's id. A null post or empty type is only logged.
        adapter.setMoreListener(new ValueCallback() {
            @Override
            public void onSuccess(Object object) {
                DynamicInfo4 info = (DynamicInfo4) object;
                if (info == null) {
                    Log.e(TAG, "INFO IS NULL");
                } else {
                    if (info.type == null || info.type.isEmpty()) {
                        Log.e(TAG, "TYPE IS NULL");
                    } else if (info.type.equals("2")) {  // 任务
                        Intent intent = new Intent(getActivity(), TaskMakeTaskActivity.class);
                        intent.putExtra("task_id", info.remark);
                        startActivity(intent);
                    } else {   // 网页
                        Intent intent = new Intent(getActivity(), ShareWebviewAc.class);
                        intent.putExtra("url", info.blogUrl);
                        intent.putExtra("collection_uid", info.userId);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    /**
     * 下拉和上拉刷新提示文字
     */
    private void initRefreshLabels() {
        // The proxy for (true, false) sets the pull-down header labels and the proxy for (false,
        // true) sets the pull-up footer labels.
        ILoadingLayout startLabels = this.listView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("正在刷新....");
        startLabels.setReleaseLabel("释放立即刷新");
        startLabels.setPullLabel("下拉刷新");
        ILoadingLayout endLabels = this.listView.getLoadingLayoutProxy(false, true);
        endLabels.setReleaseLabel("释放立即加载");//拉动达到一定距离时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");//刷新时
        endLabels.setPullLabel("上拉加载");
    }

    /**
     * 动态数据变更
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChangeEvent(DataChangeEvent commentEvent) {
        // Applies a change made elsewhere to one post. A deleted post is removed from the table
        // and the shown list, and then the counters and flags are written to the table row and to
        // each shown item with the same infoId.
        Logger.d(TAG, "事件执行");
        if (commentEvent == null) {
            Logger.d(TAG, "data null...........");
        } else {
            if (commentEvent.deleted) { // 删除动态
                DynamicDao dynamicDao = new DynamicDao(getActivity());
                dynamicDao.deleteDynamic("infoId=?", new String[]{commentEvent.infoId}, "hot_dynamic");
                ToastUtils2.showToast(getActivity(), "删除动态成功");
                for (int j = 0; j < shownDynamics.size(); j++) {
                    if (shownDynamics.get(j).infoId.equals(commentEvent.infoId)) {
                        shownDynamics.remove(j);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // Runs for deleted posts too. Integer.parseInt throws NumberFormatException if loveCnt
            // is not a decimal integer.
            ContentValues values = new ContentValues();
            values.put("love_type", commentEvent.loveType);
            values.put("is_love", commentEvent.isLove);
            values.put("review_cnt", commentEvent.reviewCnt);
            values.put("love_cnt", Integer.parseInt(commentEvent.loveCnt));
            values.put("is_hongbao", commentEvent.isHongbao);
            DynamicDao dynamicDao = new DynamicDao(getActivity());
            dynamicDao.updateDynamic(values, "infoId=?", new String[]{commentEvent.infoId}, "hot_dynamic");
            // The shown items are the same objects held in allDynamics, so these field updates
            // also reach the cached list until the next cursor delivery replaces it.
            for (int i = 0; i < shownDynamics.size(); i++) {
                if (shownDynamics.get(i).infoId.equals(commentEvent.infoId)) {
                    shownDynamics.get(i).loveType = commentEvent.loveType;
                    shownDynamics.get(i).isLove = commentEvent.isLove;
                    shownDynamics.get(i).reviewCnt = commentEvent.reviewCnt;
                    shownDynamics.get(i).loveCnt = commentEvent.loveCnt;
                    shownDynamics.get(i).isHongbao = commentEvent.isHongbao;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 接收点赞事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(FourStrings likeEvent) {
        // Writes only is_love and love_cnt to the table and leaves the shown items alone. This
        // fragment's own like and unlike handlers post FourStrings, so it receives them too.
        if (likeEvent != null) {
            ContentValues values = new ContentValues();
            values.put("is_love", likeEvent.second);
            values.put("love_cnt", Integer.parseInt(likeEvent.third));
            DynamicDao dynamicDao = new DynamicDao(getContext());
            dynamicDao.updateDynamic(values, "infoId=?", new String[]{likeEvent.first}, "hot_dynamic");
        }
    }

    /**
     * 删除动态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(StringHolder deleteEvent) {
        // value is the infoId of the post to remove from the table and from the shown list.
        if (deleteEvent != null) {
            deleteLocalDynamic(deleteEvent.value);//删除本地存储的数据
            for (int i = 0; i < shownDynamics.size(); i++) {
                if (shownDynamics.get(i).infoId.equals(deleteEvent.value)) {
                    shownDynamics.remove(i);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down what setup created: the loader, the remote listener registration and the
        // EventBus subscription.
        getActivity().getSupportLoaderManager().destroyLoader(loaderId);
        try {
            if (hotInfoService != null) {
                hotInfoService.unregisterListener(messageReceiver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 点赞
     */
    private void likeDynamic(String id) {
        // Copied into finals so the reply updates the post that was tapped, even if currentDynamic
        // changes before the reply arrives.
        final DynamicInfo4 dynamic = currentDynamic;
        final int position = currentPosition;
        // User id, token and device id come from the app's stored preferences.
        CommentSender sender = new CommentSender(YjbApplication.getInstance().getSpUtil().getUserId(),
                id, "1", "1", "",
                YjbApplication.getInstance().getSpUtil().getToken(),
                YjbApplication.getInstance().getSpUtil().getDeviceId(),
                "https://service.example/api/dynamic.php"
        );
        sender.setSuccessListener(new CommentSender.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (dynamic != null) {
                        // Increments the count kept as a string; the check below keeps it at zero
                        // or above.
                        dynamic.loveCnt = String.valueOf(Integer.valueOf(dynamic.loveCnt) + 1);
                        if (Integer.valueOf(dynamic.loveCnt) < 0) {
                            dynamic.loveCnt = "0";
                        }
                        dynamic.isLove = "1";
                        FourStrings likeEvent = new FourStrings();
                        likeEvent.first = dynamic.infoId;
                        likeEvent.second = dynamic.isLove;
                        likeEvent.third = dynamic.loveCnt;
                        likeEvent.fourth = "1";
                        // Tells other subscribers, and this fragment's onLikeEvent, about the new
                        // like state so it is saved to the table.
                        EventBus.getDefault().post(likeEvent);
                        // Assumes position still indexes the same post in shownDynamics; it puts
                        // the updated object back and redraws.
                        shownDynamics.set(position, dynamic);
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
            public void onError(String result) {
                try {
                    // An empty reply and sendError get busy messages, noNetwork is silent, and
                    // codes 300, 400, 404, 405 and 600 get their own messages; any other code
                    // shows nothing.
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils2.showToast(getActivity(), "服务器繁忙，获取数据失败");
                    } else if (result.equals("noNetwork")) {
                        // 无网络时不提示
                    } else if (result.equals("sendError")) {
                        ToastUtils2.showToast(getActivity(), "点赞失败，系统繁忙");
                    } else if (JsonHelper.getString2(result, "code")
                            .equals("300")) {
                        ToastUtils2.showToast(getActivity(), "缺少必要参数");
                    } else if (JsonHelper.getString2(result, "code")
                            .equals("400")) {
                        ToastUtils2.showToast(getActivity(), "失败");
                    } else if (JsonHelper.getString2(result, "code")
                            .equals("404")) {
                        ToastUtils2.showToast(getActivity(), "无效的请求");
                    } else if (JsonHelper.getString2(result, "code")
                            .equals("405")) {
                        ToastUtils2.showToast(getActivity(), "用户不存在");
                    } else if (JsonHelper.getString2(result, "code")
                            .equals("600")) {
                        ToastUtils2.showToast(getActivity(), "非法访问");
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
     * 取消点赞
     */
    private void cancelLike(String dynamicId) {
        // Same flow as likeDynamic, but it removes the like through CancelLikeRequest.
        final DynamicInfo4 dynamic = currentDynamic;
        final int position = currentPosition;
        CancelLikeRequest request = new CancelLikeRequest(YjbApplication.getInstance().getSpUtil().getUserId(),
                dynamicId, YjbApplication.getInstance().getSpUtil().getToken(),
                YjbApplication.getInstance().getSpUtil().getDeviceId(),
                "https://service.example/api/dynamic.php");
        request.setSuccessListener(new CancelLikeRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (dynamic != null) {
                        // Decrements the count and clamps it at zero: a stored "0" becomes -1 and
                        // then "0" again.
                        dynamic.loveCnt = String.valueOf(Integer.valueOf(dynamic.loveCnt) - 1);
                        if (Integer.valueOf(dynamic.loveCnt) < 0) {
                            dynamic.loveCnt = "0";
                        }
                        dynamic.isLove = "0";
                        FourStrings likeEvent = new FourStrings();
                        likeEvent.first = dynamic.infoId;
                        likeEvent.second = dynamic.isLove;
                        likeEvent.third = dynamic.loveCnt;
                        likeEvent.fourth = "1";
                        EventBus.getDefault().post(likeEvent);
                        shownDynamics.set(position, dynamic);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        request.setFailListener(new CancelLikeRequest.FailListener() {
            @Override
            public void onFail(String result) {
                try {
                    // noNetwork is silent. sendError and codes 300, 404, 400 and 600 get their own
                    // messages, and any other code is shown in a generic error toast.
                    if (result.equals("noNetwork")) {
                        // 无网络时不提示
                    } else if (result.equals("sendError")) {
                        ToastUtils2.showToast(getActivity(), "点赞失败，服务器繁忙！");
                    } else if (JsonHelper.getString2(result, "code").equals("300")) {
                        ToastUtils2.showToast(getActivity(), "缺少必要参数");
                    } else if (JsonHelper.getString2(result, "code").equals("404")) {
                        ToastUtils2.showToast(getActivity(), "无效的请求");
                    } else if (JsonHelper.getString2(result, "code").equals("400")) {
                        ToastUtils2.showToast(getActivity(), "取消点赞失败");
                    } else if (JsonHelper.getString2(result, "code").equals("600")) {
                        ToastUtils2.showToast(getActivity(), "非法访问");
                    } else {
                        ToastUtils2.showToast(getActivity(), "服务器出错， " + "错误代码" + JsonHelper.getString2(result, "code"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        request.sendRequest();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.d(TAG, "======onLowMemory()======");
        // Passes the low-memory signal on to Glide for this activity.
        Glide.with(getActivity()).onLowMemory();
    }

    /**
     * Every request uses the same stored credentials and endpoint; only page and size vary.
     */
    private void requestDynamics(String page, String num) {
        requestDynamicsRemote(YjbApplication.getInstance().getSpUtil().getUserId(), page, num,
                YjbApplication.getInstance().getSpUtil().getToken(),
                YjbApplication.getInstance().getSpUtil().getDeviceId(), "https://service.example/api/dynamic.php");
    }

    /**
     * Runs before each fetch: it looks up the service from the binder pool and registers
     * messageReceiver again.
     */
    private void setupService() {
        Logger.d(TAG, "setupService ======= 所在的进程ID " + Process.myPid());
        Logger.d(TAG, "***********************setupService**所在线程**********************" + Thread.currentThread().getName());
        hotInfoService = HotInfoImpl.asInterface(BinderPool.getInstance(YjbApplication.getInstance())
                .queryBinder(0));
        try {
            if (hotInfoService != null) {
                hotInfoService.registerListener(messageReceiver);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a pool thread so that the binder lookup and the remote fetch stay off the main
     * thread.
     */
    private void requestDynamicsRemote(final String userId, final String page, final String size, final String token, final String deviceId, final String url) {
        ThreadPoolUtils.submitQuietly(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "======binder 发送请求======");
                setupService();
                if (hotInfoService != null) {
                    try {
                        Logger.d(TAG, "======binder 发送请求2======");
                        hotInfoService.fetchInfo(userId, page, size, token, deviceId, url);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Turns every cursor row into a DynamicInfo4, reading columns by name; a null or empty cursor
     * gives an empty list.
     */
    private ArrayList<DynamicInfo4> parseDynamics(Cursor cursor) {
        ArrayList<DynamicInfo4> posts = new ArrayList<DynamicInfo4>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                DynamicInfo4 post = new DynamicInfo4();
                post.infoId = cursor.getString(cursor.getColumnIndex("infoId"));
                post.userId = cursor.getString(cursor.getColumnIndex("user_id"));
                post.type = cursor.getString(cursor.getColumnIndex("type"));
                post.title = cursor.getString(cursor.getColumnIndex("title"));
                post.content = cursor.getString(cursor.getColumnIndex("content"));
                post.blogUrl = cursor.getString(cursor.getColumnIndex("blog_url"));
                post.hongbaoId = cursor.getString(cursor.getColumnIndex("hongbao_id"));
                post.status = cursor.getString(cursor.getColumnIndex("status"));
                post.remark = cursor.getString(cursor.getColumnIndex("remark"));
                // create_time is stored as a long and turned back into a decimal string.
                post.createTime = cursor.getLong(cursor.getColumnIndex("create_time")) + "";
                // Image lists are stored joined by ';' with one after each entry. String.split
                // drops trailing empty strings, so "a;b;" gives [a, b], and an empty column gives
                // an empty list.
                String imgList = cursor.getString(cursor.getColumnIndex("img_list")).trim();
                if (imgList == null || imgList.equals("")) {
                    post.imgList = new ArrayList<String>();
                } else {
                    ArrayList<String> imgs = new ArrayList<>();
                    String[] data = imgList.split(";");
                    for (int i = 0; i < data.length; i++) {
                        imgs.add(data[i]);
                    }
                    post.imgList = imgs;
                }

                String smallImgList = cursor.getString(cursor.getColumnIndex("small_img_list")).trim();
                if (smallImgList == null || smallImgList.equals("")) {
                    post.smallImgList = new ArrayList<String>();
                } else {
                    String[] data = smallImgList.split(";");
                    ArrayList<String> imgs = new ArrayList<>();
                    for (int j = 0; j < data.length; j++) {
                        imgs.add(data[j]);
                    }
                    post.smallImgList = imgs;

                }
                post.userName = cursor.getString(cursor.getColumnIndex("user_name"));
                post.nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
                post.markName = cursor.getString(cursor.getColumnIndex("mark_name"));
                post.image = cursor.getString(cursor.getColumnIndex("image"));
                // love_cnt is an integer column and is turned back into the string form that the
                // like handlers parse.
                post.loveCnt = cursor.getInt(cursor.getColumnIndex("love_cnt")) + "";
                post.reviewCnt = cursor.getString(cursor.getColumnIndex("review_cnt"));
                post.rewardCnt = cursor.getString(cursor.getColumnIndex("reward_cnt"));
                post.isLove = cursor.getString(cursor.getColumnIndex("is_love"));
                post.loveType = cursor.getString(cursor.getColumnIndex("love_type"));
                post.isHongbao = cursor.getString(cursor.getColumnIndex("is_hongbao"));
                posts.add(post);
            } while (cursor.moveToNext());
        }
        return posts;

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the whole hot table with no projection, selection or sort order, so rows come
        // back in the order the provider returns them.
        if (id == loaderId) {
            CursorLoader loader = new CursorLoader(getActivity(), DynamicContract.HotDynamicColumns.CONTENT_URI, null, null, null, null);
            return loader;
        }
        return null;
    }

    /**
     * Rebuilds the shown slice from a fresh cursor. A null or empty cursor changes nothing, so the
     * loading or empty view stays as it is.
     */
    public void handleLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == loaderId) {
            if (cursor != null && cursor.getCount() > 0) {
                allDynamics = parseDynamics(cursor);
                if (isRefresh) {
                    // A refresh keeps at least as many posts visible as before: with 23 shown and
                    // 40 cached, the first 23 are shown; with nothing shown and 7 cached, all 7
                    // are shown.
                    int shownCount = Math.max(10, shownDynamics.size());
                    shownDynamics.clear();
                    if (allDynamics.size() <= shownCount) {
                        shownDynamics.addAll(allDynamics);
                    } else {
                        for (int i = 0; i < shownCount; i++) {
                            shownDynamics.add(allDynamics.get(i));
                        }
                    }
                    adapter.setFeeds(shownDynamics);
                    adapter.notifyDataSetChanged();
                } else if (isLoadMore) {
                    isLoadMore = false;//refresh完毕，修改标志
                    shownDynamics.clear();
                    shownDynamics.addAll(allDynamics);
                    adapter.setFeeds(shownDynamics);
                    adapter.notifyDataSetChanged();
                }
                // Any non-empty delivery switches from the loading or empty view to the list.
                loadingLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * 保存数据
     */
    private void saveDynamics(List<DynamicInfo4> infoList) {
        // Inserts each fetched post into the hot table, one row per post, through a new DynamicDao
        // each time.
        for (int i = 0; i < infoList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("infoId", infoList.get(i).infoId);
            values.put("user_id", infoList.get(i).userId);
            values.put("type", infoList.get(i).type);
            values.put("title", infoList.get(i).title);
            values.put("content", infoList.get(i).content);
            values.put("blog_url", infoList.get(i).blogUrl);
            values.put("hongbao_id", infoList.get(i).hongbaoId);
            values.put("status", infoList.get(i).status);
            values.put("remark", infoList.get(i).remark);
            // createTime and loveCnt must be decimal strings; otherwise parseLong or parseInt
            // throws and the rest of the page is not saved.
            values.put("create_time", Long.parseLong(infoList.get(i).createTime));
            // Each image gets a ';' after it, matching the split in parseDynamics.
            String img_list = "";
            for (int j = 0; j < infoList.get(i).imgList.size(); j++) {
                img_list += infoList.get(i).imgList.get(j) + ";";
            }
            values.put("img_list", img_list);

            String small_img_list = "";
            for (int j = 0; j < infoList.get(i).smallImgList.size(); j++) {
                small_img_list += infoList.get(i).smallImgList.get(j) + ";";
            }
            values.put("small_img_list", small_img_list);
            values.put("user_name", infoList.get(i).userName);
            values.put("nick_name", infoList.get(i).nickName);
            values.put("image", infoList.get(i).image);
            values.put("mark_name", infoList.get(i).markName);

            values.put("love_cnt", Integer.parseInt(infoList.get(i).loveCnt));

            values.put("review_cnt", infoList.get(i).reviewCnt);
            values.put("reward_cnt", infoList.get(i).rewardCnt);
            values.put("is_love", infoList.get(i).isLove);
            values.put("love_type", infoList.get(i).loveType);
            values.put("is_hongbao", infoList.get(i).isHongbao);
            DynamicDao dynamicDao = new DynamicDao(getActivity());
            dynamicDao.insertDynamic(values, "hot_dynamic");
        }
    }

    /**
     * Removes the cached row with this infoId from the hot table.
     */
    private void deleteLocalDynamic(String id) {
        DynamicDao dynamicDao = new DynamicDao(getActivity());
        dynamicDao.deleteDynamic("infoId=?", new String[]{id}, "hot_dynamic");
    }

}

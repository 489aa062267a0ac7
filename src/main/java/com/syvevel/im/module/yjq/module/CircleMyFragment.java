/*
 * Shows the signed-in user's own feed posts in a pull-to-refresh list, with the local
 * "mine_dynamic" table as the list's source. A page request goes to a remote service over a
 * binder, on a pool thread. The service's callback writes the returned items into the table, and
 * the CursorLoader with id 4 delivers the table's rows back to updateListFromCursor, which parses
 * them into allItems. The visible list, displayedItems, is a prefix of allItems that grows by ten
 * rows at a time as the user scrolls. The flags firstLoad, refreshing and loadingMore, together
 * with currentItem and currentPosition from the last row click, are shared between listeners,
 * request callbacks and EventBus handlers, which keep table rows and visible rows in step after
 * likes, deletes and edits.
 */
package com.syvevel.im.module.yjq.module;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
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
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.dao.DynamicContract;
import com.syvevel.im.dao.DynamicDao;
import com.syvevel.im.module.yjq.MessageReceiver;
import com.syvevel.im.module.yjq.MyInfoService;
import com.syvevel.im.module.yjq.adapter.YjqFeedAdapter;
import com.syvevel.im.module.yjq.customview.DeleteWarningDialog;
import com.syvevel.im.module.yjq.model.DynamicInfo;
import com.syvevel.im.module.yjq.model.DynamicInfo3;
import com.syvevel.im.module.yjq.model.DynamicInfo4;
import com.syvevel.im.module.yjq.model.FeedItem;
import com.syvevel.im.module.yjq.model.listener.LongCallback;
import com.syvevel.im.module.yjq.model.listener.TimedAction;
import com.syvevel.im.module.yjq.model.listener.TimedCallback;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.model.listener.ValueCallback;
import com.syvevel.im.module.yjq.request.CancelLikeRequest;
import com.syvevel.im.module.yjq.request.CommentSender;
import com.syvevel.im.module.yjq.request.DeleteDynamicSender;
import com.syvevel.im.module.yjq.request.DynamicListFetcher;
import com.syvevel.im.module.yjq.service.BinderPool;
import com.syvevel.im.module.yjq.service.MyInfoImpl;
import com.syvevel.im.module.yjq.util.BooleanHolder;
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

public class CircleMyFragment extends Fragment implements
        LoaderManager.LoaderCallbacks {
    private static final String TAG = "CircleMyFragment";
    /**
     * Stays true until the first successful page response, so setUserVisibleHint keeps requesting
     * page one each time the fragment becomes visible until data has arrived once.
     */
    private boolean firstLoad = true;
    /**
     * True after a page-one request and false after a pull-up; updateListFromCursor uses it to
     * decide whether to reset the visible list to its first ten rows.
     */
    private boolean refreshing = true;
    private View rootView;
    /**
     * Page number of the most recent request, starting from 1; recomputed from allItems.size() by
     * loadNextPage.
     */
    private int pageNum;
    private final int pageSize = 4;
    private RelativeLayout loadingLayout;
    private RelativeLayout noDataLayout;
    private YjqFeedAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Every row parsed from the last cursor the loader delivered, in the cursor's order;
     * displayedItems always holds a leading part of it or all of it.
     */
    private ArrayList<FeedItem> allItems;
    /**
     * Backing list handed to the adapter; row positions reported by the adapter are used as
     * indexes into this list.
     */
    private ArrayList<FeedItem> displayedItems;
    private FeedItem currentItem;
    private int currentPosition; //点击的时候存储当前的位置
    /**
     * Set by a pull-up and cleared by the next cursor delivery, which then shows every row of
     * allItems at once instead of only the first ten.
     */
    private boolean loadingMore = false;
    /**
     * Binder proxy to the remote info service; null until bindRemoteService finds a binder, and
     * refreshed on each page request.
     */
    private MyInfoService serviceProxy;


    /**
     * Receives results from the remote service on a binder thread, not the main thread, which is
     * why every view change below is posted with runOnUiThread.
     */
    private MessageReceiver serviceCallback = new MessageReceiver.MessageReceiverStub() {
        @Override
        public void onReceiveContacts(List<FeedItem> items, final String action) {
            Logger.info(TAG, "onAllInfoReceiver4Yjq ======= 所在的进程ID "+Process.myPid());
            Logger.info(TAG, "***********************onAllInfoReceiver4Yjq**所在线程**********************" + Thread.currentThread().getName());
            // Items are written to the table here, on the binder thread; the screen changes only
            // when the loader delivers the updated table, not from this list directly.
            saveToDatabase(items);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Clearing the flag stops setUserVisibleHint from asking for page one
                        // again on later visits.
                        if (firstLoad) {
                            firstLoad = false;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } finally {
                        // Ends the pull-to-refresh animation whether or not the body above threw.
                        if (listView != null)
                            listView.onRefreshComplete();
                    }
                }
            });
        }

        @Override
        public void onReceiveMyInfos(List<DynamicInfo3> items, String action) {

        }

        @Override
        public void onReceiveHotItems(List<DynamicInfo> items, String action) {

        }

        @Override
        public void onReceiveMessages(List<DynamicInfo4> items, String action) {

        }
        // Receives a failed request: null is an internal error, "noNetwork" and "sendError" are
        // fixed markers, and anything else is parsed as JSON whose "code" field picks the toast.
        @Override
        public void onCancel(final String message) {
            Logger.info(TAG, "onReqAllInfoCallBack ======= 所在的进程ID "+Process.myPid());
            Logger.info(TAG, "***********************onReqAllInfoCallBack**所在线程**********************" + Thread.currentThread().getName());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (message == null) {
                            ToastUtils2.showToast(getActivity(), "获取列表失败，程序出错！");
                        } else {
                            if (message.equals("noNetwork")) {
                                ToastUtils2.showToast(getActivity(), "网络出错啦！");
                            } else if (message.equals("sendError")) {
                                ToastUtils2.showToast(getActivity(), "服务器繁忙");
                            } else {
                                // Codes 405 and 600 show a toast, 500 shows nothing, and any other
                                // code also shows nothing.
                                String code = JsonHelper.getString2(message, "code");
                                if (code.equals("405")) {
                                    ToastUtils2.showToast(getActivity(), "用户不存在");
                                } else if (code.equals("500")) {
                                } else if (code.equals("600")) {
                                    ToastUtils2.showToast(getActivity(), "非法访问");
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } finally {
                        if (listView != null)
                            listView.onRefreshComplete();
                        // Only when nothing is on screen yet does a failure swap the loading view
                        // for the no-data view; rows already shown stay visible.
                        if (displayedItems.size() == 0) {
                            loadingLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                }

            });
        }

        @Override
        public void onFail(String action) {

        }

        @Override
        public void onFinish(String action) {

        }

        @Override
        public void onStart(String action) {

        }
    };



    /**
     * Builds the loader requested by initViews: id 4 reads all columns and all rows of the "mine"
     * dynamic table with no selection and no sort order, so rows arrive in the provider's default
     * order; any other id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 4) {
            return new CursorLoader(getActivity(),
                    DynamicContract.MineDynamicColumns.CONTENT_URI,
                    null,
                    null,
                    null,
                    null);
        }
        return null;
    }

    /**
     * Turns a delivered cursor into the screen. An empty or null cursor changes nothing, so the
     * loading view stays up until at least one row exists.
     */
    public void updateListFromCursor(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 4 && cursor != null && cursor.getCount() > 0) {
            // allItems is replaced on every delivery, even when neither flag below is set; in that
            // case the visible rows stay as they are and later scroll-to-bottom batches are taken
            // from the new list.
            allItems = parseCursor(cursor);
            if (refreshing) {
                displayedItems.clear();
                // Shows at most ten rows after a refresh: with 25 rows in the table,
                // displayedItems becomes rows 0 to 9 and the remaining 15 wait for scrolling.
                if (allItems.size() <= 10) {
                    displayedItems.addAll(allItems);
                } else {
                    for (int i = 0; i < 10; i++) {
                        displayedItems.add(allItems.get(i));
                    }
                }
                adapter.setItems(displayedItems);
                adapter.notifyDataSetChanged();
            } else if (loadingMore) {
                loadingMore = false;
                displayedItems.clear();
                displayedItems.addAll(allItems);
                adapter.setItems(displayedItems);
                adapter.notifyDataSetChanged();
            }
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Raw loader types are used here, so the cursor arrives as Object and is cast before being
     * passed on.
     */
    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        updateListFromCursor(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * A public no-argument constructor lets the framework create the fragment again when it
     * restores state.
     */
    public CircleMyFragment() {
    }

    /**
     * Runs again whenever the view is recreated; the content area starts in the loading state
     * until the first non-empty cursor arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)  {
        // 更新应用程序所使用的语言
        YjbApplication.getInstance().changeAppLanguage();
        rootView = inflater.inflate(R.layout.cicle_my_fragment, container,
                false);
        // Views, lists, adapter and loader are set up only while listView is null, which holds on
        // the first view creation for this instance.
        if (listView == null)
            initViews();
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // Registers with EventBus and attaches every list and adapter listener; onDestroy undoes
        // the EventBus registration.
        initListeners();
        return rootView;
    }

    /**
     * Finds the status layouts and list, creates both item lists and the adapter bound to
     * displayedItems, and starts loader 4 with this fragment as its callbacks.
     */
    private void initViews() {
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
        allItems = new ArrayList<FeedItem>();
        displayedItems = new ArrayList<FeedItem>();
        adapter = new YjqFeedAdapter(getActivity());
        adapter.setItems(displayedItems);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        listView.setAdapter(adapter);
        // The loader belongs to the activity's loader manager, so onDestroy must destroy id 4
        // explicitly.
        getActivity().getSupportLoaderManager().initLoader(4, null, this);
    }

    /**
     * Asks for confirmation before deleting; on confirm the server delete is sent and the local
     * row is removed at once, without waiting for the server's answer.
     */
    private void showDeleteDialog(final String dynamicId) {
        DeleteWarningDialog dialog = new DeleteWarningDialog(getActivity());
        dialog.setSureListener(new DeleteWarningDialog.SureListener() {
            @Override
            public void onSure() {
                deleteDynamic(dynamicId);
                deleteFromDatabase(dynamicId);
            }
        });
        dialog.show();
    }

    /**
     * Shows a success tip that closes itself after 700 ms; a null or empty tip shows nothing.
     */
    private void showSuccessTip(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                    .setTipWord(tip)
                    .create();
            tipDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }

            }, 700);
        }
    }

    /**
     * Same as showSuccessTip but with a failure icon and a 1000 ms display time.
     */
    private void showFailTip(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(tip)
                    .create();
            tipDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }

            }, 1000);
        }
    }


    /**
     * Becoming visible starts the first load only while firstLoad is still set; becoming hidden
     * cancels any toast still showing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstLoad)
                loadFirstPage();
        } else
            ToastUtils2.cancelToast();
    }

    /**
     * Resets to page one in refresh mode, so the next cursor delivery shows only its first ten
     * rows; the page size sent to the server is ten.
     */
    private void loadFirstPage() {
        refreshing = true;
        pageNum = 1;
        requestDynamicList(String.valueOf(pageNum), "10");
    }

    /**
     * Picks the page that holds the next unseen row, rounding up so an incomplete page is asked
     * for again: 10 rows give ceil(11/10.0) = 2, 15 rows give ceil(16/10.0) = 2, and 0 rows give
     * page 1.
     */
    private void loadNextPage() {
        // 如果allItems的数量不能布满一页，那么下一页还是第一页
        pageNum = (int)Math.ceil((allItems.size() + 1)/10.0);
        requestDynamicList(String.valueOf(pageNum), "10");
    }

    public void initListeners() {
        //注册eventbus
        EventBus.getDefault().register(this);
        setupRefreshLabels();
        // Keeps the list visible while the refresh header is animating.
        listView.setShowViewWhileRefreshing(true);
        // Both pull directions check the network first; with no network the refresh animation is
        // stopped at once, since no response will arrive to stop it.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新操作
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadFirstPage();
                }else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载操作
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // Pull-up switches from refresh mode to load-more mode before requesting, so
                    // the resulting cursor shows every stored row.
                    refreshing = false;
                    loadingMore = true;
                    loadNextPage();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }
            }
        });

        // Handles two things: when scrolling stops at the bottom it reveals up to ten more
        // already-stored rows, and when all stored rows are visible it asks the server for the
        // next page ahead of time.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        boolean isToBottom = ((ListView) listView.getRefreshableView()).getLastVisiblePosition() ==
                                ((ListView) listView.getRefreshableView()).getCount() - 1;
                        // Example batch: with 10 of 25 rows shown, 10 + 10 is not above 25, so end
                        // = 19 and rows 10 to 19 are added; with 20 shown, 20 + 10 > 25, so end =
                        // 24 and only rows 20 to 24 are added.
                        if (isToBottom) {
                            Logger.info(TAG, "================滚动到底部=================");
                            try {
                                if (displayedItems.size() < allItems.size()) {
                                    int end;
                                    if (displayedItems.size() + 10 > allItems.size()) {
                                        end = allItems.size() - 1;
                                    }else{
                                        end = displayedItems.size() + 9;
                                    }
                                    for(int index = displayedItems.size(); index <= end;index++) {
                                        displayedItems.add(allItems.get(index));
                                    }
                                    adapter.setItems(displayedItems);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                Logger.info(TAG, "滚动到底部出错了:e="+e.toString());
                            }
                        } else {
                            // 判断滚动到顶部
                            boolean isToTop = ((ListView) listView.getRefreshableView()).getFirstVisiblePosition() == 0;
                            if (isToTop) {
                                Logger.info(TAG, "================滚动到顶部=================");
                            }
                        }

                        // Requests the next page only when no stored rows remain hidden and the
                        // last visible position is exactly six rows short of the list's count;
                        // this path sets neither refreshing nor loadingMore.
                        if ((displayedItems.size() == allItems.size()
                                && ((ListView) listView.getRefreshableView()).getLastVisiblePosition() == ((ListView) listView.getRefreshableView()).getCount() - 6)) {
                            loadNextPage();
                        }
                        break;
                    // 松开后惯性滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // Same prefetch check as in the idle state, applied while the list is
                        // flinging.
                        if ((displayedItems.size() == allItems.size()
                                && ((ListView) listView.getRefreshableView()).getLastVisiblePosition() == ((ListView) listView.getRefreshableView()).getCount() - 6)) {
                            loadNextPage();
                        }
                        break;
                    // 手指触摸滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // Same prefetch check again, applied while the user's finger drags the
                        // list.
                        if ((displayedItems.size() == allItems.size()
                                && ((ListView) listView.getRefreshableView()).getLastVisiblePosition() == ((ListView) listView.getRefreshableView()).getCount() - 6)) {
                            loadNextPage();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        // A row tap records the tapped item and its position, then opens the detail screen for
        // that post, marked as coming from the "mine" list.
        adapter.setOnItemClickListener(new TimedListener() {
            @Override
            public void onStep(Object obj, long position) {
                // currentItem and currentPosition are taken by the like, unlike and delete requests
                // when they are sent, and their success callbacks update that item.
                currentItem = (FeedItem) obj;
                currentPosition = (int) position;
                Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                intent.putExtra("dynamic_id", currentItem.infoId);
                intent.putExtra("dynamic_type", "mine");
                startActivity(intent);
            }
        });

        // A tap on the comment control behaves exactly like a row tap: it records the row and
        // opens its detail screen.
        adapter.setOnCommentClickListener(new TimedAction() {
            @Override
            public void onTick(Object obj, long position)  {
                currentItem = (FeedItem) obj;
                currentPosition = (int) position;
                Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                intent.putExtra("dynamic_id", currentItem.infoId);
                intent.putExtra("dynamic_type", "mine");
                startActivity(intent);
            }
        });

        // A tap on the like control either opens the detail screen or sends a like or unlike
        // request, depending on the row's flags.
        adapter.setOnLikeClickListener(new LongCallback() {
            @Override
            public void onComplete(Object obj, long position)  {
                currentItem = (FeedItem) obj;
                currentPosition = (int) position;
                // Checked in order: a red-packet post not yet liked opens the detail screen; a
                // liked post whose loveType is "2" also opens it; any other unliked post is liked;
                // anything left over is unliked. For isHongbao "0", isLove "1", loveType "1", the
                // last branch unlikes.
                if (currentItem.isHongbao.equals("1") && currentItem.isLove.equals("0")) {
                    Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                    intent.putExtra("dynamic_id", currentItem.infoId);
                    intent.putExtra("dynamic_type", "mine");
                    startActivity(intent);
                }else if (currentItem.isLove.equals("1") && currentItem.loveType.equals("2")) {
                    Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                    intent.putExtra("dynamic_id", currentItem.infoId);
                    intent.putExtra("dynamic_type", "mine");
                    startActivity(intent);
                }else if (currentItem.isLove.equals("0")) {
                    likeDynamic(currentItem.infoId);
                }else {
                    unlikeDynamic(currentItem.infoId);
                }
            }
        });

        // The share tap does not record a position. A null item or missing type only logs an
        // error.
        adapter.setOnShareClickListener(new ValueCallback() {
            @Override
            public void onSuccess(Object obj)  {
                currentItem = (FeedItem) obj;
                if (currentItem == null) {
                    Log.e(TAG, "INFO IS NULL");
                }else if (currentItem.type == null || currentItem.type.isEmpty()) {
                    Log.e(TAG, "TYPE IS NULL");
                }else {
                    //任务消息
                    if (currentItem.type.equals("2")){
                        // Type "2" posts open the task screen, using the row's remark as the task
                        // id; any other type opens the web share screen with the post's blog URL
                        // and the sharing user's id.
                        Intent intent = new Intent(getActivity(), TaskMakeTaskActivity.class);
                        intent.putExtra("task_id", currentItem.remark);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getActivity(), ShareWebviewAc.class);
                        intent.putExtra("url", currentItem.blogUrl);
                        //collection_uid用来专门识别分享是谁分享出来的
                        intent.putExtra("collection_uid", currentItem.userId);
                        startActivity(intent);
                    }
                }
            }
        });

        // The delete tap records the row, then asks for confirmation with that post's id.
        adapter.setOnDeleteClickListener(new TimedCallback() {
            @Override
            public void onUpdate(Object obj, long position) {
                currentItem = (FeedItem) obj;
                currentPosition = (int) position;
                showDeleteDialog(currentItem.infoId);
            }
        });
    }



    /**
     * Sets the texts for the pull-down header and the pull-up footer separately; the two boolean
     * arguments select the start layout or the end layout.
     */
    private void setupRefreshLabels() {
        ILoadingLayout startLabel = listView.getLoadingLayoutProxy(true, false);
        startLabel.setRefreshingLabel("正在刷新....");
        startLabel.setReleaseLabel("释放立即刷新");
        startLabel.setPullLabel("下拉刷新");

        ILoadingLayout endLabel = listView.getLoadingLayoutProxy(false, true);
        endLabel.setReleaseLabel("释放立即加载");
        endLabel.setRefreshingLabel("正在加载...");
        endLabel.setPullLabel("上拉加载");
    }

    /**
     * Applies a change made to a post elsewhere: a delete removes the stored row and the visible
     * row, and in every case the like, review and red-packet fields are written to the table and
     * copied onto any visible row with the same id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChangeEvent(DataChangeEvent dataChangeEvent) {
        Logger.info(TAG, "事件执行");
        if (dataChangeEvent == null) {
            Logger.info(TAG, "data null...........");
        } else {
            if (dataChangeEvent.deleted) {                                         //删除动态
                new DynamicDao(getActivity()).deleteDynamic("infoId=?", new String[]{dataChangeEvent.infoId}, "mine_dynamic");
                ToastUtils2.showToast(getActivity(), "删除动态成功");
                for (int i = 0; i < displayedItems.size(); i++) {
                    if (displayedItems.get(i).infoId.equals(dataChangeEvent.infoId)) {
                        displayedItems.remove(i);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            //更新数据库
            ContentValues values = new ContentValues();
            // loveCnt must be a decimal integer string, because it is parsed into the integer
            // love_cnt column.
            values.put("love_type", dataChangeEvent.loveType);
            values.put("is_love", dataChangeEvent.isLove);
            values.put("review_cnt", dataChangeEvent.reviewCnt);
            values.put("love_cnt", Integer.parseInt(dataChangeEvent.loveCnt));
            values.put("is_hongbao", dataChangeEvent.isHongbao);
            new DynamicDao(getActivity()).updateDynamic(values, "infoId=?", new String[]{dataChangeEvent.infoId}, "mine_dynamic");
            //遍历修改
            for (int i = 0; i < displayedItems.size(); i++) {
                // Matches by infoId rather than position, so the event needs no knowledge of where
                // the row sits in the list.
                if (displayedItems.get(i).infoId.equals(dataChangeEvent.infoId)) {
                    displayedItems.get(i).loveType = dataChangeEvent.loveType;
                    displayedItems.get(i).isLove = dataChangeEvent.isLove;
                    displayedItems.get(i).reviewCnt = dataChangeEvent.reviewCnt;
                    displayedItems.get(i).loveCnt = dataChangeEvent.loveCnt;
                    displayedItems.get(i).isHongbao = dataChangeEvent.isHongbao;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A share event with its flag set reloads page one so the new post appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)                                        // 分享成功
    public void onShareMomentSuccess(BooleanHolder booleanHolder){
        if (booleanHolder != null && booleanHolder.enabled) {
            loadFirstPage();
        }
    }

    /**
     * Persists a like or unlike to the table; this fragment posts these events itself after a like
     * request succeeds, so its in-memory change and the stored row stay equal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(FourStrings fourStrings) {
        if (fourStrings != null) {
            ContentValues cv = new ContentValues();
            cv.put("is_love", fourStrings.second);
            // third must be a decimal integer string, since it is parsed for love_cnt; second
            // becomes is_love and first selects the row by infoId.
            cv.put("love_cnt", Integer.parseInt(fourStrings.third));
            new DynamicDao(getContext()).updateDynamic(cv, "infoId=?", new String[]{fourStrings.first}, "mine_dynamic");
        }
    }


    /**
     * Fetches one page: the remote-service call carries the results into the table, and the same
     * arguments also go into a DynamicListFetcher whose listeners are attached here.
     */
    private void requestDynamicList(String pageNumParam, String pageSizeParam) {
        // User values are read from the application's SpUtil and passed in the order
        // sendRequestToService declares its parameters.
        sendRequestToService(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), pageNumParam,
                pageSizeParam,  // pageSize
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://circle.example/api/dynamic.php");

        DynamicListFetcher fetcher = new DynamicListFetcher(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), pageNumParam,
                pageSizeParam,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://circle.example/api/dynamic.php");

        // A success clears firstLoad and stops the refresh animation, the same steps
        // onReceiveContacts takes on the UI thread.
        fetcher.setSuccessListener(new DynamicListFetcher.SuccessListener() {
            @Override
            public void onSuccess(String info) {
                try {
                    if (firstLoad) {
                        firstLoad = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                } finally {
                    if (listView != null)
                        listView.onRefreshComplete();
                }

            }
        });

        fetcher.setErrorListener(new DynamicListFetcher.ErrorListener() {
            @Override
            public void onError(String msg) {
                try {
                    // The error text shown is the "message" field of the JSON error body.
                    String errorMessage = JsonHelper.getString2(msg, "message");
                    ToastUtils2.showToast(getActivity(), errorMessage);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                } finally {
                    if (listView != null)
                        listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Sends a like for the post and, on success, updates the in-memory row and posts the change
     * for the table.
     */
    private void likeDynamic(String dynamicId) {
        // These snapshots are needed because the success listener runs later, and a tap on another
        // row before the reply would otherwise change which row is updated.
        final FeedItem item = currentItem;
        final int position = currentPosition;
        CommentSender commentSender = new CommentSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                dynamicId, "1", "1", "",
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://circle.example/api/dynamic.php");
        commentSender.setSuccessListener(new CommentSender.SuccessListener() {
            @Override
            public void onSuccess(String info)  {
                try {
                    if (item != null) {
                        // The count is a string and goes through an int and back: "3" becomes "4".
                        // The guard below keeps the stored count from going under zero.
                        item.loveCnt = String.valueOf(Integer.valueOf(item.loveCnt) + 1);//点赞加1
                        if (Integer.valueOf(item.loveCnt) < 0) {
                            item.loveCnt = "0";
                        }
                        item.isLove = "1"; //设置喜爱状态为1（表示喜爱）
                        FourStrings fourStrings = new FourStrings();
                        fourStrings.first = item.infoId;
                        fourStrings.second = item.isLove;
                        fourStrings.third = item.loveCnt;
                        fourStrings.fourth = "1";
                        // Posting this event lets onLikeEvent, in this fragment or in any other
                        // registered subscriber, write is_love and love_cnt to the table.
                        EventBus.getDefault().post(fourStrings);
                        // position comes from the adapter and is used as an index into
                        // displayedItems, so both must hold the same order.
                        displayedItems.set(position, item);
                        // The snapshot position from the tap picks which displayedItems slot the
                        // updated item goes into before the adapter redraws.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });

        commentSender.setErrorListener(new CommentSender.ErrorListener() {
            @Override
            public void onError(String msg) {

            }
        });

        commentSender.send();
    }

    /**
     * Mirror of likeDynamic for removing a like: same snapshots, same event and same list update,
     * with the count decremented instead.
     */
    private void unlikeDynamic(String dynamicId) {
        final FeedItem item = currentItem;
        final int position = currentPosition;
        CancelLikeRequest request = new CancelLikeRequest(
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                dynamicId,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://circle.example/api/dynamic.php");

        request.setSuccessListener(new CancelLikeRequest.SuccessListener() {
            @Override
            public void onSuccess (String info) {
                try {
                    if (item != null) {
                        // Decrements the count and clamps at zero: "1" becomes "0", and "0" would
                        // become -1 and is reset to "0".
                        item.loveCnt = String.valueOf(Integer.valueOf(item.loveCnt) - 1); //点赞减一
                        if (Integer.valueOf(item.loveCnt) < 0) {
                            item.loveCnt = "0";
                        }
                        item.isLove = "0";
                        FourStrings fourStrings = new FourStrings();
                        fourStrings.first = item.infoId;
                        fourStrings.second = item.isLove;
                        fourStrings.third = item.loveCnt;
                        fourStrings.fourth = "1";
                        EventBus.getDefault().post(fourStrings);
                        displayedItems.set(position, item);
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
            public void onFail(String msg) {
                try {
                    Log.e(TAG, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });

        request.sendRequest();
    }

    /**
     * Sends the server delete; the local table row has already been removed by the dialog's
     * confirm handler.
     */
    private void deleteDynamic(String dynamicId) {
        // Snapshot taken for the same reason as in likeDynamic: the item must not change if
        // another row is tapped before the reply.
        final FeedItem item = currentItem;
        DeleteDynamicSender dynamicSender = new DeleteDynamicSender(
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                dynamicId,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://circle.example/api/dynamic.php");
        dynamicSender.setSuccessListener(new DeleteDynamicSender.SuccessListener() {
            @Override
            public void onSuccess(String info) {
                try {
                    // Removes by object, not by position, so the item is found even if the list
                    // shifted after the tap; a missing item leaves the list unchanged.
                    displayedItems.remove(item);
                    adapter.notifyDataSetChanged();
                    // Broadcasts the deleted post's id so other registered screens can drop it
                    // too.
                    EventBus.getDefault().post(new StringHolder(item.infoId));
                    showSuccessTip("删除成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        dynamicSender.setErrorListener(new DeleteDynamicSender.ErrorListener() {
            @Override
            public void onError(String msg) {
                try {
                    // Shows the server's "message" text when present, otherwise a generic
                    // system-error tip.
                    String errorMessage = JsonHelper.getString2(msg, "message");
                    if (errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
                        showFailTip(errorMessage);
                    } else {
                        showFailTip("系统出错");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.info(TAG, e.toString());
                }
            }
        });
        dynamicSender.send();
    }


    /**
     * 绑定服务
     */
    private void bindRemoteService() {
        // Runs on the pool thread before every fetch: looks up binder 3 from the BinderPool, wraps
        // it as the MyInfoService proxy, and registers serviceCallback so results come back to
        // this fragment.
        Logger.info(TAG, "setupService ======= 所在的进程ID "+Process.myPid());
        Logger.info(TAG, "***********************setupService**所在线程**********************" + Thread.currentThread().getName());
        serviceProxy = MyInfoImpl.asInterface(BinderPool.getInstance(YjbApplication.getInstance())
                .queryBinder(3));
        try {
            if (serviceProxy != null)
                serviceProxy.registerListener(serviceCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用binder向服务端发送请求
     * @param userId    用户ID
     * @param currPage  哪一页
     * @param pageSize  每页数据量
     * @param hasBackup 是否备份
     * @param imei      手机IMEI号码
     * @param url       服务器http地址
     */
    private void sendRequestToService(final String userId,
                                      final String currPage,
                                      final String pageSize,
                                      final String hasBackup,
                                      final String imei,
                                      final String url) {
        // Hands the binder lookup and the remote call to the thread pool so neither runs on the
        // calling thread; a null proxy means no request is sent and no callback arrives.
        ThreadPoolUtils.submitQuietly(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "======binder 发送请求======");
                // Binding happens inside the task so the proxy exists before fetchInfo is called
                // on it.
                bindRemoteService();
                if (serviceProxy != null) {
                    try {
                        Logger.info(TAG, "======binder 发送请求2======");
                        serviceProxy.fetchInfo(userId, currPage, pageSize, hasBackup, imei, url);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // Tears down in the reverse order of setup: the loader started in initViews, the remote
        // listener registered in bindRemoteService, and the EventBus registration from
        // initListeners.
        super.onDestroy();
        getActivity().getSupportLoaderManager().destroyLoader(4);
        try {
            if (serviceProxy != null)
                serviceProxy.unregisterListener(serviceCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.info(TAG, "======onLowMemory()======");
        // Asks Glide to release its memory caches for this activity when the system is low on
        // memory.
        Glide.with(getActivity()).onLowMemory();
    }

    /**
     * Builds one FeedItem per cursor row by column name; an empty or null cursor yields an empty
     * list, and numeric columns are read as numbers and turned into strings.
     */
    private ArrayList<FeedItem> parseCursor(Cursor cursor)  {
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FeedItem item = new FeedItem();
                item.infoId = cursor.getString(cursor
                        .getColumnIndex("infoId"));
                item.userId = cursor.getString(cursor
                        .getColumnIndex("user_id"));
                item.type = cursor.getString(cursor
                        .getColumnIndex("type"));
                item.title = cursor.getString(cursor
                        .getColumnIndex("title"));
                item.content = cursor.getString(cursor
                        .getColumnIndex("content"));
                item.blogUrl = cursor.getString(cursor
                        .getColumnIndex("blog_url"));
                item.hongbaoId = cursor.getString(cursor
                        .getColumnIndex("hongbao_id"));
                item.status = cursor.getString(cursor
                        .getColumnIndex("status"));
                item.remark = cursor.getString(cursor
                        .getColumnIndex("remark"));
                // create_time is stored as a long and held in the item as its decimal string, the
                // same string form saveToDatabase parses back.
                item.createTime = cursor.getLong(cursor
                        .getColumnIndex("create_time")) + "";
                //得到img_list
                String imgListString = cursor.getString(cursor
                        .getColumnIndex("img_list")).trim();
                // Image lists are stored as ";"-terminated strings; "a.jpg;b.jpg;" splits into
                // ["a.jpg", "b.jpg"] because split drops trailing empty parts, and an empty string
                // gives an empty list.
                if (imgListString != null && !imgListString.equals("")) {
                    ArrayList<String> imgListArray = new ArrayList<String>();
                    String[] imgListStringArray = imgListString.split(";");
                    for (int i = 0; i < imgListStringArray.length; i++) {
                        imgListArray.add(imgListStringArray[i]);
                    }
                    item.imgList = imgListArray;
                } else {
                    item.imgList = new ArrayList<String>();
                }
                //得到small img list
                String smallImgListString = cursor.getString(cursor
                        .getColumnIndex("small_img_list")).trim();
                // The small-image list uses the same ";" format and parsing as img_list.
                if (smallImgListString != null && !smallImgListString.equals("")) {
                    String[] smallImgListStringArray = smallImgListString.split(";");
                    ArrayList<String> smallImgListArray = new ArrayList<String>();
                    for (int i=0; i<smallImgListStringArray.length;i++ ) {
                        smallImgListArray.add(smallImgListStringArray[i]);
                    }
                    item.smallImgList = smallImgListArray;
                }else {
                    item.smallImgList = new ArrayList<String>();
                }
                //其他
                item.userName = cursor.getString(cursor
                        .getColumnIndex("user_name"));
                item.nickName = cursor.getString(cursor
                        .getColumnIndex("nick_name"));
                item.markName = cursor.getString(cursor
                        .getColumnIndex("mark_name"));
                item.image = cursor.getString(cursor
                        .getColumnIndex("image"));
                // love_cnt is an integer column; the item holds it as a string, as the like
                // handlers expect.
                item.loveCnt = cursor.getInt(cursor
                        .getColumnIndex("love_cnt"))+"";
                item.reviewCnt = cursor.getString(cursor
                        .getColumnIndex("review_cnt"));
                item.rewardCnt = cursor.getString(cursor
                        .getColumnIndex("reward_cnt"));
                item.isLove = cursor.getString(cursor
                        .getColumnIndex("is_love"));
                item.loveType = cursor.getString(cursor
                        .getColumnIndex("love_type"));
                item.isHongbao = cursor.getString(cursor
                        .getColumnIndex("is_hongbao"));
                items.add(item);
            } while (cursor.moveToNext());
        }
        return items;
    }

    /**
     * Writes each item returned by the remote service into the "mine_dynamic" table, one
     * DynamicDao insert per item; an empty list writes nothing.
     */
    private void saveToDatabase(List<FeedItem> items) {
        for (int i=0; i<items.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("infoId", items.get(i).infoId);
            values.put("user_id", items.get(i).userId);
            values.put("type", items.get(i).type);
            values.put("title", items.get(i).title);
            values.put("content", items.get(i).content);
            values.put("blog_url", items.get(i).blogUrl);
            values.put("hongbao_id", items.get(i).hongbaoId);
            values.put("status", items.get(i).status);
            values.put("remark", items.get(i).remark);
            // createTime must be a decimal long string and loveCnt a decimal int string, because
            // both are parsed for numeric columns.
            values.put("create_time", Long.parseLong(items.get(i).createTime));
            //要将ArrayList图片转换为String
            String imgListString = "";
            // Every image is followed by ";", so ["a", "b"] is stored as "a;b;", the format
            // parseCursor splits.
            for (int j = 0; j < items.get(i).imgList.size(); j++) {
                imgListString += items.get(i).imgList.get(j) + ";";
            }
            values.put("img_list", imgListString);
            //转small_img_list
            String smallImgListString = "";
            for (int j = 0; j < items.get(i).smallImgList.size(); j++) {
                smallImgListString += items.get(i).smallImgList.get(j) + ";";
            }
            values.put("small_img_list", smallImgListString);
            // 其他
            values.put("user_name", items.get(i).userName);
            values.put("nick_name", items.get(i).nickName);
            values.put("image", items.get(i).image);
            values.put("mark_name", items.get(i).markName);
            values.put("love_cnt", Integer.parseInt(items.get(i).loveCnt));
            values.put("review_cnt", items.get(i).reviewCnt);
            values.put("reward_cnt", items.get(i).rewardCnt);
            values.put("is_love", items.get(i).isLove);
            values.put("love_type", items.get(i).loveType);
            values.put("is_hongbao", items.get(i).isHongbao);
            //数据库插入
            new DynamicDao(getActivity()).insertDynamic(values, "mine_dynamic");
        }
    }

    /**
     * Removes the local row whose infoId matches; the visible list is changed only when the server
     * delete succeeds.
     */
    private void deleteFromDatabase(String dynamicId) {
        new DynamicDao(getActivity()).deleteDynamic("infoId=?", new String[]{dynamicId}, "mine_dynamic");
    }
}

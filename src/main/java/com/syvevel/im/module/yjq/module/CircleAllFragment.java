/*
 * Shows a paged list of feed posts read back from a local table and fetches new pages from a
 * remote service. A page request goes out through a bound service on a pool thread, and also
 * through an AllDynamicListLoader whose callbacks only end the pull animation and show errors. The
 * service callback writes the returned posts into the "all_dynamic" table. A cursor loader on the
 * feed content URI reads the rows into allItems, and displayedItems, the list the adapter draws,
 * is filled from it ten at a time as the user scrolls. EventBus events and like/unlike responses
 * change single rows both on screen and in the "mine_dynamic" table.
 */
package com.syvevel.im.module.yjq.module;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.syvevel.im.module.yjq.GetAllInfo;
import com.syvevel.im.module.yjq.MessageReceiver;
import com.syvevel.im.module.yjq.adapter.AllAdapter;
import com.syvevel.im.module.yjq.model.DynamicInfo;
import com.syvevel.im.module.yjq.model.DynamicInfo3;
import com.syvevel.im.module.yjq.model.DynamicInfo4;
import com.syvevel.im.module.yjq.model.FeedItem;
import com.syvevel.im.module.yjq.model.listener.TimedAction;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.model.listener.ValueCallback;
import com.syvevel.im.module.yjq.model.listener.LongCallback;
import com.syvevel.im.module.yjq.model.listener.ViewItemCallback;
import com.syvevel.im.module.yjq.request.AllDynamicListLoader;
import com.syvevel.im.module.yjq.request.CommentSender;
import com.syvevel.im.module.yjq.request.CancelLikeRequest;
import com.syvevel.im.module.yjq.service.AllInfoImpl;
import com.syvevel.im.module.yjq.service.BinderPool;
import com.syvevel.im.module.yjq.util.DataChangeEvent;
import com.syvevel.im.module.yjq.util.FourStrings;
import com.syvevel.im.module.yjq.util.StringHolder;
import com.syvevel.im.share.ShareWebviewAc;
import com.syvevel.im.tryant.module.task.TaskMakeTaskActivity;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：获取所有的最新的动态列表
 */

public class CircleAllFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    private static final String TAG = "CircleAllFragment";
    /**
     * Every row from the latest cursor load, in cursor order. It is replaced as a whole on each
     * load and is the source that displayedItems is filled from.
     */
    private ArrayList<DynamicInfo> allItems;

    /**
     * The list the adapter draws, always filled from allItems. On a refresh it holds only the
     * first ten rows, and scrolling to the bottom adds up to ten more at a time.
     */
    private ArrayList<DynamicInfo> displayedItems;
    private AllAdapter adapter;
    private RelativeLayout loadingLayout, noDataLayout;
    private View rootView;
    private PullToRefreshListView listView;
    private PopupWindow popupWindow;
    /**
     * The row of the last like, comment, content or popup tap. The clipboard action and the like
     * requests read it later, after the tap itself.
     */
    private DynamicInfo selectedItem;
    /**
     * The page number of the last request, counted from 1.
     */
    private int  page;
    /**
     * The adapter position of the last tapped row, taken from the callback's long argument.
     */
    private int selectedPosition;

    /**
     * Set to false once the first hot-items result arrives, so that becoming visible again does
     * not ask for page 1 again.
     */
    private boolean firstLoad = true;
    /**
     * Tells onCursorLoaded how to rebuild displayedItems. True cuts the list back to the first ten
     * rows; false leaves it as it is unless isLoadingMore is set.
     */
    private boolean isRefresh = true;
    /**
     * Set only by the pull-up gesture. The next cursor load then shows every loaded row instead of
     * the first ten.
     */
    private boolean isLoadingMore = false;
    /**
     * Id of the cursor loader on the activity's LoaderManager. The same id is checked in
     * onCreateLoader and onCursorLoaded and passed to destroyLoader, and no other loader of the
     * same activity may use it.
     */
    private final int loaderId = 2;

    /**
     * Raw LoaderCallbacks hands over an Object, which is cast to the Cursor that the CursorLoader
     * produces.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YjbApplication.getInstance().changeAppLanguage();
        rootView = inflater.inflate(R.layout.cicle_all_fragment, container, false);
        // Lists, adapter and loader are set up once per fragment instance. A later onCreateView
        // keeps the fields already set.
        if (listView == null) {
            initViews();
        }
        // The loading view stays shown until onCursorLoaded gets a non-empty cursor, or until
        // onFinish finds nothing displayed.
        loadingLayout.setVisibility(View.VISIBLE);

        noDataLayout.setVisibility(View.GONE);

        listView.setVisibility(View.GONE);
        // Registers this fragment with EventBus. onDestroy undoes this.
        initListeners();
        Logger.log(TAG, "onCreateView..............");
        initPopupWindow();
        return rootView;
    }


    /**
     * Looks up the status views and list, gives the adapter the displayedItems list, and starts
     * the cursor loader. The loader's first result arrives through onLoadFinished.
     */
    public void initViews(){
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
        allItems = new ArrayList<>();
        displayedItems = new ArrayList<>();
        adapter = new AllAdapter(getActivity()   );
        adapter.setData(displayedItems);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        listView.setAdapter(adapter);

        // initLoader reuses an existing loader with this id if there is one, otherwise
        // onCreateLoader builds it.
        getActivity().getSupportLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first time the page becomes visible, page 1 is fetched. Leaving the page cancels any
        // toast still on screen.
        if (isVisibleToUser) {
            if (firstLoad) {
                refreshData();
            }
        } else {
            ToastUtils2.cancelToast();
        }
    }

    /**
     * Always asks for page 1 with a page size of 10. isRefresh makes the next cursor load show
     * only the first ten rows.
     */
    private void refreshData() {
        isRefresh = true;
        page =1;
        requestDynamicList(String.valueOf(page), "10");
    }
    private void loadNextPage() {
        isRefresh = false;

        // Works out the next page from the number of rows already loaded, with ten rows per page.
        // 25 rows give ceil(26/10.0) = 3, 20 rows give ceil(21/10.0) = 3, and 0 rows give page 1.
        page  = (int)Math.ceil((allItems.size()+1) / 10.0);
        requestDynamicList(String.valueOf(page),"10");
    }

    public void initListeners(){
        // The three @Subscribe methods below receive events from here on.
        EventBus.getDefault().register(this);

        setupRefreshLabels();
        listView.setShowViewWhileRefreshing(true);
        // OnRefreshListener2 keeps pull-down and pull-up apart. With no network, each one ends the
        // refresh animation at once and shows a toast.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
                    // Set before the request, so that the cursor load it causes shows every row
                    // from allItems.
                    isLoadingMore = true;
                    loadNextPage();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络无连接");
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Idle, touch-scroll and fling share one check. When every loaded row is already
                // shown and the last visible position is exactly five before the end, the next
                // page is requested. Because it tests for equality, a scroll that stops elsewhere
                // does not trigger it.
                switch(scrollState){
                    // When the last row is visible, up to ten more rows are moved from allItems
                    // into displayedItems.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //滚动到底部
                        if(((ListView)listView.getRefreshableView()).getLastVisiblePosition() == ((ListView)listView.getRefreshableView()).getCount() - 1){
                            Logger.log(TAG, "================滚动到底部=================");
                            try {
                                if (displayedItems.size() < allItems.size()) {

                                    // The last index to add is capped at the end of allItems. With
                                    // 10 shown and 25 loaded, end = 19 and rows 10 to 19 are
                                    // added. With 20 shown, 30 > 25 gives end = 24.
                                    int end = displayedItems.size() + 10 > allItems.size() ? allItems.size() - 1 : displayedItems.size() + 9;
                                    for (int i = displayedItems.size(); i <= end; i++) {
                                        displayedItems.add(allItems.get(i));
                                    }
                                    // Cleared so that a cursor load arriving now does not cut the
                                    // list back to ten rows.
                                    isRefresh = false;
                                    adapter.setData(displayedItems);
                                    adapter.notifyDataSetChanged();
                                }
                            }catch (Exception e){
                                Logger.log(TAG,"滚动到底部出错了:e="+e.toString());
                            }
                        }
                        //滚动到顶部
                        else if(((ListView)listView.getRefreshableView()).getFirstVisiblePosition() == 0){
                            Logger.log(TAG, "================滚动到顶部=================");
                        }
                        // At this point the newly added rows have already raised
                        // displayedItems.size(). So this check only passes when nothing more was
                        // left in allItems to show.
                        if (displayedItems.size() == allItems.size()
                                &&((ListView)listView.getRefreshableView()).getLastVisiblePosition() == ((ListView)listView.getRefreshableView()).getCount() - 6) {
                            loadNextPage();
                        }

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        //滚动时
                        if (displayedItems.size() == allItems.size()
                                &&((ListView)listView.getRefreshableView()).getLastVisiblePosition() == ((ListView)listView.getRefreshableView()).getCount() - 6) {
                            loadNextPage();
                        }

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        //手指做了抛的动作（手指离开屏幕前，用力滑了一下）
                        if (displayedItems.size() == allItems.size()
                                &&((ListView)listView.getRefreshableView()).getLastVisiblePosition() == ((ListView)listView.getRefreshableView()).getCount() - 6) {
                            loadNextPage();
                        }

                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The content tap, comment tap and some like taps all open the detail screen with the post
        // id and type "all".
        adapter.setContentClickListener(new TimedListener() {
            @Override
            public void onStep(Object value, long timeInterval) {
                selectedItem = (DynamicInfo) value;
                // The callback's long argument is used as the row position. likeDynamic and
                // unlikeDynamic write the updated row back at this position.
                selectedPosition = (int) timeInterval;
                Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                intent.putExtra("dynamic_id", selectedItem.infoId);
                intent.putExtra("dynamic_type", "all");
                startActivity(intent);
            }
        });
        adapter.setCommentListener(new TimedAction() {
            @Override
            public void onTick(Object value, long timeInterval) {
                selectedItem = (DynamicInfo) value;
                selectedPosition = (int) timeInterval;
                Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                intent.putExtra("dynamic_id", selectedItem.infoId);
                intent.putExtra("dynamic_type", "all");
                startActivity(intent);
            }
        });
        // Tapping like toggles the like, except in two cases that open the detail screen instead.
        // One is an unliked post with isHongbao "1". The other is a liked post whose loveType is
        // "2".
        adapter.setLikeListener(new LongCallback() {
            @Override
            public void onComplete(Object value, long timeInterval) {
                selectedItem = (DynamicInfo) value;
                selectedPosition = (int) timeInterval;
                if(selectedItem.isHongbao.equals("1") && selectedItem.isLove.equals("0")){
                    Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                    intent.putExtra("dynamic_id", selectedItem.infoId);
                    intent.putExtra("dynamic_type", "all");
                    startActivity(intent);
                    return;
                }
                if(selectedItem.isLove.equals("1") && selectedItem.loveType.equals("2")){
                    Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                    intent.putExtra("dynamic_id", selectedItem.infoId);
                    intent.putExtra("dynamic_type", "all");
                    startActivity(intent);
                    return;
                }
                // "0" means not yet liked, so a like is sent. Any other value sends an unlike.
                if(selectedItem.isLove.equals("0")){
                    likeDynamic(selectedItem.infoId);
                }else{
                    unlikeDynamic(selectedItem.infoId);
                }
            }
        });
        // A null post or an empty type only logs. Type "2" opens the task screen with remark as
        // the task id, and every other type opens the web view with blogUrl and the poster's user
        // id.
        adapter.setShareListener(new ValueCallback() {
            @Override
            public void onSuccess(Object object) {
                DynamicInfo info = (DynamicInfo) object;
                if(info == null){
                    Log.e(TAG, "INFO IS NULL");
                    return;
                }

                if(info.type == null || info.type.isEmpty()){
                    Log.e(TAG, "TYPE IS NULL");
                    return;
                }

                if(info.type.equals("2")){
                    Intent intent = new Intent(getActivity(), TaskMakeTaskActivity.class);
                    intent.putExtra("task_id", info.remark);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), ShareWebviewAc.class);
                    intent.putExtra("url", info.blogUrl);
                    intent.putExtra("collection_uid", info.userId);
                    startActivity(intent);
                }

            }

        });
        // Shows the copy/favorite popup under the tapped view and remembers the post, so that the
        // copy action knows which text to copy.
        adapter.setSecondaryListener(new ViewItemCallback() {
            @Override
            public void onViewClick(Object value, View view) {
                popupWindow.showAsDropDown(view);
                selectedItem = (DynamicInfo) value;
            }
        });
    }

    /**
     * Builds the popup once per onCreateView. Its copy item reads selectedItem at click time, and
     * its favorite item and dismiss listener do nothing.
     */
    private void initPopupWindow(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_yjq_favaries, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Gives the popup a white background. Together with setFocusable(true), the popup takes
        // touch focus.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        TextView favoriteTV = (TextView) view.findViewById(R.id.favorite_tv);
        TextView copyTV = (TextView) view.findViewById(R.id.copy_tv);
        copyTV.setClickable(true);
        copyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the post text through ClipboardManager.setText.
                ClipboardManager c = (ClipboardManager)getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                c.setText(selectedItem.content);
                ToastUtils2.showToast(getActivity(), "已复制到剪贴板");
                Logger.log(TAG,selectedItem.content);
            }
        });
        favoriteTV.setClickable(true);
        favoriteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }
    /**
     * The proxy for (true, false) changes only the pull-down header labels, and the proxy for
     * (false, true) changes only the pull-up footer labels.
     */
    private void setupRefreshLabels() {
        ILoadingLayout refreshLabels = listView.getLoadingLayoutProxy(true, false);
        refreshLabels.setRefreshingLabel("正在刷新....");
        refreshLabels.setReleaseLabel("释放立即刷新");
        refreshLabels.setPullLabel("下拉刷新");

        ILoadingLayout footerLabels = listView.getLoadingLayoutProxy(false, true);
        footerLabels.setReleaseLabel("释放立即加载");
        footerLabels.setRefreshingLabel("正在加载...");
        footerLabels.setPullLabel("上拉加载");
    }

    /**
     * A DataChangeEvent carries a post's latest like, comment and red-packet state, or that it was
     * deleted. Both the table and every matching displayed row are updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChangeEvent(DataChangeEvent event){
        Logger.log(TAG, "事件执行");
        if(event == null){
            Logger.log(TAG, "data null...........");
            return;
        }

        // A deleted event deletes the row and removes it from both lists. It does not return, so
        // the update below also runs for the same id.
        if(event.deleted){
            //delete event
            DynamicDao dB = new DynamicDao(getActivity());
            // The row is removed from "mine_dynamic" here, while deleteFromDb works on
            // "all_dynamic".
            dB.deleteDynamic("infoId=" + event.infoId, null, "mine_dynamic");
            ToastUtils2.showToast(getActivity(), "删除动态成功");
            for(int i=0;i<displayedItems.size();i++){
                if(displayedItems.get(i).infoId.equals(event.infoId)){
                    // Removes only the first match from allItems, so that later scroll batches do
                    // not bring the deleted post back.
                    for (int j = 0; j < allItems.size(); j++) {
                        if (allItems.get(j).infoId.equals(event.infoId)) {
                            allItems.remove(j);
                            break;
                        }
                    }
                    displayedItems.remove(i);
                    adapter.notifyDataSetChanged();
                }
            }
        }


        ContentValues values = new ContentValues();
        values.put("love_type", event.loveType);
        values.put("is_love", event.isLove);
        values.put("review_cnt", event.reviewCnt);
        // love_cnt is stored as an integer. Integer.parseInt throws NumberFormatException if
        // loveCnt is not a whole number, and that stops the rest of this handler.
        values.put("love_cnt", Integer.parseInt(event.loveCnt));
        values.put("is_hongbao", event.isHongbao);

        DynamicDao dB = new DynamicDao(getActivity());
        dB.updateDynamic(values, "infoId=" + event.infoId, null, "mine_dynamic");


        // Every displayed row with this id is updated in place, and the adapter is told after each
        // match.
        for(int i=0;i<displayedItems.size();i++){
            if(displayedItems.get(i).infoId.equals(event.infoId)){
                displayedItems.get(i).loveType = event.loveType;
                displayedItems.get(i).isLove = event.isLove;
                displayedItems.get(i).reviewCnt = event.reviewCnt;
                displayedItems.get(i).loveCnt = event.loveCnt;
                displayedItems.get(i).isHongbao = event.isHongbao;
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Receives the FourStrings posted by likeDynamic and unlikeDynamic, and also any posted
     * elsewhere. first is the post id, second the new like flag and third the new like count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(FourStrings data){
        if(data == null){
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_love", data.second);
        values.put("love_cnt", Integer.parseInt(data.third));

        // Uses a "?" selection argument for the id, while the other DAO calls build the where
        // clause by joining strings.
        DynamicDao dynamicDao = new DynamicDao(getContext());
        dynamicDao.updateDynamic(values, "infoId=?", new String[]{data.first},
                "mine_dynamic");
    }

    /**
     * A StringHolder whose value is a post id removes that post from "all_dynamic" and from the
     * displayed rows. allItems is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(StringHolder event){
        if(event == null){
            return;
        }
        deleteFromDb(event.value);
        for(int i=0;i<displayedItems.size();i++){
            if(displayedItems.get(i).infoId.equals(event.value)){
                displayedItems.remove(i);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each page request goes out two ways. sendRequestViaBinder sends it to the bound service,
     * whose results come back through serviceCallback. The AllDynamicListLoader's callbacks only
     * end the refresh animation or show an error toast.
     */
    private void requestDynamicList(final String page, final String size) {
        sendRequestViaBinder(YjbApplication.getInstance().getSpUtil().getUserId(), page, size, YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                YjbApplication.getInstance().getSpUtil().getToken(), "http://dynamic-host.example/api/dynamic.php");
        AllDynamicListLoader loader = new AllDynamicListLoader(YjbApplication.getInstance().getSpUtil().getUserId(), page, size,
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(), YjbApplication.getInstance().getSpUtil().getToken(),"http://dynamic-host.example/api/dynamic.php");
        loader.setSuccessListener(new AllDynamicListLoader.SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                // The view may be gone when the response arrives, hence the null check.
                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }
        });
        loader.setErrorListener(new AllDynamicListLoader.ErrorCallback() {
            @Override
            public void onError(String error) {
                try {

                    // The error is either null, one of the sentinels "noNetwork" or "sendError",
                    // or a JSON body whose "code" picks the message. Code 500 is silent, and any
                    // other code shows nothing.
                    if (error == null) {
                        ToastUtils2.showToast(getActivity(), "获取列表失败，程序出错！");
                        return;
                    }
                    if (error.equals("noNetwork")) {
                        ToastUtils2.showToast(getActivity(), "网络出错啦！");
                        return;
                    }
                    if (error.equals("sendError")) {
                        ToastUtils2.showToast(getActivity(), "服务器繁忙");
                        return;
                    }
                    String code = JsonHelper.getString2(error, "code");

                    if (code.equals("405")) {
                        ToastUtils2.showToast(getActivity(), "用户不存在");
                        return;
                    }
                    if (code.equals("500")) {
                        return;
                    }
                    if (code.equals("600")) {
                        ToastUtils2.showToast(getActivity(), "非法访问");
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                } finally {
                    // Runs after every return above and after any exception, so the pull animation
                    // always ends.
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }

                }
            }
        });
    }

    /**
     * Sends a like for the post and, on success, adds one to its count, marks it liked, posts the
     * new state on EventBus and redraws the row.
     */
    private void likeDynamic(String infoId){
        // The tapped row and its position are copied into finals when the request is built, and
        // the success callback uses these copies.
        final DynamicInfo item = selectedItem;
        final int position = selectedPosition;
        CommentSender sender = new CommentSender(YjbApplication.getInstance().getSpUtil().getUserId(), infoId,
                "1", "1", "",
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(), YjbApplication.getInstance().getSpUtil().getToken(), "http://dynamic-host.example/api/dynamic.php");
        sender.setSuccessListener(new CommentSender.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try{
                    // This uses selectedItem and selectedPosition as they were when the request
                    // was sent, so a tap on another row in between does not change which row is
                    // updated.
                    if(item == null) return;
                    // Example: loveCnt "4" becomes "5". The clamp below only matters if the stored
                    // count was negative.
                    item.loveCnt = String.valueOf(Integer.valueOf(item.loveCnt)+1);
                    if(Integer.valueOf(item.loveCnt) < 0){
                        item.loveCnt = "0";
                    }
                    item.isLove = "1";
                    FourStrings strings = new FourStrings();
                    strings.first = item.infoId;
                    strings.second = item.isLove;
                    strings.third = item.loveCnt;
                    // fourth is always "1" for both like and unlike.
                    strings.fourth = "1";
                    // This fragment is itself subscribed, so onLikeEvent receives this post and
                    // writes the new like flag and count into "mine_dynamic".
                    EventBus.getDefault().post(strings);
                    // Writes the row back at the position captured when the request was sent.
                    displayedItems.set(position, item);
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        sender.setErrorListener(new CommentSender.ErrorListener() {
            @Override
            public void onError(String error) {

            }
        });
        sender.send();
    }

    /**
     * The reverse of likeDynamic. On success it takes one off the count, clears the like flag,
     * posts the new state and redraws the row.
     */
    private void unlikeDynamic(String infoId){
        final DynamicInfo item = selectedItem;
        final int position = selectedPosition;
        CancelLikeRequest sender = new CancelLikeRequest(YjbApplication.getInstance().getSpUtil().getUserId(), infoId,
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(), YjbApplication.getInstance().getSpUtil().getToken(), "http://dynamic-host.example/api/dynamic.php");
        sender.setSuccessListener(new CancelLikeRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try{
                    Log.e(TAG, result);
                    if(item == null) return;
                    // Example: "5" becomes "4". A count of "0" gives -1, which the clamp below
                    // brings back to "0".
                    item.loveCnt = String.valueOf(Integer.valueOf(item.loveCnt)-1);
                    if(Integer.valueOf(item.loveCnt) < 0){
                        item.loveCnt = "0";
                    }
                    item.isLove = "0";
                    FourStrings strings = new FourStrings();
                    strings.first = item.infoId;
                    strings.second = item.isLove;
                    strings.third = item.loveCnt;
                    strings.fourth = "1";
                    EventBus.getDefault().post(strings);
                    displayedItems.set(position, item);
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        // A failed unlike is only logged, and the row is left as it was.
        sender.setFailListener(new CancelLikeRequest.FailListener() {
            @Override
            public void onFail(String error) {
                try{
                    Log.e(TAG, error);
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        sender.sendRequest();
    }

    /**
     * 服务回调
     */
    private MessageReceiver serviceCallback = new MessageReceiver.MessageReceiverStub(){
        // Of these callbacks only onReceiveHotItems and onFinish do any work. The rest are empty.
        @Override
        public void onStart(String result) {

        }

        @Override
        public void onReceiveMyInfos(List<DynamicInfo3> myInfos, String code) {

        }

        @Override
        public void onReceiveMessages(List<DynamicInfo4> yjqInfos, String code) {

        }

        // Receives a page of posts from the service. They are written to the table on the calling
        // thread, and then the UI thread ends the refresh.
        @Override
        public void onReceiveHotItems(List<DynamicInfo> hotItems, String code) {

            Logger.log(TAG,"onAllInfoReceiver4Yjq ======= 所在的进程ID "+Process.myPid());
            Logger.log(TAG,"***********************onAllInfoReceiver4Yjq**所在线程**********************" +Thread.currentThread().getName());

            // Each post becomes one row in "all_dynamic". The on-screen list changes only through
            // the cursor loader's query, not through hotItems.
            saveToDb(hotItems);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Once false, setUserVisibleHint stops asking for page 1.
                        if (firstLoad) {
                            firstLoad = false;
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

        @Override
        public void onReceiveContacts(List<FeedItem> feedItems, String code) {

        }

        // Handles the service's final status with the same sentinel and JSON-code rules as the
        // loader's error callback, on the UI thread.
        @Override
        public void onFinish(final String message) {

            Logger.log(TAG,"onReqAllInfoCallBack ======= 所在的进程ID "+Process.myPid());
            Logger.log(TAG,"***********************onReqAllInfoCallBack**所在线程**********************" +Thread.currentThread().getName());

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (message == null) {
                            ToastUtils2.showToast(getActivity(), "获取列表失败，程序出错！");
                            return;
                        }
                        if (message.equals("noNetwork")) {
                            ToastUtils2.showToast(getActivity(), "网络出错啦！");
                            return;
                        }
                        if (message.equals("sendError")) {
                            ToastUtils2.showToast(getActivity(), "服务器繁忙");
                            return;
                        }
                        String code = JsonHelper.getString2(message, "code");

                        if (code.equals("405")) {
                            ToastUtils2.showToast(getActivity(), "用户不存在");
                            return;
                        }
                        if (code.equals("500")) {
                            return;
                        }
                        if (code.equals("600")) {
                            ToastUtils2.showToast(getActivity(), "非法访问");
                            return;
                        }

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } finally {
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }

                        // Runs even when a return above was taken. If nothing is displayed after
                        // the request, the no-data view replaces the loading view.
                        if(displayedItems.size()==0){
                            loadingLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        @Override
        public void onFail(String message) {

        }

        @Override
        public void onCancel(String message) {

        }
    };

    /**
     * Set again by each bindService call. onDestroy uses it to unregister the callback.
     */
    private GetAllInfo serviceBinder;
    /**
     * Looks up binder 1 from the pool and registers serviceCallback on it. It is called from a
     * pool thread at the start of each request, so each request registers the callback again.
     */
    private void bindService() {

        Logger.log(TAG,"setupService ======= 所在的进程ID "+Process.myPid());
        Logger.log(TAG,"***********************setupService**所在线程**********************" +Thread.currentThread().getName());

        // If the pool returns no binder for this code, serviceBinder ends up null and the request
        // is dropped without a message.
        serviceBinder = AllInfoImpl.asInterface(BinderPool.getInstance(YjbApplication.getInstance()).queryBinder(1));

        try {
            if (serviceBinder != null)
                serviceBinder.registerListener(serviceCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs bindService and then setInfo on a pool thread, so the binder lookup and the remote call
     * are kept off the UI thread.
     */
    private void sendRequestViaBinder(final String userId, final String currPage, final String size, final String phoneInfo,
                                      final String token, final String url){
        ThreadPoolUtils.submitQuietly(new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG,"======binder 发送请求======");
                bindService();
                if(serviceBinder != null){
                    try {
                        Logger.log(TAG,"======binder 发送请求2======");
                        serviceBinder.setInfo(userId, currPage, size, phoneInfo, token, url);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Tears down in order: the cursor loader first, then the service callback if a binder was
     * obtained, and last the EventBus subscription.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getSupportLoaderManager().destroyLoader(loaderId);
        try {
            if (serviceBinder != null)
                serviceBinder.unregisterListener(serviceCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.log(TAG, "======onLowMemory()======");
        // Asks Glide to release its memory caches for this activity.
        Glide.with(getActivity()).onLowMemory();
    }

    /**
     * Builds a CursorLoader on the feed content URI with no projection, selection or sort order,
     * so it reads all columns of all rows. Other ids get null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(id != loaderId) return null;
        return new CursorLoader(getActivity(), DynamicContract.AllDynamicColumns.CONTENT_URI,
                null, null, null, null);
    }

    /**
     * Replaces allItems with the whole cursor and rebuilds displayedItems according to the flags.
     * A null or empty cursor returns before anything changes, so the loading view stays.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data){
        if(loader.getId() != loaderId || data == null || data.getCount() <= 0){
            return;
        }
        allItems = cursorToList(data);
        // On a refresh, the list is cut back to the first ten rows. With 25 rows the first ten are
        // shown, and with 7 rows all seven are.
        if(isRefresh){
            displayedItems.clear();
            if(allItems.size() <= 10){
                displayedItems.addAll(allItems);
            }else for(int i=0;i<10;i++){
                displayedItems.add(allItems.get(i));
            }
            adapter.setData(displayedItems);
            adapter.notifyDataSetChanged();
        }else if(isLoadingMore){
            isLoadingMore = false;
            displayedItems.clear();
            displayedItems.addAll(allItems);
            adapter.setData(displayedItems);
            adapter.notifyDataSetChanged();
        }

        loadingLayout.setVisibility(View.GONE);

        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Writes each post as one row of "all_dynamic". The image lists are joined with a ";" after
     * each entry, so ["a","b"] is stored as "a;b;".
     */
    private void saveToDb(List<DynamicInfo> data){
        for(int i=0;i<data.size();i++){
            ContentValues values = new ContentValues();
            values.put("infoId", data.get(i).infoId);
            values.put("user_id", data.get(i).userId);
            values.put("type", data.get(i).type);
            values.put("title", data.get(i).title);
            values.put("content", data.get(i).content);
            values.put("blog_url", data.get(i).blogUrl);
            values.put("hongbao_id", data.get(i).hongbaoId);
            values.put("status", data.get(i).status);
            values.put("remark", data.get(i).remark);
            // createTime must be a decimal number that fits in a long, or Long.parseLong throws.
            values.put("create_time", Long.parseLong(data.get(i).createTime));
            String imgList = "";
            for(int j=0; j<data.get(i).imgList.size(); j++){
                imgList = imgList + data.get(i).imgList.get(j) + ";";
            }
            values.put("img_list", imgList);
            String smallImgList = "";
            for(int j=0; j<data.get(i).smallImgList.size(); j++){
                smallImgList = smallImgList + data.get(i).smallImgList.get(j) + ";";
            }
            values.put("small_img_list", smallImgList);
            values.put("user_name", data.get(i).userName);
            values.put("nick_name", data.get(i).nickName);
            values.put("image", data.get(i).image);
            values.put("mark_name", data.get(i).markName);
            values.put("love_cnt", Integer.parseInt(data.get(i).loveCnt));
            values.put("review_cnt", data.get(i).reviewCnt);
            values.put("reward_cnt", data.get(i).rewardCnt);
            values.put("is_love", data.get(i).isLove);
            values.put("love_type", data.get(i).loveType);
            values.put("is_hongbao", data.get(i).isHongbao);

            // A new DynamicDao is created for each post.
            DynamicDao dB = new DynamicDao(getActivity());
            dB.insertDynamic(values, "all_dynamic");
        }
    }

    /**
     * Turns each cursor row into a DynamicInfo, reversing saveToDb's column mapping. A null or
     * empty cursor gives an empty list.
     */
    private ArrayList<DynamicInfo> cursorToList(Cursor cursor){
        ArrayList<DynamicInfo> data =new ArrayList<DynamicInfo>();
        if(cursor==null||!cursor.moveToFirst()){
            return data;
        }
        do{
            DynamicInfo item=new DynamicInfo();
            item.infoId = cursor.getString(cursor.getColumnIndex("infoId"));
            item.userId = cursor.getString(cursor.getColumnIndex("user_id"));
            item.type = cursor.getString(cursor.getColumnIndex("type"));
            item.title = cursor.getString(cursor.getColumnIndex("title"));
            item.content = cursor.getString(cursor.getColumnIndex("content"));
            item.blogUrl = cursor.getString(cursor.getColumnIndex("blog_url"));
            item.hongbaoId = cursor.getString(cursor.getColumnIndex("hongbao_id"));
            item.status = cursor.getString(cursor.getColumnIndex("status"));
            item.remark = cursor.getString(cursor.getColumnIndex("remark"));
            // The long stored by saveToDb becomes a string again, for example 1700 becomes "1700".
            item.createTime = cursor.getLong(cursor.getColumnIndex("create_time"))+"";
            String imglst = cursor.getString(cursor.getColumnIndex("img_list")).trim();
            if(imglst != null && !imglst.equals("")){
                ArrayList<String> images = new ArrayList<>();
                // String.split drops trailing empty strings, so the stored "a;b;" gives ["a","b"].
                // An empty column gives an empty list instead.
                String[] imgs = imglst.split(";");
                for(int i=0; i<imgs.length; i++){
                    images.add(imgs[i]);
                }
                item.imgList = images;
            }else{
                item.imgList = new ArrayList<>();
            }
            String smallImgList = cursor.getString(cursor.getColumnIndex("small_img_list")).trim();
            if(smallImgList != null && !smallImgList.equals("")){
                String[] images = smallImgList.split(";");
                ArrayList<String> imgs = new ArrayList<String>();
                for(int i=0; i<images.length; i++){
                    imgs.add(images[i]);
                }
                item.smallImgList = imgs;
            }else{
                item.smallImgList = new ArrayList<>();
            }
            item.userName = cursor.getString(cursor.getColumnIndex("user_name"));
            item.nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
            item.markName = cursor.getString(cursor.getColumnIndex("mark_name"));
            item.image = cursor.getString(cursor.getColumnIndex("image"));
            // Read back with getInt and turned into a string, so the like handlers can parse it
            // again.
            item.loveCnt = cursor.getInt(cursor.getColumnIndex("love_cnt"))+"";
            item.reviewCnt = cursor.getString(cursor.getColumnIndex("review_cnt"));
            item.rewardCnt = cursor.getString(cursor.getColumnIndex("reward_cnt"));
            item.isLove = cursor.getString(cursor.getColumnIndex("is_love"));
            item.loveType = cursor.getString(cursor.getColumnIndex("love_type"));
            item.isHongbao = cursor.getString(cursor.getColumnIndex("is_hongbao"));
            data.add(item);
        }while (cursor.moveToNext());

        return data;
    }

    /**
     * Deletes the row with this post id from "all_dynamic". The id is placed straight into the
     * where clause.
     */
    private void deleteFromDb(String infoId){
        DynamicDao dB = new DynamicDao(getActivity());
        dB.deleteDynamic("infoId="+ infoId, null, "all_dynamic");
    }
}

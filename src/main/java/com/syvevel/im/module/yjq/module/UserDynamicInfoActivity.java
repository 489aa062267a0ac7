/*
 * Shows one user's profile header and a paged list of that user's posts, with pull-down and
 * pull-up loading, liking and unliking, and links to detail, share and friend screens. onCreate
 * reads the user id and name from the intent, binds the views and asks for page 1. loadDynamics
 * parses each JSON reply into DynamicInfo5 items, appends them to dynamicList and fills the
 * header. Adapter callbacks record the tapped item in currentDynamic and currentPosition before
 * opening a screen or sending a like request. Successful likes and unlikes change that item in
 * place and post a FourStrings event, while onDataChangeEvent applies DataChangeEvent updates or
 * deletions that arrive over EventBus.
 */
package com.syvevel.im.module.yjq.module;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.reqaddfriend.AddFriendVerify;
import com.syvevel.im.module.yjq.adapter.AllAdapter2;
import com.syvevel.im.module.yjq.request.CancelLikeRequest;
import com.syvevel.im.module.yjq.request.CommentSender;
import com.syvevel.im.module.yjq.request.UserDynamicFetcher;
import com.syvevel.im.module.yjq.util.DataChangeEvent;
import com.syvevel.im.module.yjq.util.FourStrings;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;
import com.syvevel.im.module.yjq.model.DynamicInfo5;
import com.syvevel.im.module.yjq.model.listener.LongCallback;
import com.syvevel.im.module.yjq.model.listener.TimedAction;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.model.listener.ValueCallback;
import com.syvevel.im.share.ShareWebviewAc;
import com.syvevel.im.tryant.module.task.TaskMakeTaskActivity;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 某个人的主页activity
 */

public class UserDynamicInfoActivity extends Activity implements View.OnClickListener{

    private ImageView backImg;
    private TextView titleText;
    private RelativeLayout headLayout;
    private ImageView headImg;
    private TextView usernameText;
    private TextView areaText;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Holds every item loaded so far, in page order. loadDynamics only appends to it. On page 1
     * the adapter is handed this same list, so items added later appear after
     * notifyDataSetChanged.
     */
    private ArrayList<DynamicInfo5> dynamicList;
    private AllAdapter2 adapter;
    /**
     * One-based page number, sent as the start argument. loadMore raises it before a request, and
     * the fetch error listener lowers it again, but never below 1.
     */
    private int pageNo;
    /**
     * Starts as the "user_id" intent extra and is overwritten with user_id from each successful
     * response. It is used for later pages and for the add-friend screen.
     */
    private String userId;
    /**
     * Starts as the "user_name" intent extra and is replaced by user_name from each response.
     * onClick turns null into "" before passing it to ChattingOtherInfo.
     */
    private String userName;
    private TextView footerText;  //    暂无数据
    private Button addFriendButton;
    /**
     * Starts as the intent's user name. The first item of each loaded page can replace it with a
     * non-empty mark name, else nick name, else user name.
     */
    private String displayName;

    /**
     * Only the newest fetch is kept, since each loadDynamics call replaces it. The fetch listeners
     * and onDestroy cancel it and set it back to null.
     */
    private UserDynamicFetcher dynamicRequest;
    private static final String TAG = "UserDynamicInfoActivity";
    /**
     * Written by every adapter callback before it is used. likeDynamic and unlikeDynamic copy
     * these values when they send a request.
     */
    private DynamicInfo5 currentDynamic;
    private int currentPosition;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested only when another orientation is in effect.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_yjq_user_dynamic);
        userId = getIntent().getStringExtra("user_id");
        userName = getIntent().getStringExtra("user_name");
        displayName = userName;
        initViews();

        dynamicList = new ArrayList<>();
        adapter = new AllAdapter2(this);
        pageNo =1;
        // Without a "user_id" extra, no first page is requested here.
        if(userId!=null) {
            loadDynamics(userId,String.valueOf(pageNo),"10");
        }
        // This must run after the adapter is created, because it installs the adapter's listeners.
        setupListeners();
    }

    private void initViews() {
        backImg = (ImageView) findViewById(R.id.back_img);
        titleText = (TextView) findViewById(R.id.title_tv);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        headImg = (ImageView) findViewById(R.id.head_img);
        usernameText = (TextView) findViewById(R.id.username_tv);
        areaText = (TextView) findViewById(R.id.area_tv);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        footerText = (TextView) findViewById(R.id.footer_tv);
        addFriendButton = (Button) findViewById(R.id.add_friend_bt);

        // The head image, user name and area text all lead to the same friend-detail branch in
        // onClick.
        backImg.setClickable(true);
        backImg.setOnClickListener(this);

        headImg.setClickable(true);
        headImg.setOnClickListener(this);

        usernameText.setClickable(true);
        usernameText.setOnClickListener(this);

        areaText.setClickable(true);
        areaText.setOnClickListener(this);

        addFriendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Add-friend passes userId as "friend_id". Back closes the screen. The three header views
        // open ChattingOtherInfo with only "user_name".
        switch (v.getId()){
            case R.id.add_friend_bt:
                //加好友
                Intent addFriendIntent = new Intent(this, AddFriendVerify.class);
                addFriendIntent.putExtra("friend_id",userId);
                startActivity(addFriendIntent);
                break;
            case R.id.back_img:
                finish();
                break;
            case R.id.username_tv:
            case R.id.head_img:
            case R.id.area_tv:
                //好友详情
                Intent infoIntent = new Intent(this,ChattingOtherInfo.class);
                if(userName==null){
                    userName= "";
                }
                infoIntent.putExtra("user_name",userName);
                startActivity(infoIntent);
                break;
        }
    }
    //下拉刷新
    private void refreshData() {
        // Pull-down reloads only when no items are loaded: it resets pageNo to 1 and asks for page
        // 1. With items already shown, it just ends the refresh animation and leaves the list as
        // it is.
        if(pullToRefreshListView == null){
            pullToRefreshListView.onRefreshComplete();
        }else{
            if(dynamicList != null && dynamicList.isEmpty()){
                pageNo =1;
                loadDynamics(userId,String.valueOf(pageNo),"10");
            }else{
                pullToRefreshListView.onRefreshComplete();
            }
        }
    }
    private void loadMore(){
        if(pullToRefreshListView!=null&&dynamicList!=null){
            // pageNo is raised before the request, so after page 1 the next call asks for start
            // "2" with limit "10". A failed fetch puts it back.
            pageNo++;
            loadDynamics(userId,String.valueOf(pageNo), "10");
        }
    }

    //监听
    private void setupListeners() {
        // Registering here lets onDataChangeEvent receive events. onDestroy undoes it.
        EventBus.getDefault().register(this);

        setupRefreshLabels();
        pullToRefreshListView.setShowViewWhileRefreshing(true);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions check the network first. Without a connection they stop the
                // spinner and show a toast instead of sending a request.
                if(NetworkUtils.isNetworkAvailable(UserDynamicInfoActivity.this)){
                    refreshData();
                }else{
                    pullToRefreshListView.onRefreshComplete();
                    ToastUtils2.showToast(UserDynamicInfoActivity.this, "网络无连接");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(NetworkUtils.isNetworkAvailable(UserDynamicInfoActivity.this)){
                    loadMore();
                }else{
                    pullToRefreshListView.onRefreshComplete();
                    ToastUtils2.showToast(UserDynamicInfoActivity.this, "网络无连接");
                }
            }
        });

        // Tapping an item opens CircleDetailActivity with that item's infoId as "dynamic_id".
        adapter.setItemClickListener(new TimedListener() {
            @Override
            public void onStep(Object o, long clickPosition) {
                // currentDynamic and currentPosition record the last tapped item. The like and
                // unlike callbacks update the item and position recorded when the request was sent.
                currentDynamic = (DynamicInfo5) o;
                currentPosition = (int) clickPosition;
                // 跳转到圈子详情act
                Intent intent = new Intent(UserDynamicInfoActivity.this,CircleDetailActivity.class);
                intent.putExtra("dynamic_id",currentDynamic.infoId);
                startActivity(intent);
            }
        });

        // A comment tap does exactly what an item tap does: it records the item and opens its
        // detail screen.
        adapter.setCommentListener(new TimedAction() {
            @Override
            public void onTick(Object o, long clickPosition) {
                currentDynamic = (DynamicInfo5) o;
                currentPosition = (int) clickPosition;
                // 跳转到圈子详情act
                Intent intent = new Intent(UserDynamicInfoActivity.this,CircleDetailActivity.class);
                intent.putExtra("dynamic_id",currentDynamic.infoId);
                startActivity(intent);
            }
        });

        adapter.setLikeListener(new LongCallback() {
            @Override
            public void onComplete(Object o, long clickPosition) {
                currentDynamic = (DynamicInfo5) o;
                currentPosition = (int) clickPosition;
                // Red-packet posts not yet liked, and posts liked with loveType "2", open the
                // detail screen instead of toggling. Otherwise isLove "0" sends a like and any
                // other value an unlike. For example, isHongbao "0", isLove "1" and loveType "1"
                // lead to unlikeDynamic.
                if(currentDynamic.isHongbao.equals("1")&&currentDynamic.isLove.equals("0")){
                    Intent intent = new Intent(UserDynamicInfoActivity.this,CircleDetailActivity.class);
                    intent.putExtra("dynamic_id",currentDynamic.infoId);
                    startActivity(intent);
                }else if(currentDynamic.isLove.equals("1")&&currentDynamic.loveType.equals("2")){
                    Intent intent = new Intent(UserDynamicInfoActivity.this,CircleDetailActivity.class);
                    intent.putExtra("dynamic_id",currentDynamic.infoId);
                    startActivity(intent);
                }else{
                    if(currentDynamic.isLove.equals("0")){
                        likeDynamic(currentDynamic.infoId);
                    }else{
                        unlikeDynamic(currentDynamic.infoId);
                    }
                }
            }
        });

        // Type "2" opens TaskMakeTaskActivity with remark as "task_id". Any other non-empty type
        // opens ShareWebviewAc with blogUrl and the post's userId. A null item or an empty type is
        // only logged.
        adapter.setShareListener(new ValueCallback() {
            @Override
            public void onSuccess(Object o) {
                DynamicInfo5 dynamicInfo = (DynamicInfo5) o;
                if(dynamicInfo == null){
                    Log.e(TAG, "INFO IS NULL");
                }else{
                    if(dynamicInfo.type != null && !dynamicInfo.type.isEmpty()){
                        if (dynamicInfo.type.equals("2")) {
                            Intent it= new Intent(UserDynamicInfoActivity.this, TaskMakeTaskActivity.class);
                            it.putExtra("task_id",dynamicInfo.remark);
                            startActivity(it);
                        } else {
                            Intent intent = new Intent(UserDynamicInfoActivity.this, ShareWebviewAc.class);
                            intent.putExtra("url", dynamicInfo.blogUrl);
                            intent.putExtra("collection_uid", dynamicInfo.userId);
                            startActivity(intent);
                        }
                    }else{
                        Log.e(TAG, "TYPE IS NULL");
                    }
                }
            }
        });

    }

    /**
     * 配置labels
     */

    private void setupRefreshLabels(){
        //刷新
        ILoadingLayout headerLabels = pullToRefreshListView.getLoadingLayoutProxy(true, false);
        // The proxy for (true, false) covers the pull-down header's labels.
        headerLabels.setRefreshingLabel("正在刷新....");
        headerLabels.setReleaseLabel("释放立即刷新");
        headerLabels.setPullLabel("下拉刷新");

        //加载更多
        ILoadingLayout footerLabels = pullToRefreshListView.getLoadingLayoutProxy(false, true);
        // The proxy for (false, true) covers the pull-up footer's labels.
        footerLabels.setReleaseLabel("释放立即加载");
        footerLabels.setRefreshingLabel("正在加载...");
        footerLabels.setPullLabel("上拉加载");
    }
    //加载动态列表
    private void loadDynamics(String userId, String start, String limit){
        //根据userId加载该用户的动态列表
        dynamicRequest = new UserDynamicFetcher(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),userId,start,limit,YjbApplication.getInstance().getSpUtil().getUserId(),"Android","http://server.example/api/dynamic.php");
        dynamicRequest.setSuccessListener(new UserDynamicFetcher.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The reply nests a "data" object holding "user_info" for the header and
                    // "list" for the posts. Each level is read as a string and parsed again.
                    String data= JsonHelper.getStringField(response,"data");
                    String user_info = JsonHelper.getStringField(data,"user_info");
                    // Replacing the field keeps later pages and the add-friend button tied to the
                    // id the server returned.
                    UserDynamicInfoActivity.this.userId= JsonHelper.getStringField(user_info,"user_id");//用户id
                    userName= JsonHelper.getStringField(user_info,"user_name");//用户名
                    String image = JsonHelper.getStringField(user_info,"image");//用户头像
                    String sex= JsonHelper.getStringField(user_info,"sex");
                    String address= JsonHelper.getStringField(user_info,"address");
                    String is_friend = JsonHelper.getStringField(user_info,"check_friend");
                    // check_friend "1" hides the add-friend button, and any other value shows it.
                    if (is_friend.equals("1")) {
                        //是好友
                        addFriendButton.setVisibility(View.GONE);
                    } else {
                        addFriendButton.setVisibility(View.VISIBLE);
                    }
                    // The header becomes visible only once a reply has been parsed this far.
                    headLayout.setVisibility(View.VISIBLE);

                    // 圆角显示头像
                    Glide.with(UserDynamicInfoActivity.this)
                            .load(image)
                            .placeholder(R.drawable.master_placeholder_55)
                            .transform(new RoundedCornersTransformation(UserDynamicInfoActivity.this, 3))
                            .into(headImg);

                    // sex "f" gives "女" and any other value "男", so the area line reads, for
                    // example, "女" followed by two spaces and the address.
                    String sex2 = sex.equals("f") ? "女" : "男";
                    areaText.setText(sex2 + "  " + address);


                    String list= JsonHelper.getStringField(data,"list");
                    JSONArray dataArr = new JSONArray(list);
                    // The empty-data footer follows only the page just loaded. An empty page 3
                    // shows it even when pages 1 and 2 had items.
                    if(dataArr.length()==0){
                        footerText.setVisibility(View.VISIBLE);
                    }else{
                        footerText.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < dataArr.length(); i++) {
                        JSONObject dataInfo =(JSONObject) dataArr.get(i);
                        DynamicInfo5 d =new DynamicInfo5();
                        // getString throws when a key is missing. The catch below then ends this
                        // page, and items already appended stay in the list.
                        d.infoId = dataInfo.getString("id");
                        d.userId = dataInfo.getString("user_id");
                        d.type = dataInfo.getString("type");
                        d.title = dataInfo.getString("title");
                        d.content = dataInfo.getString("content");
                        d.blogUrl = dataInfo.getString("blog_url");
                        d.hongbaoId = dataInfo.getString("hongbao_id");
                        d.status = dataInfo.getString("status");
                        d.remark = dataInfo.getString("remark");
                        d.createTime = dataInfo.getString("create_time");

                        ArrayList<String> img_lists = new ArrayList<String>();
                        String img_list = dataInfo.getString("img_list");
                        JSONArray img_list_arr = new JSONArray(img_list);
                        for (int k = 0; k < img_list_arr.length(); k++) {
                            String username = (String) img_list_arr.get(k);
                            if (!username.isEmpty()) {
                                if (!username.startsWith("http://") && !username.startsWith("https://")) {
                                    username = "http://" + username;
                                }
                            }
                            img_lists.add(username);

                        }
                        d.imgList = img_lists;
                        ArrayList<String> small_img_lists = new ArrayList<String>();
                        String small_img_list = dataInfo.getString("small_img_list");
                        JSONArray small_img_list_arr = new JSONArray(small_img_list);
                        // Thumbnail URLs get the same prefixing as the full-size images.
                        for (int k = 0; k < small_img_list_arr.length(); k++) {
                            String username = (String) small_img_list_arr.get(k);
                            if (!username.isEmpty()) {
                                if (!username.startsWith("http://") && !username.startsWith("https://")) {
                                    username = "http://" + username;
                                }
                            }
                            small_img_lists.add(username);

                        }
                        d.smallImgList = small_img_lists;
                        // The per-item user_info is itself a JSON string, read with JsonHelper
                        // like the header.
                        String user_infolist = dataInfo.getString("user_info");
                        d.userName= JsonHelper.getStringField(user_infolist,"user_name");
                        d.nickName= JsonHelper.getStringField(user_infolist,"nick_name");
                        d.image= JsonHelper.getStringField(user_infolist,"image");
                        d.markName= JsonHelper.getStringField(user_infolist,"mark_name");//备注名
                        // Only the first item of each page sets the name and title. For example,
                        // markName "" with nickName "Tom" gives displayName "Tom" and the title
                        // "Tom的资料". If all three names are empty, the previous displayName stays.
                        if(i==0){
                            if(!d.markName.isEmpty()){
                                displayName = d.markName;
                            }else if(!d.nickName.isEmpty()){
                                displayName = d.nickName;
                            }else if(!d.userName.isEmpty()){
                                displayName = d.userName;
                            }
                            usernameText.setText(displayName);
                            titleText.setText(displayName+"的资料");
                        }

                        d.loveCnt = dataInfo.getString("love_cnt");
                        d.reviewCnt = dataInfo.getString("review_cnt");
                        d.rewardCnt = dataInfo.getString("reward_cnt");
                        d.isLove = dataInfo.getString("is_love");
                        d.loveType = dataInfo.getString("love_type");
                        d.isHongbao = dataInfo.getString("is_hongbao");
                        dynamicList.add(d);
                    }

                    // Page 1 hands the list to the adapter and attaches it to the view. Later
                    // pages only notify, because the adapter already holds the same list.
                    if(1==pageNo){
                        adapter.setItems(dynamicList);
                        pullToRefreshListView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    // Any parse or cast failure is only logged. Items appended before the failure
                    // stay shown once the list is next redrawn.
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }finally {
                    // This runs whether parsing succeeded or not, so the request is always
                    // released and the spinner always stopped.
                    if(dynamicRequest!=null){
                        dynamicRequest.cancelRequest();
                        dynamicRequest = null;
                    }
                    if(pullToRefreshListView!=null && pullToRefreshListView.isRefreshing()){
                        pullToRefreshListView.onRefreshComplete();
                    }
                }
            }
        });
        // A failure shows nothing to the user. It steps pageNo back, releases the request and stops the spinner.
        dynamicRequest.setErrorListener(new UserDynamicFetcher.ErrorListener() {
            @Override
            public void onError(String error) {
                if(pageNo>1){
                    pageNo--;
                }
                if(dynamicRequest!=null){
                    dynamicRequest.cancelRequest();
                    dynamicRequest = null;
                }
                if(pullToRefreshListView!=null && pullToRefreshListView.isRefreshing()){
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });
        // Results arrive only through the two listeners above.
        dynamicRequest.fetch();
    }
    //点赞这条动态
    private void likeDynamic(String dynamicId){
        // The item and position are copied when the request is sent, so taps made before the reply
        // cannot redirect the update.
        final DynamicInfo5 likedDynamic = currentDynamic;
        final int likedPosition = currentPosition;
        CommentSender likeRequest = new CommentSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),dynamicId,"1","1","",YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getPhoneInfo(),"http://server.example/api/dynamic.php");
        likeRequest.setSuccessListener(new CommentSender.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    if(likedDynamic!=null){
                        // The count is parsed, raised by one and stored back, so "4" becomes "5".
                        // A non-numeric count throws into the catch below and leaves isLove and
                        // the list unchanged. A negative result is reset to "0".
                        likedDynamic.loveCnt=String.valueOf(Integer.valueOf(likedDynamic.loveCnt) + 1);
                        if(Integer. valueOf(likedDynamic.loveCnt)<0){
                            likedDynamic.loveCnt="0";
                        }
                        likedDynamic.isLove="1";
                        FourStrings data = new FourStrings();
                        data.first= likedDynamic.infoId;
                        data.second= likedDynamic.isLove;
                        data.third= likedDynamic.loveCnt;
                        data.fourth="1";
                        // Other subscribers receive the id, the new isLove, the new loveCnt and
                        // "1" in fourth. The entry at the position recorded when the request was
                        // sent is then replaced and redrawn.
                        EventBus.getDefault().post(data);
                        dynamicList.set(likedPosition,likedDynamic);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        // A failed like changes nothing on screen.
        likeRequest.setErrorListener(new CommentSender.ErrorListener() {
            @Override
            public void onError(String error) {

            }
        });
        likeRequest.send();
    }
    //取消点赞这条动态
    private void unlikeDynamic(String dynamicId){
        // As with likes, the item and position are copied now so that the reply updates the item
        // that was tapped.
        final DynamicInfo5 unlikedDynamic = currentDynamic;
        final int unlikedPosition = currentPosition;
        CancelLikeRequest likeRequest = new CancelLikeRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),dynamicId,YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getPhoneInfo(),"http://server.example/api/dynamic.php");
        likeRequest.setSuccessListener(new CancelLikeRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e(TAG, response);
                    if(unlikedDynamic!=null){
                        // The count is lowered by one and clamped at zero: "3" becomes "2", and
                        // "0" goes to "-1" and is then reset to "0".
                        unlikedDynamic.loveCnt=String.valueOf(Integer.valueOf(unlikedDynamic.loveCnt) - 1);
                        if(Integer. valueOf(unlikedDynamic.loveCnt)<0){
                            unlikedDynamic.loveCnt="0";
                        }
                        unlikedDynamic.isLove="0";
                        // The event has the same shape as after a like, with isLove "0" and the
                        // lowered count.
                        FourStrings data = new FourStrings();
                        data.first= unlikedDynamic.infoId;
                        data.second= unlikedDynamic.isLove;
                        data.third= unlikedDynamic.loveCnt;
                        data.fourth="1";
                        EventBus.getDefault().post(data);
                        dynamicList.set(unlikedPosition,unlikedDynamic);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        // A failed unlike is only logged, and the item keeps its liked state.
        likeRequest.setFailListener(new CancelLikeRequest.FailListener() {
            @Override
            public void onFail(String error) {
                try {
                    Log.e(TAG, error);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        likeRequest.sendRequest();
    }

    /**
     * Runs on the main thread. It finds the first non-null item whose infoId equals the event's. A
     * deletion removes that item, redraws and shows a toast. Otherwise each non-empty event field
     * overwrites the item's, while null or "" leaves it as it was. With no match, nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChangeEvent(DataChangeEvent data){
        Logger.log(TAG, "事件执行");
        if(data!=null) {
            int listIndex =0;
            for (int i=0;i<dynamicList.size();i++) {
                DynamicInfo5 item = dynamicList.get(i);
                if(item!=null){
                    if(dynamicList.get(i).infoId.equals(data.infoId)){
                        listIndex= i;
                        DynamicInfo5 temp = item;
                        if(data.deleted){
                            dynamicList.remove(listIndex);
                            adapter.notifyDataSetChanged();
                            ToastUtils2.showToast(this, "删除动态成功");
                            return;
                        }
                        if(!TextUtils.isEmpty(data.loveType)){
                            temp.loveType= data.loveType;
                        }
                        if(!TextUtils.isEmpty(data.isLove)){
                            temp.isLove= data.isLove;
                        }
                        if(!TextUtils.isEmpty(data.reviewCnt)){
                            temp.reviewCnt=data.reviewCnt;
                        }
                        if(!TextUtils.isEmpty(data.loveCnt)){
                            temp.loveCnt=data.loveCnt;
                        }
                        if(!TextUtils.isEmpty(data.isHongbao)){
                            temp.isHongbao=data.isHongbao;
                        }
                        // The same object is stored back at its index. The list's contents do not
                        // change, and the notify redraws the edited fields.
                        dynamicList.set(listIndex,temp);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }else{
            Logger.log(TAG, "data null...........");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any pending fetch is released, and the registration made in setupListeners is removed.
        if (dynamicRequest != null) {
            dynamicRequest.cancelRequest();
            dynamicRequest = null;
        }
        EventBus.getDefault().unregister(this);
    }
}

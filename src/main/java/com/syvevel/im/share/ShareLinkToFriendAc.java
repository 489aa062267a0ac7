/*
 * Lets the signed-in user tick friends in a list and shares the link from the launching intent's
 * "url" extra with them as chat messages of type "7". setupShare loads friends either through the
 * server presenter or, with no network, from the message DAO on a background task. Both paths drop
 * the first entry and the user's own id, then fill allFriends, rebuild the adapter and call
 * setupListeners. Selection lives in three lists (checkedFriends, selectedFriends,
 * pendingFriends), three flags and the number shown in countText. Confirming starts URL
 * extraction; onExtractUrlSuccess builds one message per recipient and starts a single batch
 * request, whose reply onMultiMsgSent matches to messages by receiver id.
 */
package com.syvevel.im.share;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvevel.adapter.GroupBuildAdapter;
import com.syvevel.im.Presenter.Im.view.FriendListCallback;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.json.JsonHelper;
import com.log.Logger;
import com.tools.TimeUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick friends and share the link passed in the "url" extra. The friend list comes
 * from the server when online, or from the local message database otherwise. Confirming first
 * fetches link metadata (onShareRequested), then sends one batch request and matches the server's
 * reply per recipient in onMultiMsgSent.
 */
public class ShareLinkToFriendAc extends Activity implements FriendListCallback, ShareCallback,
        FriendListView, BatchSendCallback,SendMutilMsgView {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private String tag = ShareLinkToFriendAc.class.getSimpleName();
    private LinearLayout confirmLayout;
    private ImageView backButton;
    protected GroupMember currentFriend;
    /**
     * Running count for the item listener that select-all installs; each click reloads it from
     * countText before changing it.
     */
    protected Integer checkedCount;
    private GroupBuildAdapter adapter;
    /**
     * True while every friend is ticked. Confirm then takes its first branch, and
     * onExtractUrlSuccess targets all of allFriends instead of pendingFriends.
     */
    protected boolean allSelected;
    /**
     * Set by any row click made under the listener that select-all installs, and cleared when that
     * listener's count reaches the full list size again. It only matters to confirm when
     * selectedFriends is also non-empty.
     */
    protected boolean partialSelected = false;
    /**
     * Refilled with all of allFriends on each press of the select-all control, then trimmed as
     * rows are unticked under the listener that select-all installs.
     */
    private List<GroupMember> selectedFriends = new ArrayList<GroupMember>();
    /**
     * Friends clicked under the first item listener. An untick does not remove the entry, so
     * confirm filters this list by isChecked before using it.
     */
    private List<GroupMember> checkedFriends = new ArrayList<GroupMember>();
    private ListView friendListView;
    private TextView countText;
    /**
     * Tick count kept by the first item listener and written back to countText. Both listeners
     * treat countText as the shared count.
     */
    private int checkedNum = 0;
    /**
     * Drives how updateCheckAllView draws the select-all control, and which way the next press of
     * that control toggles.
     */
    private boolean isAllSelected = false;
    private ImageView checkAllIcon;
    private TextView checkAllText;
    private LinearLayout checkAllLayout;
    private String shareUrl;
    /**
     * Filtered friend list. Its size caps every parsed count and defines the all-selected test.
     */
    private List<GroupMember> allFriends = new ArrayList<GroupMember>();
    protected ExtractUrlPresenter sendTask;
    private GetFriendListPresenter friendListTask;
    /**
     * Recipients chosen on confirm when not all are selected. It is assigned only in confirm's
     * second and third branches, just before extraction starts.
     */
    private ArrayList<GroupMember> pendingFriends;
    /**
     * Last message built in onExtractUrlSuccess's loop. onSendSuccess and onSendError act on this
     * single message.
     */
    private ChatMessage currentMessage;
    private SendMsgPresenter loadingDialog;
    /**
     * Built in step with recipientIds in onExtractUrlSuccess, one entry per target friend in the
     * same order. onMultiMsgSent and onSendMultiMsgFailed walk this list.
     */
    private ArrayList<ChatMessage> messages;
    private ArrayList<String> recipientIds;
    private SendMutilMsgPresenter sendMessageTask;
    private SharePreferenceUtil prefUtil;
    /**
     * Receives a message after onSendSuccess or onSendError has updated its state.
     */
    public interface ShareResultListener {
        void onMessageShared(ChatMessage message);
    }
    /**
     * Held in a static field, so the listener stays referenced until setShareListener replaces it.
     */
    public static ShareResultListener shareListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below come from this layout, so it must be set first.
        setContentView(R.layout.share_link_to_friend);

        friendListView=(ListView)this.findViewById(R.id.group_build_listview);
        backButton=(ImageView)this.findViewById(R.id.group_build_back);
        confirmLayout=(LinearLayout)this.findViewById(R.id.group_build_onclick);
        checkAllLayout = (LinearLayout)this.findViewById(R.id.share_to_friend_checked_lin);
        checkAllIcon=(ImageView)this.findViewById(R.id.share_to_friend_checked_iv);
        checkAllText=(TextView)this.findViewById(R.id.share_to_friend_checked_tv);
        countText=(TextView)this.findViewById(R.id.count);
        // prefUtil must be assigned before setupShare, which reads the user id and phone from it.
        prefUtil=YjbApplication.getInstance().getSpUtil();
        setupShare();
    }
    private void setupShare(){
        try{
            // Null if the extra is absent; the value is passed unchanged to the extraction and
            // send presenters.
            shareUrl=this.getIntent().getStringExtra("url");
            friendListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                    true, true));
            // Starts the count text as "0". Both item listeners parse this text with
            // Integer.valueOf, so it has to stay numeric.
            countText.setText(""+checkedNum);
            if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
                // Online path: the presenter reports back through onFriendListLoaded or
                // onFriendListError on this activity.
                friendListTask=new GetFriendListPresenter(this,prefUtil.getUserId(),prefUtil.getPhone(),"Android","api/friend.php");
                friendListTask.getFriendList();
            }else{
                // Creates the shared DAO on first use, keyed by the user's phone; the other DAO
                // users below repeat this check.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), prefUtil.getPhone());
                }
                // The DAO query runs in doInBackground off the main thread; onPostExecute runs on
                // the main thread, where it may touch the list view.
                new AsyncTask<Void, Void, List<GroupMember>>() {
                    @Override
                    protected List<GroupMember> doInBackground(Void... params) {
                        return loadMessages(params);
                    }
                    @Override
                    protected void onPostExecute(List<GroupMember> result) {
                        onMessagesLoaded(result);
                    }
                    protected List<GroupMember> loadMessages(Void... voids) {
                        return YjbApplication.messageDao.queryFriends();
                    }
                    protected void onMessagesLoaded(List<GroupMember> result) {
                        try{
                            List<GroupMember> newInfoTmp = new ArrayList<GroupMember>();
                            // The first entry is removed unconditionally. An empty result makes
                            // remove throw, and the catch below logs it, so the list stays unset.
                            result.remove(0);
                            for (GroupMember info : result) {
                                // Leaves out the signed-in user. A member with a null user id
                                // throws here, and the whole result is dropped by the catch.
                                if (!info.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserId())) {
                                    newInfoTmp.add(info);
                                }
                            }

                            // If filtering leaves no one, allFriends and the adapter are left
                            // unchanged and setupListeners is not called, so confirm and
                            // select-all get no click handlers.
                            if (newInfoTmp.size() > 0) {
                                if (!allFriends.isEmpty()) {
                                    allFriends.clear();
                                }
                                allFriends.addAll(newInfoTmp);
                                // The adapter receives newInfoTmp, a separate list holding the
                                // same GroupMember objects as allFriends, so isChecked flags set
                                // through either list are shared.
                                adapter = new GroupBuildAdapter(ShareLinkToFriendAc.this,newInfoTmp);
                                friendListView.setAdapter(adapter);
                                // This must run after allFriends is filled, because setupListeners
                                // hides the select-all control when the list is empty.
                                setupListeners();
                            }
                        }catch (Exception e){
                            Logger.d(tag,e.toString());
                        }
                    }
                }.execute();
            }
            backButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View arg0) {
                    ShareLinkToFriendAc.this.finish();
                }

            });
        }catch (Exception e){
            Logger.d(tag,e.toString());
        }
    }
    private void setupListeners(){
        try{
            // A reload starts a fresh set of clicked friends.
            if(!checkedFriends.isEmpty()){
                checkedFriends.clear();
            }
            friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    Object obj = friendListView.getItemAtPosition(position);
                    // Reloads the count from countText, capped at the list size. For example, text
                    // "5" with 3 friends gives 3, and "2" with 3 friends gives 2. This picks up
                    // counts written by the select-all handler.
                    checkedNum = Integer.valueOf(countText.getText().toString().trim()) > allFriends.size() ? allFriends.size() : Integer.valueOf(countText.getText().toString().trim());
                    if (obj instanceof GroupMember){
                        Logger.d(tag, "111111111111");
                        GroupMember infoTmp = (GroupMember)obj;
                        ImageView checkbox = (ImageView)view.findViewById(R.id.group_build_checkbox_normal);
                        // Flips the clicked friend's tick and redraws only that row's checkbox
                        // image.
                        if (infoTmp.isChecked()){
                            infoTmp.setChecked(false);
                            checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
                            // Decrements only from 1 or more, so the count does not go below zero.
                            if (checkedNum > 1 || checkedNum == 1) {
                                checkedNum--;
                            }
                        }else{
                            infoTmp.setChecked(true);
                            checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
                            checkedNum++;
                        }
                        countText.setText(""+checkedNum);
                        // 判断是否分组勾选的数目和列表集合数目相同 相同是全选  不同是部分选中
                        if (allFriends.size() == checkedNum) {
                            Logger.d(tag, " select part 2 all select ");
                            allSelected = true;
                            isAllSelected = true;
                            updateCheckAllView();
                        }
                        if (allFriends.size() > checkedNum) {
                            Logger.d(tag, " all select 2 select part  ");
                            allSelected = false;
                            isAllSelected = false;
                            updateCheckAllView();
                        }
                        // Records the friend on the first click only; later clicks on the same row
                        // don't add duplicates.
                        if(!checkedFriends.contains(infoTmp)){
                            checkedFriends.add(infoTmp);
                        }
                    }
                }
            });
            confirmLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Confirm checks, in order: all selected, then a partial pick after
                    // select-all, then individual ticks. With none of these it shows a toast and
                    // sends nothing.
                    if (allSelected){
                        // Starts link metadata extraction for shareUrl with this activity as the
                        // callback. Its outcome is handled in onExtractUrlSuccess or
                        // onExtractUrlError.
                        sendTask=new ExtractUrlPresenter(ShareLinkToFriendAc.this,shareUrl,YjbApplication.getInstance().getSpUtil().getPhone(),"Android","api/message.php");
                        sendTask.extractUrl();
                    }else if (partialSelected && selectedFriends.size() > 0){
                        ArrayList<String> infoTmp = new ArrayList<String>();
                        Logger.d(tag, "全选转非全选状态下"+selectedFriends.size());
                        pendingFriends=new ArrayList<GroupMember>();
                        // Only friends still ticked and with a non-empty user id become
                        // recipients.
                        for (GroupMember info : selectedFriends){
                            if (info.isChecked() && !TextUtils.isEmpty(info.getUserId())){
                                infoTmp.add(info.getUserId());
                                Logger.d(tag, "全选转非全选状态下"+info);
                                pendingFriends.add(info);
                            }
                        }
                        sendTask=new ExtractUrlPresenter(ShareLinkToFriendAc.this,shareUrl,YjbApplication.getInstance().getSpUtil().getPhone(),"Android","api/message.php");
                        sendTask.extractUrl();
                    }else if (checkedFriends.size() > 0){
                        ArrayList<String> infoTmp = new ArrayList<String>();
                        Logger.d(tag, "非全选状态下"+checkedFriends.size());
                        pendingFriends=new ArrayList<GroupMember>();
                        // Same filter as the branch above, applied to friends clicked under the
                        // first listener. Unticked entries left in checkedFriends are skipped
                        // here.
                        for (GroupMember info : checkedFriends){
                            if (info.isChecked() && !TextUtils.isEmpty(info.getUserId())){
                                infoTmp.add(info.getUserId());
                                Logger.d(tag, "非全选状态下"+info);
                                pendingFriends.add(info);
                            }
                        }
                        sendTask=new ExtractUrlPresenter(ShareLinkToFriendAc.this,shareUrl,YjbApplication.getInstance().getSpUtil().getPhone(),"Android","api/message.php");
                        sendTask.extractUrl();
                    }else{
                        Toast.makeText(getApplicationContext(), "请至少选择一位好友!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // With no friends the select-all control is hidden, although its click handler is
            // still set below.
            if (allFriends.size() == 0) {
                checkAllLayout.setVisibility(View.GONE);
            }
            checkAllLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 先清空集合数据,再添加数据
                    if (!selectedFriends.isEmpty()) {
                        selectedFriends.clear();
                    }
                    selectedFriends.addAll(allFriends);
                    // 全选按钮如果是全选状态下
                    if (isAllSelected) {
                        isAllSelected = false;
                        updateCheckAllView();
                        for (Iterator<GroupMember> iterator = allFriends
                                .iterator(); iterator.hasNext(); ) {
                            GroupMember info = (GroupMember) iterator.next();
                            info.setChecked(false);
                        }
                        adapter = new GroupBuildAdapter(ShareLinkToFriendAc.this,allFriends);
                        friendListView.setAdapter(adapter);
                        countText.setText("0");
                        allSelected = false;
                    } else {
                        // Turning select-all on ticks every friend, rebuilds the adapter and sets
                        // the count to the list size. It then replaces the row click handler with
                        // the listener below.
                        checkAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
                        isAllSelected = true;
                        Logger.d(tag, "all select ");
                        updateCheckAllView();
                        for (Iterator<GroupMember> iterator = allFriends
                                .iterator(); iterator.hasNext(); ) {
                            GroupMember info = (GroupMember) iterator.next();
                            info.setChecked(true);
                        }
                        adapter = new GroupBuildAdapter(ShareLinkToFriendAc.this,allFriends);
                        friendListView.setAdapter(adapter);
                        countText.setText("" + allFriends.size());
                        allSelected = true;
                        // This listener stays in effect until setupListeners runs again after a
                        // reload.
                        friendListView
                                .setOnItemClickListener(new
                                                                AdapterView.OnItemClickListener() {
                                                                    @Override
                                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                        Object obj = friendListView.getItemAtPosition(position);
                                                                        if (obj instanceof GroupMember) {
                                                                            Logger.d(tag, "XXXXXXX");
                                                                            GroupMember infoTmp = (GroupMember) obj;
                                                                            // The first click after select-all drops both
                                                                            // all-selected flags and takes the clicked friend
                                                                            // out of selectedFriends. That friend was ticked, so
                                                                            // the click unticks it.
                                                                            if (allSelected) {
                                                                                Logger.d(tag, "all select 2 select part ");
                                                                                allSelected = false;
                                                                                isAllSelected = false;
                                                                                selectedFriends.remove(infoTmp);
                                                                                updateCheckAllView();
                                                                            }
                                                                            // Same cap as in the first listener: the count
                                                                            // parsed from countText is limited to the list size.
                                                                            checkedCount = Integer
                                                                                    .valueOf(countText
                                                                                            .getText()
                                                                                            .toString()
                                                                                            .trim()) > allFriends
                                                                                    .size() ? allFriends
                                                                                    .size(): Integer.valueOf(countText.getText().toString().trim());
                                                                            // Any click here counts as a partial pick, which
                                                                            // routes confirm through selectedFriends.
                                                                            if (!partialSelected){
                                                                                partialSelected = true;
                                                                            }
                                                                            ImageView checkbox = (ImageView) view
                                                                                    .findViewById(R.id.group_build_checkbox_normal);
                                                                            if (infoTmp.isChecked()) {
                                                                                infoTmp.setChecked(false);
                                                                                checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
                                                                                // Decrements only from 1 or more, so the count does
                                                                                // not go below zero.
                                                                                if (checkedCount > 1 || checkedCount == 1) {
                                                                                    checkedCount--;
                                                                                }
                                                                                if (!allSelected){
                                                                                    selectedFriends.remove(infoTmp);
                                                                                }
                                                                            } else {
                                                                                infoTmp.setChecked(true);
                                                                                checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
                                                                                checkedCount++;
                                                                                // Re-ticking a friend adds it back to
                                                                                // selectedFriends unless it is already there.
                                                                                if (!allSelected && !selectedFriends.contains(infoTmp)){
                                                                                    selectedFriends.add(infoTmp);
                                                                                }
                                                                            }
                                                                            countText.setText("" + checkedCount);
                                                                            Logger.d(tag,
                                                                                    "XXXXXXXinfoTmp.size()"
                                                                                            + selectedFriends
                                                                                            .size());
                                                                            // Reaching the full size returns to the all-selected
                                                                            // state. Falling below it is handled only by the
                                                                            // first click while allSelected is set.
                                                                            if (allFriends.size() == checkedCount) {
                                                                                Logger.d(tag, " select part 2 all select ");
                                                                                allSelected = true;
                                                                                partialSelected = false;
                                                                                isAllSelected = true;
                                                                                updateCheckAllView();
                                                                            }
                                                                        }
                                                                    }
                                                                });

                    }
                }
            });
        }catch (Exception e){
            Logger.d(tag,e.toString());
        }
    }
    /**
     * 适配 全选全不选按钮 的选中效果和文字效果
     */
    private void updateCheckAllView() {
        if (isAllSelected) {
            checkAllIcon.setImageResource(R.drawable.group_build_checkbox_pressed);
            checkAllText.setText("全不选");
        } else {
            checkAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
            checkAllText.setText("全选");
        }
    }

    @Override
    public void onFriendListLoaded(ArrayList<GroupMember> friendList) {
        try{
            List<GroupMember> newInfoTmp = new ArrayList<GroupMember>();
            // The removal mutates the list passed in; an empty list throws here and is only
            // logged.
            friendList.remove(0);
            for (GroupMember info : friendList){
                if(!info.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserId())){
                    newInfoTmp.add(info);
                }
            }
            if(newInfoTmp.size()>0){
                if(!allFriends.isEmpty()){
                    allFriends.clear();
                }
                allFriends.addAll(newInfoTmp);
                adapter = new GroupBuildAdapter(ShareLinkToFriendAc.this,newInfoTmp);
                friendListView.setAdapter(adapter);
                // Reinstalls the click handlers and clears checkedFriends, so picks made before a
                // reload are dropped.
                setupListeners();
            }
        }catch (Exception e){
            Logger.d(tag,e.toString());
        }
    }

    @Override
    public void onFriendListError(String friendResult) {
        try{
            Toast.makeText(ShareLinkToFriendAc.this, JsonHelper.getString2(friendResult, "message"), Toast.LENGTH_LONG).show();
            if(YjbApplication.messageDao==null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), prefUtil.getPhone());
            }
            new AsyncTask<Void, Void, List<GroupMember>>() {
                @Override
                protected List<GroupMember> doInBackground(Void... params) {
                    return loadMessages(params);
                }
                @Override
                protected void onPostExecute(List<GroupMember> result) {
                    onMessagesLoaded(result);
                }
                protected List<GroupMember> loadMessages(Void... voids) {
                    return YjbApplication.messageDao.queryFriends();
                }
                protected void onMessagesLoaded(List<GroupMember> result) {
                    try{
                        List<GroupMember> newInfoTmp = new ArrayList<GroupMember>();
                        // The same first-entry removal and self filter as the offline path. An
                        // exception anywhere here is logged and leaves the list unchanged.
                        result.remove(0);
                        for (GroupMember info : result) {
                            if (!info.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserId())) {
                                newInfoTmp.add(info);
                            }
                        }

                        if (newInfoTmp.size() > 0) {
                            if (!allFriends.isEmpty()) {
                                allFriends.clear();
                            }
                            allFriends.addAll(newInfoTmp);
                            adapter = new GroupBuildAdapter(ShareLinkToFriendAc.this,newInfoTmp);
                            friendListView.setAdapter(adapter);
                            setupListeners();
                        }
                    }catch (Exception e){
                        Logger.d(tag,e.toString());
                    }
                }
            }.execute();
        }catch (Exception e){
            Logger.d(tag,e.toString());
        }
    }

    @Override
    public void onCreateGroupSuccess(String addResult) {
        try{
            Toast.makeText(ShareLinkToFriendAc.this, JsonHelper.getString2(addResult, "message"), Toast.LENGTH_LONG).show();
            GroupMsgUtils.sendGroupDelete(JsonHelper.getString2(JsonHelper.getString2(addResult, "data"), "group_id"));
            ShareLinkToFriendAc.this.finish();
        }catch (Exception e){
            Logger.d(tag,e.toString());
        }
    }

    @Override
    public void onCreateGroupError(String addResult) {
        try{
            Toast.makeText(ShareLinkToFriendAc.this, JsonHelper.getString2(addResult, "message"), Toast.LENGTH_LONG).show();
        }catch (Exception e){
            Logger.d(tag,e.toString());
        }
    }

    @Override
    public void onExtractUrlSuccess(String linkResult) {
        try {
            Logger.d(tag, "title="+JsonHelper.getString2(linkResult, "title"));
            Logger.d(tag, "content="+JsonHelper.getString2(linkResult, "content"));
            Logger.d(tag, "image="+JsonHelper.getString2(linkResult, "image"));
            String title = JsonHelper.getString2(linkResult, "title");
            String desc = "";
            String ptAvatar = "";
            if (!TextUtils.isEmpty(JsonHelper.getString2(linkResult, "content"))) {
                desc = JsonHelper.getString2(linkResult, "content");
            } else {
                desc = "[示例应用分享]";
            }
            if (!TextUtils.isEmpty(JsonHelper.getString2(linkResult, "image"))) {
                ptAvatar = JsonHelper.getString2(linkResult, "image");
            } else {
                ptAvatar = "assets://logo_icon";
            }
            // Both lists are rebuilt on each call, so an earlier attempt's messages are discarded.
            recipientIds = new ArrayList<String>();
            messages = new ArrayList<ChatMessage>();
            List<GroupMember>targetShareFriends = new ArrayList<GroupMember>();
            // The target list is chosen by allSelected: the whole friend list, or the recipients
            // collected on confirm.
            if (allSelected) {
                targetShareFriends.addAll(allFriends);
                if (allFriends.isEmpty()) {
                    Toast.makeText(getApplicationContext(),"请至少选中一位好友", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                targetShareFriends.addAll(pendingFriends);
                // If every ticked friend lacked a user id, pendingFriends is empty. The method
                // then shows a toast and returns without sending, and sendTask is left as it is.
                if (pendingFriends.isEmpty()) {
                    Toast.makeText(getApplicationContext(),"请至少选中一位好友", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // Builds one outgoing share message per friend and appends that friend's id to
            // recipientIds in the same order.
            for (GroupMember friend : targetShareFriends) {
                recipientIds.add(friend.getUserId());
                currentMessage = new ChatMessage();
                currentMessage.setOutgoing(true);
                currentMessage.setContent(desc);                    //content内容
                currentMessage.setSenderName(prefUtil.getNickName());    //发送方名称
                currentMessage.setGroupPhone(prefUtil.getPhone());                        //组群使用，接收方手机号
                currentMessage.setSenderPhone(prefUtil.getPhone());                    //发送方手机号
                // The receiver name falls back from remark to nickname to user name, and then to a
                // fixed text when all three are empty.
                currentMessage.setReceiverName(!TextUtils.isEmpty(friend.getRemark()) ? friend.getRemark()
                        : !TextUtils.isEmpty(friend.getNickName()) ? friend.getNickName()
                        : !TextUtils.isEmpty(friend.getUserName()) ? friend.getUserName() : "示例应用土豪金不存在");//接收方名称
                currentMessage.setReceiverId(friend.getUserId());                    //接收方账号
                currentMessage.setLoginUser(prefUtil.getUserId());    //当前登录账号
                currentMessage.setSenderName(prefUtil.getNickName());
                currentMessage.setOwner(prefUtil.getPhone());                    //消息拥有者
                currentMessage.setTitle(title);
                currentMessage.setUrl(shareUrl);
                currentMessage.setImage(ptAvatar);
                currentMessage.setSenderExtra(prefUtil.getUserExtra());
                currentMessage.setMsgState(1);                          //1标识 发送未读消息2标识收到未读消息 3标识收到已读消息4标示已经发送的消息
                currentMessage.setMessageType("7");
                currentMessage.setShareMessage(true);
                // The placeholder id is the current time in milliseconds, so messages built in the
                // same millisecond share it. onMultiMsgSent replaces it with the server's id.
                currentMessage.setMessageId(String.valueOf(System
                        .currentTimeMillis()));//以当前时间作为临时消息id
                currentMessage.setSendSuccess(true);    //默认是true，false表示发送失败
                currentMessage.setSending(true);

                // Formatting and parsing back drops the milliseconds; for example 12:00:00.750
                // becomes 12:00:00.000. A ParseException only prints, leaving the date unset.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = sdf.parse(sdf.format(Long
                            .valueOf(System.currentTimeMillis())));
                    currentMessage.setDate(date);
                } catch (ParseException e3) {
                    e3.printStackTrace();
                }
                try {
                    // The display label is derived from the rounded date just set. Either failure
                    // only prints, leaving the label unset.
                    currentMessage
                            .setTimeLabel(TimeUtil
                                    .formatTimeLabel(sdf
                                            .format(currentMessage
                                                    .getDate())));        //前台显示时间label
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Logger.d(tag, "share  personal msg ....");
                messages.add(currentMessage);
            }

            // Sends one request for all recipients with message type "7". The reply arrives in
            // onMultiMsgSent or onSendMultiMsgFailed.
            sendMessageTask=new SendMutilMsgPresenter(ShareLinkToFriendAc.this, prefUtil.getUserId(),recipientIds,1,desc,ptAvatar, "","7",title,shareUrl,prefUtil.getPhone(),"Android","api/message.php");
            sendMessageTask.start();
            // The extraction presenter is cancelled and released only after the batch request has
            // started. The catch below does the same, so a failure while building the messages
            // also releases it.
            if(sendTask!=null){
                sendTask.cancel();
                sendTask=null;
            }
        } catch (Exception e) {
            if(sendTask!=null){
                sendTask.cancel();
                sendTask=null;
            }
            Logger.d(tag,e.toString());
        }
    }
    @Override
    public void onExtractUrlError(String error) {
        try{
            if (!TextUtils.isEmpty(error) && error.equals("sendError")) {
                Logger.d(tag, "获取链接信息请求超时");
            }else{
                if(sendTask!=null){
                    sendTask=null;
                }
            }
        }catch(Exception e){
            Logger.d(tag, e.toString());
            if(sendTask!=null){
                sendTask=null;
            }
        }
    }
    /**
     * Replaces the static listener; passing null makes the send callbacks skip the notification.
     */
    public static void setShareListener(ShareResultListener listener) {
        shareListener = listener;
    }

    @Override
    public void onSendSuccess(String result) {
        try {
            currentMessage.setMessageId(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "message_id")));
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = sdf1.parse(sdf1.format(Long
                    .valueOf(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "create_time"))*1000l)));
            Logger.d(tag, "send time------>" + TimeUtil.formatTimeLabel(sdf1.format(date1)));
            currentMessage.setDate(date1);
            try {
                currentMessage.setTimeLabel(TimeUtil.formatTimeLabel(sdf1.format(date1)));        //前台显示时间label
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentMessage.setSendSuccess(true);    //默认是true，false表示发送失败
            currentMessage.setSending(false);
            // Passes the sender id, receiver id and the new server message id to
            // MessageUtils.sendMessageType04.
            MessageUtils.sendMessageType04(prefUtil.getUserId(), currentMessage.getReceiverId(), currentMessage.getMessageId());
            if(YjbApplication.messageDao==null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), prefUtil.getPhone());
            }
            // The stored copy is updated only if the DAO already has this message; nothing is
            // inserted here.
            if(YjbApplication.messageDao.isMessageExist(prefUtil.getPhone(),currentMessage)){
                YjbApplication.messageDao.updateMessage(prefUtil.getPhone(), currentMessage);	//更新消息对象的发送状态
            }
            if (shareListener != null) {
                // get() returns shareListener itself here, because the static field still holds a
                // strong reference to it.
                ShareResultListener listener = new WeakReference<ShareResultListener>(shareListener).get();
                listener.onMessageShared(currentMessage);
            }
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
            Logger.d(tag,"分享成功1");
            if(loadingDialog!=null){
                loadingDialog.cancel();
                loadingDialog=null;
            }
        } catch (Exception e) {
            Logger.d(tag, "send msg error------" + e.toString());
            if(loadingDialog!=null){
                loadingDialog.cancel();
                loadingDialog=null;
            }
        }
    }

    @Override
    public void onSendError(String error) {
        try{
            if (!TextUtils.isEmpty(error) && error.equals("sendError")) {    //发送失败时更新数据库中的消息状态
                currentMessage.setSendSuccess(false);            //默认是true，false表示发送失败
                currentMessage.setSending(false);
                currentMessage.setOwner(prefUtil.getPhone());
                if(YjbApplication.messageDao==null){
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), prefUtil.getPhone());
                }
                if(YjbApplication.messageDao.isMessageExist(prefUtil.getPhone(),currentMessage)){
                    YjbApplication.messageDao.updateMessage(prefUtil.getPhone(), currentMessage);	//更新消息对象的发送状态
                }
                if (shareListener != null) {
                    ShareResultListener listener = new WeakReference<ShareResultListener>(shareListener).get();
                    listener.onMessageShared(currentMessage);
                }
                Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
                Logger.d(tag, "消息发送失败显示.........");
            }
            if(loadingDialog!=null){
                loadingDialog.cancel();
                loadingDialog=null;
            }
        }catch(Exception e){
            Logger.d(tag, "send msg error------" + e.toString());
            if(loadingDialog!=null){
                loadingDialog.cancel();
                loadingDialog=null;
            }
        }
    }

    @Override
    public void onMultiMsgSent(String result) {
        try {
            JSONArray reVal=new JSONArray(JsonHelper.getString2(result,"data"));
            List<LabelledValue> nameTmp = new ArrayList<LabelledValue>();
            for (int i = 0; i < reVal.length(); i++) {
                LabelledValue infoTmp=new LabelledValue();
                JSONObject object = (JSONObject) reVal.get(i);
                infoTmp.messageId = JsonHelper.getString2(object.toString(), "message_id");
                infoTmp.recvId = JsonHelper.getString2(object.toString(), "recv_id");
                infoTmp.createTime = JsonHelper.getString2(object.toString(), "create_time");
                nameTmp.add(infoTmp);
            }
            // For each message, the first entry with the same receiver id supplies its server id
            // and time; break ignores later duplicates. Unmatched messages keep their millisecond
            // id and stay marked as sending. For example, three messages and a reply with two
            // entries leave the third unchanged.
            for(ChatMessage message :messages){
                for(LabelledValue info :nameTmp){
                    if(message.getReceiverId().equals(info.recvId)){
                        message.setMessageId(info.messageId);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // create_time is in seconds; it is multiplied into milliseconds and
                        // rounded to whole seconds by the format and parse.
                        Date date = sdf.parse(sdf.format(Long.parseLong(info.createTime)*1000l));
                        Logger.d(tag, "send time------>" + TimeUtil.formatTimeLabel(sdf.format(date)));
                        message.setDate(date);
                        try {
                            message.setTimeLabel(TimeUtil.formatTimeLabel(sdf.format(date)));        //前台显示时间label
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        message.setSendSuccess(true);    //默认是true，false表示发送失败
                        message.setSending(false);
                        // Passes the sender, receiver and server message id of each matched
                        // message to MessageUtils.sendMessageType04.
                        MessageUtils.sendMessageType04(prefUtil.getUserId(), message.getReceiverId(), message.getMessageId());
                        if(YjbApplication.messageDao==null){
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), prefUtil.getPhone());
                        }
                        // Only messages the DAO already stores are updated; unmatched ones are not
                        // touched.
                        if(YjbApplication.messageDao.isMessageExist(prefUtil.getPhone(),message)){
                            YjbApplication.messageDao.updateMessage(prefUtil.getPhone(), message);	//更新消息对象的发送状态
                        }
                        break;
                    }
                }
            }
            // Both application flags are set after a batch share, on success here and also on
            // "sendError" in onSendMultiMsgFailed.
            YjbApplication.getInstance().shareType=true;
            YjbApplication.getInstance().shareTypes=true;
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
            Logger.d(tag,"分享成功2");
            // finish() only schedules the close, so the cancel below still runs. A parse error
            // skips the toast and finish, leaving the screen open.
            this.finish();
            if(sendMessageTask!=null){
                sendMessageTask.cancel();
                sendMessageTask=null;
            }
        } catch (Exception e) {
            Logger.d(tag, "send msg error------" + e.toString());
            if(sendMessageTask!=null){
                sendMessageTask.cancel();
                sendMessageTask=null;
            }
        }
    }

    @Override
    public void onSendMultiMsgFailed(String error) {
        try{
            if (!TextUtils.isEmpty(error) && error.equals("sendError")) {    //发送失败时更新数据库中的消息状态
                // Iterates the messages from the last onExtractUrlSuccess call; each gets the same
                // failed state and owner.
                for(ChatMessage infoTmp:messages){
                    infoTmp.setSendSuccess(false);            //默认是true，false表示发送失败
                    infoTmp.setSending(false);
                    infoTmp.setOwner(prefUtil.getPhone());
                    if(YjbApplication.messageDao==null){
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), prefUtil.getPhone());
                    }
                    if(YjbApplication.messageDao.isMessageExist(prefUtil.getPhone(),infoTmp)){
                        YjbApplication.messageDao.updateMessage(prefUtil.getPhone(), infoTmp);	//更新消息对象的发送状态
                    }
                }
                YjbApplication.getInstance().shareType=true;
                YjbApplication.getInstance().shareTypes=true;
                Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
                Logger.d(tag, "消息发送失败显示.........");
            }else{
                Toast.makeText(getApplicationContext(), JsonHelper.getString2(error, "message"), Toast.LENGTH_LONG).show();
            }
            // The batch presenter is released on every exit path, including the catch below.
            if(sendMessageTask!=null){
                sendMessageTask.cancel();
                sendMessageTask=null;
            }
        }catch(Exception e){
            Logger.d(tag, "send msg error------" + e.toString());
            if(sendMessageTask!=null){
                sendMessageTask.cancel();
                sendMessageTask=null;
            }
        }
    }
}

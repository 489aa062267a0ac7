/*
 * Lets the user pick friends from a checkable list and share a link, plus an optional text, with
 * them. When the network is up the friend list comes from a server presenter; offline or on a
 * server error it comes from the local message store. Every path filters the list the same way,
 * fills allFriends and the adapter, and then calls setupListeners to attach the item, select-all
 * and send handlers. Tapping send shows a progress dialog and starts a link lookup, and sends the
 * intent's text right away; when the lookup returns, one share message per recipient is built and
 * the ids go to a batch sender. Server replies are matched back to the local messages by recipient
 * id to fill in server ids and times, update the store and notify the listener registered through
 * setCallback.
 */
package com.syvevel.im.Presenter.Im.forward;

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

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tools.TimeUtil;
import com.syvevel.adapter.GroupBuildAdapter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.FriendListCallback;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.ContactItem;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.callback.SendMutilMsgVariantView;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.share.presenter.SendMutilMsgVariantPresenter;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives results from the presenters it creates through the callback methods below. Selection
 * lives in several flags and lists together with the number shown in countText, and the send
 * handler reads them in a fixed order.
 */
public class ShareLinkToFriendAc2 extends Activity implements FriendListCallback, ShareCallback,FriendListView,BatchSendCallback,SendMutilMsgView,SendMutilMsgVariantView {
    private ListView listView;
    private ImageView backButton;
    private LinearLayout sendLayout;
    private TextView countText;
    private SharePreferenceUtil spUtil;
    private GetFriendListPresenter friendRequest;
    private LinearLayout checkedLayout;
    private ImageView checkedImage;
    private TextView checkedText;
    /**
     * Recipients for the two partial-selection send branches. It is rebuilt on each send tap and
     * stays null until one of those branches runs. onExtractUrlSuccess and sendTextMessage read it
     * whenever allSelected is false.
     */
    private ArrayList<GroupMember> selectedFriends;
    private String logTag = "ShareLinkToFriendAc2";
    /**
     * Share messages built in onExtractUrlSuccess, one per recipient. onMultiMsgSent matches them
     * to the server reply by recipient id, and onSendMultiMsgFailed marks them as failed.
     */
    private ArrayList<ChatMessage> personalMessages;
    /**
     * Recipient identifiers for the share batch, in the same order as personalMessages. The list
     * is passed to SendMutilMsgPresenter.
     */
    private ArrayList<String> recipientIds;
    private SendMsgPresenter pendingTask;
    private LoadingDialog2 progressDialog;
    private String url;
    protected ExtractUrlPresenter extractPresenter;

    /**
     * Refers to the last share message built in the loop of onExtractUrlSuccess. onSendSuccess and
     * onSendError act on this single message only.
     */
    private ChatMessage personalMessage;
    /**
     * Every friend tapped in normal selection mode since the last setupListeners call, including
     * friends tapped again to uncheck them. The send handler therefore keeps only entries that are
     * still checked.
     */
    private List<GroupMember> selectedItems = null;
    /**
     * Checked count in normal selection mode. It is re-read from countText on each tap, so the
     * text is the real source of the number.
     */
    private int selectedCount = 0;
    /**
     * Drives only the select-all icon and label through updateCheckAllView. allSelected is the
     * flag that decides who receives the message.
     */
    private boolean allChecked = false;
    /**
     * Filtered friend list. It holds the same GroupMember instances the adapter shows, so
     * setChecked calls made through either list change both.
     */
    private List<GroupMember> allFriends = new ArrayList<>();

    private GroupBuildAdapter adapter;
    private List<ContactItem> groupList;
    private ContactItem tempGroup;

    /**
     * When true, the send path and both message builders use all of allFriends and ignore the
     * other selection lists.
     */
    protected boolean allSelected;
    protected GroupMember currentMember;
    /**
     * Checked count in select-all mode. It is kept apart from selectedCount and is also re-read
     * from countText on each tap.
     */
    protected Integer currentCount;
    /**
     * Set once the user taps a row after using select-all. When true and partialSelected is not
     * empty, the send handler takes recipients from partialSelected.
     */
    protected boolean partialSelect = false;
    /**
     * Refilled with every friend each time select-all is tapped. In select-all mode, friends are
     * then removed as they are unchecked and added back as they are checked.
     */
    private List<GroupMember> partialSelected = new ArrayList<>();


    private SendMutilMsgPresenter sharedMsgSender;
    private ArrayList<String> recipientUserIds;
    private ArrayList<ChatMessage> textMessages;
    private SendMutilMsgVariantPresenter variantSender;
    /**
     * Static, so setCallback can be called without an instance. The reference is weak, so this
     * class does not keep the listener alive. Each call to setCallback replaces the previous
     * listener.
     */
    private static WeakReference<MessageUpdateListener> callbackRef; // 单个回调引用




    /**
     * Views must be found before loadFriends runs, because it uses listView and countText at once.
     * The progress dialog is made afterwards, and each send branch makes a new one if it has since
     * been cleared.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_link_to_friend);

        listView = (ListView) findViewById(R.id.group_build_listview);
        backButton = (ImageView) findViewById(R.id.group_build_back);
        sendLayout = (LinearLayout) findViewById(R.id.group_build_onclick);
        countText = (TextView) findViewById(R.id.count);

        // Shared preference helper. It supplies the current user's ids, nicknames and head image
        // for the requests and for every message built here.
        spUtil = YjbApplication.getInstance().getSpUtil();


        checkedLayout = (LinearLayout) findViewById(R.id.share_to_friend_checked_lin);
        checkedImage = (ImageView) findViewById(R.id.share_to_friend_checked_iv);
        checkedText = (TextView) findViewById(R.id.share_to_friend_checked_tv);

        loadFriends();
        progressDialog = new LoadingDialog2(this);
    }

    /**
     * Reads the link to share from the intent's "url" extra and shows the starting count. It then
     * loads the friend list from the server or from the local store, and sets up the back button.
     * An exception anywhere in this method is only logged.
     */
    private void loadFriends() {
        try {
            //获取URL
            url = getIntent().getStringExtra("url");
            Logger.log(logTag, "mUrl =" + url);

            // Universal Image Loader pauses image loading while the list scrolls and while it
            // flings. This keeps row images from loading during fast movement.
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            // The item click handlers parse this text back into a number, so it must always hold
            // digits. It starts as 0 on the first call.
            countText.setText(""+selectedCount);




            // Online, the list comes from the server through onFriendListLoaded or onFriendListError.
            // Offline, it comes from the local message store.
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                friendRequest = new GetFriendListPresenter(ShareLinkToFriendAc2.this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/friend.php");
                friendRequest.getFriendList();
            }else{
                //本地数据库加载好友列表
                if(YjbApplication.messageDao == null){
                    // The message DAO is a static on the application and is created lazily for the
                    // current user id. Every callback below repeats this null check before using
                    // it.
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
                }
                // The query runs in doInBackground on a worker thread. onPostExecute runs on the
                // main thread, where the list view may be changed.
                new AsyncTask<Void, Void, List<GroupMember>>(){
                    @Override
                    protected List<GroupMember> doInBackground(Void... params) {
                        return YjbApplication.messageDao.queryFriends();
                    }

                    @Override
                    protected void onPostExecute(List<GroupMember> datas) {
                        onMessagesLoaded(datas);
                    }
                    // Same filter and adapter setup as onFriendListLoaded, applied to the rows
                    // from the local store.
                    protected void onMessagesLoaded(List<GroupMember> messages) {
                        try {

                            List<GroupMember> tempData = new ArrayList<>();
                            // Only status 0 entries are kept, and the user's own entry and entries
                            // without an identifier are dropped.
                            for(GroupMember cf : messages){
                                if(cf.getType() == 0){
                                    if(!TextUtils.isEmpty(cf.getUserIdentifier()) && !cf.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())){//排除自己
                                        tempData.add(cf);
                                    }
                                }
                            }
                            // If no entry survives the filter, no adapter is set and
                            // setupListeners is not called. The send and select-all handlers are
                            // then never attached.
                            if(tempData.size()>0){
                                adapter = new GroupBuildAdapter(ShareLinkToFriendAc2.this, tempData);
                                listView.setAdapter(adapter);
                                setupListeners();

                                // allFriends is cleared and refilled in place rather than
                                // replaced, so a second load does not add duplicates. Handlers
                                // that read it later see the new contents.
                                if(!allFriends.isEmpty()){
                                    allFriends.clear();
                                }
                                allFriends.addAll(tempData);
                            }
                        } catch (Exception e) {
                            Logger.log(logTag,e.toString());
                        }
                    }
                }.execute();
            }

            // The back arrow only closes the screen. A lookup or send already started is left to
            // onDestroy and the callbacks.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }catch (Exception e) {
            Logger.log(logTag,e.toString());
        }
    }

    /**
     * Called after each adapter is set, so a reload starts with an empty selectedItems list. It
     * attaches the normal item handler, the send handler and the select-all toggle.
     */
    private void setupListeners() {
        try {
            selectedItems = new ArrayList<>();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The count is taken from countText and capped at the friend count. For
                    // example, text "5" with 3 friends gives 3, and text "2" gives 2.
                    selectedCount = Integer.valueOf(countText.getText().toString().trim())>allFriends.size()?allFriends.size():Integer.valueOf(countText.getText().toString().trim());
                    Object obj = listView.getItemAtPosition(position);
                    if (obj instanceof GroupMember) {
                        GroupMember groupMember = (GroupMember) obj;
                        ImageView cbox = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                        if (groupMember.isChecked()) {
                            groupMember.setChecked(false);
                            cbox.setImageResource(R.drawable.group_build_checkbox_normal);
                            // This test is the same as selectedCount >= 1, so unchecking at a
                            // count of 0 leaves 0 and the count never goes negative.
                            if(selectedCount>1 || selectedCount==1 ){
                                selectedCount--;

                            }
                        } else {
                            groupMember.setChecked(true);
                            cbox.setImageResource(R.drawable.group_build_checkbox_pressed);
                            selectedCount++;

                        }

                        countText.setText(selectedCount+"");

                        // These two checks keep the all-selected flags in line with the count.
                        // With 3 friends, checking all three one by one sets allSelected, so send
                        // then uses allFriends. Unchecking one clears it, and the selectedItems
                        // branch is used.
                        if(allFriends.size() == selectedCount){
                            Logger.log(logTag," select part 2 all select ");
                            allSelected = true;
                            allChecked = true;
                            updateCheckAllView();
                        }
                        if(allFriends.size() > selectedCount){
                            Logger.log(logTag," all select 2 select part  ");
                            allSelected = false;
                            allChecked = false;
                            updateCheckAllView();
                        }


                        // Friends are recorded on both check and uncheck, and each only once, so
                        // this list may hold unchecked friends. The send handler filters them out.
                        if (!selectedItems.contains(groupMember)) {
                            selectedItems.add(groupMember);
                        }

                    }
                }
            });
            sendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All selected: everyone in allFriends is sent to, and selectedFriends is not
                    // rebuilt here. The share itself waits for the link lookup to finish in
                    // onExtractUrlSuccess.
                    if(allSelected){
                        if(progressDialog == null ){
                            progressDialog = new LoadingDialog2(ShareLinkToFriendAc2.this);
                        }
                        progressDialog.setMessage("数据提交中,请稍后...");
                        progressDialog.show();
                        extractPresenter = new ExtractUrlPresenter(ShareLinkToFriendAc2.this,url,YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/message.php");
                        extractPresenter.extractUrl();

                        // The text extra is sent at once in its own batch, without waiting for the
                        // link lookup. The text and the share finish separately.
                        if(!TextUtils.isEmpty(getIntent().getStringExtra("content"))){
                            sendTextMessage(getIntent().getStringExtra("content"));
                        }

                    }else if (partialSelect && partialSelected.size() > 0){ //非全选非全不选状态
                        ArrayList<String> friendIds = new ArrayList<>();
                        Logger.log(logTag,"全选转非全选状态下"+partialSelected.size());
                        // selectedFriends is the recipient list read later by onExtractUrlSuccess
                        // and sendTextMessage, so it must be set before the lookup returns.
                        selectedFriends  = new ArrayList<>();
                        // Only friends still checked and with a non-empty identifier become
                        // recipients. The list built alongside is only written to the log.
                        for(GroupMember gm : partialSelected){
                            if(gm.isChecked() && !TextUtils.isEmpty(gm.getUserIdentifier())){
                                friendIds.add(gm.getUserIdentifier());
                                Logger.log(logTag,"全选转非全选状态下"+gm);
                                selectedFriends.add(gm);
                            }
                        }
                        if(progressDialog == null ){
                            progressDialog = new LoadingDialog2(ShareLinkToFriendAc2.this);
                        }
                        progressDialog.setMessage("数据提交中,请稍后...");
                        progressDialog.show();
                        extractPresenter = new ExtractUrlPresenter(ShareLinkToFriendAc2.this,url,YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/message.php");
                        extractPresenter.extractUrl();

                        if(!TextUtils.isEmpty(getIntent().getStringExtra("content"))){
                            sendTextMessage(getIntent().getStringExtra("content"));
                        }
                    }else if (selectedItems.size() > 0) {

                        ArrayList<String> userIds = new ArrayList<>();
                        selectedFriends  = new ArrayList<>();
                        for(GroupMember gm : selectedItems){
                            if(gm.isChecked() && !TextUtils.isEmpty(gm.getUserIdentifier())){
                                userIds.add(gm.getUserIdentifier());
                                selectedFriends.add(gm);
                            }
                        }
                        if(progressDialog == null ){
                            progressDialog = new LoadingDialog2(ShareLinkToFriendAc2.this);
                        }
                        progressDialog.setMessage("数据提交中,请稍后...");
                        progressDialog.show();
                        extractPresenter = new ExtractUrlPresenter(ShareLinkToFriendAc2.this,url,YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/message.php");
                        extractPresenter.extractUrl();

                        if(!TextUtils.isEmpty(getIntent().getStringExtra("content"))){
                            sendTextMessage(getIntent().getStringExtra("content"));
                        }
                    } else {
                        // No friend has been tapped since the listeners were attached, so nothing
                        // is sent and no dialog is shown.
                        Toast.makeText(getApplicationContext(),"请至少选择一位好友!",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Toggles every friend at once and refills partialSelected with all friends before
            // either branch. A later switch into select-all mode then starts from the full set.
            checkedLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(!partialSelected.isEmpty()){
                        partialSelected.clear();
                    }
                    partialSelected.addAll(allFriends);
                    // Turning off unchecks every friend, sets a new adapter so the rows redraw,
                    // and resets the count to 0. The item listener set by the other branch stays
                    // in place.
                    if (allChecked) {
                        allChecked = false;
                        updateCheckAllView();
                        for(GroupMember groupMember : allFriends){
                            groupMember.setChecked(false);
                        }
                        adapter = new GroupBuildAdapter(ShareLinkToFriendAc2.this, allFriends);
                        listView.setAdapter(adapter);
                        countText.setText("0");
                        allSelected = false;

                    } else {
                        checkedImage.setImageResource(R.drawable.group_build_checkbox_normal);
                        allChecked = true;
                        Logger.log(logTag, "all select ");
                        updateCheckAllView();
                        for(GroupMember groupMember : allFriends){
                            groupMember.setChecked(true);
                        }
                        adapter = new GroupBuildAdapter(ShareLinkToFriendAc2.this, allFriends);
                        listView.setAdapter(adapter);
                        countText.setText(allFriends.size()+"");
                        allSelected = true;
                        // Replaces the normal item listener until setupListeners runs again. From
                        // then on, taps update currentCount and partialSelected instead of
                        // selectedCount and selectedItems.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                            @Override
                            public void onItemClick(AdapterView<?> paren, View view, int position, long id) {
                                Object obj = listView.getItemAtPosition(position);
                                if (obj instanceof GroupMember) {
                                    Logger.log(logTag, "XXXXXXX");
                                    GroupMember groupMember = (GroupMember) obj;

                                    // The first tap after select-all leaves all-selected mode and
                                    // removes the tapped friend from partialSelected. The check
                                    // below then unchecks that friend, since it was checked.
                                    if (allSelected) {
                                        Logger.log(logTag, "all select 2 select part ");
                                        allSelected = false;
                                        allChecked = false;
                                        partialSelected.remove(groupMember);
                                        updateCheckAllView();
                                    }
                                    // Same capped read of countText as the normal listener. The
                                    // result goes into currentCount.
                                    currentCount = Integer.valueOf(countText.getText().toString().trim())>allFriends.size()?allFriends.size():Integer.valueOf(countText.getText().toString().trim());
                                    if(!partialSelect){
                                        partialSelect = true;
                                    }
                                    ImageView cbox = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                                    if (groupMember.isChecked()) {
                                        groupMember.setChecked(false);
                                        cbox.setImageResource(R.drawable.group_build_checkbox_normal);
                                        // Same as currentCount >= 1, so the count stops at 0.
                                        if(currentCount>1 || currentCount==1){
                                            currentCount--;

                                        }
                                        if(!allSelected){
                                            partialSelected.remove(groupMember);
                                        }
                                    } else {
                                        groupMember.setChecked(true);
                                        cbox.setImageResource(R.drawable.group_build_checkbox_pressed);
                                        currentCount++;
                                        if(!allSelected && !partialSelected.contains(groupMember)){
                                            partialSelected.add(groupMember);
                                        }
                                    }
                                    countText.setText(currentCount+"");
                                    Logger.log(logTag, "XXXXXXXinfoTmp.size()"+partialSelected.size());
                                    // A count equal to the friend count returns to all-selected
                                    // mode and clears partialSelect. For example, with 4 friends,
                                    // select all (4), tap one (3, partial), tap it again (4): send
                                    // then goes to allFriends.
                                    if(allFriends.size() == currentCount){
                                        Logger.log(logTag," select part 2 all select ");
                                        allSelected = true;
                                        partialSelect = false;
                                        allChecked = true;
                                        updateCheckAllView();
                                    }






                                }
                            }
                        });
                    }
                }
            });


        } catch (Exception e) {
            Logger.log(logTag,e.toString());
        }
    }

    /**
     * The icon and label follow allChecked alone. The label offers the opposite action, "select
     * none" when all are checked.
     */
    private void updateCheckAllView() {
        if (allChecked) {
            checkedImage.setImageResource(R.drawable.group_build_checkbox_pressed);
            checkedText.setText("全不选");
        } else {
            checkedImage.setImageResource(R.drawable.group_build_checkbox_normal);
            checkedText.setText("全选");
        }

    }

    /**
     * Server success path. Only entries whose getType() is 0 are kept, and entries with no
     * identifier or with the user's own identifier are dropped. Each non-empty result replaces the
     * adapter, re-attaches the handlers and resets selectedItems.
     */
    @Override
    public void onFriendListLoaded(ArrayList<GroupMember> friends) {
        try {

            List<GroupMember> tempData = new ArrayList<>();
            for(GroupMember cf : friends){
                if(cf.getType() == 0){
                    if(!TextUtils.isEmpty(cf.getUserIdentifier()) && !cf.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())){//排除自己
                        tempData.add(cf);
                    }
                }
            }
            if(tempData.size() > 0 ){
                adapter = new GroupBuildAdapter(ShareLinkToFriendAc2.this, tempData);
                listView.setAdapter(adapter);
                setupListeners();

                if(!allFriends.isEmpty()){
                    allFriends.clear();
                }
                allFriends.addAll(tempData);
            }
        } catch (Exception e) {
            Logger.log(logTag,e.toString());
        }

    }

    /**
     * Shows the server's "message" field, then falls back to the local store exactly as the
     * offline path does.
     */
    @Override
    public void onFriendListError(String message) {
        try {

            Toast.makeText(ShareLinkToFriendAc2.this,JsonHelper.getString2(message, "message"),Toast.LENGTH_SHORT).show();
            //本地数据库加载好友列表
            if(YjbApplication.messageDao == null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
            }
            // Same background query and main-thread filtering as in loadFriends.
            new AsyncTask<Void, Void, List<GroupMember>>(){
                @Override
                protected List<GroupMember> doInBackground(Void... params) {
                    return YjbApplication.messageDao.queryFriends();
                }

                @Override
                protected void onPostExecute(List<GroupMember> messages) {
                    onMessagesLoaded(messages);
                }
                protected void onMessagesLoaded(List<GroupMember> messages) {
                    try {
                        List<GroupMember> tempData = new ArrayList<>();
                        for(GroupMember cf : messages){
                            if(cf.getType() == 0){
                                if(!TextUtils.isEmpty(cf.getUserIdentifier()) && !cf.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())){
                                    tempData.add(cf);
                                }
                            }
                        }
                        if(tempData.size()>0){
                            adapter = new GroupBuildAdapter(ShareLinkToFriendAc2.this, tempData);
                            listView.setAdapter(adapter);
                            setupListeners();

                            if(!allFriends.isEmpty()){
                                allFriends.clear();
                            }
                            allFriends.addAll(tempData);
                        }
                    } catch (Exception e) {
                        Logger.log(logTag,e.toString());
                    }
                }
            }.execute();
        } catch (Exception e) {
            Logger.log(logTag,e.toString());
        }

    }

    /**
     * Shows the server message, reads group_id from the nested "data" object, passes it to
     * GroupMsgUtils.sendGroupDelete and closes the screen. An exception is only logged, and the
     * screen then stays open.
     */
    @Override
    public void onCreateGroupSuccess(String message) {
        try {

            Toast.makeText(ShareLinkToFriendAc2.this,JsonHelper.getString2(message, "message"),Toast.LENGTH_SHORT).show();

            String tempData = JsonHelper.getString2(message, "data");
            String groupId = JsonHelper.getString2(tempData,"group_id");

            GroupMsgUtils.sendGroupDelete(groupId);

            finish();
        } catch (Exception e) {
            Logger.log(logTag,e.toString());
        }


    }

    /**
     * Only shows the "message" field of the reply. Nothing is retried.
     */
    @Override
    public void onCreateGroupError(String message) {
        try {
            Toast.makeText(ShareLinkToFriendAc2.this,JsonHelper.getString2(message, "message"),Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.log(logTag,e.toString());
        }

    }

    /**
     * Runs when the link lookup returns. It builds one share message per recipient, using title,
     * content and image from the reply, and sends them as one batch. The progress dialog is closed
     * in the finally block whatever happens.
     */
    @Override
    public void onExtractUrlSuccess(String data) { //分享消息发送
        try{
            Logger.log(logTag,"title="+JsonHelper.getString2(data,"title"));
            Logger.log(logTag,"content="+JsonHelper.getString2(data,"content"));
            Logger.log(logTag,"image="+JsonHelper.getString2(data,"image"));

            String title = JsonHelper.getString2(data,"title");
            // Missing content falls back to a fixed bracketed label, and a missing image falls
            // back to the app's logo from assets. The share message therefore always has text and
            // a picture.
            String content = TextUtils.isEmpty(JsonHelper.getString2(data,"content"))?"["+"赢金宝分享"+"]":JsonHelper.getString2(data,"content");
            String image = TextUtils.isEmpty(JsonHelper.getString2(data,"image"))?"assets://logo_icon":JsonHelper.getString2(data,"image");

            recipientIds = new ArrayList<>();
            personalMessages = new ArrayList<>();

            ArrayList<GroupMember> tmpArray = new ArrayList<>();
            // An empty recipient list shows a toast and returns early. The finally block still
            // cancels the lookup and closes the dialog.
            if(allSelected){
                tmpArray.addAll(allFriends);
                if(allFriends.isEmpty()){    //判断所选组是否为空
                    Toast.makeText(getApplicationContext(),"请至少选中一位好友",Toast.LENGTH_SHORT).show();
                    return;
                }
            }else {
                tmpArray.addAll(selectedFriends);
                if(selectedFriends.isEmpty()){
                    Toast.makeText(getApplicationContext(),"请至少选中一位好友",Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Each recipient gets a new ChatMessage, and personalMessage is left pointing at the
            // last one. Recipient ids and messages are added in the same order.
            for(GroupMember cf : tmpArray){
                recipientIds.add(cf.getUserIdentifier());
                personalMessage = new ChatMessage();

                personalMessage.setSendShareMsg(true);
                personalMessage.setMessage(content);
                personalMessage.setNickname(spUtil.getNick());
                personalMessage.setUserId(spUtil.getUserId());
                personalMessage.setFrom(spUtil.getUserId());
                // The shown recipient name falls back from remark to nickname to account, and then
                // to a fixed placeholder. This way setTo never gets an empty value.
                personalMessage.setTo(!TextUtils.isEmpty(cf.getRemark()) ? cf.getRemark() : (!TextUtils.isEmpty(cf.getNickname()) ? cf.getNickname() : (!TextUtils.isEmpty(cf.getAccount()) ? cf.getAccount() : "赢金宝土豪金不存在")));
                personalMessage.setTouserid(cf.getUserIdentifier());
                personalMessage.setFrouserid(spUtil.getUserIdentifier());
                // setNickname is called twice. The value from getNickName here overwrites the
                // earlier getNick value.
                personalMessage.setNickname(spUtil.getNickName());
                personalMessage.setMsgId(spUtil.getUserId());
                personalMessage.setUrlTitle(title);
                personalMessage.setUrlBlog(url);
                personalMessage.setImage(image);
                personalMessage.setHeadImg(spUtil.getHeadImageUrl());
                personalMessage.setType(1);
                personalMessage.setMsgType("7");  //分享消息
                personalMessage.setReaded(true);
                // The local millisecond time is a temporary id, replaced by the server's
                // message_id in onMultiMsgSent.
                personalMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                personalMessage.setMsgSendStatus(true);
                personalMessage.setMsgSending(true);
                // The time is formatted and then parsed back, which cuts it to whole seconds. For
                // example, a time ending in .750 seconds is stored ending in .000.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sdf.parse(sdf.format(System.currentTimeMillis()));
                    personalMessage.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    personalMessage.setShowTimeStr(TimeUtil.formatShowTime(sdf.format(personalMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Logger.log(logTag,"share  personal msg ....");
                personalMessages.add(personalMessage);


            }



            // Type "7" marks a share message. The result arrives in onMultiMsgSent or
            // onSendMultiMsgFailed.
            sharedMsgSender = new SendMutilMsgPresenter(ShareLinkToFriendAc2.this,spUtil.getUserIdentifier(),recipientIds,1, content,
                    image,"","7",title,url,spUtil.getUserId(),"Android","api/message.php");
            // start sends the whole batch. The reply arrives later in onMultiMsgSent or in
            // onSendMultiMsgFailed.
            sharedMsgSender.start();

        } catch (Exception e) {
            Logger.log(logTag,e.toString());
        }finally {
            // 取消所有相关操作
            if (extractPresenter != null) {
                extractPresenter.cancel();
                extractPresenter = null;
            }

            // 关闭进度对话框
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    }

    /**
     * A failed lookup sends no share and does not retry. Only "sendError" is logged, and any other
     * message passes silently. A text already started in sendTextMessage still goes ahead.
     */
    @Override
    public void onExtractUrlError(String message) {
        try {
            // 超时只记录日志，不通过Toast显示
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                Logger.log(logTag, "获取链接信息请求超时");

            }

        } catch (Exception e) {
            Logger.log(logTag, e.toString());

        } finally {
            // Unlike the success path, the presenter reference is only cleared here and is not
            // cancelled.
            if (extractPresenter != null) {
                extractPresenter = null;
            }

            // 关闭进度对话框
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Cancels a pending link lookup and dismisses a showing dialog. Android reports a leaked
     * window if a dialog is still showing when its activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (extractPresenter != null) {
            extractPresenter.cancel();
            extractPresenter = null;
        }

        // 关闭进度对话框
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Acts on personalMessage alone. It takes message_id and create_time from the nested "data"
     * object, and create_time is read as seconds, so "90" becomes 90000 ms. The time is then cut
     * to whole seconds as in onExtractUrlSuccess.
     */
    @Override
    public void onSendSuccess(String data) {
        try {
            personalMessage.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(data, "data"), "message_id")));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(sdf.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(data, "data"), "create_time"))*1000));
            Logger.log(logTag,"send time------>"+TimeUtil.formatShowTime(sdf.format(date)));
            personalMessage.setDate(date);
            try {
                personalMessage.setShowTimeStr(TimeUtil.formatShowTime(sdf.format(date)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            personalMessage.setMsgSendStatus(true);
            personalMessage.setMsgSending(false);
            // Passes the sender id, the recipient id and the new server id to
            // MessageUtils.sendMessageType04.
            MessageUtils.sendMessageType04(spUtil.getUserIdentifier(),personalMessage.getTouserid(),personalMessage.getMsgIdAlt());
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }
            boolean isRefresh = false; //标识是否为刷新操作

            // The store is written only when it already holds this message. A message it does not
            // contain is not inserted.
            if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), personalMessage)) {
                isRefresh = true;

            } else {
                isRefresh = false;

            }

            if (isRefresh) {
                YjbApplication.messageDao.updateMessage(spUtil.getUserId(), personalMessage);
            }

            //发布转发消息
            YjbApplication.getInstance().forward = true;
            Toast.makeText(getApplicationContext(),"发送成功",Toast.LENGTH_SHORT).show();

            Logger.log(logTag,"分享成功1");
            // Any exception in the steps above skips to the catch block, which does the same
            // clean-up.
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag,"send msg error------"+e.toString());
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
            }

        }
    }

    /**
     * Only the exact message "sendError" marks personalMessage as failed, updates the store and
     * shows the failure toast. Any other message only clears pendingTask.
     */
    @Override
    public void onSendError(String message) {
        try {
            if(!TextUtils.isEmpty(message) && message.equals("sendError")) {
                personalMessage.setMsgSendStatus(false);
                personalMessage.setMsgSending(false);
                personalMessage.setMsgId(spUtil.getUserId());
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }

                boolean isRefresh = false; //标识是否为刷新操作

                if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), personalMessage)) {
                    isRefresh = true;

                } else {
                    isRefresh = false;

                }

                if (isRefresh) {
                    YjbApplication.messageDao.updateMessage(spUtil.getUserId(), personalMessage);
                }
                Toast.makeText(getApplicationContext(),"转发失败",Toast.LENGTH_SHORT).show();
                YjbApplication.getInstance().forward = true;
                Logger.log(logTag,"消息发送失败显示.........");
            }
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag,"send msg error------"+e.toString());
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
            }

        }
    }

    /**
     * Sends the given text as type "1" to the same recipients as the share, with no link fields.
     * An empty recipient list returns without a toast. Results arrive in onSuccess or onError.
     */
    private void sendTextMessage(String text) {
        try {
            Logger.log(logTag,"*************sendTextMsg=================="+text);

            recipientUserIds = new ArrayList<>(); //接收用户ids
            textMessages = new ArrayList<>();

            ArrayList<GroupMember> temp = new ArrayList<>();

            // As in onExtractUrlSuccess, allSelected chooses between allFriends and
            // selectedFriends. Both must be filled before the send handler calls this method.
            if(allSelected){
                temp.addAll(allFriends);
                if(temp.isEmpty()){
                    return;
                }
            }else {
                temp.addAll(selectedFriends);
                if(selectedFriends.isEmpty()){
                    return;
                }
            }

            for(GroupMember cf : temp){
                recipientUserIds.add(cf.getUserIdentifier());
                ChatMessage message = new ChatMessage();
                message.setSending(true);
                message.setMessage(text);
                message.setNickname(spUtil.getNick());
                message.setUserId(spUtil.getUserId());
                message.setFrom(spUtil.getUserId());
                message.setTo(!TextUtils.isEmpty(cf.getRemark()) ? cf.getRemark() : (!TextUtils.isEmpty(cf.getNickname()) ? cf.getNickname() : (!TextUtils.isEmpty(cf.getAccount()) ? cf.getAccount() : "赢金宝土豪金不存在")));
                message.setTouserid(cf.getUserIdentifier());
                message.setFrouserid(spUtil.getUserIdentifier());
                message.setNickname(spUtil.getNickName());
                message.setMsgId(spUtil.getUserId());
                message.setHeadImg(spUtil.getHeadImageUrl());
                message.setType(1);
                message.setMsgType("1");
                message.setReaded(true);
                // Temporary id from the local clock. onSuccess replaces it with the server's
                // message_id for the matching recipient.
                message.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                message.setMsgSendStatus(true);
                message.setMsgSending(true);
                // Same cut to whole seconds as for the share messages.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sdf.parse(sdf.format(System.currentTimeMillis()));
                    message.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    message.setShowTimeStr(TimeUtil.formatShowTime(sdf.format(message.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                textMessages.add(message);

            }

            // The empty strings fill the image and link fields, which a plain text message does
            // not use.
            variantSender = new SendMutilMsgVariantPresenter(ShareLinkToFriendAc2.this,spUtil.getUserIdentifier(),recipientUserIds,1,text,
                    "","","1","","",spUtil.getUserId(),"Android","api/message.php");
            variantSender.start();


        } catch (Exception e) {
            Logger.log(logTag,e.toString());
        }

    }

    /**
     * Parses the "data" array into LabelledValue entries: name holds message_id, value holds
     * recv_id and extra holds create_time. Each local share message takes the first entry whose
     * recv_id equals its recipient, whatever the order. For example, for A and B, a reply listing
     * B with id 11 and then A with id 10 gives A id 10 and B id 11. A message with no matching
     * entry keeps its temporary id and stays marked as sending.
     */
    @Override
    public void onMultiMsgSent(String data) { //分享消息
        try {
            JSONArray payLoad = new JSONArray(JsonHelper.getString2(data,"data"));

            List<LabelledValue> messageLists = new ArrayList<>();
            for(int i = 0 ; i < payLoad.length(); i++){
                LabelledValue valueItem = new LabelledValue();
                JSONObject item = (JSONObject) payLoad.get(i);
                valueItem.name = JsonHelper.getString2(item.toString(),"message_id"); //messageid
                valueItem.value = JsonHelper.getString2(item.toString(),"recv_id"); //touserid
                valueItem.extra = JsonHelper.getString2(item.toString(),"create_time"); //timestamp

                messageLists.add(valueItem);
            }

            for(ChatMessage cm : personalMessages){
                for(LabelledValue lv : messageLists){
                    if(cm.getTouserid().equals(lv.value)){
                        cm.setMsgIdAlt(lv.name);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // create_time is in seconds and is multiplied by 1000 for the formatter.
                        // Long.parseLong throws on a missing or non-numeric value, which ends the
                        // whole loop in the catch block.
                        Date date = sdf.parse(sdf.format(Long.parseLong(lv.extra)*1000));
                        Logger.log(logTag,"send time------>"+TimeUtil.formatShowTime(sdf.format(date)));
                        cm.setDate(date);
                        try {
                            cm.setShowTimeStr(TimeUtil.formatShowTime(sdf.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        cm.setMsgSendStatus(true);
                        cm.setMsgSending(false);
                        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(),cm.getTouserid(),cm.getMsgIdAlt());
                        // 通过静态回调更新
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().updateMessage(cm);
                        }

                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        }
                        boolean isRefresh = false; //标识是否为刷新操作

                        // As in onSendSuccess, the store is changed only for messages it already
                        // holds.
                        if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), cm)) {
                            isRefresh = true;

                        } else {
                            isRefresh = false;

                        }

                        if (isRefresh) {
                            YjbApplication.messageDao.updateMessage(spUtil.getUserId(), cm);
                        }



                        // Stops at the first match, so duplicate entries for one recipient are
                        // ignored.
                        break;
                    }
                }
            }

            //发布转发消息
            YjbApplication.getInstance().shareType = true;
            Toast.makeText(getApplicationContext(),"发送成功",Toast.LENGTH_SHORT).show();

            Logger.log(logTag,"分享成功2");
            // finish only schedules the close, so the sender below is still cancelled. Only a
            // successful share closes the screen; the text callbacks never do.
            finish();
            if (sharedMsgSender != null) {
                sharedMsgSender.cancel();
                sharedMsgSender = null;
            }
        } catch (Exception e) {
            Logger.log(logTag,"send msg error------"+e.toString());
            if (sharedMsgSender != null) {
                sharedMsgSender.cancel();
                sharedMsgSender = null;
            }

        }

    }

    /**
     * For "sendError", every share message is marked failed and updated in the store, with no
     * toast. Any other failure shows the server's "message" field. The screen stays open either
     * way.
     */
    @Override
    public void onSendMultiMsgFailed(String message) { //分享消息失败
        try {
            if(!TextUtils.isEmpty(message) && message.equals("sendError")) {
                for(ChatMessage cm : personalMessages) {
                    cm.setMsgSendStatus(false);
                    cm.setMsgSending(false);
                    cm.setMsgId(spUtil.getUserId());
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    }

                    boolean isRefresh = false; //标识是否为刷新操作

                    if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), cm)) {
                        isRefresh = true;

                    } else {
                        isRefresh = false;

                    }

                    if (isRefresh) {
                        YjbApplication.messageDao.updateMessage(spUtil.getUserId(), cm);
                    }

                }
                YjbApplication.getInstance().shareType = true;

                Logger.log(logTag,"消息发送失败显示.........");
            }else {
                Toast.makeText(getApplicationContext(),JsonHelper.getString2(message,"message"),Toast.LENGTH_SHORT).show();
            }

            if (sharedMsgSender != null) {
                sharedMsgSender.cancel();
                sharedMsgSender = null;
            }
        } catch (Exception e) {
            Logger.log(logTag,"send msg error------"+e.toString());
            if (sharedMsgSender != null) {
                sharedMsgSender.cancel();
                sharedMsgSender = null;
            }

        }
    }

    /**
     * Same matching and store update as onMultiMsgSent, applied to textMessages. It shows no toast
     * and does not close the screen, so the share result decides when the screen closes.
     */
    @Override
    public void onSuccess(String data) { //文字消息
        try {
            JSONArray payLoad = new JSONArray(JsonHelper.getString2(data,"data"));

            List<LabelledValue> messageLists = new ArrayList<>();
            for(int i = 0 ; i < payLoad.length(); i++){
                LabelledValue valueItem = new LabelledValue();
                JSONObject item = (JSONObject) payLoad.get(i);
                valueItem.name = JsonHelper.getString2(item.toString(),"message_id"); //messageid
                valueItem.value = JsonHelper.getString2(item.toString(),"recv_id"); //touserid
                valueItem.extra = JsonHelper.getString2(item.toString(),"create_time"); //timestamp

                messageLists.add(valueItem);
            }

            for(ChatMessage cm : textMessages){
                for(LabelledValue lv : messageLists){
                    if(cm.getTouserid().equals(lv.value)){
                        cm.setMsgIdAlt(lv.name);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = sdf.parse(sdf.format(Long.parseLong(lv.extra)*1000));
                        Logger.log(logTag,"send time------>"+TimeUtil.formatShowTime(sdf.format(date)));
                        cm.setDate(date);
                        try {
                            cm.setShowTimeStr(TimeUtil.formatShowTime(sdf.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        cm.setMsgSendStatus(true);
                        cm.setMsgSending(false);
                        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(),cm.getTouserid(),cm.getMsgIdAlt());
                        // 通过静态回调更新
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().updateMessage(cm);
                        }
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        }
                        boolean isRefresh = false; //标识是否为刷新操作

                        if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), cm)) {
                            isRefresh = true;

                        } else {
                            isRefresh = false;

                        }

                        if (isRefresh) {
                            YjbApplication.messageDao.updateMessage(spUtil.getUserId(), cm);
                        }

                        break;
                    }
                }
            }
            YjbApplication.getInstance().shareType = true;

            if (variantSender != null) {
                variantSender.cancel();
                variantSender = null;
            }
        } catch (Exception e) {
            Logger.log(logTag,"send msg error------"+e.toString());
            if (variantSender != null) {
                variantSender.cancel();
                variantSender = null;
            }

        }
    }

    /**
     * Same failure handling as onSendMultiMsgFailed, applied to textMessages. It shows no toast,
     * and a message other than "sendError" only cancels the sender.
     */
    @Override
    public void onError(String message) { //文字消息失败
        try {
            if(!TextUtils.isEmpty(message) && message.equals("sendError")) {
                for(ChatMessage cm : textMessages) {
                    cm.setMsgSendStatus(false);
                    cm.setMsgSending(false);
                    cm.setMsgId(spUtil.getUserId());
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    }

                    boolean isRefresh = false; //标识是否为刷新操作

                    if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), cm)) {
                        isRefresh = true;

                    } else {
                        isRefresh = false;

                    }

                    if (isRefresh) {
                        YjbApplication.messageDao.updateMessage(spUtil.getUserId(), cm);
                    }

                }
                YjbApplication.getInstance().shareType = true;

                Logger.log(logTag,"消息发送失败显示.........");
            }

            if (variantSender != null) {
                variantSender.cancel();
                variantSender = null;
            }
        } catch (Exception e) {
            Logger.log(logTag,"send msg error------"+e.toString());
            if (variantSender != null) {
                variantSender.cancel();
                variantSender = null;
            }

        }
    }

    // 单个回调接口
    public interface MessageUpdateListener {
        /**
         * Called once for each message matched in onMultiMsgSent or onSuccess, after its server
         * id, time and sent status are set.
         */
        void updateMessage(ChatMessage message);
    }

    //设置消息回调
    public static void setCallback(MessageUpdateListener callback) {
        // Wraps the listener in a new weak reference, replacing any earlier one. The caller must
        // keep its own strong reference, or updates stop once the listener is collected.
        callbackRef = new WeakReference<>(callback);
    }


}

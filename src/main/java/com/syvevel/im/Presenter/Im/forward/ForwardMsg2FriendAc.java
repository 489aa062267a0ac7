/*
 * Shows the current user's friends as a checkable list, lets the user pick receivers one by one or
 * through a select-all toggle, and forwards the intent's url extra to them as one batch of link
 * messages, followed by a second batch carrying the optional note extra. The friend list comes
 * from the server when the network is up and from the local message store otherwise or on a server
 * error; every path filters the same way, rebuilds the adapter, binds the listeners and refills
 * allMemberList. Selection is spread over selectAll, checkAll, partialSelect, clickedMessages,
 * infoTmp and selectedMessages, and the running count lives as text in countTv. On confirm,
 * sendShareMessages and sendTextMessage build one local ChatMessage per receiver and start a batch
 * presenter. Their callbacks match reply entries by recv_id, stamp the server id and time, notify
 * through MessageUtils, store each message in the shared DAO, set the application's forward flag
 * and close the screen.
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
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance acts as the callback target for friend-list, group-creation, link-extraction,
 * single-send and both batch-send replies, so every callback works on fields that earlier steps in
 * this same activity have filled.
 */
public class ForwardMsg2FriendAc extends Activity implements FriendListCallback, ShareCallback, FriendListView, BatchSendCallback, SendMutilMsgView, SendMutilMsgVariantView {
    private ListView listView ;
    private List<ContactItem> itemList ;
    private ContactItem item ;
    private GroupBuildAdapter adapter ;
    private ImageView back;
    private LinearLayout determine ;
    /**
     * True while every member of allMemberList counts as chosen; both send methods then take the
     * whole of allMemberList instead of selectedMessages.
     */
    protected boolean selectAll ;
    private static final String TAG = "ForwardMsg2FriendAc";
    private GetFriendListPresenter friendRequest;
    private SharePreferenceUtil spUtil ;
    private TextView countTv ;
    /**
     * Receiver ids for the link batch, rebuilt on each sendShareMessages call.
     */
    private ArrayList<String> receiverIds;
    private ChatMessage personalMsg ;
    /**
     * Local copies of the link messages, one per receiver, which onMultiMsgSent and
     * onSendMultiMsgFailed update and store.
     */
    private ArrayList<ChatMessage> sentMsgs ;
    /**
     * Receiver ids and local copies for the note batch, kept apart from the link batch so the two
     * requests and their replies do not overwrite each other's lists.
     */
    private ArrayList<String> textReceiverIds;
    private ArrayList<ChatMessage> textMsgs ;
    private String shareUrl;
    private SendMutilMsgPresenter shareSender;
    private SendMutilMsgVariantPresenter textSender;
    protected ExtractUrlPresenter linkPresenter;
    protected GroupMember message;
    /**
     * Each member tapped at least once in the normal item listener, whether now checked or not;
     * the confirm handler keeps only the checked ones. Stays null until bindListeners runs.
     */
    private List<GroupMember> clickedMessages = null;
    /**
     * Checked members gathered by the confirm handler; both send methods read it whenever
     * selectAll is false, so it must be built before they run in that state.
     */
    private ArrayList<GroupMember> selectedMessages;
    /**
     * Running count for the normal item listener, re-read from countTv on every tap.
     */
    private int checkedCount = 0;
    /**
     * Drives the select-all icon and label in updateSelectAllState and decides which branch the
     * select-all button takes on its next tap.
     */
    private boolean checkAll = false;
    /**
     * The filtered friends currently shown; cleared and refilled, never appended to, each time a
     * list loads.
     */
    private List<GroupMember> allMemberList = new ArrayList<>();
    /**
     * Set by the first tap in the select-all item listener; the confirm handler then builds the
     * selection from infoTmp.
     */
    protected  boolean partialSelect = false ;
    /**
     * Running count for the select-all item listener, boxed and re-read from countTv on every tap.
     */
    protected Integer pendingCount;
    /**
     * Copy of allMemberList taken on each select-all tap, then shrunk or grown by taps in the
     * select-all item listener.
     */
    private List<GroupMember> infoTmp = new ArrayList<>();
    private LinearLayout checkAllLin;
    private ImageView checkAllIv;
    private TextView checkAllTv;
    private SendMsgPresenter shareTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All views are looked up before loadData runs, because it writes countTv and attaches
        // listeners to listView and back.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_link_to_friend);
        listView = (ListView)findViewById(R.id.group_build_listview);
        back = (ImageView)findViewById(R.id.group_build_back);
        determine = (LinearLayout)findViewById(R.id.group_build_onclick);
        countTv = (TextView)findViewById(R.id.count);
        spUtil = YjbApplication.getInstance().getSpUtil() ;
        checkAllLin = (LinearLayout)findViewById(R.id.share_to_friend_checked_lin);
        checkAllIv = (ImageView)findViewById(R.id.share_to_friend_checked_iv) ;
        checkAllTv = (TextView)findViewById(R.id.share_to_friend_checked_tv) ;
        loadData();
    }

    private void loadData(){
        try{
            // Content of every forwarded link message; null when the intent carries no url extra.
            shareUrl = getIntent().getStringExtra("url");
            // The two true flags make the image loader pause while the list is scrolled and while
            // it flings.
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            // Starts at 0; both item listeners parse this text back as the count, so it must
            // always hold a plain integer.
            countTv.setText(checkedCount+"");
            if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
                // The reply arrives later in onFriendListLoaded, or in onFriendListError, which
                // falls back to the local store.
                friendRequest = new GetFriendListPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/friend.php");
                friendRequest.getFriendList();
            }else{
                // The shared DAO is created on first use for the current user id; the same null
                // check guards every DAO access in this activity.
                if(YjbApplication.messageDao==null){
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
                }
                //查询本地存储好友列表
                //展示查询结果
                new AsyncTask(){
                    // The query runs in doInBackground off the main thread, and onPostExecute
                    // hands the list to showMessages on the UI thread, where the adapter and views
                    // may be touched.
                    @Override
                    protected void onPostExecute(Object o) {
                        showMessages((List<GroupMember>) o);
                    }

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        return loadMessages((Void[]) objects);
                    }

                    protected List<GroupMember> loadMessages(Void... param) {
                        //查询本地存储好友列表
                        return YjbApplication.messageDao.queryFriends();
                    }

                    protected void showMessages(List<GroupMember> messages) {
                        try{
                            List<GroupMember> memberInfoList = new ArrayList<GroupMember>();
                            // Only entries of type 0 are kept, and the current user and members
                            // without an identifier are left out.
                            for(GroupMember msg:messages){
                                if(msg.getType()==0&&!TextUtils.isEmpty(msg.getUserIdentifier())&&!msg.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())){
                                    memberInfoList.add(msg);
                                }
                            }
                            // When no friend passes the filter nothing is shown and bindListeners
                            // is never called, so the confirm and select-all buttons have no
                            // listeners at all.
                            if(memberInfoList.size()>0){
                                adapter = new GroupBuildAdapter(ForwardMsg2FriendAc.this,memberInfoList);
                                listView.setAdapter(adapter);
                                bindListeners();
                                // Refilled in place so allMemberList holds exactly the members
                                // given to the new adapter.
                                if(!allMemberList.isEmpty()){
                                    allMemberList.clear();
                                }
                                allMemberList.addAll(memberInfoList);
                            }
                        }catch(Exception e){
                            Logger.log(TAG ,e.toString());
                        }
                    }
                }.execute(new Void[0]);

            }
            // Back simply closes the screen; no send is started or cancelled.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }catch(Exception e){
            Logger.log(TAG,e.toString());
        }
    }

    /**
     * Attaches the per-item toggle, the confirm handler and the select-all handler. It runs on
     * every list load, so clickedMessages starts empty again each time.
     */
    private void bindListeners(){
        try{
            clickedMessages = new ArrayList<>();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The count is parsed from countTv and capped at the member count: text 7
                        // with 5 members gives 5. This keeps the tap count in step after the
                        // select-all button has rewritten the text.
                        checkedCount =  Integer.valueOf(countTv.getText().toString().trim())>allMemberList.size()?allMemberList.size():Integer.valueOf(countTv.getText().toString().trim());
                        // Rows come from the adapter; a tap on anything that is not a GroupMember
                        // is ignored.
                        Object obj = listView.getItemAtPosition(i);
                        if(obj instanceof GroupMember){
                            GroupMember info = (GroupMember)obj;
                            // Only the tapped row's checkbox image is swapped; the adapter is not
                            // refreshed, and the member's checked flag carries the state for later
                            // redraws.
                            ImageView image = (ImageView)view.findViewById(R.id.group_build_checkbox_normal);
                            if(info.isChecked()){
                                info.setChecked(false);
                                image.setImageResource(R.drawable.group_build_checkbox_normal);
                                // Decrements only from 1 or more, so the count never drops below
                                // zero.
                                if(checkedCount>1||checkedCount==1){
                                    checkedCount--;
                                }

                            }else{
                                info.setChecked(true);
                                image.setImageResource(R.drawable.group_build_checkbox_pressed);
                                checkedCount++;
                            }
                            countTv.setText(checkedCount+"");

                            // Equal to the member count turns the select-all icon on; below it
                            // turns it off. A count above the size, for example 6 after tapping an
                            // unchecked row when the capped count was already 5 of 5, matches
                            // neither check and leaves the state unchanged.
                            if( allMemberList.size() == checkedCount) {
                                Logger.log(TAG," select part 2 all select ");
                                selectAll = true ;
                                checkAll = true ;
                                //全选
                                updateSelectAllState() ;
                            }

                            if( allMemberList.size() > checkedCount) {
                                Logger.log(TAG," all select 2 select part  ");
                                selectAll = false ;
                                checkAll = false ;
                                //非全选
                                updateSelectAllState() ;
                            }

                            // Each member is recorded once, however many times it is tapped.
                            if (!clickedMessages.contains(info)){
                                clickedMessages.add(info);
                            }

                        }
                    }
            });

            // Confirm takes one of three paths: select-all sends to everyone, a selection broken
            // out of select-all uses infoTmp, and otherwise the tapped members are used. The link
            // batch always starts before the note batch.
            determine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every member of allMemberList gets the link; the note follows only when the
                    // intent has a non-empty note extra.
                    if(selectAll){
                        sendShareMessages();
                        if(!TextUtils.isEmpty(getIntent().getStringExtra("note"))) {
                            sendTextMessage(getIntent().getStringExtra("note"));
                        }
                    }else if(partialSelect&&infoTmp.size()>0){
                        // Reached after select-all was broken by a tap; the checked entries left
                        // in infoTmp become selectedMessages.
                        List<String> selectedList = new ArrayList<String>();
                        Logger.log(TAG,"全选转非全选状态下"+infoTmp.size());
                        selectedMessages = new ArrayList<GroupMember>();
                        for (GroupMember msg : infoTmp) {
                            // Members without an identifier are skipped, since the identifier is
                            // the receiver id sent to the server.
                            if (msg.isChecked()&&!TextUtils.isEmpty(msg.getUserIdentifier())) {
                                selectedList.add(msg.getUserIdentifier());
                                Logger.log(TAG,"全选转非全选状态下"+msg);
                                selectedMessages.add(msg);
                            }
                        }
                        sendShareMessages();
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("note"))) {
                            sendTextMessage(getIntent().getStringExtra("note"));
                        }
                    }else{
                        // If members were tapped but none is still checked, selectedMessages ends
                        // up empty and sendShareMessages shows the pick-a-friend toast itself.
                        if(clickedMessages.size()>0) {
                            List<String> selectedList = new ArrayList<String>();
                            selectedMessages = new ArrayList<GroupMember>();
                            for (GroupMember msg : clickedMessages) {
                                if (msg.isChecked()&&!TextUtils.isEmpty(msg.getUserIdentifier())) {
                                    selectedList.add(msg.getUserIdentifier());
                                    selectedMessages.add(msg);
                                }
                            }
                            sendShareMessages();
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("note"))) {
                                sendTextMessage(getIntent().getStringExtra("note"));
                            }
                        }else{
                            // Nothing was tapped yet, so no request is made.
                            Toast.makeText(getApplicationContext(),"请至少选择一位好友!",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });


            // Toggles between all and none. Choosing all also swaps in a second item listener that
            // tracks breaking out of select-all and returning to it.
            checkAllLin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // infoTmp is reset to a full copy of allMemberList on every tap of this
                    // button, so the partial-select path always starts from the whole list.
                    if(!infoTmp.isEmpty()){
                        infoTmp.clear();
                    }
                    infoTmp.addAll(allMemberList);
                        // checkAll true means everything was selected: this branch unchecks every
                        // member, redraws and resets the count text to 0. The item listener
                        // installed by an earlier select-all stays attached.
                        if (checkAll) {
                            checkAll = false;
                            updateSelectAllState() ;
                            //取消全选图标
                            for (GroupMember info : allMemberList) {
                                info.setChecked(false);
                            }
                            //刷新适配器
                            adapter = new GroupBuildAdapter(ForwardMsg2FriendAc.this, allMemberList);
                            // A new adapter makes every row redraw from the members' checked
                            // flags.
                            listView.setAdapter(adapter);
                            countTv.setText("0");
                            //全选状态置false;
                            selectAll = false;


                        } else {
                            // updateSelectAllState runs right after checkAll turns true, so the
                            // icon ends up in the pressed state.
                            checkAllIv.setImageResource(R.drawable.group_build_checkbox_normal);
                            //check all members;
                            checkAll = true;
                            Logger.log(TAG, "all select ");
                            updateSelectAllState();

                            // Every member is marked checked, and the count text becomes the
                            // member count.
                            for (GroupMember info : allMemberList) {
                                info.setChecked(true);
                            }

                            //刷新适配器
                            adapter = new GroupBuildAdapter(ForwardMsg2FriendAc.this, allMemberList);
                            listView.setAdapter(adapter);
                            countTv.setText(allMemberList.size() + "");
                            //全选状态置为true
                            selectAll = true;


                            //全选的情况下点击每个item 每点击一次，count自动刷新
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                // Installed only once select-all is chosen, replacing the normal
                                // toggle listener. It keeps infoTmp matched to the checked members
                                // and counts through pendingCount.
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    //全选状态下
                                    Object obj = listView.getItemAtPosition(i);
                                    if (obj instanceof GroupMember) {
                                        Logger.log(TAG,"XXXXXXX");
                                        GroupMember info = (GroupMember) obj;

                                        // The first tap after select-all leaves that state: flags
                                        // drop, the icon turns off and the tapped member leaves
                                        // infoTmp before its checked flag is toggled below.
                                        if (selectAll) {
                                            //全选转非全选状态
                                            Logger.log(TAG, "all select 2 select part ");
                                            selectAll = false;
                                            //全选转非全选后的状态
                                            checkAll = false;
                                            //去除全选情况下点击的位置
                                            infoTmp.remove(info);
                                            //非全选
                                            updateSelectAllState();
                                        }


                                        // Same capped read of countTv as in the normal listener.
                                        pendingCount = Integer.valueOf(countTv.getText().toString().trim())>allMemberList.size()?allMemberList.size():Integer.valueOf(countTv.getText().toString().trim());
                                        // From here on the confirm handler reads infoTmp instead
                                        // of clickedMessages.
                                        if(!partialSelect){
                                            partialSelect = true;
                                        }
                                        ImageView image = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                                        if (info.isChecked()) {
                                            info.setChecked(false);
                                            image.setImageResource(R.drawable.group_build_checkbox_normal);
                                            // Decrements only from 1 or more, so the count never
                                            // goes negative.
                                            if (pendingCount> 1||pendingCount==1) {
                                                pendingCount--;
                                            }
                                            // Out of select-all, infoTmp tracks the checked
                                            // members: an unchecked member is removed, and below a
                                            // checked one is added once.
                                            if(!selectAll) {
                                                infoTmp.remove(info);
                                            }
                                        } else {
                                            info.setChecked(true);
                                            image.setImageResource(R.drawable.group_build_checkbox_pressed);
                                            pendingCount++;
                                            if(!selectAll && !infoTmp.contains(info)) {
                                                infoTmp.add(info);
                                            }
                                        }
                                        countTv.setText(pendingCount + "");

                                        Logger.log(TAG,"XXXXXXXinfoTmp.size()"+infoTmp.size());

                                        // Example with 5 members: select all gives count 5;
                                        // tapping A unchecks it, count 4, infoTmp 4; tapping A
                                        // again checks it, count 5, A is added back, and this
                                        // check restores select-all and clears partialSelect.
                                        if (allMemberList.size()==pendingCount) {
                                            Logger.log(TAG, " select part 2 all select ");
                                            selectAll = true;
                                            //全选
                                            partialSelect = false;
                                            checkAll = true;
                                            updateSelectAllState();
                                        }
                                    }

                                }
                            });
                        }
                }
            });



        }catch(Exception e){
            Logger.log(TAG,e.toString());
        }
    }

    //点击全选按钮进行显示标志切换
    private void updateSelectAllState() {
        // Only reads checkAll, so callers set it first. True shows the pressed icon with the label
        // for clearing all; false shows the normal icon with the label for selecting all.
        if (checkAll){
            checkAllIv.setImageResource(R.drawable.group_build_checkbox_pressed);
            checkAllTv.setText("全不选");
        }
        else
        {   checkAllIv.setImageResource(R.drawable.group_build_checkbox_normal);
            checkAllTv.setText("全选");
        }
    }


    /**
     * Server list path. Two passes keep members of type 0 that have a non-empty identifier other
     * than the current user's, the same filter the local-store path applies in one condition.
     */
    @Override
    public void onFriendListLoaded(ArrayList<GroupMember> list) {
        try{
            List<GroupMember> memberInfoList = new ArrayList<GroupMember>();
            List<GroupMember> members = new ArrayList<GroupMember>();
            for(GroupMember msg:list){
                if(msg.getType()==0){
                    members.add(msg);
                }
            }
            for(GroupMember msg:members){
                if(!TextUtils.isEmpty(msg.getUserIdentifier())&&!msg.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())){
                    memberInfoList.add(msg);
                }
            }
            // As on the local path, an empty result leaves the list blank and binds no listeners.
            if(memberInfoList.size()>0){
                adapter = new GroupBuildAdapter(ForwardMsg2FriendAc.this,memberInfoList);
                listView.setAdapter(adapter);
                bindListeners();
                if(!allMemberList.isEmpty()){
                    allMemberList.clear();
                }
                allMemberList.addAll(memberInfoList);
            }
        }catch(Exception e){
            Logger.log(TAG ,e.toString());
        }
    }

    /**
     * Shows the message field of the error reply, then loads the locally stored friends exactly as
     * the offline branch of loadData does.
     */
    @Override
    public void onFriendListError(String error2) {
        try{
            Toast.makeText(this, JsonHelper.getString2(error2, "message"), Toast.LENGTH_SHORT).show();
            if(YjbApplication.messageDao==null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
            }
            //查询本地存储好友列表
            //展示查询结果
            new AsyncTask(){
                @Override
                protected void onPostExecute(Object o) {
                    showMessages((List<GroupMember>) o);
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    return loadMessages((Void[]) objects);
                }

                protected List<GroupMember> loadMessages(Void... param) {
                    //查询本地存储好友列表
                    return YjbApplication.messageDao.queryFriends();
                }

                protected void showMessages(List<GroupMember> messages) {
                    try{
                        List<GroupMember> memberInfoList = new ArrayList<GroupMember>();
                        for(GroupMember msg:messages){
                            if(msg.getType()==0&&!TextUtils.isEmpty(msg.getUserIdentifier())&&!msg.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())){
                                memberInfoList.add(msg);
                            }
                        }
                        if(memberInfoList.size()>0){
                            adapter = new GroupBuildAdapter(ForwardMsg2FriendAc.this,memberInfoList);
                            listView.setAdapter(adapter);
                            bindListeners();
                            if(!allMemberList.isEmpty()){
                                allMemberList.clear();
                            }
                            allMemberList.addAll(memberInfoList);
                        }
                    }catch(Exception e){
                        Logger.log(TAG ,e.toString());
                    }
                }
            }.execute(new Void[0]);
        }catch(Exception e){
            Logger.log(TAG ,e.toString());
        }
    }

    /**
     * Reads group_id from inside the data object of the reply, passes it to
     * GroupMsgUtils.sendGroupDelete and closes the screen.
     */
    @Override
    public void onCreateGroupSuccess(String response) {
        try{
            Toast.makeText(this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
            String groupId=JsonHelper.getString2(JsonHelper.getString2(response,"data"),"group_id");
            GroupMsgUtils.sendGroupDelete(groupId);
            finish();
        }catch(Exception e){
            Logger.log(TAG,e.toString());
        }
    }

    /**
     * Only shows the message field of the error reply.
     */
    @Override
    public void onCreateGroupError(String error) {
        try{
            Toast.makeText(this, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
        }catch(Exception e){
            Logger.log(TAG,e.toString());
        }
    }

    /**
     * The reply text is not read; this sends the link batch with whatever selection is current.
     */
    @Override
    public void onExtractUrlSuccess(String response) {
        sendShareMessages();
    }

    /**
     * Chooses the receivers from selectAll; with selectAll false it needs selectedMessages built
     * by the confirm handler. Any exception is logged and no request is started.
     */
    private void sendShareMessages() {
        try{
            ArrayList<GroupMember> checkedMsgs;
            receiverIds = new ArrayList<String>();
            sentMsgs = new ArrayList<ChatMessage>();
            checkedMsgs = new ArrayList<GroupMember>();
            if(selectAll){
                checkedMsgs.addAll(allMemberList);
                // An empty source shows a toast and returns before any message is built or request
                // sent.
                if(allMemberList.isEmpty()){
                    Toast.makeText(getApplicationContext(),"请至少选中一位好友",Toast.LENGTH_SHORT).show();
                    return;
                }
            }else{
                checkedMsgs.addAll(selectedMessages);
                if(selectedMessages.isEmpty()){
                    Toast.makeText(getApplicationContext(),"请至少选中一位好友",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            for(GroupMember msg:checkedMsgs){
                receiverIds.add(msg.getUserIdentifier());
                // personalMsg is overwritten on each pass, so after the loop it refers to the last
                // receiver's message only. onSendSuccess and onSendError update
                // that one message.
                personalMsg = new ChatMessage();
                personalMsg.setSending(true);
                personalMsg.setMessage(shareUrl);
                personalMsg.setNickname(spUtil.getNick());
                personalMsg.setUserId(spUtil.getUserId());
                personalMsg.setFrom(spUtil.getUserId());
                // Display name of the receiver: remark first, then nickname, then user name, and a
                // fixed string when all three are empty.
                personalMsg.setTo(!TextUtils.isEmpty(msg.getRemark()) ? msg.getRemark() : (!TextUtils.isEmpty(msg.getNickname()) ? msg.getNickname() : (!TextUtils.isEmpty(msg.getUserName()) ? msg.getUserName() : "示例土豪金不存在")));
                personalMsg.setTouserid(msg.getUserIdentifier());
                personalMsg.setFrouserid(spUtil.getUserIdentifier());
                // This second call replaces the nickname set above with the value of getNickName.
                personalMsg.setNickname(spUtil.getNickName());
                personalMsg.setMsgId(spUtil.getUserId());
                personalMsg.setHeadImg(spUtil.getHeadImageUrl());
                personalMsg.setType(1);
                personalMsg.setMsgType("1");
                personalMsg.setReaded(true);
                // Temporary local id from the current millisecond; onMultiMsgSent replaces it with
                // the server message_id when a reply entry matches this receiver.
                personalMsg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                personalMsg.setMsgSendStatus(true);
                personalMsg.setMsgSending(true);
                // Formatting and reparsing drops the milliseconds, so the stored date is exact to
                // the second: 12:00:05.789 becomes 12:00:05.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                try {
                    Date curDate=new  Date(System.currentTimeMillis());//获取当前时间
                    String   str   =   formatter.format(curDate);
                    Date   date   =  formatter.parse(str);
                    personalMsg.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    // The display time is derived from that date; number and parse errors are only
                    // printed and leave the field unset.
                    personalMsg.setShowTimeStr(TimeUtil.getShowTimeStr(formatter.format(personalMsg.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Logger.log(TAG, "share  personal msg ....");
                sentMsgs.add(personalMsg) ;

            }
            // A single request carries all receiver ids, and its reply arrives in onMultiMsgSent or
            // onSendMultiMsgFailed.
            shareSender = new SendMutilMsgPresenter(ForwardMsg2FriendAc.this, spUtil.getUserIdentifier(),receiverIds,1,shareUrl,"","","1","","",spUtil.getUserId(),"Android","api/message.php");
            // Starting the presenter is the last step, after every local message has been built
            // and added to sentMsgs.
            shareSender.start();

        }catch(Exception e){
            Logger.log(TAG,e.toString());
        }
    }

    /**
     * A sendError result only logs a timeout; any other result drops linkPresenter. No send is
     * started on either path.
     */
    @Override
    public void onExtractUrlError(String linkResult) {
        try{
            if(!TextUtils.isEmpty(linkResult)&&linkResult.equals("sendError")){
                Logger.log(TAG, "获取链接信息请求超时");
            }else if(linkPresenter!=null){
                linkPresenter = null;
            }
        }catch(Exception e){
            Logger.log(TAG,e.toString());
            if(linkPresenter!=null){
                linkPresenter = null;
            }
        }
    }

    /**
     * The reply's data holds message_id and create_time for the single message in personalMsg.
     * create_time is scaled from seconds as in onMultiMsgSent.
     */
    @Override
    public void onSendSuccess(String result) {
        // Works only on personalMsg, so only the last message built by sendShareMessages is
        // stamped and stored here.
        try{
            // Reads message_id from inside the data object of the reply.
            String messageId = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "message_id");
            personalMsg.setMsgIdAlt(String.valueOf(messageId));
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String timeStamp = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "create_time");//获取服务器返回的发送时间戳
            // create_time is parsed as whole seconds and multiplied by 1000 for Date: 1500000000
            // becomes 1500000000000. A non-numeric value throws and skips all later steps,
            // including storage.
            long longTime = Long.parseLong(timeStamp);
            longTime*=1000;//时间戳单位是毫秒
            Date date = formatter.parse(formatter.format(new Date(longTime)));
            String sendTime = formatter.format(date);
            Logger.log(TAG,"send time------>"+TimeUtil.getShowTimeStr(sendTime));
            personalMsg.setDate(date);
            try {
                personalMsg.setShowTimeStr(TimeUtil.getShowTimeStr(formatter.format(date)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            personalMsg.setMsgSendStatus(true);
            personalMsg.setMsgSending(false);
            // The other side is notified with sender id, receiver id and server message id before
            // the message is stored locally.
            MessageUtils.sendMessageType04(spUtil.getUserIdentifier(),personalMsg.getTouserid(),personalMsg.getMsgIdAlt());

            if(YjbApplication.messageDao==null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
            }
            // updateMessage runs only when insertMessage reports success, on the same message for
            // the same user id.
            boolean insertSuc  = YjbApplication.messageDao.insertMessage(spUtil.getUserId(),personalMsg);
            if(insertSuc){
                YjbApplication.messageDao.updateMessage(spUtil.getUserId(),personalMsg);
            }

            // Sets the forward flag on the application object for other screens to read.
            YjbApplication.getInstance().forward =true;
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
            Logger.log(TAG,"转发成功1");
            // finish only schedules the activity's end, so the cancel steps below still run.
            finish();
            if(shareTask!=null){
                shareTask.cancel();
                shareTask = null ;
            }
        }catch(Exception e){
            Logger.log(TAG,"send msg error------"+e.toString());
            if(shareTask!=null){
                shareTask.cancel();
                shareTask = null ;
            }
        }

    }

    /**
     * Only a sendError result marks personalMsg failed and stores it; any other result just
     * cancels shareTask without a toast.
     */
    @Override
    public void onSendError(String result) {
        try{
            if(!TextUtils.isEmpty(result)&&result.equals("sendError")){
                personalMsg.setMsgSendStatus(false);
                personalMsg.setMsgSending(false);
                // The message id field is set back to the user id before the failed message is
                // stored.
                personalMsg.setMsgId(spUtil.getUserId());

                if(YjbApplication.messageDao==null){
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                boolean insertSuc  = YjbApplication.messageDao.insertMessage(spUtil.getUserId(),personalMsg);
                if(insertSuc){
                    YjbApplication.messageDao.updateMessage(spUtil.getUserId(),personalMsg);
                }

                Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_SHORT).show();
                YjbApplication.getInstance().forward =true;
                Logger.log(TAG,"消息发送失败显示.........");
            }
            if(shareTask!=null){
                shareTask.cancel();
                shareTask = null ;
            }
        }catch(Exception e){
            Logger.log(TAG,"send msg error------"+e.toString());
            if(shareTask!=null){
                shareTask.cancel();
                shareTask = null ;
            }
        }
    }

    /**
     * The data field is parsed as a JSON array of objects, each with message_id, recv_id and
     * create_time, which are held in a LabelledValue as name, value and extra.
     */
    @Override
    public void onMultiMsgSent(String result) {
        try{
            JSONArray msgIds = new JSONArray(JsonHelper.getString2(result, "data"));
            List<LabelledValue> values = new ArrayList<LabelledValue>();
            for (int i = 0; i < msgIds.length(); i++) {
                LabelledValue lb = new LabelledValue();
                JSONObject jsonObject = (JSONObject) msgIds.get(i);
                lb.name = JsonHelper.getString2(jsonObject.toString(), "message_id");
                lb.value = JsonHelper.getString2(jsonObject.toString(), "recv_id");
                lb.extra = JsonHelper.getString2(jsonObject.toString(), "create_time");
                values.add(lb);
            }
            // Each local message takes the first reply entry whose recv_id equals its receiver id.
            // A message without a match keeps its temporary id and sending state and is not
            // stored.
            for(ChatMessage msg:sentMsgs) {
                for (LabelledValue lb : values) {
                    if (msg.getTouserid().equals(lb.value)) {
                        msg.setMsgIdAlt(lb.name);
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        String timeStamp = lb.extra;//获取服务器返回的发送时间戳
                        long longTime = Long.parseLong(timeStamp);
                        // Seconds to milliseconds; a non-numeric create_time throws, which stops
                        // the loop and skips the toast and finish below.
                        longTime*=1000;//时间戳单位是毫秒
                        Date date = formatter.parse(formatter.format(new Date(longTime)));
                        String sendTime = formatter.format(date);
                        Logger.log(TAG,"send time------>"+TimeUtil.getShowTimeStr(sendTime));
                        msg.setDate(date);
                        try {
                            msg.setShowTimeStr(TimeUtil.getShowTimeStr(formatter.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        msg.setMsgSendStatus(true);
                        msg.setMsgSending(false);
                        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(),msg.getTouserid(),msg.getMsgIdAlt());

                        if(YjbApplication.messageDao==null){
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
                        }
                        boolean insertSuc  =YjbApplication.messageDao.insertMessage(spUtil.getUserId(),msg);
                        if(insertSuc){
                            YjbApplication.messageDao.updateMessage(spUtil.getUserId(),msg);
                        }
                        // Stops at the first match, so later entries with the same recv_id are
                        // ignored.
                        break;
                    }
                }
            }
            // Runs after the loop however many messages matched, even none.
            YjbApplication.getInstance().forward =true;
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
            Logger.log(TAG,"转发成功2");
            finish();
            if(shareSender!=null){
                shareSender.cancel();
                shareSender = null ;
            }
        }catch(Exception e){
            Logger.log(TAG,"send msg error------"+e.toString());
            if(shareSender!=null){
                shareSender.cancel();
                shareSender = null ;
            }
        }
    }

    /**
     * A sendError result marks every message in sentMsgs failed and stores them all. Any other
     * result is read as a JSON reply whose message field is shown, and nothing is stored.
     */
    @Override
    public void onSendMultiMsgFailed(String error) {
        try{
            if(!TextUtils.isEmpty(error)&&error.equals("sendError")){
                // Every local message is stored with the failed state, including ones for
                // receivers the server may have accepted.
                for(ChatMessage chatMessage:sentMsgs) {
                    chatMessage.setMsgSendStatus(false);
                    chatMessage.setMsgSending(false);
                    chatMessage.setMsgId(spUtil.getUserId());
                    if(YjbApplication.messageDao==null){
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    }
                    boolean insertSuc = YjbApplication.messageDao.insertMessage(spUtil.getUserId(), chatMessage);
                    if (insertSuc) {
                        YjbApplication.messageDao.updateMessage(spUtil.getUserId(), chatMessage);
                    }
                }
                Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_SHORT).show();
                YjbApplication.getInstance().forward =true;
                Logger.log(TAG,"消息发送失败显示.........");
            }else{
                // The server's own error text is shown instead of the fixed failure toast.
                String message = JsonHelper.getString2(error, "message");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
            if(shareSender!=null){
                shareSender.cancel();
                shareSender = null ;
            }
        }catch(Exception e){
            Logger.log(TAG,"send msg error------"+e.toString());
            if(shareSender!=null){
                shareSender.cancel();
                shareSender = null ;
            }
        }
    }

    /**
     * Builds and sends the note batch in the same way sendShareMessages builds the link batch,
     * using textReceiverIds and textMsgs.
     */
    private void sendTextMessage(String note) {
        try{
            ArrayList<GroupMember> checkedMsgs;
            Logger.log(TAG,"*************sendTextMsg==================" + note);
            textReceiverIds = new ArrayList<String>();
            textMsgs = new ArrayList<ChatMessage>();
            checkedMsgs = new ArrayList<GroupMember>();
            // An empty source returns without a toast; sendShareMessages, called just before on
            // the confirm path, shows one.
            if(selectAll){
                checkedMsgs.addAll(allMemberList);
                if(allMemberList.isEmpty())
                    return;
            }else{
                checkedMsgs.addAll(selectedMessages);
                if(selectedMessages.isEmpty())
                    return;
            }
            for(GroupMember msg:checkedMsgs){
                textReceiverIds.add(msg.getUserIdentifier());
                // A fresh local message per receiver, each kept in textMsgs, so onSuccess and
                // onError can update every one of them.
                ChatMessage chatMsg = new ChatMessage();
                chatMsg.setSending(true);
                chatMsg.setMessage(note);
                chatMsg.setNickname(spUtil.getNick());
                chatMsg.setUserId(spUtil.getUserId());
                chatMsg.setFrom(spUtil.getUserId());
                // Same receiver name fallback as in sendShareMessages: remark, nickname, user
                // name, then a fixed string.
                chatMsg.setTo(!TextUtils.isEmpty(msg.getRemark()) ? msg.getRemark() : (!TextUtils.isEmpty(msg.getNickname()) ? msg.getNickname() : (!TextUtils.isEmpty(msg.getUserName()) ? msg.getUserName() : "示例土豪金不存在")));
                chatMsg.setTouserid(msg.getUserIdentifier());
                chatMsg.setFrouserid(spUtil.getUserIdentifier());
                chatMsg.setNickname(spUtil.getNickName());
                chatMsg.setMsgId(spUtil.getUserId());
                chatMsg.setHeadImg(spUtil.getHeadImageUrl());
                chatMsg.setType(1);
                chatMsg.setMsgType("1");
                chatMsg.setReaded(true);
                chatMsg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                chatMsg.setMsgSendStatus(true);
                chatMsg.setMsgSending(true);
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                try {
                    Date curDate=new  Date(System.currentTimeMillis());//获取当前时间
                    String   str   =   formatter.format(curDate);
                    Date date   =  formatter.parse(str);
                    chatMsg.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    chatMsg.setShowTimeStr(TimeUtil.getShowTimeStr(formatter.format(chatMsg.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                textMsgs.add(chatMsg) ;
            }
            // Same endpoint and arguments as the link batch but with the note as content; the
            // reply arrives in onSuccess or onError.
            textSender = new SendMutilMsgVariantPresenter(ForwardMsg2FriendAc.this, spUtil.getUserIdentifier(),textReceiverIds,1,note,"","","1","","",spUtil.getUserId(),"Android","api/message.php");
            textSender.start();
        }catch(Exception e){
            Logger.log(TAG,e.toString());
        }
    }

    /**
     * Same matching as onMultiMsgSent, applied to textMsgs: recv_id against receiver id,
     * create_time in seconds, first match only.
     */
    @Override
    public void onSuccess(String result) {
        // When both batches were sent, each success callback shows its own toast and calls finish.
        try{
            JSONArray msgIds = new JSONArray(JsonHelper.getString2(result, "data"));
            List<LabelledValue> values = new ArrayList<LabelledValue>();
            for (int i = 0; i < msgIds.length(); i++) {
                LabelledValue lb = new LabelledValue();
                JSONObject jsonObject = (JSONObject) msgIds.get(i);
                lb.name = JsonHelper.getString2(jsonObject.toString(), "message_id");
                lb.value = JsonHelper.getString2(jsonObject.toString(), "recv_id");
                lb.extra = JsonHelper.getString2(jsonObject.toString(), "create_time");
                values.add(lb);
            }
            for(ChatMessage msg:textMsgs) {
                for (LabelledValue lb : values) {
                    if (msg.getTouserid().equals(lb.value)) {
                        msg.setMsgIdAlt(lb.name);
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        String timeStamp = lb.extra;//获取服务器返回的发送时间戳
                        long longTime = Long.parseLong(timeStamp);
                        longTime*=1000;//时间戳单位是毫秒
                        Date date = formatter.parse(formatter.format(new Date(longTime)));
                        String sendTime = formatter.format(date);
                        Logger.log(TAG,"send time------>"+TimeUtil.getShowTimeStr(sendTime));
                        msg.setDate(date);
                        try {
                            msg.setShowTimeStr(TimeUtil.getShowTimeStr(formatter.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        msg.setMsgSendStatus(true);
                        msg.setMsgSending(false);
                        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(),msg.getTouserid(),msg.getMsgIdAlt());

                        if(YjbApplication.messageDao==null){
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
                        }
                        boolean insertSuc  =YjbApplication.messageDao.insertMessage(spUtil.getUserId(),msg);
                        if(insertSuc){
                            YjbApplication.messageDao.updateMessage(spUtil.getUserId(),msg);
                        }
                        break;
                    }
                }
            }
            // Runs after the loop whatever the number of matches, then cancels and drops
            // textSender.
            YjbApplication.getInstance().forward =true;
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
            Logger.log(TAG,"转发成功2");
            finish();
            if(textSender!=null){
                textSender.cancel();
                textSender = null ;
            }
        }catch(Exception e){
            Logger.log(TAG,"send msg error------"+e.toString());
            if(textSender!=null){
                textSender.cancel();
                textSender = null ;
            }
        }
    }

    /**
     * Same as onSendMultiMsgFailed but for textMsgs, and a sendError result shows no toast.
     */
    @Override
    public void onError(String error) {
        try{
            // Every note message is stored as failed with its id field set back to the user id.
            if(!TextUtils.isEmpty(error)&&error.equals("sendError")){
                for(ChatMessage chatMessage:textMsgs) {
                    chatMessage.setMsgSendStatus(false);
                    chatMessage.setMsgSending(false);
                    chatMessage.setMsgId(spUtil.getUserId());
                    if(YjbApplication.messageDao==null){
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    }
                    boolean insertSuc = YjbApplication.messageDao.insertMessage(spUtil.getUserId(), chatMessage);
                    if (insertSuc) {
                        YjbApplication.messageDao.updateMessage(spUtil.getUserId(), chatMessage);
                    }
                }
                // Sets the forward flag on the failure path too.
                YjbApplication.getInstance().forward =true;
                Logger.log(TAG,"消息发送失败显示.........");
            }else{
                String message = JsonHelper.getString2(error, "message");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
            if(textSender!=null){
                textSender.cancel();
                textSender = null ;
            }
        }catch(Exception e){
            Logger.log(TAG,"send msg error------"+e.toString());
            if(textSender!=null){
                textSender.cancel();
                textSender = null ;
            }
        }
    }
}

/*
 * Screen for picking friends to start a group chat. The friend list comes from
 * GetFriendListPresenter when the network is up, or from the local message DAO in an AsyncTask
 * otherwise (and also after a network error). Both paths keep type-0 members other than the
 * current user, sort and index them with sortAndIndexContacts, and refill the shared
 * displayedFriends and allFriends lists before setupListeners wires the clicks. Ticks are tracked
 * in one of three modes: all selected, all-then-partial, or per item. Confirm reduces the ticks to
 * member ids: one id opens a one-to-one chat, and more send a create-group request. On success the
 * screen stores and sends a group tip message, then moves to MainActivity2.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.adapter.GroupBuildAdapter4newIndex;
import com.syvevel.im.ChattingActivity;
import com.syvevel.im.Presenter.Im.CreateGroupPresenter;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.FriendListCallback;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ContactItem;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.tryant.customview.DividerItemDecoration;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.newpage.MainActivity2;
import com.json.JsonHelper;
import com.tools.TimeUtil;
import com.log.Logger;
import addressbook.AddressBookManager;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Receives its own async results: the friend list through FriendListCallback/FriendListView, and
 * group creation and tip sending through BatchSendCallback. Each presenter field is nulled in the
 * matching result callback, and the two presenters still pending are released in onDestroy.
 */
public class GroupBuildActivity4New extends Activity implements FriendListCallback,FriendListView,BatchSendCallback {
    private static final String TAG="GroupBuildActivity4New";
    private RecyclerView recyclerView;
    private ImageView backButton;
    private LinearLayout confirmLayout;
    private TextView countText;
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    private TextView selectAllText;
    private LoadingDialog2 sendProgressDialog;
    /**
     * Set from the create-group response's data.group_id and read later by onSendSuccess, so that
     * response must arrive before the tip send completes.
     */
    private  String groupId;
    /**
     * Only created on the network load path; both friend-list callbacks dismiss and null it in
     * their finally blocks.
     */
    private LoadingDialog2 progressDialog;
    private SharePreferenceUtil spUtil;
    /**
     * 用于发送创建群组请求
     */
    protected CreateGroupPresenter groupRequest;
    /**
     * 用于发送建群提示消息请求
     */
    private SendMsgPresenter messageSendTask;
    /**
     * 群创建管理, 当前选中的好友数量
     */
    private int selectedTotal = 0;
    /**
     * 群创建管理, 是否全选
     */
    private boolean allSelectedFlag = false;
    /**
     * 群创建管理, 获取好友列表
     */
    private List<GroupMember> allFriends = new ArrayList<GroupMember>();
    /**
     * 群创建管理, 是否全选建群
     */
    protected boolean isAllSelected;
    /**
     * 群创建管理, 全选转部分选择
     */
    protected boolean partialSelect = false;
    /**
     * 群创建管理, 非全选下点选过的好友列表
     */
    private List<GroupMember> selectedFriends = null;
    /**
     * 群创建管理, 全选转部分选择时选中的好友列表
     */
    private List<GroupMember> partialSelectedFriends = new ArrayList<GroupMember>();
    /**
     * Tick counter used only by the item listener installed after select-all; it is re-read from
     * countText on every tap.
     */
    protected Integer selectedCount;
    /**
     * Display names of the chosen members, rebuilt on each confirm and read after group creation
     * succeeds to build the "invited" tip text.
     */
    private ArrayList<String> selectedNames = new ArrayList<String>();
    /**
     * Filled in step with userIds by the partial and per-item confirm branches, so that
     * openChatOrCreateGroup can take index 0 when exactly one id remains.
     */
    private ArrayList<GroupMember> selectedBeans;
    /**
     * Static, so it is shared by every instance and stays set until replaced; sendBuildGroupTips
     * hands it the locally stored tip message.
     */
    public static GroupMessageCallback callback;
    public interface GroupMessageCallback {
        void onMessageCreated(ChatMessage message);
    }
    public static void setCallback(GroupMessageCallback cb) {
        callback = cb;
    }
    private GetFriendListPresenter createTask;

    /**
     * Installed as IndexBar.INDEX_STRING in onCreate; "#" is the last letter and matches the sort
     * index that sortAndIndexContacts gives to names whose first pinyin character is not A–Z.
     */
    public static String[] INDEX_LETTERS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * One list instance shared by the adapter, the suspension decoration and the index bar; every
     * refresh clears and refills it in place, so all three keep seeing the same data.
     */
    private List<GroupMember> displayedFriends=new ArrayList<>();
    private GroupBuildAdapter4newIndex adapter;

    private TextView hintText;
    private IndexBar indexBar;
    private LinearLayoutManager layoutManager;
    private SuspensionDecoration suspensionDecoration;
    private ContactComparator pinyinComparator; // 排序算法
    private AddressBookManager characterParser;
    private List<ContactItem> friendList;
    private ContactItem currentFriend;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Forces portrait only when another orientation is requested, which avoids setting the
        // same value again.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {//让屏幕竖立起来
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Called before setContentView, so the layout is inflated after the app language has been
        // applied.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.group_build4new);

        // 初始化视图组件
        recyclerView = (RecyclerView) findViewById(R.id.group_build_listview);

        backButton = (ImageView) findViewById(R.id.group_build_back);
        confirmLayout = (LinearLayout) findViewById(R.id.group_build_onclick);
        countText = (TextView) findViewById(R.id.count);
        spUtil = YjbApplication.getInstance().getSpUtil();

        // 添加全选控件
        selectAllLayout = (LinearLayout) findViewById(R.id.share_to_friend_checked_lin);
        selectAllIcon = (ImageView) findViewById(R.id.share_to_friend_checked_iv);
        selectAllText = (TextView) findViewById(R.id.share_to_friend_checked_tv);
        indexBar= (IndexBar) findViewById(R.id.index_bar);
        hintText= (TextView) findViewById(R.id.hint_tv);
        characterParser = AddressBookManager.getInstance();
        pinyinComparator = new ContactComparator();


        // Static assignment on the library class, done before the index bar receives any data.
        IndexBar.INDEX_STRING = INDEX_LETTERS; // 设置索引栏拼音字母序列

        // 设置RecyclerView
        adapter = new GroupBuildAdapter4newIndex(this, displayedFriends);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // 添加装饰分割 联系人
        suspensionDecoration=new SuspensionDecoration(this,displayedFriends);
        recyclerView.addItemDecoration(suspensionDecoration);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // The index bar shows the pressed letter in hintText and scrolls through the shared layout
        // manager.
        indexBar.setmPressedShowTextView(hintText)
                .setNeedRealIndex(false)
                .setmLayoutManager(layoutManager);
        // 加载好友列表
        loadFriends();
    }

    /**
     * Chooses the loading path. The network path returns through onFriendListLoaded or
     * onFriendListError. The offline path reads the DAO in the background and fills the lists in
     * onPostExecute. Any exception here is only logged.
     */
    private void loadFriends() {
        try {
            // selectedTotal is still 0 here, so the counter starts at "0"; the item listeners
            // later read their count back from this text.
            countText.setText(selectedTotal+ "");
            if (NetworkUtils.isNetworkConnected(YjbApplication.getInstance())) {
                progressDialog = new LoadingDialog2(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("数据加载中,请稍后...");
                progressDialog.show();
                // The friend list comes back asynchronously; the dialog above stays up until one
                // of the two friend-list callbacks dismisses it.
                createTask=new GetFriendListPresenter(this, spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/friend.php");
                createTask.getFriendList();
            }else {
                // The DAO is created lazily on the shared application field; several methods here
                // repeat this check before touching it.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                // The DAO read and the sort run on a background thread, while onPostExecute
                // touches the views on the UI thread.
                new AsyncTask<Void, Void, List<GroupMember>>() {
                    @Override
                    protected List<GroupMember> doInBackground(Void... params) {
                        List<GroupMember> processedList = null;
                        try {
                            // This local shadows the allFriends field; the field is only refilled
                            // in showFriends once results are on the UI thread.
                            List<GroupMember> allFriends = YjbApplication.messageDao.getAllMessages();

                            List<GroupMember> activeFriends = new ArrayList<>();
                            for (GroupMember friend : allFriends) {
                                // Keeps type-0 members whose id differs from the current user's
                                // identifier. A null member id throws here, which is caught and
                                // leaves the result null.
                                if (friend.getType() == 0 && !friend.getMemberId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                                    activeFriends.add(friend);
                                }
                            }

                            // Returns null on any failure, which showFriends treats like an empty
                            // list.
                            processedList = sortAndIndexContacts(activeFriends);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log(TAG, e.toString());
                        }
                        return processedList;
                    }

                    @Override
                    protected void onPostExecute(List<GroupMember> processedList) {
                        showFriends(processedList);
                    }

                    protected void showFriends(List<GroupMember> friends) {
                        try {
                            // On null or empty data the lists stay unchanged and setupListeners is
                            // not called, so confirm and select-all have no click handlers yet.
                            if (friends != null && friends.size() > 0) {

                                displayedFriends.clear();
                                displayedFriends.addAll(friends);
                                adapter.setItems(displayedFriends);
                                adapter.notifyDataSetChanged();
                                indexBar.setmSourceDatas(displayedFriends).invalidate(); // 更新索引栏数据
                                suspensionDecoration.setmDatas(displayedFriends); // 设置悬浮装饰的数据源
                                // Listeners are installed before allFriends is refilled; this
                                // works because every handler reads allFriends only at click time.
                                setupListeners();
                                // allFriends is refilled in place rather than replaced, so the
                                // handlers that read it see the new members.
                                if (!allFriends.isEmpty()){
                                    allFriends.clear();
                                }
                                allFriends.addAll(friends);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                }.execute();
            }
            // Installed on both paths, so back works even when no friends load.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }catch (Exception e){
            Logger.log(TAG, e.toString());
        }

    }
    /**
     * 点击事件逻辑路由
     */
    private void setupListeners() {
        // Installs the item, confirm and select-all handlers. Each call starts a fresh
        // selectedFriends list, so a reload drops earlier per-item picks while the isSelected
        // flags on the members remain.
        try {
            selectedFriends = new ArrayList<GroupMember>();
            // Handler for per-item mode. Select-all replaces it with its own handler, and that
            // handler stays in place even after everything is cleared.
            adapter.setOnItemClickListener(new GroupBuildAdapter4newIndex.OnGroupItemClickListener() {
                @Override
                public void onItemClick(int position, GroupMember item, GroupBuildAdapter4newIndex.ViewHolder holder) {
                    // 更新选中状态
                    selectedTotal = Integer.valueOf(countText.getText().toString().trim())> allFriends.size()?allFriends.size(): Integer.valueOf(countText.getText().toString().trim());
                    ImageView checkBox = holder.checkView;
                    // Update selection state
                    if (item.isSelected()) {
                        item.setSelected(false);
                        checkBox.setImageResource(R.drawable.group_build_checkbox_normal);
                        // Decrements only from 1 or more, so the count never drops below 0.
                        if (selectedTotal > 1 || selectedTotal == 1) {
                            selectedTotal--;
                        }
                    } else {
                        item.setSelected(true);
                        checkBox.setImageResource(R.drawable.group_build_checkbox_pressed);
                        selectedTotal++;
                    }
                    countText.setText(selectedTotal + "");

                    // With 3 friends, the third tick makes 3 == 3: select-all switches to its
                    // pressed look and confirm takes the all-selected branch.
                    if (allFriends.size() == selectedTotal) {
                        Logger.log(TAG, " 没有全选的状态下---由不全选变成全选" + selectedTotal);
                        isAllSelected = true;
                        allSelectedFlag = true;
                        updateSelectAllView();
                    }
                    if (allFriends.size() > selectedTotal) {
                        Logger.log(TAG, " 没有全选的状态下---由全选变成不全选或变成全选过程中" + selectedTotal);
                        isAllSelected = false;
                        allSelectedFlag = false;
                        updateSelectAllView();
                    }
                    // A member is added the first time it is tapped, whether it is ticked or
                    // unticked; confirm filters on isSelected, so unticked entries drop out there.
                    if (!selectedFriends.contains(item)){
                        selectedFriends.add(item);
                    }
                }
            });

            // Confirm checks the flags in a fixed order: isAllSelected first, then partialSelect,
            // and otherwise the per-item selectedFriends list.
            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAllSelected) {
                        Logger.log(TAG, "全选建群");
                        // 所有联系人都被选中的情况
                        if (allFriends.isEmpty()){
                            Toast.makeText(GroupBuildActivity4New.this.getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                        }else {
                            ArrayList<String> userIds = new ArrayList<String>();
                            selectedBeans = new ArrayList<GroupMember>();
                            if (!selectedNames.isEmpty()) {
                                selectedNames.clear();
                            }
                            // Collects every ticked member of allFriends. This branch sends the
                            // create request directly without using openChatOrCreateGroup and
                            // leaves selectedBeans empty.
                            for (GroupMember item : allFriends) {
                                if (item.isSelected() ) {
                                    if (!TextUtils.isEmpty(item.getMemberId())) {
                                        userIds.add(item.getMemberId());
                                        // Names fall back from nick name to remark name to user
                                        // name, and finally to an empty string.
                                        selectedNames.add(!TextUtils.isEmpty(item.getNickName()) ? item.getNickName() :
                                                !TextUtils.isEmpty(item.getRemarkName()) ? item.getRemarkName() :
                                                        !TextUtils.isEmpty(item.getUserName()) ? item.getUserName() : "");

                                    }
                                }
                            }
                            // The create request goes out only when connected; otherwise a toast
                            // is shown and the picks are kept.
                            if (NetworkUtils.isNetworkConnected(YjbApplication.getInstance())) {
                                sendProgressDialog = new LoadingDialog2(GroupBuildActivity4New.this);
                                sendProgressDialog.setMessage("数据获取中,请稍后...");
                                sendProgressDialog.setCancelable(true);
                                sendProgressDialog.show();
                                groupRequest = new CreateGroupPresenter(GroupBuildActivity4New.this, spUtil.getUserIdentifier(), userIds,spUtil.getUserId(), "Android","api/group.php");
                                groupRequest.createGroup();

                            }else{
                                ToastUtils2.showToast(GroupBuildActivity4New.this, "网络连接异常");
                            }
                        }
                    } else if (partialSelect) {
                        // 全选经过部分选择的过程之后的状态 ,     全选去掉某些 经过 partialSelectedFriends 过程中
                        Logger.log(TAG, "全选转部分选择建群");
                        // partialSelectedFriends holds the members still ticked after leaving
                        // select-all mode, or the members ticked after clearing everything.
                        if (partialSelectedFriends.isEmpty()){
                            Toast.makeText(GroupBuildActivity4New.this.getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                        }else if (partialSelectedFriends.size() > 0) {
                            // A single remaining friend opens a one-to-one chat rather than a
                            // group.
                            if (partialSelectedFriends.size()==1 ){
                                Logger.log(TAG, "全选转非全选状态下"+partialSelectedFriends.size());
                                openChat(partialSelectedFriends.get(0));
                            }else {
                                ArrayList<String> userIds = new ArrayList<String>();
                                Logger.log(TAG, "全选转非全选状态下"+partialSelectedFriends.size());
                                selectedBeans = new ArrayList<GroupMember>();
                                if (!selectedNames.isEmpty()) {
                                    selectedNames.clear();
                                }
                                // The contains check drops duplicate ids, so a member added twice
                                // to the partial list is counted once.
                                for (GroupMember item : partialSelectedFriends) {
                                    if (item.isSelected()) {
                                        if (!TextUtils.isEmpty(item.getMemberId()) && !userIds.contains(item.getMemberId())) {
                                            userIds.add(item.getMemberId());
                                            Logger.log(TAG, "全选转非全选状态下"+item);
                                            selectedBeans.add(item);
                                            selectedNames.add(!TextUtils.isEmpty(item.getNickName()) ? item.getNickName() :
                                                    !TextUtils.isEmpty(item.getRemarkName()) ? item.getRemarkName() :
                                                            !TextUtils.isEmpty(item.getUserName()) ? item.getUserName() : "");
                                        }
                                    }
                                }
                                // selectedBeans was filled in the same order as userIds, which
                                // openChatOrCreateGroup relies on when one id remains.
                                openChatOrCreateGroup(userIds);
                            }
                        }
                    }else {
                        // Per-item mode: only members in selectedFriends that are still ticked and
                        // have a non-empty id are used.
                        Logger.log(TAG, "非全选下部分选择建群"+selectedFriends.size());
                        ArrayList<String> userIds = new ArrayList<String>();
                        selectedBeans = new ArrayList<GroupMember>();
                        if (!selectedNames.isEmpty()) {
                            selectedNames.clear();
                        }
                        for (GroupMember item : selectedFriends) {
                            if (item.isSelected()) {
                                if (!TextUtils.isEmpty(item.getMemberId())) {
                                    userIds.add(item.getMemberId());
                                    selectedBeans.add(item);
                                    selectedNames.add(!TextUtils.isEmpty(item.getNickName()) ? item.getNickName() :
                                            !TextUtils.isEmpty(item.getRemarkName()) ? item.getRemarkName() :
                                                    !TextUtils.isEmpty(item.getUserName()) ? item.getUserName() : "");
                                }
                            }
                        }
                        openChatOrCreateGroup(userIds);
                    }


                }
            });

            // Toggles between selecting everything and clearing everything. In both cases it
            // resets the isSelected flag on every friend and rebuilds displayedFriends, so the
            // adapter redraws all checkboxes.
            selectAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every press of select-all first resets the partial list to all friends;
                    // clearing all selections then empties it again.
                    // Later deselections are taken away from that full starting set.
                    if (!partialSelectedFriends.isEmpty()) {
                        partialSelectedFriends.clear();
                    }
                    partialSelectedFriends.addAll(allFriends);
                    // allSelectedFlag is true, so this press clears everything.
                    if (allSelectedFlag) {
                        allSelectedFlag = false;
                        // The partial list refilled just above is emptied again here, so after
                        // clearing, later taps start from an empty set.
                        partialSelectedFriends.clear();
                        partialSelect = false;
                        updateSelectAllView();
                        // Clearing the flags on allFriends also clears them in displayedFriends,
                        // because both lists hold the same member objects.
                        for (GroupMember item : allFriends) {
                            item.setSelected(false);
                        }
                        displayedFriends.clear();
                        displayedFriends.addAll(sortAndIndexContacts((List<GroupMember>) allFriends));
                        adapter.setItems(displayedFriends);
                        adapter.notifyDataSetChanged();
                        indexBar.setmSourceDatas(displayedFriends).invalidate(); // 更新索引栏数据
                        suspensionDecoration.setmDatas(displayedFriends); // 设置悬浮装饰的数据源
                        // Resetting the text to "0" means the next tap, read back by the item
                        // handler, starts counting from zero.
                        countText.setText("0");
                        isAllSelected = false;
                    } else {
                        // The icon set here is overwritten by updateSelectAllView just below,
                        // which shows the pressed look because allSelectedFlag is now true.
                        selectAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
                        allSelectedFlag = true;
                        Logger.log(TAG, "all select ");
                        updateSelectAllView();
                        for (GroupMember item : allFriends) {
                            item.setSelected(true);
                        }
                        displayedFriends.clear();
                        displayedFriends.addAll(sortAndIndexContacts((List<GroupMember>) allFriends));
                        adapter.setItems(displayedFriends);
                        adapter.notifyDataSetChanged();
                        indexBar.setmSourceDatas(displayedFriends).invalidate(); // 更新索引栏数据
                        suspensionDecoration.setmDatas(displayedFriends); // 设置悬浮装饰的数据源
                        // The counter shows the full friend count, e.g. "4" for 4 friends; the
                        // item handler caps its read-back at this size.
                        countText.setText(allFriends.size()+ "");
                        isAllSelected = true;
                        // Replaces the per-item handler. After a clear-all, taps still arrive here
                        // with isAllSelected false: each tick adds to partialSelectedFriends and
                        // sets partialSelect, so confirm takes the partial branch.
                        adapter.setOnItemClickListener(new GroupBuildAdapter4newIndex.OnGroupItemClickListener() {
                            @Override
                            public void onItemClick(int position, GroupMember item,  GroupBuildAdapter4newIndex.ViewHolder holder) {
                                Logger.log(TAG,"XXXXXXX");
                                // 更新选中状态
                                if (isAllSelected) {
                                    Logger.log(TAG, "all select 2 select part ");
                                    isAllSelected = false;
                                    allSelectedFlag = false;
                                    partialSelectedFriends.remove(item);
                                    updateSelectAllView();
                                }
                                // Same capped read-back as the per-item handler, so the count
                                // stays in the range 0 to allFriends.size().
                                selectedCount = Integer.valueOf(countText.getText().toString().trim())> allFriends.size()?allFriends.size(): Integer.valueOf(countText.getText().toString().trim());
                                if (!partialSelect) {
                                    partialSelect = true;
                                }
                                // Update selection state
                                ImageView checkBox = holder.checkView;
                                if (item.isSelected()) {
                                    item.setSelected(false);
                                    checkBox.setImageResource(R.drawable.group_build_checkbox_normal);
                                    // Guards against going below zero when the counter already
                                    // reads 0.
                                    if (selectedCount > 1 || selectedCount == 1) {
                                        selectedCount--;
                                    }
                                    // isAllSelected is always false by this point, so this removes
                                    // the member from the partial set on every untick.
                                    if (!isAllSelected) {
                                        partialSelectedFriends.remove(item);
                                    }
                                } else {
                                    item.setSelected(true);
                                    checkBox.setImageResource(R.drawable.group_build_checkbox_pressed);
                                    selectedCount++;
                                    if (!isAllSelected) {
                                        partialSelectedFriends.add(item);
                                    }
                                }
                                countText.setText(selectedCount + "");
                                Logger.log(TAG, "XXXXXXXinfoTmp.size()" + partialSelectedFriends.size());
                                // Ticking the last unticked member returns to all-selected mode,
                                // so confirm then uses allFriends instead of the partial list.
                                if (allFriends.size() == selectedCount) {
                                    Logger.log(TAG, " select part 2 all select ");
                                    isAllSelected = true;
                                    partialSelect = false;
                                    allSelectedFlag = true;
                                    updateSelectAllView();

                                }
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Logger.log(TAG, e.toString());
        }
    }
    /**
     * Routes by the number of ids: zero shows a toast, one opens a one-to-one chat with
     * selectedBeans.get(0), and two or more send the create-group request when the network is up.
     */
    private void openChatOrCreateGroup(ArrayList<String> userIds) {
        if (userIds.size()==0){
            Toast.makeText(GroupBuildActivity4New.this.getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
        }else if (userIds.size()==1){
            openChat(selectedBeans.get(0));
        }else {
            if (NetworkUtils.isNetworkConnected(YjbApplication.getInstance())) {
                sendProgressDialog = new LoadingDialog2(GroupBuildActivity4New.this);
                sendProgressDialog.setMessage("数据获取中,请稍后...");
                sendProgressDialog.setCancelable(true);
                sendProgressDialog.show();
                groupRequest = new CreateGroupPresenter(GroupBuildActivity4New.this, spUtil.getUserIdentifier(), userIds,spUtil.getUserId(), "Android","api/group.php");
                groupRequest.createGroup();

            }else{
                ToastUtils2.showToast(GroupBuildActivity4New.this, "网络连接异常");
            }
        }
    }

    /**
     * Opens a one-to-one chat with the friend instead of a group. When all three name fields are
     * empty, the chat title falls back to a fixed default.
     */
    private void openChat(GroupMember item) {
        // Passes the member id, a display name with a fixed fallback when all three name fields
        // are empty, and a head image looked up by member id in the DAO's user map.
        Intent intent = new Intent(GroupBuildActivity4New.this, ChattingActivity.class);
        intent.putExtra("recv_id", item.getMemberId());
        intent.putExtra("user_name", !TextUtils.isEmpty(item.getNickName()) ? item.getNickName() :
                !TextUtils.isEmpty(item.getRemarkName()) ? item.getRemarkName() :
                        !TextUtils.isEmpty(item.getUserName()) ? item.getUserName() : "星河土豪金用户");
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        // The value stored under "headImg" is cast to String, so any other stored type would throw
        // here.
        intent.putExtra("head_img", (String) YjbApplication.messageDao.getUserMap(item.getMemberId()).get("headImg"));
        startActivity(intent);
        // Finishes this screen, so back from the chat skips the picker.
        finish();
    }

    /**
     * The only place where the select-all icon and label follow allSelectedFlag; callers change
     * the flag first and then call this.
     */
    private void updateSelectAllView() {
        if (allSelectedFlag) {
            selectAllIcon.setImageResource(R.drawable.group_build_checkbox_pressed);
            selectAllText.setText("全不选");
        } else {
            selectAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
            selectAllText.setText("全选");
        }
    }

    /**
     * A raw Comparator that casts both arguments to GroupMember, so it works only on lists of
     * members with a non-null sort index.
     */
    static class ContactComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareContacts((GroupMember) lhs, (GroupMember) rhs);
        }

        public int compareContacts(GroupMember contact1, GroupMember contact2) {
            // Equal indexes compare as 0, and Collections.sort is stable, so members under the
            // same letter keep the order they had in the input list.
            if (contact1.getSortIndex().equals(contact2.getSortIndex())) {
                return 0;
            }


            // "@" sorts before everything and "#" after everything. Examples: "@" vs "B" gives -1,
            // "#" vs "Z" gives 1, and "B" vs "D" falls through to compareTo, which is negative.
            // sortAndIndexContacts itself only assigns A–Z or "#".
            if (contact1.getSortIndex().equals("@")
                    || contact2.getSortIndex().equals("#")) {
                return -1;
            } else if (contact1.getSortIndex().equals("#")
                    || contact2.getSortIndex().equals("@")) {
                return 1;
            } else {

                return contact1.getSortIndex().compareTo(
                        contact2.getSortIndex());
            }

        }
    }

    /**
     * The network counterpart of the offline path: same filter, but sorting runs on the UI thread.
     * The finally block clears createTask and dismisses the loading dialog whether or not the list
     * was usable.
     */
    @Override
    public void onFriendListLoaded(ArrayList<GroupMember> friends) {
        try{
            Logger.log("GroupBuildActivity4New","-----------showSuccess--------------"+friends);
            // An empty or null response leaves the lists untouched and installs no listeners,
            // though the dialog is still dismissed.
            if (friends != null && friends.size() > 0) {
                List<GroupMember> activeFriends = new ArrayList<>();
                for (GroupMember friend : friends) {
                    if (friend.getType() == 0 && !friend.getMemberId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                        activeFriends.add(friend);
                    }
                }
                displayedFriends.clear();
                displayedFriends.addAll(sortAndIndexContacts(activeFriends));
                adapter.setItems(displayedFriends);
                adapter.notifyDataSetChanged();
                indexBar.setmSourceDatas(displayedFriends).invalidate(); // 更新索引栏数据
                suspensionDecoration.setmDatas(displayedFriends); // 设置悬浮装饰的数据源
                // Calling this again on each successful load replaces all three handlers and
                // resets selectedFriends.
                setupListeners();
                if (!allFriends.isEmpty()){
                    allFriends.clear();
                }
                allFriends.addAll(activeFriends);
            }
        }catch (Exception e){
            Logger.log(TAG, e.toString());
            e.printStackTrace();
        }
        finally {
            // Runs in every case, including a thrown exception, so the dialog never stays up after
            // a response.
            if (createTask!=null){
                createTask=null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
    /**
     * After a failed network load it shows the server message, then falls back to the same local
     * DAO load used when offline.
     */
    @Override
    public void onFriendListError(String message) {
        try {
            // Only the exact literal "sendError" skips the toast; any other text, including an
            // empty one, is read as JSON for its "message" field.
            if (TextUtils.isEmpty(message) || !message.equals("sendError")) {
                ToastUtils2.showToast(this,JsonHelper.getString2(message, "message"));
            }
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }
            // Same background load as the offline path in loadFriends, repeated here for the error
            // fallback.
            new AsyncTask<Void, Void, List<GroupMember>>() {
                @Override
                protected List<GroupMember> doInBackground(Void... params) {
                    List<GroupMember> processedList = null;
                    try {
                        List<GroupMember> allFriends = YjbApplication.messageDao.getAllMessages();

                        List<GroupMember> activeFriends = new ArrayList<>();
                        for (GroupMember friend : allFriends) {
                            if (friend.getType() == 0 && !friend.getMemberId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                                activeFriends.add(friend);
                            }
                        }

                        processedList = sortAndIndexContacts(activeFriends);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(TAG, e.toString());
                    }
                    return processedList;
                }

                @Override
                protected void onPostExecute(List<GroupMember> processedList) {
                    showFriends(processedList);
                }

                protected void showFriends(List<GroupMember> friends) {
                    try {
                        if (friends != null && friends.size() > 0) {

                            displayedFriends.clear();
                            displayedFriends.addAll(friends);
                            adapter.setItems(displayedFriends);
                            adapter.notifyDataSetChanged();
                            indexBar.setmSourceDatas(displayedFriends).invalidate(); // 更新索引栏数据
                            suspensionDecoration.setmDatas(displayedFriends); // 设置悬浮装饰的数据源
                            setupListeners();
                            if (!allFriends.isEmpty()){
                                allFriends.clear();
                            }
                            allFriends.addAll(friends);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Logger.log(TAG, e.toString());
                    }
                }
            }.execute();
        }catch (Exception e){
            Logger.log(TAG, e.toString());
        }
        finally {
            if (createTask!=null){
                createTask=null;
            }
            // The dialog is dismissed as soon as the fallback task starts, before the local data
            // is shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


    /**
     * Reads group_id, title, image and small_image from the response's data object. It starts
     * GroupChatActivity and calls finish, then still sends the tip, so onSendSuccess or
     * onSendError arrive while this activity is finishing.
     */
    @Override
    public void onCreateGroupSuccess(String message) {
        try{
            Toast.makeText(GroupBuildActivity4New.this,JsonHelper.getString2(message, "message"),Toast.LENGTH_SHORT).show();
            // group_id is parsed from the same data object each time it is needed; the field copy
            // is kept for onSendSuccess.
            GroupMsgUtils.sendGroupDelete(JsonHelper.getString2(JsonHelper.getString2(message, "data"), "group_id"));
            groupId=JsonHelper.getString2(JsonHelper.getString2(message, "data"), "group_id");
            Intent intent = new Intent(GroupBuildActivity4New.this, GroupChatActivity.class);
            startActivity(intent);
            finish();
            // selectedNames still holds the names gathered by the confirm that started this
            // request.
            sendBuildGroupTips(JsonHelper.getString2(JsonHelper.getString2(message, "data"), "group_id"),JsonHelper.getString2(JsonHelper.getString2(message, "data"), "title"),
                    JsonHelper.getString2(JsonHelper.getString2(message, "data"), "image"),
                    JsonHelper.getString2(JsonHelper.getString2(message, "data"), "small_image"),
                    selectedNames);
        }catch (Exception e){
            Logger.log(TAG, e.toString());
        }finally {
            // Runs on every outcome, so the progress dialog shown by confirm is always dismissed.
            if(groupRequest!=null){
                groupRequest=null;
            }
            if (sendProgressDialog != null) {
                sendProgressDialog.dismiss();
                sendProgressDialog = null;
            }
        }
    }

    /**
     * Builds a group tip message, stores it locally with insert followed by update, hands it to
     * the static callback, and then sends it through SendMsgPresenter. Any exception, such as an
     * image field that is not a JSON array, stops all later steps, so nothing is stored or sent.
     */
    private void sendBuildGroupTips(String groupId,String title, String image, String smallImage, ArrayList<String> selectedNames) {
        try{
            // 1. 获取消息管理器
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                        YjbApplication.getInstance(),
                        YjbApplication.getInstance().getSpUtil().getUserId()
                );
            }

            // 2. 创建消息对象
            ChatMessage chatMessage = new ChatMessage(); // 建群信息

            // Marks the message as a build-group tip.
            chatMessage.isGetBuildGroupTipsSend=true;
            StringBuffer groupMembers = new StringBuffer();
            // Each name is followed by two spaces, so names ["A","B"] give the tip 你邀请“A  B
            // ”加入群聊, with the trailing spaces inside the quotes.
            for (String name : selectedNames) {
                groupMembers.append(name).append("  ");
            }
            String tips = "你邀请“"+groupMembers.toString() +"”加入群聊";
            chatMessage.setMessage(tips);
            chatMessage.setUserId(spUtil.getUserId());
            chatMessage.setFrom(spUtil.getUserId());
            chatMessage.setTo(groupId);
            chatMessage.setTouserid(groupId);  // 接收者ID
            chatMessage.setFrouserid(spUtil.getUserIdentifier());
            chatMessage.setMsgType("1"); // 消息类型

            chatMessage.setType(2);
            chatMessage.setTitle(title);
            chatMessage.setGroupHeadImg(image);
            chatMessage.setGroupHeadImgSmall(smallImage);

            // The small image is used before the full image; either must be a JSON array string,
            // and empty entries are replaced by the bundled default head image path so that each
            // slot has a URL.
            if (!TextUtils.isEmpty(chatMessage.getGroupHeadImgSmall())) {
                ArrayList<String> imgurls = new ArrayList();
                // new JSONArray throws on text that is not an array; the outer catch then ends the
                // method.
                JSONArray jsonArray = new JSONArray(chatMessage.getGroupHeadImgSmall());
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (!TextUtils.isEmpty(jsonArray.getString(i)) && !jsonArray.getString(i).equals("")) {
                            imgurls.add(jsonArray.getString(i));
                        } else {
                            imgurls.add("assets://head_inage_icon.png");
                        }
                    }
                    chatMessage.setImgurls(imgurls);
                }
            } else if (!TextUtils.isEmpty(chatMessage.getGroupHeadImg())) {
                ArrayList<String> imgurls = new ArrayList();
                JSONArray jsonArray = new JSONArray(chatMessage.getGroupHeadImg());
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (!TextUtils.isEmpty(jsonArray.getString(i)) && !jsonArray.getString(i).equals("")) {
                            imgurls.add(jsonArray.getString(i));
                        } else {
                            imgurls.add("assets://head_inage_icon.png");
                        }
                    }
                    chatMessage.setImgurls(imgurls);
                }
            }


            chatMessage.setReaded(true);
            // The current time in milliseconds serves as the alternate message id.
            chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
            // Formatting and then parsing the same instant drops the milliseconds, e.g.
            // 12:00:00.789 becomes 12:00:00.000, so the stored date matches the seconds-only
            // pattern.
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                String dateOld = originalFormat.format(System.currentTimeMillis());
                Date date = originalFormat.parse(dateOld);
                chatMessage.setDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // 3. 处理时间显示
            try {
                if (false) {
                    throw new ParseException(null, 0);
                }
                // The date is formatted back to the same pattern before TimeUtil builds the
                // display string; a failure there is logged and the message is still stored.
                String dateStr = originalFormat.format(chatMessage.getDate());
                String formattedTime = TimeUtil.formatTime(dateStr);
                chatMessage.setShowTimeStr(formattedTime);
            } catch (java.lang.NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // 4. 保存消息到数据库
            YjbApplication.messageDao.insertMessage(
                    YjbApplication.getInstance().getSpUtil().getUserId(),
                    chatMessage
            );
            YjbApplication.messageDao.updateMessage(
                    YjbApplication.getInstance().getSpUtil().getUserId(),
                    chatMessage
            );
            // The callback runs synchronously with the just-stored message, before the network
            // send starts.
            if (callback != null) {
                Logger.log(TAG,"66666666666666666666666666666666");
                WeakReference<GroupMessageCallback> callbackRef = new WeakReference<>(callback);
                callbackRef.get().onMessageCreated(chatMessage);
            }
            // The group id serves as both target ids; the result comes back through onSendSuccess
            // or onSendError.
            messageSendTask = new SendMsgPresenter( null,this,
                    null, spUtil.getUserIdentifier(), groupId, 2, groupId, "", "", "14", "", "", title, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
            messageSendTask.send();

        }catch (Exception e){
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Shows a retry toast for the literal "sendError" and otherwise the server's "message" field;
     * the finally block always clears the request and the dialog.
     */
    @Override
    public void onCreateGroupError(String message) {
        try {
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                ToastUtils2.showToast(this,"请求失败，请重试");
            }else{
                ToastUtils2.showToast(this,JsonHelper.getString2(message, "message"));
            }
        }catch ( Exception e){
            Logger.log(TAG, e.toString());
        }
        finally {
            if(groupRequest!=null){
                groupRequest=null;
            }
            if (sendProgressDialog != null) {
                sendProgressDialog.dismiss();
                sendProgressDialog = null;
            }
        }
    }

    /**
     * Only drops the send presenter; the tip stays stored locally and no message is shown.
     */
    @Override
    public void onSendError(String message) {
        try{
            if (messageSendTask!=null){
                messageSendTask=null;
            }
        } catch ( Exception e){
            if (messageSendTask!=null){
                messageSendTask=null;
            }
            Logger.log(TAG, e.toString());
        }
    }
    /**
     * Reads data.message_id from the response, passes it with the stored groupId to GroupMsgUtils,
     * and then opens MainActivity2.
     */
    @Override
    public void onSendSuccess(String message) {
        try{
            String messageId = String.valueOf(JsonHelper.getString2(JsonHelper.getString2(message, "data"), "message_id"));
            GroupMsgUtils.sendGroupMessage(groupId,messageId);
            if (messageSendTask!=null){
                messageSendTask=null;
            }
            Intent intent = new Intent(GroupBuildActivity4New.this, MainActivity2.class);
            startActivity(intent);
            finish();
        } catch ( Exception e){
            if (messageSendTask!=null){
                messageSendTask=null;
            }
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Releases the group and friend-list presenters if they are still pending, since their
     * callbacks target this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (groupRequest != null) {
            groupRequest.release();
            groupRequest = null;
        }
        if (createTask != null) {
            createTask.release();
            createTask = null;
        }
    }
    /**
     * Sets each member's sort name from the nick, remark or user name, falling back to a single
     * space. It takes the first character of the pinyin of the name to sort, upper-cased, and uses
     * it as the index when it is A–Z and "#" otherwise, e.g. a name starting with a digit gets
     * "#". The input members are changed in place, then sorted by ContactComparator.
     */
    private List<GroupMember> sortAndIndexContacts(List<GroupMember> friends) {
        List<GroupMember> result=null;
        try{
            result=new ArrayList<>();
            for (GroupMember friend : friends) {
                friend.setSortName(!TextUtils.isEmpty(friend.getNickName()) ? friend.getNickName() :
                        !TextUtils.isEmpty(friend.getRemarkName()) ? friend.getRemarkName() :
                                !TextUtils.isEmpty(friend.getUserName()) ? friend.getUserName() : " ");
                // 生成索引字母
                String firstChar = characterParser.toPinyin(friend.getNameToSort()).substring(0, 1).toUpperCase();
                if (firstChar.matches("[A-Z]")) {
                    friend.setSortIndex(firstChar.toUpperCase());
                } else {
                    friend.setSortIndex("#");
                }
                result.add(friend);
            }
            // 排序
            Collections.sort(result, pinyinComparator);
        }catch (Exception e){
            Logger.log(TAG, e.toString());
            // Any failure, such as an empty pinyin string in substring, makes the whole result
            // null; the offline paths check for null, while the other callers hit the exception
            // and only log it.
            result=null;
        }
        return result;
    }
}

/*
 * Lets the user pick friends and then opens a one-to-one chat when exactly one is picked, or asks
 * the server to create a group when two or more are picked. The friend list comes from
 * GetFriendListPresenter when the network is up, and from the local message DAO when it is not or
 * when the request fails; every path keeps type-0 members other than the current user, builds a
 * GroupBuildAdapter, installs the click listeners and refills friends. Selection is held in each
 * member's checked flag, in the number shown by countView, and in the allSelected and
 * partialSelect flags, which decide whether confirm reads friends, checkedFriends or
 * selectedItems. After the server creates the group, a local invite tip is saved, handed to the
 * static listener and sent through SendMsgPresenter, whose success callback passes on the new
 * message id and opens MainActivity2.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.content.Intent;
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
import com.syvevel.im.ChattingActivity;
import com.syvevel.im.Presenter.Im.CreateGroupPresenter;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.FriendListCallback;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.ContactItem;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.newpage.MainActivity2;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Receives the presenter callbacks for loading friends, creating a group and sending the group tip
 * message, all of which pass this activity in as their callback.
 */
public class GroupBuildActivity extends Activity implements FriendListCallback, FriendListView, BatchSendCallback {
    private ListView listView;
    private ImageView backButton;
    private LinearLayout confirmLayout;
    private TextView countView;
    private SharePreferenceUtil spUtil;
    /**
     * Members taken on the last confirm press; openChat is given its first entry when only one id
     * was collected.
     */
    private ArrayList<GroupMember> selectedFriends;
    /**
     * Display names of the members taken on the last confirm press, later joined into the invite
     * tip text by saveGroupMessage; it is cleared before each rebuild so names from an earlier
     * press are not repeated.
     */
    private ArrayList<String> selectedNames = new ArrayList<>();
    private String TAG = "GroupBuildActivity";
    private GroupBuildAdapter adapter;
    /**
     * Every member clicked in the normal click mode; entries are only ever added, so confirm keeps
     * just those whose checked flag is still set.
     */
    private List<GroupMember> selectedItems = null;
    /**
     * Counter for the normal click mode, re-read from countView's text on each click rather than
     * trusted from the field.
     */
    private int selectedNum = 0;
    /**
     * When true, confirm builds the member list from friends instead of from one of the partial
     * lists.
     */
    protected boolean allSelected;
    private LinearLayout selectAllLayout;
    private TextView selectAllText;
    private ImageView selectAllIcon;
    /**
     * Drives the select-all icon and label through updateSelectAllState and tells the select-all
     * button whether to check or uncheck everyone.
     */
    private boolean allChecked = false;
    /**
     * Dialog shown while the friend list loads; both friend callbacks dismiss it and set it to
     * null.
     */
    private LoadingDialog2 loadingDialog;

    /**
     * Filtered friend list shown in the list view; it is cleared and refilled in place, never
     * reassigned, so adapters built from it use the same member objects whose checked flags
     * confirm reads.
     */
    private List<GroupMember> friends = new ArrayList<GroupMember>();
    /**
     * Set once an item is clicked after select-all; confirm then builds the member list from
     * checkedFriends.
     */
    protected boolean partialSelect = false;
    /**
     * Members still selected after select-all; filled with a copy of friends when select-all is
     * pressed, then trimmed or extended by later clicks.
     */
    private List<GroupMember> checkedFriends = new ArrayList<>();
    /**
     * Counter for the click listener installed by select-all; it is reloaded from countView before
     * each use, so ++ and -- never meet a null.
     */
    protected Integer selectedCount;
    private LoadingDialog2 progressDialog;
    protected CreateGroupPresenter groupCreator;
    /**
     * Group id from the create response, kept so onSendSuccess can pass it on with the new message
     * id.
     */
    private String groupId;
    private GetFriendListPresenter friendRequest;
    private List<ContactItem> contactItems;
    private ContactItem friend;
    private SendMsgPresenter messageSendRequest;

    /**
     * Binds the views first, because loadFriends and the listeners it leads to use them straight
     * away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_build);
        listView = (ListView) findViewById(R.id.group_build_listview);
        backButton = (ImageView) findViewById(R.id.group_build_back);
        confirmLayout = (LinearLayout) findViewById(R.id.group_build_onclick);
        countView = (TextView) findViewById(R.id.count);
        spUtil = YjbApplication.getInstance().getSpUtil();

        selectAllLayout = (LinearLayout) findViewById(R.id.share_to_friend_checked_lin);
        selectAllIcon = (ImageView) findViewById(R.id.share_to_friend_checked_iv);
        selectAllText = (TextView) findViewById(R.id.share_to_friend_checked_tv);

        loadFriends();
    }

    /**
     * Starts loading friends by whichever route the network allows and wires the back button;
     * either route ends by filling the list and calling setupItemListeners.
     */
    private void loadFriends() {
        try {
            // 滚动和快速滑动时暂停图片加载
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            // The click handlers parse this text back into an int, so it must always hold a plain
            // number; it starts from selectedNum, which is 0 at this point.
            countView.setText("" + selectedNum);
            // Online route: the presenter answers through onFriendListLoaded or onFriendListError,
            // both of which close loadingDialog.
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {

                loadingDialog = new LoadingDialog2(this);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage("数据加载中,请稍后...");
                loadingDialog.show();

                // The last two arguments name the platform and the endpoint path of the friend
                // list call.
                friendRequest = new GetFriendListPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserId(),
                        "Android", "api/friend.php");
                friendRequest.getFriendList();
            } else {

                // The message DAO is shared through a static field and created on first use for
                // the current user id; every method that touches it repeats this check.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                            YjbApplication.getInstance(), spUtil.getUserId());
                }

                // Offline route: the database is read on a background thread and the list view is
                // only touched in onPostExecute, which runs on the main thread.
                new AsyncTask<Void, Void, List<GroupMember>>() {

                    protected List<GroupMember> doInBackground(Void... params) {
                        List<GroupMember> gmList=null;
                        try {
                            List<GroupMember> groupMember = YjbApplication.messageDao.getFriendList();
                            gmList = new ArrayList<>();
                            for (GroupMember gm : groupMember) {
                                // Keeps members of type 0 whose user id differs from the signed-in
                                // user's identifier, the same filter used for the network result.
                                if (gm.getType() == 0
                                        && !gm.getUserId().equals(
                                        YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                                    gmList.add(gm);
                                }
                            }

                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                            // Any failure while reading returns null, so onPostExecute changes
                            // nothing and the screen stays empty.
                            gmList = null;
                        }
                        return gmList;
                    }

                    protected void onPostExecute(List<GroupMember> result) {
                        try {
                            // With no rows, no adapter is set and setupItemListeners is never
                            // called, so the confirm and select-all buttons get no click listener.
                            if (result != null && result.size() > 0) {
                                adapter = new GroupBuildAdapter(GroupBuildActivity.this, result);
                                listView.setAdapter(adapter);
                                // Listeners go on only after an adapter exists, because the item
                                // handler reads rows through getItemAtPosition.
                                setupItemListeners();
                                // Refilling the existing list keeps the one friends object that
                                // all handlers compare sizes against.
                                if (!friends.isEmpty()) {
                                    friends.clear();
                                }
                                friends.addAll(result);
                            }

                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    };
                }.execute();
            }

            // The back button only closes the screen; nothing picked so far is kept.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Installs the three listeners that carry selection: the item listener for normal picking, the
     * confirm button and the select-all button, which may swap in a second item listener. A fresh
     * selectedItems list is made on each call, so a reload drops earlier clicks.
     */
    private void setupItemListeners() {
        try {
            selectedItems = new ArrayList<GroupMember>();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 直接监听item
                    Logger.log(TAG, "111111111111");

                    // Takes the current count from countView and caps it at the friend count; for
                    // example, text "5" with 3 friends gives 3, while "2" stays 2.
                    selectedNum = Integer.valueOf(countView.getText().toString().trim()) > friends.size() ? friends
                            .size() : Integer.valueOf(countView.getText().toString().trim());
                    // Only rows that hold a GroupMember are handled; any other item is ignored.
                    Object itemAtPosition = listView.getItemAtPosition(position);
                    if (itemAtPosition instanceof GroupMember) {

                        GroupMember contactInfo = (GroupMember) itemAtPosition;
                        ImageView imageView = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);

                        if (contactInfo.isChecked()) {
                            // 如果此时已经选中,再次点击后,应该隐藏掉按钮
                            contactInfo.setChecked(false);
                            imageView.setImageResource(R.drawable.group_build_checkbox_normal);

                            // Decrements only from 1 or more, so the count never drops below 0; a
                            // count of 0 stays 0.
                            if (selectedNum > 1 || selectedNum == 1) {
                                selectedNum--;
                            }

                        } else {
                            // 如果此时没有选中,再次点击后,应该展示选中按钮
                            contactInfo.setChecked(true);
                            imageView.setImageResource(R.drawable.group_build_checkbox_pressed);

                            selectedNum++;
                        }

                        // Once the count equals the friend count, for example the 4th pick out of
                        // 4, the screen switches to all-selected so confirm reads friends; any
                        // lower count switches it back.
                        countView.setText("" + selectedNum);
                        if (friends.size() == selectedNum) {
                            Logger.log(TAG, " 没有全选的状态下---由不全选变成全选" + selectedNum);
                            allSelected = true;
                            allChecked = true;
                            updateSelectAllState();
                        }

                        if (friends.size() > selectedNum) {
                            Logger.log(TAG, " 没有全选的状态下---由全选变成不全选或变成全选过程中" + selectedNum);
                            allSelected = false;
                            allChecked = false;
                            updateSelectAllState();
                        }
                        // Unchecking does not remove a member here, which is why every confirm
                        // branch checks isChecked again.
                        if (!selectedItems.contains(contactInfo)) {

                            selectedItems.add(contactInfo);
                        }
                    }
                }
            });

            // Confirm picks its source list by mode: friends when allSelected, checkedFriends when
            // partialSelect, otherwise selectedItems. It then opens a chat for one id or requests
            // a group for two or more.
            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (allSelected) {
                        Logger.log(TAG, "全选建群");
                        if (friends.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                        } else {

                            ArrayList<String> memberIds = new ArrayList<String>();
                            selectedFriends = new ArrayList<GroupMember>();
                            if (!selectedNames.isEmpty()) {
                                selectedNames.clear();
                            }
                            // Members with an empty user id are skipped; each name falls back from
                            // remark to nickname to user name to an empty string.
                            for (GroupMember gm : friends) {
                                if (gm.isChecked() && !TextUtils.isEmpty(gm.getUserId())) {

                                    memberIds.add(gm.getUserId());
                                    selectedFriends.add(gm);
                                    selectedNames.add(!TextUtils.isEmpty(gm.getRemark()) ? gm.getRemark()
                                            : (!TextUtils.isEmpty(gm.getNickName()) ? gm.getNickName() : (!TextUtils.isEmpty(gm
                                            .getUserName()) ? gm.getUserName() : "")));
                                }

                            }
                            // Exactly one member means a direct chat instead of a group.
                            if (memberIds.size() == 1) {
                                openChat(selectedFriends.get(0));
                            } else if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                // The dialog can be cancelled by the user and is dismissed in
                                // onCreateGroupSuccess or onCreateGroupError.
                                progressDialog = new LoadingDialog2(GroupBuildActivity.this);
                                progressDialog.setMessage("数据获取中,请稍后...");
                                progressDialog.setCancelable(true);
                                progressDialog.show();
                                // The presenter sends the collected member ids and reports back
                                // through onCreateGroupSuccess or onCreateGroupError.
                                groupCreator = new CreateGroupPresenter(GroupBuildActivity.this,
                                        spUtil.getUserIdentifier(), memberIds, spUtil.getUserId(),
                                        "Android", "api/group.php");
                                groupCreator.createGroup();
                            } else {
                                ToastUtils2.showToast(GroupBuildActivity.this, "网络连接异常");
                            }
                        }
                    } else {
                        // Partial mode after select-all reads checkedFriends, which clicks have
                        // trimmed from the full list.
                        if (partialSelect) {
                            Logger.log(TAG, "全选转部分选择建群");
                            if (checkedFriends.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                            } else {
                                if (checkedFriends.size() > 0) {
                                    // A single remaining member opens a chat with the same extras
                                    // openChat builds, using a fixed fallback name when remark,
                                    // nickname and user name are all empty.
                                    if (checkedFriends.size() == 1) {
                                        Logger.log(TAG, "全选转非全选状态下" + checkedFriends.size());
                                        Intent toChatting = new Intent(GroupBuildActivity.this, ChattingActivity.class);
                                        GroupMember gm = checkedFriends.get(0);
                                        toChatting.putExtra("recv_id", gm.getUserId()); // 接收人id
                                        toChatting.putExtra("user_name", !TextUtils.isEmpty(gm.getRemark()) ? gm.getRemark()
                                                : (!TextUtils.isEmpty(gm.getNickName()) ? gm.getNickName() : (!TextUtils.isEmpty(gm
                                                .getUserName()) ? gm.getUserName() : "星辰土豪金用户")));

                                        if (YjbApplication.messageDao == null) {
                                            YjbApplication.messageDao = DataInfoFactory
                                                    .getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                                        }
                                        // The friend's stored head image path comes from the DAO's
                                        // friend info map under the key headImg.
                                        Map<String, Object> _map = YjbApplication.messageDao.getFriendInfo(gm.getUserId());
                                        String _filePath = (String) _map.get("headImg");
                                        toChatting.putExtra("head_img", _filePath);
                                        startActivity(toChatting);
                                        finish();
                                    } else {

                                        // Two or more members are gathered with the same id and
                                        // name filtering as the all-selected branch before the
                                        // group request.
                                        ArrayList<String> memberIds = new ArrayList<String>();
                                        Logger.log(TAG, "全选转非全选状态下" + checkedFriends.size());
                                        selectedFriends = new ArrayList<GroupMember>();
                                        if (!selectedNames.isEmpty()) {
                                            selectedNames.clear();
                                        }
                                        for (GroupMember gm : checkedFriends) {
                                            if (gm.isChecked() && !TextUtils.isEmpty(gm.getUserId())) {

                                                memberIds.add(gm.getUserId());
                                                Logger.log(TAG, "全选转非全选状态下" + gm);
                                                selectedFriends.add(gm);
                                                selectedNames.add(!TextUtils.isEmpty(gm.getRemark()) ? gm.getRemark()
                                                        : (!TextUtils.isEmpty(gm.getNickName()) ? gm.getNickName() : (!TextUtils.isEmpty(gm
                                                        .getUserName()) ? gm.getUserName() : "")));
                                            }

                                        }


                                        // This request is made without the network check and
                                        // progress dialog used by the other two branches.
                                        groupCreator = new CreateGroupPresenter(GroupBuildActivity.this,
                                                spUtil.getUserIdentifier(), memberIds, spUtil.getUserId(),
                                                "Android", "api/group.php");
                                        groupCreator.createGroup();


                                    }
                                }
                            }

                        } else {
                            // Normal mode reads selectedItems, which may hold members that were
                            // clicked and then unchecked; the isChecked test below drops them.
                            Logger.log(TAG, "非全选下部分选择建群" + selectedItems.size());
                            ArrayList<String> vaibleIds = new ArrayList<String>();
                            selectedFriends = new ArrayList<GroupMember>();
                            if (!selectedNames.isEmpty()) {
                                selectedNames.clear();
                            }
                            for (GroupMember gm : selectedItems) {
                                if (gm.isChecked() && !TextUtils.isEmpty(gm.getUserId())) {

                                    vaibleIds.add(gm.getUserId());
                                    selectedFriends.add(gm);
                                    selectedNames.add(!TextUtils.isEmpty(gm.getRemark()) ? gm.getRemark()
                                            : (!TextUtils.isEmpty(gm.getNickName()) ? gm.getNickName() : (!TextUtils.isEmpty(gm.getUserName()) ? gm
                                            .getUserName() : "")));
                                }

                            }
                            // No checked member with an id gives a toast and no request; one gives
                            // a direct chat.
                            if (vaibleIds.size() == 0) {

                                Toast.makeText(getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                            } else if (vaibleIds.size() == 1) {
                                openChat(selectedFriends.get(0));
                            } else {
                                // Without a network connection only a toast is shown and no group
                                // is requested.
                                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                    progressDialog = new LoadingDialog2(GroupBuildActivity.this);
                                    progressDialog.setMessage("数据获取中,请稍后...");
                                    progressDialog.setCancelable(true);
                                    progressDialog.show();
                                    groupCreator = new CreateGroupPresenter(GroupBuildActivity.this,
                                            spUtil.getUserIdentifier(), vaibleIds, spUtil.getUserId(), "Android",
                                            "api/group.php");
                                    groupCreator.createGroup();
                                } else {
                                    ToastUtils2.showToast(GroupBuildActivity.this, "网络连接异常");
                                }
                            }
                        }
                    }
                }
            });

            // 全选
            selectAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each press first resets checkedFriends to a full copy of friends; the
                    // uncheck path below then empties it again.
                    if (!checkedFriends.isEmpty()) {

                        checkedFriends.clear();
                    }
                    checkedFriends.addAll(friends);
                    // When everything is already checked, this press unchecks all members,
                    // rebuilds the adapter so rows redraw from their flags, sets the count to 0
                    // and clears both mode flags. The item listener installed by an earlier
                    // select-all stays in place.
                    if (allChecked) {
                        allChecked = false;
                        updateSelectAllState();

                        for (GroupMember info : friends) {
                            info.setChecked(false);
                        }
                        // listview 刷新适配器
                        adapter = new GroupBuildAdapter(GroupBuildActivity.this, friends);
                        listView.setAdapter(adapter);

                        countView.setText("0");
                        allSelected = false;
                        partialSelect = false;
                        checkedFriends.clear();

                    } else {
                        // 设置为全选
                        selectAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
                        // Checking everyone sets every flag, rebuilds the adapter, shows the full
                        // count and replaces the item listener with one that tracks
                        // checkedFriends.
                        allChecked = true;
                        Logger.log(TAG, "all select ");
                        updateSelectAllState();

                        for(GroupMember info : friends){
                            info.setChecked(true);
                        }

                        // listview 刷新适配器
                        adapter = new GroupBuildAdapter(GroupBuildActivity.this, friends);
                        listView.setAdapter(adapter);

                        countView.setText("" + friends.size());
                        allSelected = true;

                        // Replacement item listener: it tracks deselections against checkedFriends
                        // so confirm can use that list in partial mode.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                // 直接监听item
                                Object itemAtPosition = listView.getItemAtPosition(position);
                                if (itemAtPosition instanceof GroupMember) {
                                    Logger.log(TAG, "XXXXXXX");
                                    GroupMember contactInfo = (GroupMember) itemAtPosition;
                                    // The first click after select-all leaves all-selected mode
                                    // and drops the clicked member from checkedFriends.
                                    if (allSelected) {
                                        Logger.log(TAG, "all select 2 select part ");
                                        allSelected = false;
                                        allChecked = false;
                                        checkedFriends.remove(contactInfo);
                                        updateSelectAllState();
                                    }
                                    // Same cap as the normal listener: the count text is read back
                                    // and limited to the friend count.
                                    selectedCount = Integer.valueOf(countView.getText().toString().trim()) > friends
                                            .size() ? friends.size() : Integer.valueOf(countView.getText().toString()
                                            .trim());
                                    // From here on confirm reads checkedFriends until the count
                                    // reaches the full friend count again.
                                    if (!partialSelect) {
                                        partialSelect = true;
                                    }
                                    ImageView imageView = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                                    // Unchecking removes the member from checkedFriends and
                                    // rechecking adds it back; both happen only outside
                                    // all-selected mode.
                                    if (contactInfo.isChecked()) {
                                        // 如果此时已经选中,再次点击后,应该隐藏掉按钮
                                        contactInfo.setChecked(false);
                                        imageView.setImageResource(R.drawable.group_build_checkbox_normal);

                                        if (selectedCount > 1 || selectedCount == 1) {
                                            selectedCount--;
                                        }
                                        if (!allSelected) {
                                            checkedFriends.remove(contactInfo);
                                        }

                                    } else {
                                        // 如果此时没有选中,再次点击后,应该展示选中按钮
                                        contactInfo.setChecked(true);
                                        imageView.setImageResource(R.drawable.group_build_checkbox_pressed);

                                        selectedCount++;
                                        if (!allSelected) {
                                            checkedFriends.add(contactInfo);
                                        }

                                    }
                                    countView.setText("" + selectedCount);
                                    Logger.log(TAG, "XXXXXXXinfoTmp.size()" + checkedFriends.size());
                                    // Reaching the full count, for example 5 of 5 after unchecking
                                    // and rechecking one member, returns to all-selected mode and
                                    // clears partialSelect so confirm reads friends again.
                                    if (friends.size() == selectedCount) {
                                        Logger.log(TAG, " select part 2 all select ");
                                        allSelected = true;
                                        partialSelect = false;
                                        allChecked = true;
                                        updateSelectAllState();
                                    }

                                }
                            }
                        });

                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    private void updateSelectAllState() {
        // 根据状态改变全选按钮
        if (allChecked) {
            // Only allChecked is read here, so callers must set it before calling.
            selectAllIcon.setImageResource(R.drawable.group_build_checkbox_pressed);
            selectAllText.setText("全不选");
        } else {
            selectAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
            selectAllText.setText("全选");
        }
    }

    /**
     * Network result: it applies the same type-0, not-self filter as the offline route and
     * replaces the list. A null or empty result leaves the screen as it was.
     */
    @Override
    public void onFriendListLoaded(ArrayList<GroupMember> friendList) {

        try {

            Logger.log(TAG, "-----------showSuccess--------------" + friendList);

            if (friendList != null && friendList.size() > 0) {
                List<GroupMember> friendListTmp = new ArrayList<GroupMember>();
                for (GroupMember gm : friendList) {
                    if (gm.getType() == 0
                            && !gm.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                        friendListTmp.add(gm);
                    }
                }

                // The adapter is built from the filtered copy, and friends is then refilled with
                // the same member objects, so checked flags set through rows show up in friends.
                adapter = new GroupBuildAdapter(this, friendListTmp);
                listView.setAdapter(adapter);
                setupItemListeners();
                if (!friends.isEmpty()) {
                    friends.clear();
                }
                friends.addAll(friendListTmp);
            }

        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // The presenter reference and the loading dialog are released whether or not the list
            // could be shown.
            if (friendRequest != null) {
                friendRequest = null;
            }
            // 释放进度条
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Network failure path: it may show the server's message and then falls back to the friend
     * list stored in the local database.
     */
    @Override
    public void onFriendListError(String message) {
        try {
            // The string "sendError" means no server message exists, so no toast is shown; any
            // other value is read as JSON and its message field is shown.
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {

            } else {
                ToastUtils2.showToast(this, JsonHelper.getString2(message, "message"));
            }
            // 查询本地数据库中存储的好友列表
            if (YjbApplication.messageDao == null) {
                // The DAO is created here if needed, before the background task uses it.
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                        spUtil.getUserId());
            }

            // Same background read and main-thread update as the offline route in loadFriends.
            new AsyncTask<Void, Void, List<GroupMember>>() {

                protected List<GroupMember> doInBackground(Void... params) {
                    List<GroupMember> gmList=null;

                    try {
                        List<GroupMember> groupMember = YjbApplication.messageDao.getFriendList();
                        gmList = new ArrayList<GroupMember>();
                        for (GroupMember gm : groupMember) {
                            if (gm.getType() == 0
                                    && !gm.getUserId().equals(
                                    YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                                gmList.add(gm);
                            }
                        }

                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        gmList = null;
                    }
                    return gmList;

                }
                protected void onPostExecute(List<GroupMember> result) {
                    try {
                        if (result != null && result.size() > 0) {
                            adapter = new GroupBuildAdapter(GroupBuildActivity.this, result);
                            listView.setAdapter(adapter);
                            setupItemListeners();
                            if (!friends.isEmpty()) {
                                friends.clear();
                            }
                            friends.addAll(result);
                        }

                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                };
            }.execute();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // The finally block closes the loading dialog at once, before the background read has
            // finished.
            if (friendRequest != null) {
                friendRequest = null;
            }
            // 释放进度条
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Group created: it reads data.group_id from the response, starts GroupChatActivity and closes
     * this screen, then saves and sends the invite tip. finish only marks the activity to close,
     * so the calls after it still run.
     */
    @Override
    public void onCreateGroupSuccess(String response) {
        try {
            // The toast shows the message field of the response JSON.
            Toast.makeText(this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
            // GroupMsgUtils.sendGroupDelete is given the new group id taken from data.group_id.
            GroupMsgUtils.sendGroupDelete(JsonHelper.getString2(JsonHelper.getString2(response, "data"), "group_id"));

            // Stored before saveGroupMessage starts the tip send, so onSendSuccess can read it.
            groupId = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "group_id");
            startActivity(new Intent(this, GroupChatActivity.class));
            finish();
            // Title, image and small_image come from the same data object; selectedNames supplies
            // the invitee names for the tip text.
            saveGroupMessage(JsonHelper.getString2(JsonHelper.getString2(response, "data"), "group_id"),
                            JsonHelper.getString2(JsonHelper.getString2(response, "data"), "title"),
                            JsonHelper.getString2(JsonHelper.getString2(response, "data"), "image"),
                            JsonHelper.getString2(JsonHelper.getString2(response, "data"), "small_image"),
                            selectedNames);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (groupCreator != null) {
                groupCreator = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Callback through which the locally built invite tip is handed to whichever object registered
     * as listener.
     */
    public interface GroupMessageListener {
        public void onGroupMessage(ChatMessage message);
    }

    /**
     * Builds the invite tip as a ChatMessage, saves it to the message and recent tables, passes it
     * to the static listener and sends it to the group through SendMsgPresenter. Any exception
     * aborts the remaining steps.
     */
    private void saveGroupMessage(String group_id, String title, String image, String small_image, ArrayList<String> names) {
        try {
            // 保存建群提示消息到本地数据库
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                        YjbApplication.getInstance().getSpUtil().getUserId());
            }
            ChatMessage chatmessage = new ChatMessage();
            chatmessage.isGetBuildGroupTipsSend = true;
            // Every name is followed by two spaces, so names A and B give "A  B  " inside the
            // quotes.
            StringBuffer sbuf = new StringBuffer();
            for (String grouName : names) {
                sbuf.append(grouName);
                sbuf.append("  ");
            }
            chatmessage.setMessage("你邀请“" + sbuf.toString() + "”加入群聊");
            // The sender fields hold the user id and identifier, both target fields hold the group
            // id, and type is set to 2.
            chatmessage.setUserId(spUtil.getUserId());
            chatmessage.setFrom(spUtil.getUserId());
            chatmessage.setTo(group_id);
            chatmessage.setTouserid(group_id);
            chatmessage.setFrouserid(spUtil.getUserIdentifier());
            chatmessage.setMsgType(String.valueOf("1"));
            chatmessage.setType(2);
            chatmessage.setTitle(title);
            chatmessage.setGroupHeadImg(image);
            chatmessage.setGroupHeadImgSmall(small_image);

            // Avatar URLs come from small_image when it is not empty, otherwise from image; either
            // is parsed as a JSON array of strings.
            if (!TextUtils.isEmpty(chatmessage.getGroupHeadImgSmall())) {
                ArrayList<String> runurlImageArrays = new ArrayList<String>();
                // A value that is not a JSON array throws here, and the outer catch skips saving
                // and sending the tip.
                JSONArray imageTmp = new JSONArray(chatmessage.getGroupHeadImgSmall());
                if (imageTmp != null && imageTmp.length() > 0) {
                    for (int j = 0; j < imageTmp.length(); j++) {
                        if (TextUtils.isEmpty(imageTmp.getString(j)) || imageTmp.getString(j).equals("")) {
                            runurlImageArrays.add("assets://head_inage_icon.png");
                        } else {
                            runurlImageArrays.add(imageTmp.getString(j));
                        }
                    }
                    chatmessage.setImgurls(runurlImageArrays);
                }
            } else if (!TextUtils.isEmpty(chatmessage.getGroupHeadImg())) {
                // Fallback to the full-size image array, with the same placeholder handling.
                ArrayList<String> runurlImageArrays = new ArrayList<String>();
                JSONArray imageTmp = new JSONArray(chatmessage.getGroupHeadImg());
                if (imageTmp != null && imageTmp.length() > 0) {
                    for (int j = 0; j < imageTmp.length(); j++) {
                        if (TextUtils.isEmpty(imageTmp.getString(j)) || imageTmp.getString(j).equals("")) {
                            runurlImageArrays.add("assets://head_inage_icon.png");
                        } else {
                            runurlImageArrays.add(imageTmp.getString(j));
                        }
                    }
                    chatmessage.setImgurls(runurlImageArrays);
                }
            }

            // The tip is stored as already read; its alternate id is the current time in
            // milliseconds.
            chatmessage.setReaded(true);
            // 设置id
            chatmessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
            // 设置时间
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting the current time and parsing it back gives a Date cut to whole seconds,
            // because the pattern has no milliseconds.
            try {
                Date _date = dateformat.parse(dateformat.format(System.currentTimeMillis()));
                chatmessage.setDate(_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If the display-time string cannot be built, the error is only printed and the tip is
            // still saved without it.
            String msgTime = null;
            try {
                msgTime = TimeUtil.formatShowTime(dateformat.format(chatmessage.getDate()));
                chatmessage.setShowTimeStr(msgTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The tip is written to both the message table and the recent-conversation table under
            // the current user id.
            YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil().getUserId(),
                    chatmessage);
            YjbApplication.messageDao.saveRecentMessage(YjbApplication.getInstance().getSpUtil().getUserId(),
                    chatmessage);
            // The static listener is called on the calling thread with the finished message;
            // nothing is called when none is registered.
            if (listener != null) {
                Logger.log(TAG, "66666666666666666666666666666666");
                listener = new WeakReference<GroupMessageListener>(listener).get();
                listener.onGroupMessage(chatmessage);

            }
            // 获取成功后将群id以及群消息recv_id的值传输过去
            messageSendRequest = new SendMsgPresenter(null, this, null, spUtil.getUserIdentifier(), group_id,
                    2, group_id, "", "", "14",
                    "", "", title, YjbApplication.getInstance().getSpUtil().getUserId(),
                    "Android", "api/message.php");
            // The presenter answers through onSendSuccess or onSendError on this activity.
            messageSendRequest.send();

        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Create failure: a generic toast for "sendError", otherwise the message field of the JSON
     * reply. The presenter and dialog are released either way.
     */
    @Override
    public void onCreateGroupError(String message) {
        try {
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                ToastUtils2.showToast(this, "请求失败，请重试");
            } else {
                ToastUtils2.showToast(this, JsonHelper.getString2(message, "message"));
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // 释放进度条
            if (groupCreator != null) {
                groupCreator = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Static, so one registered listener serves every instance of this screen and stays set after
     * the screen closes.
     */
    public static GroupMessageListener listener;

    /**
     * Replaces any listener registered earlier; passing null turns notification off.
     */
    public static void setGroupMessageListener(GroupMessageListener listener) {
        GroupBuildActivity.listener = listener;
    }

    /**
     * Tip sent: it takes data.message_id from the reply, passes it with groupId to
     * GroupMsgUtils.sendGroupMessage, then opens MainActivity2 and closes this screen.
     */
    @Override
    public void onSendSuccess(String response) {
        try {
            String _messageId = String.valueOf(JsonHelper.getString2(
                    JsonHelper.getString2(response, "data"), "message_id"));
            GroupMsgUtils.sendGroupMessage(groupId, _messageId);
            if (messageSendRequest != null) {
                messageSendRequest = null;
            }
            // 销毁当前的页面
            startActivity(new Intent(this, MainActivity2.class));
            // Navigation happens only when parsing succeeds; on an exception the catch just
            // releases the presenter and logs.
            finish();
        } catch (Exception e) {
            // 释放资源
            if (messageSendRequest != null) {
                messageSendRequest = null;
            }
            Logger.log(TAG, e.toString());
        }

    }

    /**
     * A send failure only drops the presenter reference; the locally saved tip stays and no
     * message is shown to the user.
     */
    @Override
    public void onSendError(String message) {

        try {
            if (messageSendRequest != null) {
                messageSendRequest = null;
            }
        } catch (Exception e) {
            // 释放资源
            if (messageSendRequest != null) {
                messageSendRequest = null;
            }
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Opens a one-to-one chat with the given member and closes the picker. It passes the receiver
     * id, a display name that falls back from remark to nickname to user name to a fixed fallback
     * name, and the stored head image path.
     */
    private void openChat(GroupMember gm) {
        Intent toChatting = new Intent(GroupBuildActivity.this, ChattingActivity.class);
        toChatting.putExtra("recv_id", gm.getUserId()); // 接收人id
        toChatting.putExtra("user_name", !TextUtils.isEmpty(gm.getRemark()) ? gm.getRemark()
                : (!TextUtils.isEmpty(gm.getNickName()) ? gm.getNickName() : (!TextUtils.isEmpty(gm.getUserName()) ? gm.getUserName()
                : "星辰土豪金用户")));
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                    YjbApplication.getInstance(), spUtil.getUserId());
        }
        // The head image path is read from the DAO's friend info map under the key headImg.
        Map<String, Object> _map = YjbApplication.messageDao.getFriendInfo(gm.getUserId());
        String _filePath = (String) _map.get("headImg");
        toChatting.putExtra("head_img", _filePath);
        startActivity(toChatting);
        finish();
    }

    /**
     * Presenters are nulled by their callbacks once they finish, so only requests still in flight
     * reach release here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (groupCreator != null) {
            groupCreator.release();
            groupCreator=null;
        }
        if (friendRequest != null) {
            friendRequest.release();
            friendRequest=null;
        }
    }
}

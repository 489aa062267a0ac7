/*
 * Shows the user's friends who are not yet members of a group, lets the user tick some of them,
 * and asks the server to pull the ticked friends into that group. When online, the friend list
 * comes back through onFriendListLoaded. When offline, it is read from the local message DAO on a
 * background task. Either way it is filtered against the existing member ids, sorted by pinyin
 * initial, and shown in one shared list that the adapter, index bar and sticky headers all read.
 * Tick state lives on each GroupMember, and the shown count text feeds back into the counting. On
 * confirm, PullFriend2GroupPresenter sends the ids, and on success a local "you invited" tip
 * message is stored before the screen finishes with result 2.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.adapter.GroupBuildAdapter4newIndex;
import com.syvevel.im.Presenter.Im.view.FriendListCallback;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.PullFriend2GroupPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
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

/**
 * Acts as the callback for both presenters: the friend list arrives through
 * FriendListCallback/FriendListView, and the pull result arrives through the showGetPullFriend
 * methods.
 */
public class PullMember2GroupBuildActivity4New extends Activity implements FriendListCallback, FriendListView, GroupCreateCallback {
    private static String logTag = PullMember2GroupBuildActivity4New.class.getSimpleName();
    private RecyclerView recyclerView;
    private SharePreferenceUtil spUtil;//sp工具类
    private GroupBuildAdapter4newIndex adapter;
    private LinearLayout confirmLayout;
    private TextView countText;
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    private TextView selectAllText;
    private ImageView backButton;

    /**
     * Every friend tapped through the first item listener, at most once each. Untapped friends are
     * left out, and confirm later keeps only the entries still checked.
     */
    private List<GroupMember> checkedFriends = null;//点击过的好友

    /**
     * Rebuilt from countText on each tap rather than trusted as a running total, so counts written
     * by select-all ("0" or the full size) carry into later taps.
     */
    private int selectedCount = 0;
    private GetFriendListPresenter friendListPresenter;
    /**
     * Ids of the group's current members, read from the "friend_ids" extra. Friends whose id
     * appears here are never offered.
     */
    private ArrayList<String> friendIds = new ArrayList<>();
    /**
     * Drives only the select-all icon and label through updateSelectAllView.
     */
    private boolean isAllSelected = false;//是否全选状态

    /**
     * The filtered friend list behind select-all and the counts. Its GroupMember objects are the
     * same instances held in displayList, so ticking one ticks both.
     */
    List<GroupMember> allFriends = new ArrayList<>();//全部的通讯录好友
    /**
     * Chooses which list confirm sends: the checked members of allFriends when true.
     */
    protected boolean allSelected;//是否全选
    protected boolean partialSelected = false;//非全选状态下的个别选择
    /**
     * Seeded with every friend when select-all is pressed. Taps made after a select-all add or
     * remove entries here, and confirm sends its checked entries when partialSelected is set.
     */
    private List<GroupMember> partialSelectedFriends = new ArrayList<>();//非全选状态下个别选择的好友
    /**
     * Working count for the listener installed by select-all, read from countText and clamped to
     * allFriends.size() just like selectedCount.
     */
    protected Integer tempCount;//非全选状态下的临时选择的人数
    protected LoadingDialog2 loadingDialog;
    protected PullFriend2GroupPresenter createGroupPresenter;
    private ArrayList<String> selectedIds;
    private ArrayList<GroupMember> selectedFriends;
    private String groupId;


    /**
     * One display name per id placed in selectedIds, in the same order. Kept so the success
     * callback can build the invite tip text.
     */
    private ArrayList<String> displayNames = new ArrayList<>();


    private TextView hintText;
    private IndexBar indexBar;
    private SuspensionDecoration suspensionDecoration;

    //汉字转拼音
    private AddressBookManager pinyinHelper;
    /**
     * Letters shown on the side index bar, with "#" last to match the "#" tag that sortFriends
     * gives names not starting with A–Z.
     */
    public static String[] indexLetters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Single list instance shared by the adapter, the index bar and the sticky-header decoration.
     * It is cleared and refilled in place so all three keep seeing the same object.
     */
    private List<GroupMember> displayList = new ArrayList<>();
    private FriendComparator comparator;
    private LinearLayoutManager layoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_build4new);

        recyclerView = (RecyclerView) findViewById(R.id.group_build_listview);
        backButton = (ImageView) findViewById(R.id.group_build_back);
        confirmLayout = (LinearLayout) findViewById(R.id.group_build_onclick);
        countText = (TextView) findViewById(R.id.count);

        spUtil = YjbApplication.getInstance().getSpUtil();

        selectAllLayout = (LinearLayout) findViewById(R.id.share_to_friend_checked_lin);
        selectAllIcon = (ImageView) findViewById(R.id.share_to_friend_checked_iv);
        selectAllText = (TextView) findViewById(R.id.share_to_friend_checked_tv);


        indexBar = (IndexBar) findViewById(R.id.index_bar);
        hintText = (TextView) findViewById(R.id.hint_tv);

        //---------汉字转拼音
        pinyinHelper = AddressBookManager.getInstance();
        comparator = new FriendComparator();//比较器

        // INDEX_STRING is a static on IndexBar, so this letter set applies to every IndexBar
        // created in the process afterwards.
        IndexBar.INDEX_STRING = indexLetters;

        adapter = new GroupBuildAdapter4newIndex(this, displayList);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The decoration draws group headers from each item's index tag, so it must receive the
        // same displayList the adapter shows.
        suspensionDecoration = new SuspensionDecoration(this, displayList);
        recyclerView.addItemDecoration(suspensionDecoration);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // The bar shows the touched letter in hintText and works with the list's layout manager.
        // It is given its data later, once the friend list is loaded.
        indexBar.setmPressedShowTextView(hintText)
                .setNeedRealIndex(false)
                .setmLayoutManager(layoutManager);/* 设置RecyclerView的布局管理器*/

        initData();//加载数据
    }


    /**
     * Reads the intent extras and starts loading: online through the presenter (answer in
     * onFriendListLoaded), offline from the local DAO. Either path ends by filling the lists and
     * calling setListeners. Exceptions are only logged.
     */
    private void initData() {
        try {
            friendIds = getIntent().getStringArrayListExtra("friend_ids");
            groupId = getIntent().getStringExtra("group_id");
            countText.setText(selectedCount + "");
            // Network availability decides the source. The presenter call returns at once, and its
            // result arrives later through the FriendListCallback methods.
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                //获取通讯录好友
                friendListPresenter = new GetFriendListPresenter(PullMember2GroupBuildActivity4New.this, spUtil.getToken(), spUtil.getUserId(), "Android", "api/friend.php");
                friendListPresenter.getFriendList();
            } else {//若没网
                // The shared DAO is created lazily for the current user id, so the offline query
                // has a database to read.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                new AsyncTask<Void, Void, List<GroupMember>>() {//开辟子线程

                    @Override
                    protected List<GroupMember> doInBackground(Void... params) {
                        List<GroupMember> friendList = null;
                        try {
                            // Runs off the main thread. The query and the filtering are wrapped so
                            // that any failure leaves friendList null instead of crashing the
                            // task.
                            List<GroupMember> messages = YjbApplication.messageDao.queryFriends();
                            List<GroupMember> list = new ArrayList<>();
                            // Linear scan of member ids for each friend. For example, with
                            // friend_ids ["7","9"], the friend with id "9" is skipped and friend
                            // "8" is kept if its type is 0.
                            for (GroupMember search : messages) {//已通讯录好友里进行遍历
                                Logger.log(logTag, "通讯录好友id=" + search.getFriendId());
                                //与群成员进行比对,若有就判断是否在通讯录,若在就删除
                                boolean isIn = false;//待置换,true就是已在,false就是不在
                                for (String id : friendIds) {
                                    Logger.log(logTag, "群成员id=" + id);
                                    if (id.equals(search.getFriendId())) {
                                        isIn = true;
                                        break;
                                    }
                                }
                                // Only entries of type 0 are offered; every other type is dropped
                                // here, as in the online path.
                                if (!isIn && search.getType() == 0) {
                                    list.add(search);
                                }
                            }

                            friendList = sortFriends(list);
                        } catch (Exception e) {
                            Logger.log(logTag, "doInBackground Exception=" + e.toString());
                        }
                        return friendList;
                    }

                    @Override
                    protected void onPostExecute(List<GroupMember> friendList) {
                        showFriendList(friendList);
                    }


                    // Runs on the main thread after the query. It mirrors onFriendListLoaded but
                    // draws only a non-empty result, while still installing the listeners and
                    // filling allFriends.
                    protected void showFriendList(List<GroupMember> friendList) {
                        try {
                            if (friendList != null && friendList.size() > 0) {
                                displayList.clear();
                                displayList.addAll(friendList);
                                adapter.setItems(displayList);
                                adapter.notifyDataSetChanged();
                                indexBar.setmSourceDatas(displayList).invalidate();
                                suspensionDecoration.setmDatas(displayList);
                            }
                            setListeners();//监听
                            if (!allFriends.isEmpty()) {
                                allFriends.clear();
                            }
                            allFriends.addAll(friendList);//列出全部联系人
                        } catch (Exception e) {
                            Logger.log(logTag, "onPostExecute Exception=" + e.toString());
                            e.printStackTrace();
                        }
                    }

                }.execute();//执行
            }
            // Back returns to MainActivity2 as a new start and closes this screen, rather than
            // just popping back.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PullMember2GroupBuildActivity4New.this, MainActivity2.class));
                    finish();
                }
            });

        } catch (Exception e) {
            Logger.log(logTag, "init() Exception=" + e.toString());
        }
    }

    /**
     * Installs the default tap listener and the confirm and select-all handlers. It runs after
     * each list load, and each run resets checkedFriends and replaces the item listener.
     */
    private void setListeners() {
        try {
            checkedFriends = new ArrayList<>();//待建群的联系人
            adapter.setOnItemClickListener(new GroupBuildAdapter4newIndex.OnGroupItemClickListener() {
                @Override
                public void onItemClick(int position, GroupMember info, GroupBuildAdapter4newIndex.ViewHolder holder) {
                    // Clamps the displayed count to the number of friends. For example, with 5
                    // friends and "7" shown, counting resumes from 5.
                    selectedCount = Integer.valueOf(countText.getText().toString().trim()) > allFriends.size() ? allFriends.size() : Integer.valueOf(countText.getText().toString().trim());
                    ImageView checkView = holder.checkView;
                    if (info.isChecked()) {
                        info.setChecked(false);
                        checkView.setImageResource(R.drawable.group_build_checkbox_normal);
                        // Decrements only from 1 or more, so unticking at a count of 0 keeps it at
                        // 0.
                        if (selectedCount > 1 || selectedCount == 1) {
                            selectedCount--;
                        }
                    } else {
                        info.setChecked(true);
                        checkView.setImageResource(R.drawable.group_build_checkbox_pressed);
                        selectedCount++;
                    }
                    countText.setText(selectedCount + "");
                    // When the count reaches the number of friends, the screen switches to the
                    // all-selected state so confirm uses allFriends. A lower count clears it again
                    // below.
                    if (allFriends.size() == Integer.valueOf(selectedCount)) {//自动全选
                        Logger.log(logTag, " 没有全选的状态下---由不全选变成全选" + selectedCount);
                        allSelected = true;
                        isAllSelected = true;
                        updateSelectAllView();//刷新全不选view
                    }

                    if (allFriends.size() > Integer.valueOf(selectedCount)) {//全选转非全选
                        Logger.log(logTag, " 没有全选的状态下---由全选变成不全选或变成全选过程中" + selectedCount);
                        allSelected = false;
                        isAllSelected = false;
                        updateSelectAllView();//刷新全不选view
                    }

                    // Unticked friends stay in the list; confirm filters them out by isChecked.
                    if (!checkedFriends.contains(info)) {
                        checkedFriends.add(info);
                    }
                }
            });
            confirmLayout.setOnClickListener(new View.OnClickListener() {//建群
                @Override
                public void onClick(View v) {
                    // All-selected branch: sends every checked friend with a non-empty id. It is
                    // the only branch that shows a loading dialog, and only when the network is
                    // up.
                    if (allSelected) {//全选状态，建群
                        Logger.log(logTag, "全选拉人建群");
                        if (allFriends.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                            loadingDialog = new LoadingDialog2(PullMember2GroupBuildActivity4New.this);
                            loadingDialog.setMessage("请求发送中,请稍后...");
                            loadingDialog.setCancelable(true);
                            loadingDialog.show();
                        }
                        selectedIds = new ArrayList<>();
                        selectedFriends = new ArrayList<>();
                        //显示名字
                        if (!displayNames.isEmpty()) {
                            displayNames.clear();
                        }
                        // Builds selectedIds and displayNames side by side, so the n-th name
                        // belongs to the n-th id.
                        for (GroupMember info : allFriends) {
                            if (info.isChecked() && !TextUtils.isEmpty(info.getFriendId())) {
                                selectedIds.add(info.getFriendId());
                                selectedFriends.add(info);
                                //显示名字
                                String displayName = !TextUtils.isEmpty(info.getRemark()) ? info.getRemark()
                                        : !TextUtils.isEmpty(info.getNickName()) ? info.getNickName() : !TextUtils.isEmpty(info.getUserName()) ? info
                                        .getUserName() : "";
                                displayNames.add(displayName);
                            }
                        }

                        createGroupPresenter = new PullFriend2GroupPresenter(PullMember2GroupBuildActivity4New.this, spUtil.getToken(), groupId, selectedIds, spUtil.getUserId(), "Android", "api/group.php");
                        createGroupPresenter.pullFriendToGroup();
                    } else if (partialSelected) {//非全选状态下，但是有选择好友
                        Logger.log(logTag, "全选转部分选择建群");
                        if (partialSelectedFriends.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (partialSelectedFriends.size() > 0) {//有勾选的
                            selectedIds = new ArrayList<>();
                            Logger.log(logTag, "全选转非全选状态下" + partialSelectedFriends.size());
                            selectedFriends = new ArrayList<>();
                            //显示名字
                            if (!displayNames.isEmpty()) {
                                displayNames.clear();
                            }
                            // Only checked entries with a non-empty friend id are sent. If every
                            // remaining entry is unchecked, the empty-id toast below stops the
                            // request.
                            for (GroupMember info : partialSelectedFriends) {
                                if (info.isChecked() && !TextUtils.isEmpty(info.getFriendId())) {
                                    selectedIds.add(info.getFriendId());
                                    Logger.log(logTag, "全选转非全选状态下" + info);
                                    selectedFriends.add(info);
                                    //显示名字
                                    String displayName = !TextUtils.isEmpty(info.getRemark()) ? info.getRemark()
                                            : !TextUtils.isEmpty(info.getNickName()) ? info.getNickName() : !TextUtils.isEmpty(info.getUserName()) ? info
                                            .getUserName() : "";
                                    displayNames.add(displayName);
                                }

                            }
                            if (selectedIds.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            createGroupPresenter = new PullFriend2GroupPresenter(PullMember2GroupBuildActivity4New.this, spUtil.getToken(), groupId, selectedIds, spUtil.getUserId(), "Android", "api/group.php");
                            createGroupPresenter.pullFriendToGroup();
                        }
                    } else {
                        // Default branch for taps made without select-all: sends the checked
                        // friends recorded in checkedFriends.
                        selectedIds = new ArrayList<>();
                        selectedFriends = new ArrayList<>();
                        //显示名字
                        if (!displayNames.isEmpty()) {
                            displayNames.clear();
                        }
                        // Unlike the other branches, no empty-id check is made here, and
                        // selectedFriends stays empty. Only ids and names are collected.
                        for (GroupMember info : checkedFriends) {
                            if (info.isChecked()) {
                                selectedIds.add(info.getFriendId());
                                //显示名字
                                String displayName = !TextUtils.isEmpty(info.getRemark()) ? info.getRemark()
                                        : !TextUtils.isEmpty(info.getNickName()) ? info.getNickName() : !TextUtils.isEmpty(info.getUserName()) ? info
                                        .getUserName() : "";
                                displayNames.add(displayName);
                            }
                        }
                        if (selectedIds.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        createGroupPresenter = new PullFriend2GroupPresenter(PullMember2GroupBuildActivity4New.this, spUtil.getToken(), groupId, selectedIds, spUtil.getUserId(), "Android", "api/group.php");
                        createGroupPresenter.pullFriendToGroup();
                    }
                }
            });

            // Toggles between all ticked and none ticked. In both cases partialSelectedFriends is
            // reset to every friend and the list is re-sorted and redrawn, so rows show the new
            // tick state.
            selectAllLayout.setOnClickListener(new View.OnClickListener() {//全选
                @Override
                public void onClick(View view) {
                    //非全选转个别选择，赋预初值，add
                    if (!partialSelectedFriends.isEmpty()) {
                        partialSelectedFriends.clear();
                    }
                    partialSelectedFriends.addAll(allFriends);
                    // Unselect-all: unticks every friend and writes "0" to the count, which the
                    // next tap reads back as its starting value.
                    if (isAllSelected) {//全不选
                        isAllSelected = false;
                        updateSelectAllView();//刷新全不选view
                        //全不选勾选
                        for (GroupMember info : allFriends) {
                            info.setChecked(false);
                        }
                        displayList.clear();
                        // Re-sorting the same friends rebuilds the tags and order, then the shared
                        // list is refilled so the adapter, index bar and decoration stay in step.
                        displayList.addAll(sortFriends(allFriends));
                        adapter.setItems(displayList);
                        adapter.notifyDataSetChanged();
                        indexBar.setmSourceDatas(displayList).invalidate();
                        suspensionDecoration.setmDatas(displayList);

                        countText.setText("0");//人数
                        allSelected = false;
                    } else {//全选
                        selectAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
                        isAllSelected = true;
                        Logger.log(logTag, "all select ");
                        updateSelectAllView();//刷新全不选view
                        //全选勾选
                        for (GroupMember info : allFriends) {
                            info.setChecked(true);
                        }
                        displayList.clear();
                        displayList.addAll(sortFriends(allFriends));
                        adapter.setItems(displayList);
                        adapter.notifyDataSetChanged();
                        indexBar.setmSourceDatas(displayList).invalidate();
                        suspensionDecoration.setmDatas(displayList);

                        // The count is set to the full size, so a tap reads that value, and
                        // unticking one friend from 5 shows 4.
                        countText.setText(allFriends.size() + "");//人数
                        allSelected = true;

                        // Replaces the default tap listener. Taps go through this one until
                        // setListeners runs again on a new list load.
                        adapter.setOnItemClickListener(new GroupBuildAdapter4newIndex.OnGroupItemClickListener() {
                            @Override
                            public void onItemClick(int position, GroupMember info, GroupBuildAdapter4newIndex.ViewHolder holder) {
                                Logger.log(logTag, "XXXXXXX");
                                // The first tap after select-all leaves the all-selected state and
                                // drops that friend from partialSelectedFriends before its tick is
                                // toggled below.
                                if (allSelected) {//非全选
                                    Logger.log(logTag, "all select 2 select part ");
                                    allSelected = false;
                                    isAllSelected = false;
                                    partialSelectedFriends.remove(info);
                                    updateSelectAllView();//刷新全不选view
                                }

                                tempCount = (Integer.valueOf(countText.getText().toString().trim()) > allFriends.size()) ? allFriends.size() : Integer.valueOf(countText.getText().toString().trim());


                                // Marks that confirm should send partialSelectedFriends.
                                if (!partialSelected) {//非全选状态下有勾选点击
                                    partialSelected = true;
                                }
                                ImageView checkView = holder.checkView;
                                if (info.isChecked()) {
                                    info.setChecked(false);
                                    checkView.setImageResource(R.drawable.group_build_checkbox_normal);
                                    // Does not go below 0. Unticking also removes the friend from
                                    // partialSelectedFriends, and ticking adds it back at most
                                    // once.
                                    if (tempCount > 1 || tempCount == 1) {
                                        tempCount--;
                                    }
                                    //非全选转个别选择、check--add
                                    if (!allSelected) {
                                        partialSelectedFriends.remove(info);
                                    }
                                } else {
                                    info.setChecked(true);
                                    checkView.setImageResource(R.drawable.group_build_checkbox_pressed);
                                    tempCount++;
                                    //非全选转个别选择、check--add
                                    if (!allSelected && !partialSelectedFriends.contains(info)) {
                                        partialSelectedFriends.add(info);
                                    }
                                }
                                countText.setText(tempCount + "");
                                Logger.log(logTag, "XXXXXXXinfoTmp.size()" + partialSelectedFriends.size());
                                // Reaching the full count again returns to the all-selected state
                                // and clears partialSelected, so confirm goes back to sending from
                                // allFriends.
                                if (allFriends.size() == Integer.valueOf(tempCount)) {//自动全选
                                    Logger.log(logTag, " select part 2 all select ");
                                    allSelected = true;
                                    partialSelected = false;
                                    isAllSelected = true;
                                    updateSelectAllView();//刷新全不选view
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(logTag, "setListener() Exception=" + e.toString());
        }
    }

    /**
     * Syncs the select-all control with isAllSelected: a pressed icon with "全不选" (select none)
     * when true, otherwise a normal icon with "全选" (select all).
     */
    private void updateSelectAllView() {
        if (isAllSelected) {
            selectAllIcon.setImageResource(R.drawable.group_build_checkbox_pressed);
            selectAllText.setText("全不选");
        } else {
            selectAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
            selectAllText.setText("全选");
        }
    }

    /**
     * Online counterpart of the offline task. It applies the same member-id and type-0 filter,
     * refreshes the shared list, installs the listeners and fills allFriends from the unsorted
     * filtered list.
     */
    @Override
    public void onFriendListLoaded(ArrayList<GroupMember> result) {
        try {
            Logger.log(logTag, "-----------showSuccess----------------");
            List<GroupMember> list = new ArrayList<>();
            for (GroupMember search : result) {
                Logger.log(logTag, "通讯录好友id=" + search.getFriendId());
                //与群成员进行比对,若有就判断是否在通讯录,若在就删除
                boolean isIn = false;//待置换,true就是已在,false就是不在
                for (String id : friendIds) {
                    Logger.log(logTag, "群成员id=" + id);
                    if (id.equals(search.getFriendId())) {
                        isIn = true;
                        break;
                    }
                }
                if (!isIn && search.getType() == 0) {
                    list.add(search);
                }
            }
            // Refills displayList in place and hands the same instance to the adapter, index bar
            // and decoration, so they draw the same rows.
            displayList.clear();
            displayList.addAll(sortFriends(list));
            adapter.setItems(displayList);
            adapter.notifyDataSetChanged();
            indexBar.setmSourceDatas(displayList).invalidate();
            suspensionDecoration.setmDatas(displayList);
            setListeners();//监听
            if (!allFriends.isEmpty()) {
                allFriends.clear();
            }
            allFriends.addAll(list);//列出全部联系人

        } catch (Exception e) {
            Logger.log(logTag, "showFriendListSuccess Exception=" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onFriendListError(String result) {
        try {
            // Shows the "message" field of the server's error body as a toast.
            String returnMsg = JsonHelper.getString2(result, "message");
            Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.log(logTag, "showFriendListError Exception=" + e.toString());
        }
    }

    @Override
    public void onCreateGroupSuccess(String result) {
        try {
            String returnMsg = JsonHelper.getString2(result, "message");
            Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();

            String data = JsonHelper.getString2(result, "data");
            String groupId = JsonHelper.getString2(data, "group_id");
            GroupMsgUtils.sendGroupDelete(groupId);
            startActivity(new Intent(this, GroupChatActivity.class));
            finish();
        } catch (Exception e) {
            Logger.log(logTag, "showCreateGroupSuccess Exception=" + e.toString());
        }
    }

    /**
     * Receives the locally stored invite tip so another screen can show it at once.
     */
    public interface TipListener {
        void onTipMessage(ChatMessage message);
    }

    /**
     * Static, so one listener is shared by every instance and kept until setCallback replaces it.
     */
    public static TipListener tipListener = null;

    public static void setCallback(TipListener inListener) {
        tipListener = inListener;
    }

    /**
     * Builds an outgoing group tip message from the chosen display names, saves it to the chat
     * table and the recent-message list of the current user, then passes it to tipListener if one
     * is set. Failures are only logged.
     */
    private void sendGroupTip(String groupId, String groupName, String senderId, ArrayList<String> infoTmp) {
        try {
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao =
                        DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
            }

            ChatMessage mMessage = new ChatMessage();
            StringBuffer nickNames = new StringBuffer();
            // Each name is followed by "、". For example, ["A","B"] gives "A、B、" inside the quotes
            // of the tip text.
            for (String nickName : infoTmp) {
                nickNames.append(nickName);
                nickNames.append("、");
            }
            mMessage.isGetBuildGroupTipsSend = true;
            mMessage.setContent("你邀请“" + nickNames.toString() + "”加入群聊");
            mMessage.setFromId(spUtil.getUserId());
            mMessage.setOwnerId(spUtil.getUserId());
            mMessage.setGroupId(groupId);
            mMessage.setToId(groupId);
            mMessage.setToken(spUtil.getToken());
            mMessage.setMsgType("1");
            mMessage.setChatType(2);

            mMessage.setSenderId(senderId);
            mMessage.setGroupName(groupName);
            mMessage.setSelf(true);

            String ms = String.valueOf(System.currentTimeMillis());
            mMessage.setMsgTime(ms);

            // Formatting the current time and parsing it back drops the milliseconds. For example,
            // 12:00:05.789 is stored as 12:00:05.000.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = sdf.parse(sdf.format(Long.valueOf(System.currentTimeMillis())));
                mMessage.setDate(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                // The time stamp is derived from the same second-precision date, so the date and
                // the stamp agree.
                mMessage.setTimeStamp(TimeUtil.dateToStamp(sdf.format(mMessage.getDate())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The message is inserted first and then used to update the recent-message entry for
            // the group.
            YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(), mMessage);// 添加到聊天数据库
            YjbApplication.messageDao.updateRecentMessage(YjbApplication.getInstance().getSpUtil().getUserId(), mMessage);

            // Called only when a listener has been registered through setCallback.
            if (tipListener != null) {
                Logger.log(logTag, "66666666666666666666666666666666");
                WeakReference<TipListener> weakReference = new WeakReference<TipListener>(tipListener);
                weakReference.get().onTipMessage(mMessage);

            }
        } catch (Exception e) {
            Logger.log(logTag, "getBuidldTip Exception=" + e.toString());
        }
    }

    @Override
    public void onCreateGroupError(String result) {
        try {
            String returnMsg = JsonHelper.getString2(result, "message");
            Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.log(logTag, "showCreateGroupError Exception=" + e.toString());
        }
    }

    @Override
    public void showGetPullFriendSuccess(String result) {
        try {
            GroupMsgUtils.sendPullGroupAdd(selectedIds, friendIds, groupId);
            //生成拉人进群的提示消息
            String groupName = getIntent().getStringExtra("group_name");
            // displayNames still holds the names collected at confirm time, in the same order as
            // selectedIds.
            sendGroupTip(groupId, groupName, "", displayNames);
            setResult(2);
            finish();//finish当前页
        } catch (Exception e) {
            Logger.log(logTag, "showGetPullFriendSuccess Exception=" + e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (createGroupPresenter != null) {
                createGroupPresenter = null;
            }
        }
    }

    @Override
    public void showGetPullFriendError(String result) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        ToastUtils2.showToast(this, "邀请进群失败");
        if (createGroupPresenter != null) {
            createGroupPresenter = null;
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (createGroupPresenter != null) {
            createGroupPresenter.cancel();
            createGroupPresenter = null;
        }
    }

    /**
     * @param memberList 好友列表
     * @return 排序后的好友列表，出错时为null
     * 对好友列表中的好友进行a~z排序
     */
    private List<GroupMember> sortFriends(List<GroupMember> memberList) {
        // Each member is changed in place (its show name and index tag are set), so the caller's
        // objects carry the new tags as well.
        List<GroupMember> infos = null;
        try {
            infos = new ArrayList<>();
            for (GroupMember info : memberList) {
                // Same name priority as confirm, except the final fallback is a single space
                // instead of an empty string.
                String name = !TextUtils.isEmpty(info.getRemark()) ? info.getRemark()
                        : !TextUtils.isEmpty(info.getNickName()) ? info.getNickName() : !TextUtils.isEmpty(info.getUserName()) ? info.getUserName() : " ";
                info.setShowName(name);

                String pinyin = pinyinHelper.toPinyin(info.getShowName());
                // Only the first character of the converted name is used, upper-cased. An empty
                // conversion makes substring throw, which takes the catch path.
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // For example, a name converting to "kate" gets tag "K", and one starting with "3"
                // gets "#".
                if (sortString.matches("[A-Z]")) {
                    info.setIndexTag(sortString.toUpperCase());
                } else {
                    info.setIndexTag("#");
                }

                infos.add(info);
            }
            // Collections.sort is stable and the comparator looks only at tags, so friends sharing
            // a letter keep their input order.
            Collections.sort(infos, comparator);

        } catch (Exception e) {
            Logger.log(logTag, e.toString());
            infos = null;
        }
        return infos;
    }


    /**
     * 排序比较器
     */
    static class FriendComparator implements Comparator<GroupMember> {
        /**
         * Orders members only by index tag.
         */
        @Override
        public int compare(GroupMember o1, GroupMember o2) {
            return compareFriends(o1, o2);
        }

        public int compareFriends(GroupMember o1, GroupMember o2) {
            // Equal tags tie, so the sort keeps their relative order.
            if (o1.getIndexTag().equals(o2.getIndexTag())) {
                return 0;
            }
            // "@" sorts before everything and "#" after everything. For example, comparing "#"
            // with "B" returns 1, so "B" comes first.
            if (o1.getIndexTag().equals("@") || o2.getIndexTag().equals("#")) {
                return -1;
            } else if (o1.getIndexTag().equals("#") || o2.getIndexTag().equals("@")) {
                return 1;
            } else {
                // Other tags are single letters A–Z, so String.compareTo orders them
                // alphabetically.
                return o1.getIndexTag().compareTo(o2.getIndexTag());
            }
        }

    }


}

/*
 * Lets the user pick friends from a list and sends each of them a message recommending one
 * contact, whose id, avatar, nickname and user name arrive as intent extras. The friend list comes
 * from the server through GetFriendListPresenter when the network is up. When it is not, or when
 * the server call fails, it is read from the local message DAO on an AsyncTask. Each load path
 * drops the current user, fills allMembers, shows a sorted ShareContactAdapter and then calls
 * setupListeners. Selection lives in each GroupMember's checked flag plus the shared fields
 * allChecked, selectAllMode, partSelected, checkedMembers and partialMembers, with countText
 * holding the visible count. Confirm calls sendToFriends, which builds one ChatMessage per
 * recipient and starts SendMutilMsgPresenter; onMultiMsgSent or onSendMultiMsgFailed then updates
 * stored messages, notifies the static listener and re-enables confirm.
 */
package com.syvevel.im.module.shareContact;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.shareContact.adapter.ShareContactAdapter;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.utils.SharePreferenceUtil;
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
import org.json.JSONObject;

/**
 * 转发联系人名片给好友
 */
public class ShareContactInfo2FriendAc extends Activity implements FriendListView, SendMutilMsgView {

    private String TAG = ShareContactInfo2FriendAc.class.getSimpleName();

    private SharePreferenceUtil spUtil;  //获取SharePreference信息

    private ListView listView;
    private ImageView backButton;
    private LinearLayout confirmLayout; //确定按钮
    private ShareContactAdapter adapter;

    /**
     * Filled by the default item listener: a member is added the first time it is tapped and is
     * not removed when it is unticked, so confirm filters this list by isChecked before sending.
     */
    private List<GroupMember> checkedMembers = new ArrayList<GroupMember>(); //保存被点击的对象集合

    private AddressBookManager addressBook;

    ContactComparator contactComparator; /*对联系人进行字母排序的比较器*/
    private GetFriendListPresenter friendListPresenter; //获取全部联系人
    /**
     * Re-read from countText on every tap in the default item listener and capped at
     * allMembers.size(), so the text view is what actually carries the count between taps.
     */
    private int selectedCount = 0; //当前选择的总数

    private LinearLayout checkedLayout; //全选按钮
    /**
     * Drives the footer icon and label in updateCheckedState, and decides whether the select-all
     * button selects everyone or clears everyone.
     */
    private boolean selectAllMode = false; //默认情况下全选为false,当是true的时候全选

    private TextView countText; //显示选择条数
    private List<GroupMember> allMembers = new ArrayList<GroupMember>(); //查询出来的总的集合
    /**
     * Recipients for the non-select-all case; it is rebuilt by the confirm handler just before
     * sendToFriends reads it, and stays null until confirm has run in one of those branches.
     */
    private ArrayList<GroupMember> selectedMembers;

    /**
     * Static and weak, so a screen registered here is not kept alive by this class; every send
     * result is pushed to it only while the referent still exists.
     */
    public static WeakReference<MessageUpdateListener> messageListener;
    private SendMutilMsgPresenter sendPresenter;
    private ArrayList<String> recvIds;
    public static ChatMessageCallback chatCallback;
    /**
     * One ChatMessage per recipient, built by sendToFriends and walked by both send callbacks,
     * which match entries by Touserid.
     */
    private ArrayList<ChatMessage> msgList;
    private ChatMessage shareMsg;
    public static void setChatMessageCallback(ChatMessageCallback callback) {
        chatCallback = callback;
    }
    protected GroupMember groupMember;


    public interface ChatMessageCallback {
        void onChatMessage(ChatMessage chatMessage);
    }

    public static void setMessageUpdateListener(MessageUpdateListener listener) {
        messageListener = new WeakReference<MessageUpdateListener>(listener);  //使用弱引用方式将监听器引用起来
    }

    public interface MessageUpdateListener {
        void onMessageUpdated(ChatMessage chatMsg);
    }


    private ImageView checkedIcon; //图标和字的处理
    private TextView checkedText; //下面的全选/全不选

    /**
     * When true, confirm sends to every entry of allMembers and the individual checked flags are
     * not consulted.
     */
    protected boolean allChecked; //默认为false,如果点击全选的时候为true
    /**
     * Set by the item listener installed after select all and cleared when the count climbs back
     * to the total; with a non-empty partialMembers it sends confirm down its second branch.
     */
    protected boolean partSelected = false; //全选后又点击了单项时为true
    /**
     * Reloaded with all of allMembers each time the select-all button is pressed; after that,
     * members are removed on untick and re-added on tick, so it follows the checked subset.
     */
    private List<GroupMember> partialMembers = new ArrayList<>(); //部分选择的时候集合
    /**
     * Count used by the after-select-all item listener, read back from countText the same way as
     * selectedCount.
     */
    protected Integer checkedNum; //是集合中点击对象的number
    /**
     * These four values describe the contact being shared; loadFriends reads them from the intent
     * and confirm passes them unchanged to sendToFriends, so a missing extra arrives there as
     * null.
     */
    private String friendId;
    private String friendHeadImg;
    private String friendNick;
    private String friendUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws when
        // the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉activity标题
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.share_contact_info_to_friend); //加载视图
        listView = (ListView) findViewById(R.id.group_build_listview); //列表
        backButton = (ImageView) findViewById(R.id.group_build_back); //返回按钮
        confirmLayout = (LinearLayout) findViewById(R.id.group_build_onclick); //确定
        checkedLayout = (LinearLayout) findViewById(R.id.share_to_friend_checked_lin); //全选按钮

        checkedIcon = (ImageView) findViewById(R.id.share_to_friend_checked_iv);
        checkedText = (TextView) findViewById(R.id.share_to_friend_checked_tv);

        countText = (TextView) findViewById(R.id.count);
        // spUtil supplies the user id, identifier, nicknames and avatar URL used in the requests
        // and messages built later.
        spUtil = YjbApplication.getInstance().getSpUtil();
        addressBook = AddressBookManager.getInstance();
        contactComparator = new ContactComparator();
        // Must run after the views and spUtil are set, because loadFriends writes countText and
        // reads spUtil.
        loadFriends();
    }

    /**
     * 查询出所有的好友信息
     */
    private void loadFriends() {
        try {
            friendId = getIntent().getStringExtra("friend_id");
            friendHeadImg= getIntent().getStringExtra("friend_head_img");
            friendNick= getIntent().getStringExtra("friend_nick");
            friendUserName = getIntent().getStringExtra("friend_user_name");

            // With both flags true, Universal Image Loader pauses while the list scrolls and
            // flings, so avatars load only once the list settles.
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                    .getInstance(), true, true));

            // Starts at "0" because selectedCount is 0; the item listeners parse this text back
            // into an int, so it must always hold a plain number.
            countText.setText(""+selectedCount);
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                // The result comes back through onFriendListLoaded on success or onFriendListError
                // on failure, both part of FriendListView.
                friendListPresenter = new GetFriendListPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/friend.php");
                friendListPresenter.getFriendList();

            } else {
                // messageDao is an application-wide static, created for the current user id the
                // first time any path here needs it.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                // The database read runs in doInBackground off the main thread; onPostExecute runs
                // on the main thread, so it may touch the list view.
                new AsyncTask<Void, Void, List<GroupMember>>() {

                    @Override
                    protected void onPostExecute(List<GroupMember> result) {
                        onMembersLoaded(result);
                    }

                    protected void onMembersLoaded(List<GroupMember> members) {
                        try {
                            List<GroupMember> datas = new ArrayList<>();
                            // Offline, the first entry is dropped only when its type is 1. The
                            // online list drops index 0 unconditionally.
                            if (members.size() > 0) {
                                if (members.get(0).getType() == 1) {
                                    members.remove(0);
                                }
                            }
                            for (GroupMember _member : members) {
                                // Leaves out the entry whose user id equals the logged-in
                                // identifier, so the user cannot pick themselves.
                                if (!_member.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                                    datas.add(_member);
                                }
                            }
                            // When nothing is left, no adapter is set and setupListeners never
                            // runs, so the list stays empty and confirm has no click handler.
                            if (datas.size() > 0) {
                                if (!allMembers.isEmpty()) {
                                    allMembers.clear();
                                }
                                allMembers.addAll(datas);
                                // allMembers keeps the loaded order while the adapter gets the
                                // sorted list; both hold the same GroupMember objects, so a
                                // checked flag set through either is seen by both.
                                adapter = new ShareContactAdapter(ShareContactInfo2FriendAc.this, sortMembers(datas));
                                listView.setAdapter(adapter);

                                // Runs after every successful load, clearing checkedMembers and
                                // putting back the default item listener.
                                setupListeners();

                            }
                        } catch (Exception e) {
                            Logger.info(TAG, e.toString());

                        }
                    }

                    @Override
                    protected List<GroupMember> doInBackground(Void... params) {
                        return YjbApplication.messageDao.getAllFriends();
                    }
                }.execute();

            }
            // 点击事件监听
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Closes the screen without sending anything.
                    finish();
                }
            });
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    /**
     * Installs the default item listener and the confirm and select-all handlers. Pressing select
     * all swaps in a second item listener, which stays until setupListeners runs again.
     */
    private void setupListeners() {
        try {
            // Each load builds a new adapter, so picks from an earlier list are dropped.
            if (!checkedMembers.isEmpty()) {
                checkedMembers.clear();
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 首先获取当前位置的数据项对象
                    Object item = listView.getItemAtPosition(position);
                    //当前总计处的数字
                    selectedCount = Integer.valueOf(countText.getText().toString().trim()) > allMembers.size() ? allMembers.size() : Integer.valueOf(countText.getText().toString().trim());
                    // Only GroupMember rows toggle; any other row type is ignored.
                    if (item instanceof GroupMember) {
                        Logger.info(TAG, "111111111111");
                        // 保存被点击的数据项对象
                        GroupMember member = (GroupMember) item;
                        // 由成员来获取选择框按钮，改变选择状态
                        ImageView checkbox = (ImageView) view.findViewById(R.id.item_checkbox_normal);
                        // 改变选择状态
                        // 若已选中则取消选择
                        if (member.isChecked()) {
                            member.setChecked(false);
                            // 显示图标为未选状态
                            checkbox.setImageResource(R.drawable.group_build_checkbox_normal);

                            // 选择项数减一
                            if (selectedCount > 1 || selectedCount == 1) {
                                // The guard keeps the count from going below zero: when the text
                                // already reads 0, an untick leaves it at 0.
                                selectedCount--;
                            }
                        } else {
                            // 否则设为选中
                            member.setChecked(true);
                            // 显示图标为选中状态
                            checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
                            // 选择项数加一
                            selectedCount++;
                        }
                        // 更新已选联系人总数的TEXT
                        countText.setText("" + selectedCount);

                        //全选和个数相同全不选，处于全选状态
                        if (allMembers.size() == selectedCount) {
                            // With 5 friends, ticking them one by one brings the count to 5, equal
                            // to the list size, so the footer flips to select all and confirm will
                            // send to all of allMembers.
                            Logger.info(TAG, " select part 2 all select ");
                            allChecked = true;
                            selectAllMode = true;
                            updateCheckedState();
                        }
                        //全选变成部分选择的状态
                        if (allMembers.size() > selectedCount) {
                            // From 5 of 5, unticking one gives 4, which is less than 5, so select
                            // all is dropped and confirm falls back to checkedMembers.
                            Logger.info(TAG, " all select 2 select part  ");
                            allChecked = false;
                            selectAllMode = false;
                            updateCheckedState();
                        }
                        // 规判断该成员是否在选中列表中
                        if (!checkedMembers.contains(member)) {
                            // Added on the first tap whatever the new state is; entries unticked
                            // later stay here and are filtered by isChecked at confirm.
                            checkedMembers.add(member);
                        }
                    }
                }
            });

            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Branches are tried in order: select all, then a partial pick made after
                    // select all, then per-item picks, otherwise a toast asks the user to choose.
                    if (allChecked) {
                        //如果是全选模式
                        sendToFriends(friendId, friendHeadImg, friendNick, friendUserName);
                    } else if (partSelected && partialMembers.size() > 0) {
                        //全选转非全选状态确认
                        ArrayList<String> list = new ArrayList<String>();
                        Logger.info(TAG, "全选转非全选状态下"+partialMembers.size());
                        // Only members that are still checked and have a non-empty user id become
                        // recipients.
                        selectedMembers = new ArrayList<GroupMember>();
                        for (GroupMember groupMember : partialMembers) {
                            if (groupMember.isChecked() && !TextUtils.isEmpty(groupMember.getUserId())) {
                                list.add(groupMember.getUserId());
                                Logger.info(TAG, "全选转非全选状态下"+ groupMember);
                                selectedMembers.add(groupMember);
                            }
                        }
                        sendToFriends(friendId, friendHeadImg, friendNick, friendUserName);
                    } else if (checkedMembers.size() > 0) {
                        //非全选模式
                        ArrayList<String> list = new ArrayList<String>();
                        Logger.info(TAG, "非全选状态下"+checkedMembers.size());
                        // Example: tapping A, then B, then A again leaves checkedMembers holding A
                        // and B but only B checked, so selectedMembers becomes just B.
                        selectedMembers = new ArrayList<GroupMember>();
                        for (GroupMember groupMember : checkedMembers) {
                            if (groupMember.isChecked() && !TextUtils.isEmpty(groupMember.getUserId())) {
                                list.add(groupMember.getUserId());
                                Logger.info(TAG, "非全选状态下"+ groupMember);
                                selectedMembers.add(groupMember);
                            }
                        }
                        sendToFriends(friendId, friendHeadImg, friendNick, friendUserName);

                    } else {

                        // Reached when nothing has been picked in any mode.
                        Toast.makeText(ShareContactInfo2FriendAc.this.getApplicationContext(), getResources().getString(R.string.choose_friend),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            if (allMembers.size() == 0) {
                checkedLayout.setVisibility(View.GONE);
            }

            checkedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!partialMembers.isEmpty()) {
                        partialMembers.clear();
                    }

                    // Starting from the full list lets the after-select-all listener treat every
                    // member as picked until one is tapped.
                    partialMembers.addAll(allMembers);

                    // 判断当前为全选还是全不选模式
                    if (selectAllMode) {
                        //全选状态，点击全不选
                        selectAllMode = false;
                        // Clearing all resets every flag, rebuilds the adapter so each row redraws
                        // unticked, and writes 0 to the count; the item listener from an earlier
                        // select all stays in place.
                        updateCheckedState();

                        for (GroupMember groupMember : allMembers) {
                            groupMember.setChecked(false);
                        }
                        // 更新listview所有视图
                        adapter = new ShareContactAdapter(ShareContactInfo2FriendAc.this, sortMembers(allMembers));
                        listView.setAdapter(adapter);
                        // 更新已选联系人总数的TEXT
                        countText.setText("0");
                        allChecked = false;

                    } else {
                        //非全选状态，点击全选
                        checkedIcon.setImageResource(R.drawable.group_build_checkbox_normal);
                        // updateCheckedState below sets the pressed icon, so the normal icon set
                        // just above shows only until that call.
                        selectAllMode = true;
                        Logger.info(TAG, "all select ");
                        updateCheckedState();

                        for (GroupMember groupMember : allMembers) {
                            groupMember.setChecked(true);
                        }
                        // 更新listview所有视图
                        adapter = new ShareContactAdapter(ShareContactInfo2FriendAc.this, sortMembers(allMembers));
                        // A new adapter over the same now-checked objects redraws every row as
                        // ticked.
                        listView.setAdapter(adapter);
                        // 更新已选联系人总数的TEXT
                        countText.setText("" + allMembers.size());

                        allChecked = true; //一步处于全选抬头，如果点击根据下面的点击事件进行点击

                        // Replaces the default item listener and tracks changes in partialMembers
                        // instead of checkedMembers.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(
                                    AdapterView<?> parent, View view,
                                    int position, long id) {

                                // 首先获取当前位置的数据项对象
                                Object item = listView.getItemAtPosition(position);
                                if (item instanceof GroupMember) {
                                    Logger.info(TAG, "XXXXXXX");

                                    GroupMember infoTmp = (GroupMember) item;

                                    // The first tap after select all leaves that mode and takes
                                    // the tapped member out of partialMembers. Example: with 5
                                    // friends, select all, then tap B: the count goes to 4 and
                                    // confirm sends to the other 4 through the partial branch.
                                    if (allChecked) {//之前是全部选择的时候设置allChecked为false
                                        Logger.info(TAG, "all select 2 select part ");

                                        allChecked = false;
                                        selectAllMode = false;
                                        partialMembers.remove(infoTmp);
                                        updateCheckedState();
                                    }

                                    //当前总计处的数字
                                    checkedNum = Integer.valueOf(countText.getText().toString().trim()) > allMembers.size() ? allMembers.size() : Integer.valueOf(countText.getText().toString().trim());

                                    // Marks that confirm should take its recipients from
                                    // partialMembers.
                                    if (!partSelected) partSelected = true;

                                    // 由成员来获取选择框按钮，改变选择状态
                                    ImageView checkbox = (ImageView) view.findViewById(R.id.item_checkbox_normal);
                                    // 改变选择状态
                                    // 若已选中则取消选择

                                    Logger.info(TAG, "===========info.isChecked()=========" + infoTmp.isChecked());
                                    if (infoTmp.isChecked()) {

                                        infoTmp.setChecked(false);
                                        // 显示图标为未选状态
                                        checkbox.setImageResource(R.drawable.group_build_checkbox_normal);

                                        if (checkedNum > 1 || checkedNum == 1) {
                                            // Same guard as the default listener: the count never
                                            // goes below zero.
                                            checkedNum--;
                                        }
                                        // allChecked has already been cleared above in this call,
                                        // so the member is always taken out of the partial list
                                        // here.
                                        if (!allChecked) {//全选取消，在部分选择中移除
                                            partialMembers.remove(infoTmp);
                                        }
                                    } else {
                                        infoTmp.setChecked(true);
                                        // 显示图标为选中状态
                                        checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
                                        checkedNum++;

                                        // The contains check keeps a member from being listed
                                        // twice when it is ticked again.
                                        if (!allChecked && !partialMembers.contains(infoTmp)) { //全选时候点击八非全选的时候

                                            partialMembers.add(infoTmp);
                                        }
                                    }
                                    // 更新已选联系人总数的TEXT
                                    countText.setText("" + checkedNum);

                                    Logger.info(TAG, "XXXXXXX" + "infoTmp.size()" + partialMembers.size());

                                    //全选和个数相同全不选，处于全选状态
                                    if (allMembers.size() == checkedNum) {
                                        // Continuing the example: from 4 of 5, ticking B again
                                        // gives 5, so select all is restored, partSelected is
                                        // cleared, and confirm sends to allMembers.
                                        Logger.info(TAG, " select part 2 all select ");
                                        allChecked = true;
                                        partSelected = false;
                                        selectAllMode = true;
                                        updateCheckedState();
                                    }

                                    // The tapped row's checkbox image was already set directly;
                                    // this redraws the other rows from their flags.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    //根据全选状态更新底部图标和文字
    private void updateCheckedState() {
        //点击全选按钮
        if (selectAllMode) {
            //全选
            checkedIcon.setImageResource(R.drawable.group_build_checkbox_pressed);
            checkedText.setText("全不选");
        } else {
            //全不选
            checkedIcon.setImageResource(R.drawable.group_build_checkbox_normal);
            checkedText.setText("全选");
        }
    }

    /**
     * Server success path. It applies the same self-filter, sort and listener setup as the local
     * path; an empty list makes remove(0) throw, which the catch logs, and no adapter is set.
     */
    @Override
    public void onFriendListLoaded(ArrayList<GroupMember> datas) {
        try {
            List<GroupMember> datas2 = new ArrayList<>();
            datas.remove(0);
            for (GroupMember _member : datas) {
                if (!_member.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                    datas2.add(_member);
                }
            }
            Logger.info(TAG, "datas.SIZE1===" + datas2.size());

            // An empty result after filtering leaves the previous list and listeners untouched.
            if (datas2.size() > 0) {
                if (!allMembers.isEmpty()) {
                    allMembers.clear();
                }
                allMembers.addAll(datas2);
                adapter = new ShareContactAdapter(this, sortMembers(datas2));
                listView.setAdapter(adapter);
                setupListeners();
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    /**
     * Shows the server's message and then loads friends from the local database, exactly as the
     * offline branch of loadFriends does.
     */
    @Override
    public void onFriendListError(String result) {
        try {
            // The toast text is the "message" field read from the server's JSON reply.
            Toast.makeText(this, JsonHelper.getString2(result, "message"), Toast.LENGTH_LONG).show();
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }

            new AsyncTask<Void, Void, List<GroupMember>>() {

                @Override
                protected void onPostExecute(List<GroupMember> result) {
                    onMembersLoaded(result);
                }

                protected void onMembersLoaded(List<GroupMember> members) {
                    try {
                        List<GroupMember> datas = new ArrayList<>();
                        // The first entry is dropped only when its type is 1, as in the offline path.
                        if (members.size() > 0 && members.get(0).getType() == 1) {
                            members.remove(0);
                        }
                        for (GroupMember _member : members) {
                            if (!_member.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                                datas.add(_member);
                            }
                        }
                        Logger.info(TAG, "datas.SIZE===" + datas.size());

                        if (datas.size() > 0) {
                            if (!allMembers.isEmpty()) {
                                allMembers.clear();
                            }
                            allMembers.addAll(datas);
                            adapter = new ShareContactAdapter(ShareContactInfo2FriendAc.this, sortMembers(datas));
                            listView.setAdapter(adapter);
                            setupListeners();
                        }
                    } catch (Exception e) {
                        Logger.info(TAG, e.toString());

                    }
                }

                @Override
                protected List<GroupMember> doInBackground(Void... params) {
                    return YjbApplication.messageDao.getAllFriends();
                }
            }.execute();
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    /**
     * Server reply to the send: its "data" array holds one object per stored message, each with
     * message_id, recv_id and create_time.
     */
    @Override
    public void onMultiMsgSent(String result) {
        try {
            JSONArray array = new JSONArray(JsonHelper.getString2(result, "data"));
            @SuppressWarnings("rawtypes")
            List<LabelledValue> list = new ArrayList<LabelledValue>();
            LabelledValue user;
            for (int i = 0; i < array.length(); i++) {
                // LabelledValue is reused as a triple: name holds message_id, value holds recv_id
                // and extra holds create_time.
                user = new LabelledValue();
                JSONObject object = (JSONObject) array.get(i);
                user.name = JsonHelper.getString2(object.toString(), "message_id");
                user.value = JsonHelper.getString2(object.toString(), "recv_id");
                user.extra = JsonHelper.getString2(object.toString(), "create_time");
                list.add(user);
            }

            // Each local message takes the first reply entry with the same recipient, because of
            // the break below; a message with no matching entry keeps its sending state and
            // temporary id.
            for (ChatMessage msg : msgList) {
                for (LabelledValue vlue : list) {
                    if (msg.getTouserid().equals(vlue.value)) {//按接收人匹配对应的消息
                        msg.setMsgIdAlt(vlue.name);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // create_time is in seconds and is multiplied by 1000 to get milliseconds,
                        // so 1500000000 becomes 1500000000000.
                        Date date = new Date(Long.parseLong(vlue.extra) * 1000);
                        // Formatting and parsing back through the pattern keeps the value to whole
                        // seconds in the default time zone.
                        date = sdf.parse(sdf.format(date));
                        Logger.info(TAG, "send time------>" + TimeUtil.formatTime(sdf.format(date)));
                        msg.setDate(date);

                        try {
                            msg.setShowTimeStr(TimeUtil.formatTime(sdf.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }//解析时间

                        // Marks the message as sent and no longer sending.
                        msg.setMsgSendStatus(true);
                        msg.setMsgSending(false);
                        msg.mShareContact2FriendSend = true;

                        // Called once per matched message, after the server's message id has
                        // replaced the temporary one.
                        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), msg.getTouserid(), msg.getMsgIdAlt());
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        }
                        // Only messages already stored are updated; one that is not stored is not
                        // inserted here.
                        if (YjbApplication.messageDao.hasMessage(spUtil.getUserId(), msg)) {
                            YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
                        }
                        Logger.info(TAG, "share  personal msg ...." + msg);
                        //通知监听器刷新消息
                        if (messageListener != null && messageListener.get() != null) {
                            messageListener.get().onMessageUpdated(msg);
                        }
                        break;
                    }
                }
            }
            Toast.makeText(ShareContactInfo2FriendAc.this.getApplicationContext(), getResources().getString(R.string.send_success),
                    Toast.LENGTH_LONG).show();

            Logger.info(TAG, "分享成功2");
            // Reached only when the whole loop finished; if anything throws, the screen stays open
            // and the finally block re-enables confirm.
            finish();
        } catch (Exception e) {

            Logger.info(TAG, "send msg error------" + e.toString());

        } finally {
            // Runs on success and on error alike: confirm is re-enabled and the presenter is
            // cancelled and dropped, so another send can start.
            confirmLayout.setEnabled(true);
            if (sendPresenter != null) {
                sendPresenter.cancel();
                sendPresenter = null;
            }
        }
    }

    /**
     * The literal "sendError" marks every local message as failed and refreshes it in storage and
     * in the listener; any other result is read as JSON and its "message" is shown.
     */
    @Override
    public void onSendMultiMsgFailed(String result) {
        try {
            if (!TextUtils.isEmpty(result) && result.equals("sendError")) {
                //消息发送失败
                for (ChatMessage msg : msgList) {
                    msg.setMsgSendStatus(false);
                    msg.setMsgSending(false);
                    msg.mShareContact2FriendSend = true;
                    msg.setMsgId(spUtil.getUserId());

                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    }
                    if (YjbApplication.messageDao.hasMessage(spUtil.getUserId(), msg)) {
                        YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
                    }

                    //改变视图中之前已经存在的消息
                    if (messageListener != null && messageListener.get() != null) {
                        messageListener.get().onMessageUpdated(msg);
                    }
                }
                Toast.makeText(ShareContactInfo2FriendAc.this.getApplicationContext(), getResources().getString(R.string.send_fail),
                        Toast.LENGTH_LONG).show();
                Logger.info(TAG, "消息发送失败显示.........");

            } else {
                // Non-"sendError" failures change no message state; they only show the server's
                // text.
                Toast.makeText(ShareContactInfo2FriendAc.this.getApplicationContext(), JsonHelper.getString2(result, "message"),
                        Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {

            Logger.info(TAG, "send msg error------" + e.toString());

        } finally {
            confirmLayout.setEnabled(true);
            if (sendPresenter != null) {
                sendPresenter.cancel();
                sendPresenter = null;
            }
        }
    }

    /**
     * 对联系人进行摆序
     */
    private List<GroupMember> sortMembers(List<GroupMember> members) {
        // Returns a new list holding the same objects, sorted by sort letter; when any step
        // throws, it logs and returns null.
        List<GroupMember> newDatas = null;
        try {
            for (GroupMember groupMember : members) {
                // The sort key is the mark name, else the nickname, else the account name, else a
                // single space.
                groupMember.setSortKey(!TextUtils.isEmpty(groupMember.getMarkName()) ? groupMember.getMarkName() :
                        !TextUtils.isEmpty(groupMember.getNickName()) ? groupMember.getNickName() :
                                !TextUtils.isEmpty(groupMember.getAccountName()) ? groupMember.getAccountName() : " ");
            }
            newDatas = new ArrayList<>();
            // 为每个联系人对象设置Pinyin
            for (GroupMember groupMember : members) {
                // The letter comes from the pinyin of the sort key, which is never empty.
                String pinyin = (addressBook.getPinyin(groupMember.getDisplayName())).substring(0, 1).toUpperCase();
                // The first character of the pinyin is upper-cased; a letter A to Z is kept, for
                // example "li" gives "L", and anything else becomes "#".
                if (pinyin.matches("[A-Z]")) {
                    groupMember.setSortLetter(pinyin.toUpperCase());
                } else {
                    groupMember.setSortLetter("#");
                }

                // Type 1 members get "A" whatever their name, so they sort with the A entries.
                if (groupMember.getType() == 1) {
                    groupMember.setSortLetter("A");
                }
                newDatas.add(groupMember);
            }
            // Collections.sort is stable, so members with the same letter keep the order in which
            // they arrived.
            Collections.sort(newDatas, contactComparator); /*根据首字母排序*/

        } catch (Exception e) {
            Logger.info(TAG, e.toString());
            newDatas = null;
        }
        return newDatas;
    }


    /**
     * @param friend_id
     * @param headImg   要转发的头像
     * @param nick_name 要转发的昵称
     * @param user_name
     */
    private void sendToFriends(String friend_id, String headImg, String nick_name, String user_name) {
        try {
            // Confirm stays disabled until onMultiMsgSent or onSendMultiMsgFailed finishes, or
            // until one of the early returns or the catch below re-enables it.
            confirmLayout.setEnabled(false);
            Logger.info(TAG, "friend_id=" + friend_id);
            Logger.info(TAG, "headImg=" + headImg);
            Logger.info(TAG, "nick_name=" + nick_name);
            Logger.info(TAG, "user_name=" + user_name);
            recvIds = new ArrayList<String>();
            msgList = new ArrayList<ChatMessage>();
            ArrayList<GroupMember> members = new ArrayList<GroupMember>();
            // Select all sends to every loaded member; otherwise the recipients are the
            // selectedMembers that the confirm handler just built.
            if (allChecked) {
                members.addAll(allMembers);
                if (allMembers.isEmpty()) {
                    Toast.makeText(ShareContactInfo2FriendAc.this.getApplicationContext(), getResources().getString(R.string.choose_friend),
                            Toast.LENGTH_LONG).show();
                    confirmLayout.setEnabled(true);
                    return;
                }
            } else {
                members.addAll(selectedMembers);
                if (selectedMembers.isEmpty()) {
                    Toast.makeText(ShareContactInfo2FriendAc.this.getApplicationContext(), getResources().getString(R.string.choose_friend),
                            Toast.LENGTH_LONG).show();
                    confirmLayout.setEnabled(true);
                    return;
                }
            }
            // One ChatMessage per recipient, each carrying the same shared-contact fields; recvIds
            // and msgList are filled in the same order.
            for (GroupMember r : members) {
                recvIds.add(r.getUserId());
                shareMsg = new ChatMessage();
                shareMsg.mShareContact2FriendSend = true;
                shareMsg.setNickname(spUtil.getNick());
                shareMsg.setUserId(spUtil.getUserId());
                shareMsg.setFrom(spUtil.getUserId());
                // The recipient's display name uses the same fallback as sortMembers, but ends
                // with an empty string instead of a space.
                shareMsg.setTo(!TextUtils.isEmpty(r.getMarkName()) ? r.getMarkName() :
                        !TextUtils.isEmpty(r.getNickName()) ? r.getNickName() :
                                !TextUtils.isEmpty(r.getAccountName()) ? r.getAccountName() : "");
                // The text is the recommend resource, then the recipient's name, then the
                // recommend_to resource, then in 【】 the shared contact's nickname, or the user
                // name when the nickname is empty.
                shareMsg.setMessage(getResources().getString(R.string.recommend) + shareMsg.getTo() + getResources().getString(R.string.recommend_to) + "【" + (TextUtils.isEmpty(nick_name) ? user_name : nick_name) + "】");
                shareMsg.setTouserid(r.getUserId());
                shareMsg.setFrouserid(spUtil.getUserIdentifier());
                // This second setNickname overwrites the one set a few lines above, so the message
                // keeps getNickName.
                shareMsg.setNickname(spUtil.getNickName());
                shareMsg.setMsgId(spUtil.getUserId());
                // The shared contact travels in these fields: the id in UrlTitle, the user name in
                // UrlBlog, the avatar in Image and the nickname in RealImage.
                shareMsg.setUrlTitle(friend_id);
                shareMsg.setUrlBlog(user_name);
                shareMsg.setImage(headImg);
                shareMsg.setRealImage(nick_name);
                shareMsg.setHeadImg(spUtil.getHeadImageUrl());
                shareMsg.setType(1);
                // Message type "18" matches the type passed to SendMutilMsgPresenter below.
                shareMsg.setMsgType("18");
                shareMsg.setReaded(true);
                // A temporary local id from the current time. onMultiMsgSent replaces it with the
                // server's message_id.
                shareMsg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                shareMsg.setMsgSendStatus(true);
                shareMsg.setMsgSending(true);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Formatting and parsing back drops the milliseconds, so the stored date is a
                    // whole second.
                    Date date = sdf.parse(sdf.format(System.currentTimeMillis()));
                    shareMsg.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }//解析时间
                try {
                    shareMsg.setShowTimeStr(TimeUtil.formatTime(sdf.format(shareMsg.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }//解析时间
                Logger.info(TAG, "share  personal msg ...." + shareMsg);
                msgList.add(shareMsg);
                Logger.info(TAG, "share  personal msg ....mDates.size===" + msgList.size());

            }
            // A single request covers all recipients; its reply is matched back to msgList by
            // recipient id in onMultiMsgSent.
            sendPresenter = new SendMutilMsgPresenter(this, spUtil.getUserIdentifier(), recvIds, 1, user_name, headImg, nick_name, "18", friend_id, user_name, spUtil.getUserId(), "Android", "api/message.php");
            sendPresenter.start();

        } catch (Exception e) {
            e.printStackTrace();
            confirmLayout.setEnabled(true);
        }
    }

    /*对对象进行排序*/
    static class ContactComparator implements Comparator {
        /**
         * Both arguments are cast to GroupMember, so comparing any other type throws
         * ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {
            GroupMember contact1 = (GroupMember) o1;
            GroupMember contact2 = (GroupMember) o2;
            int flag = compareMembers(contact1, contact2);
            return flag;
        }

        /**
         * Equal letters give 0, "@" sorts first, "#" sorts last, and anything else uses string
         * order. For example, "B" against "#" gives -1, "#" against "A" gives 1, and "A" against
         * "C" is negative.
         */
        public int compareMembers(GroupMember o1, GroupMember o2) {
            if (o1.getSortLetter().equals(o2.getSortLetter())) {
                return 0;
            }
            //按照首字母升序排列
            if (o1.getSortLetter().equals("@") || o2.getSortLetter().equals("#")) {
                return -1;
            } else if (o1.getSortLetter().equals("#") || o2.getSortLetter().equals("@")) {
                return 1;
            } else {
                return o1.getSortLetter().compareTo(o2.getSortLetter());
            }
        }
    }
}

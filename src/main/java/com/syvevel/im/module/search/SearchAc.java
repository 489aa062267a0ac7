/*
 * Runs an in-app search screen. Each change to the search box clears and reruns three local
 * database lookups on background tasks: one for group chats, one filled from getFriends and one
 * filled from getMsgList. Each lookup fills its own section, and a section is hidden when nothing
 * matches. Tapping a result row opens the matching chat or profile screen and closes this one.
 * Tapping the echoed query row instead starts a two-step server lookup: UserInfoPresenter fetches
 * the user, then FriendShipPresenter checks friendship, and the callbacks use pendingAction and
 * userInfo to choose which screen to open. Every section's ListView is stretched to the full
 * height of its content.
 */
package com.syvevel.im.module.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.tools.ThreadPools.AsyncTask;
import com.syvevel.adapter.ChatMsgAdapter;
import com.syvevel.adapter.GroupChatListAdapter;
import com.syvevel.adapter.SearchUserAdapter;
import com.syvevel.cardview.ChattingHelperInfoAc;
import com.syvevel.cardview.ChattingYjbCardAc;
import com.syvevel.im.ChattingActivity;
import com.syvevel.im.ChattingActivity2;
import com.syvevel.im.Presenter.Im.FriendShipPresenter;
import com.syvevel.im.Presenter.Im.UserInfoPresenter;
import com.syvevel.im.Presenter.Im.view.FriendCheckCallback;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.MessageDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.friendinfoset.ChattingPersonalInfo;
import com.syvevel.im.module.friend.reqaddfriend.ShowUserInfoActivity;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.module.yjbteam.YJBTeamAc;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implements TextWatcher to react to edits of the query, and the two presenter callback interfaces
 * so the activity itself can be passed as the listener when the presenters are built.
 */
public class SearchAc extends Activity implements TextWatcher, FriendCheckCallback, UserInfoCallback {
    /**
     * Loading dialog shown while the user lookup runs; a new one is created per tap, and it is
     * dismissed and set to null by both user-info callbacks and by onDestroy.
     */
    protected LoadingDialog2 progressDialog;
    private Context context;
    // 输入
    private EditText searchEdit;

    // 清除按钮
    private ImageView searchClearButton;

    // 返回按钮
    private Button cancelButton;

    /**
     * Friendship check started by onUserInfoLoaded; set to null when either friend-check callback
     * finishes, and cancelled in onDestroy if still set.
     */
    private FriendShipPresenter friendRequestTask;

    /**
     * User lookup started by tapping the query row; a newer tap cancels and replaces it, and the
     * user-info callbacks clear it when it ends.
     */
    private UserInfoPresenter userSearchTask;

    //搜索数据
    private SharePreferenceUtil spUtil;
    private LinearLayout groupLayout;
    private ListView groupList;
    /**
     * The backing lists are created once in initData and handed to their adapters; searches clear
     * and refill these same instances rather than replacing them, so each adapter keeps seeing
     * current data.
     */
    private List<GroupInfo> groups;
    private GroupChatListAdapter groupAdapter;
    private LinearLayout chatRecordLayout;
    private ListView chatRecordList;
    private ArrayList<GroupMember> chatRecords;
    private ChatMsgAdapter chatRecordAdapter;
    private LinearLayout friendLayout;
    private ListView friendList;
    /**
     * Filled from getMsgList results; the friend row click handler reads rows from this list by
     * position.
     */
    private List<GroupMember> friends;
    private SearchUserAdapter friendAdapter;
    /**
     * Created lazily by the search methods with spUtil.getUserId(); it is a separate object from
     * the shared YjbApplication.messageDao used by the group and friend click handlers.
     */
    private MessageDao messageDao;

    //搜索用户信息
    private LinearLayout searchLayout;
    private TextView searchTitle;

    /**
     * Last user returned by the lookup, kept so the friend-check callbacks can build the profile
     * screen's extras from it.
     */
    private UserInfo userInfo;// 点击搜寻出的人名的信息

    /**
     * Tells the friend-check callbacks what to open when the user is not already a friend: 1 opens
     * ShowUserInfoActivity, 2 opens ChattingHelperInfoAc, 0 opens nothing; it is reset to 0 after
     * use.
     */
    private int pendingAction = 0;

    private String logTag = "SearchAc";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locks the screen to portrait; the check skips the request when portrait is already set.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Called before setContentView so its effect is in place before the layout is inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.main_home_search);
        // Order matters: initData attaches adapters to the views found here, and setListener needs
        // spUtil, which initData sets.
        findView();
        initData();
        setListener();
    }

    private void findView() {
        searchLayout = (LinearLayout) findViewById(R.id.lin_main_home_search);
        searchTitle = (TextView) findViewById(R.id.tv_main_home_search);
        searchEdit = (EditText) findViewById(R.id.search_edit_con);
        searchClearButton = (ImageView) findViewById(R.id.search_del_con);
        cancelButton = (Button) findViewById(R.id.search_cancle);

        friendLayout = (LinearLayout) findViewById(R.id.ll_friend);
        friendList = (ListView) findViewById(R.id.lv_Friend);

        groupLayout = (LinearLayout) findViewById(R.id.ll_group);
        groupList = (ListView) findViewById(R.id.lv_group);

        chatRecordLayout = (LinearLayout) findViewById(R.id.ll_chat_record);
        chatRecordList = (ListView) findViewById(R.id.lv_chat_record);
    }

    /**
     * Binds each result ListView to an adapter over an empty list; context has to be assigned
     * first because every adapter is built with it.
     */
    private void initData() {
        context = SearchAc.this;
        spUtil = YjbApplication.getInstance().getSpUtil();
        friends = new ArrayList<>();
        friendAdapter = new SearchUserAdapter(context, friends);
        friendList.setAdapter(friendAdapter);

        groups = new ArrayList<>();
        groupAdapter = new GroupChatListAdapter(context, groups);
        groupList.setAdapter(groupAdapter);

        chatRecords = new ArrayList<>();
        chatRecordAdapter = new ChatMsgAdapter(context, chatRecords);
        chatRecordList.setAdapter(chatRecordAdapter);
    }

    private void setListener() {
        searchEdit.addTextChangedListener(SearchAc.this);

        // Clearing the text fires onTextChanged with an empty query, which hides the clear button
        // and all result sections.
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the group chat for the tapped GroupInfo, taking its name and image from the stored
        // record for that id via getMapByUser. Any exception, for example from a missing record,
        // is only logged and the screen stays open.
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                try {
                    Object obj = groupList.getItemAtPosition(pos);
                    if (obj instanceof GroupInfo) {
                        GroupInfo info = (GroupInfo) obj;
                        // The DAO is shared through YjbApplication and is built on first use for
                        // the current user id.
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        }
                        Intent intent = new Intent(context, ChattingActivity2.class);
                        intent.putExtra("recv_id", info.getId());
                        Logger.log(logTag, "group_id=" + info.getId());
                        Map<String, String> map_ = YjbApplication.messageDao.getMapByUser(info.getId());
                        Logger.log(logTag, "group_imgs=" + map_.get("headImg"));
                        Logger.log(logTag, "user_name=" + map_.get("user_name"));
                        intent.putExtra("head_img", map_.get("headImg"));
                        intent.putExtra("user_name", map_.get("user_name"));

                        startActivity(intent);
                        // This screen finishes after each navigation, so pressing back returns
                        // past the search.
                        finish();
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
            }
        });

        // Routes a tapped row by chat type: "1" opens a one-to-one chat, "2" a group chat and "3"
        // a card message screen. For types 1 and 2, a recvId of "6" opens YJBTeamAc instead. Any
        // other type does nothing.
        chatRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                try {
                    Object obj = chatRecordList.getItemAtPosition(pos);
                    if (obj instanceof GroupMember) {
                        GroupMember member = (GroupMember) obj;
                        if (member.getChatType().equals("1")) {
                            if (member.getRecvId().equals("6")) {
                                startActivity(new Intent(context, YJBTeamAc.class));
                                finish();
                            } else {
                                Intent intent = new Intent(context, ChattingActivity.class);
                                intent.putExtra("recv_id", member.getRecvId());
                                intent.putExtra("head_img", member.getHeadImg());
                                intent.putExtra("head_img_small", member.getHeadImgSmall());
                                // When recvId equals sendId, the names are read from the stored
                                // settings for that id rather than from the row; if no settings
                                // exist, those extras are left out.
                                if (member.getRecvId().equals(member.getSendId())) {
                                    if (messageDao == null) {
                                        messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                                YjbApplication.getInstance().getSpUtil().getUserIdentifier());
                                    }
                                    Map<String, String> maps = messageDao.getSettings(((GroupMember)obj).getRecvId());
                                    if (maps != null) {
                                        intent.putExtra("friend_user_name", maps.get("friend_user_name"));
                                        intent.putExtra("user_name_show", maps.get("user_name"));
                                        intent.putExtra("nick_name", maps.get("friend_nick"));
                                    }
                                    Logger.log(logTag, "send msg:friend_user_name=" + member.getFriendUserName());
                                } else {
                                    intent.putExtra("user_name_show", member.getUserName());
                                    intent.putExtra("nick_name", member.getNickName());
                                    intent.putExtra("user_name", member.getUserName());
                                    intent.putExtra("friend_user_name", member.getFriendUserName());
                                    Logger.log(logTag, "recv msg user_name=" + member.getUserName()
                                            + " friend_user_name=" + member.getFriendUserName());
                                }
                                // A pending share URL is forwarded once to the opened chat and
                                // then cleared on the application, so it is not passed along
                                // again.
                                if (!TextUtils.isEmpty(YjbApplication.getInstance().shareUrl)) {
                                    intent.putExtra("shareurl", YjbApplication.getInstance().shareUrl);
                                }
                                // Drops the msgCount entry kept for this conversation id before
                                // the chat opens.
                                if (YjbApplication.msgCount.containsKey(member.getRecvId())) {
                                    YjbApplication.msgCount.remove(member.getRecvId());
                                }
                                YjbApplication.getInstance().shareUrl = null;
                                startActivity(intent);
                                // Must follow startActivity so the custom enter and exit
                                // animations apply to this transition.
                                overridePendingTransition(R.anim.tran_next_in,
                                        R.anim.tran_next_out);
                                finish();
                            }
                        }

                        if (member.getChatType().equals("2")) {
                            if (member.getRecvId().equals("6")) {
                                if (YjbApplication.msgCount.containsKey(member.getRecvId())) {
                                    YjbApplication.msgCount.remove(member.getRecvId());
                                }
                                startActivity(new Intent(context, YJBTeamAc.class));
                                finish();
                            } else {
                                // For a group row, the group name is passed as user_name to the
                                // group chat screen.
                                GroupMember memberItem = (GroupMember)obj;
                                Intent intent = new Intent(context, ChattingActivity2.class);
                                intent.putExtra("user_name", memberItem.getGroupName());
                                intent.putExtra("recv_id", memberItem.getRecvId());
                                if (YjbApplication.msgCount.containsKey(memberItem.getRecvId())) {
                                    YjbApplication.msgCount.remove(memberItem.getRecvId());
                                }
                                if (!TextUtils.isEmpty(YjbApplication.getInstance().shareUrl)) {
                                    intent.putExtra("shareurl", YjbApplication.getInstance().shareUrl);
                                }
                                YjbApplication.getInstance().shareUrl = null;
                                startActivity(intent);
                                overridePendingTransition(R.anim.tran_next_in,
                                        R.anim.tran_next_out);
                                finish();
                            }
                        }

                        // 名片消息
                        if (member.getChatType().equals("3")) {
                            GroupMember memberItem = (GroupMember)obj;
                            final Intent intent = new Intent(context, ChattingYjbCardAc.class);
                            intent.putExtra("recv_id", memberItem.getRecvId());
                            // Head image and name come from this activity's messageDao settings
                            // for the id, and the card data comes from the application's mCardMsg.
                            Map<String, String> maps = messageDao.getSettings(memberItem.getRecvId());
                            intent.putExtra("head_img", maps.get("headImg"));
                            intent.putExtra("user_name", maps.get("user_name"));
                            intent.putExtra("carddata", YjbApplication.getInstance().mCardMsg);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
            }
        });

        // Reads the row from friends by position; friends holds the same entries, in the same
        // order, as the adapter. userType 1 opens ChattingYjbCardAc, and any other type opens
        // ChattingOtherInfo with the id as friend_id. Both take the head image and names from the
        // stored settings for the id.
        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                try {
                    Object obj = friends.get(pos);
                    if (obj instanceof GroupMember) {
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        }
                        if (((GroupMember)obj).getUserType() == 1) {
                            Intent intent = new Intent(context, ChattingYjbCardAc.class);
                            intent.putExtra("nick_name", ((GroupMember)obj).getNickName());
                            intent.putExtra("recv_id", ((GroupMember)obj).getRecvId());
                            Map<String, String> maps = YjbApplication.messageDao.getSettings(((GroupMember)obj).getRecvId());
                            intent.putExtra("head_img", maps.get("headImg"));
                            intent.putExtra("user_name", maps.get("user_name"));
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(context, ChattingOtherInfo.class);
                            intent.putExtra("friend_id", ((GroupMember)obj).getRecvId());
                            Map<String, String> maps = YjbApplication.messageDao.getSettings(((GroupMember)obj).getRecvId());
                            intent.putExtra("head_img", maps.get("headImg"));
                            // Here the user_name extra is filled from the friend_user_name
                            // setting, while user_name_show receives the user_name setting.
                            intent.putExtra("user_name", maps.get("friend_user_name"));
                            intent.putExtra("friend_nick", maps.get("friend_nick"));
                            intent.putExtra("user_name_show", maps.get("user_name"));
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
            }
        });
    }

    /**
     * 搜索群聊
     */
    private void searchGroups() {
        // Each search method creates the DAO on demand, so whichever one runs first builds it.
        if (messageDao == null) {
            messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        // The query text is read inside doInBackground, so the task uses the text present when it
        // runs rather than when it was posted.
        new AsyncTask<Void, Void, List<GroupInfo>>() {
            @Override
            protected List<GroupInfo> doInBackground(Void... voids) {
                List<GroupInfo> nGroups = null;
                try {
                nGroups = messageDao.getGroups(searchEdit.getText().toString());
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
                return nGroups;
            }

            @Override
            protected void onPostExecute(List<GroupInfo> nGroups) {
                // Previous results are cleared before the new ones are checked, so a search with
                // no matches also empties the list.
                if (groups != null) {
                    groups.clear();
                    groupAdapter.setGroups(groups);
                    groupAdapter.notifyDataSetChanged();
                }
                if (nGroups == null || nGroups.size() == 0) {
                    groupLayout.setVisibility(View.GONE);
                    return;
                }
                try {
                    // Only groups with a non-empty image field are shown. The field is parsed as a
                    // JSON array of image addresses, and each blank entry is replaced by a fixed
                    // default image; a two-entry array whose second entry is empty yields the
                    // first address plus the default. A parse error stops the loop, and groups
                    // added before it are kept.
                    for (GroupInfo groupInfo : nGroups) {
                        if (!TextUtils.isEmpty(groupInfo.getImage())) {
                            List<String> imageurls = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(groupInfo.getImage());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (!TextUtils.isEmpty(jsonArray.getString(i))
                                        && !jsonArray.getString(i).equals(""))
                                    imageurls.add(jsonArray.getString(i));
                                else {
                                    imageurls
                                            .add("http://cdn.example/data/image/default_head_image.png");
                                }
                            }
                            groupInfo.setImgurls(imageurls);

                            groups.add(groupInfo);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }

                if (groups != null && groups.size() > 0) {
                    groupLayout.setVisibility(View.VISIBLE);
                    groupAdapter.setGroups(groups);
                    groupAdapter.notifyDataSetChanged();
                    // Sets the list height so all rows show at once.
                    setListViewHeightByChildren(groupList, groupAdapter);
                } else {
                    groupLayout.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * 搜索聊天记录
     */
    private void searchChatRecords() {
        if (messageDao == null) {
            messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        new AsyncTask<Void, Void, List<GroupMember>>() {
            @Override
            protected List<GroupMember> doInBackground(Void... voids) {
                // Results come from getFriends and fill the chat record section and its
                // ChatMsgAdapter.
                List<GroupMember> nFriends = messageDao.getFriends(searchEdit.getText().toString());
                return nFriends;
            }

            @Override
            protected void onPostExecute(List<GroupMember> nFriends) {
                if (chatRecords != null) {
                    chatRecords.clear();
                    chatRecordAdapter.setMessages(chatRecords);
                    chatRecordAdapter.notifyDataSetChanged();
                }
                if (nFriends != null && nFriends.size() > 0) {
                    chatRecordLayout.setVisibility(View.VISIBLE);
                    // chatRecords stays the adapter's list; it is refilled with the new rows and
                    // set on the adapter again before the redraw.
                    chatRecords.addAll(nFriends);
                    chatRecordAdapter.setMessages(chatRecords);
                    chatRecordAdapter.notifyDataSetChanged();
                    setListViewHeightByChildren(chatRecordList, chatRecordAdapter);
                } else {
                    chatRecordLayout.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * 搜索好友
     */
    private void searchFriends() {
        if (messageDao == null) {
            messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        new AsyncTask<Void, Void, List<GroupMember>>() {
            @Override
            protected List<GroupMember> doInBackground(Void... voids) {
                // Results come from getMsgList and fill the friend section.
                List<GroupMember> nChatRecords = messageDao.getMsgList(searchEdit.getText().toString());
                return nChatRecords;
            }

            @Override
            protected void onPostExecute(List<GroupMember> nChatRecords) {
                if (friends != null) {
                    friends.clear();
                    friendAdapter.setUsers(friends);
                    friendAdapter.notifyDataSetChanged();
                }
                if (nChatRecords != null && nChatRecords.size() > 0) {
                    friendLayout.setVisibility(View.VISIBLE);
                    // friends receives the rows element by element while the adapter is handed the
                    // returned list itself, so both hold the same entries in the same order.
                    friends.addAll(nChatRecords);
                    friendAdapter.setUsers(nChatRecords);
                    friendAdapter.notifyDataSetChanged();
                    setListViewHeightByChildren(friendList, friendAdapter);
                } else {
                    friendLayout.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only truly empty text hides everything. A whitespace-only query such as two spaces still
        // takes the else branch, shows the sections and runs the searches; only the query row's
        // click rejects it, after trimming.
        if (TextUtils.isEmpty(searchEdit.getText().toString())
                && TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            searchClearButton.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            friendLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            chatRecordLayout.setVisibility(View.GONE);
        } else {
            searchClearButton.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            searchTitle.setText(searchEdit.getText().toString());
            // A new click listener replaces the previous one on each text change, and it reads the
            // current text when tapped.
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                            ToastUtils2.showToast(SearchAc.this, getResources()
                                    .getString(R.string.input_content));
                            return;
                        }
                        // Searching for this account's own user id or nickname opens the personal
                        // info screen instead of doing a server lookup.
                        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())
                                && searchEdit.getText().toString().trim()
                                .equals(spUtil.getUserId())) {
                            startActivity(new Intent(SearchAc.this,
                                    ChattingPersonalInfo.class));
                            return;
                        }
                        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())
                                && searchEdit
                                .getText()
                                .toString()
                                .trim()
                                .equals(spUtil.getNickName())) {
                            startActivity(new Intent(SearchAc.this,
                                    ChattingPersonalInfo.class));
                            return;
                        }
                        // Marks that the found user's profile should be shown once the friend
                        // check ends. Without a network connection nothing further happens and no
                        // message is shown.
                        pendingAction = 1;
                        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                            // A request still running from an earlier tap is cancelled first.
                            if (userSearchTask != null) {
                                userSearchTask.cancel();
                                userSearchTask = null;
                            }
                            progressDialog = new LoadingDialog2(SearchAc.this);
                            progressDialog.setMessage(getResources().getString(R.string.data_loading));
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            // The trimmed query is sent, and the result arrives through
                            // onUserInfoLoaded or onUserInfoFailed on this activity.
                            userSearchTask = new UserInfoPresenter(SearchAc.this, searchEdit
                                    .getText().toString().trim(), spUtil.getUserIdentifier()
                                    .trim(), "1", spUtil.getUserId(), "Android",
                                    "api/user.php");
                            userSearchTask.loadUserInfo();
                        }
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                    }
                }
            });
            // All three local searches start on every non-empty edit, and each updates its own
            // section when it finishes.
            searchGroups();
            searchChatRecords();
            searchFriends();
        }

    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        try {
            this.userInfo = userInfo;
            if (spUtil.getUserIdentifier().equals(this.userInfo.getUserId())) {
                startActivity(new Intent(SearchAc.this, ChattingPersonalInfo.class));
                return;
            }
            friendRequestTask = new FriendShipPresenter(this, spUtil.getUserIdentifier()
                    , userInfo.getUserId(), spUtil.getUserId(), "Android"
                    , "api/friend.php");
            friendRequestTask.fetch();
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (userSearchTask != null)
                userSearchTask = null;
        }
    }

    @Override
    public void onUserInfoFailed(String result) {
        try {
            if (!TextUtils.isEmpty(result) && result.equals("sendError")) {
                ToastUtils2.showToast(SearchAc.this, getResources().getString(R.string.network_difference));
                return;
            }
            ToastUtils2.showToast(SearchAc.this,
                    JsonHelper.getString2(result, "message"));
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (userSearchTask != null)
                userSearchTask = null;
        }
    }

    @Override
    public void onFriendCheckSuccess(String result) {
        try {
            String data = JsonHelper.getString2(result, "data");
            String userType = JsonHelper.getString2(data, "type");
            if (!TextUtils.isEmpty(userType) && userType.equals("1")) {
                ToastUtils2.showToast(SearchAc.this,
                        getResources().getString(R.string.already_friend));
                Intent intent = new Intent(SearchAc.this, ChattingOtherInfo.class);
                intent.putExtra("friend_id", userInfo.getUserId());
                intent.putExtra("user_name", userInfo.getUserName());
                intent.putExtra("head_img", userInfo.getHeadImg());
                // The display name is the first non-empty value among remark name, nickname and
                // user name, else an empty string; for example, an empty remark with nickname
                // "Ann" gives "Ann".
                intent.putExtra("user_name_show", (!TextUtils.isEmpty(userInfo.getRemarkName())) ? userInfo.getRemarkName() :
                        (!TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getNickName() : ((!TextUtils.isEmpty(userInfo.getUserName())) ? userInfo.getUserName() : "")));
                intent.putExtra("friend_nick", userInfo.getNickName());
                startActivity(intent);
            } else {
                if (pendingAction == 1) {
                    Intent intent = new Intent(SearchAc.this, ShowUserInfoActivity.class);
                    // userInfo travels as an Intent extra, so UserInfo has to be Serializable or
                    // Parcelable for this overload to apply.
                    intent.putExtra("info", userInfo);
                    Logger.log(logTag, "minfo==" + userInfo);
                    startActivity(intent);//跳转到搜索的联系人信息界面
                    pendingAction = 0;
                }
                if (pendingAction == 2) {
                    startActivity(new Intent(SearchAc.this, ChattingHelperInfoAc.class));
                    pendingAction = 0;
                }
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (friendRequestTask != null)
                friendRequestTask = null;
        }
    }

    @Override
    public void onFriendCheckFailed(String msg) {
        try {
            if (pendingAction == 1) {
                Intent intent = new Intent(SearchAc.this, ShowUserInfoActivity.class);
                intent.putExtra("info", userInfo);
                Logger.log(logTag, "minfo=" + userInfo.toString());
                startActivity(intent);//跳转到搜索的联系人信息界面
                pendingAction = 0;
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (friendRequestTask != null)
                friendRequestTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (userInfo != null) {
                userInfo = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (userSearchTask != null) {
                userSearchTask.cancel();
                userSearchTask = null;
            }
            if (friendRequestTask != null) {
                friendRequestTask.cancel();
                friendRequestTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sums the measured height of every row plus one divider between each pair of rows, then sets
     * that total as the list's height. Three rows of 120 px with a 2 px divider give 360 + 2 × 2 =
     * 364 px. Rows are built fresh through getView with no recycled view, so each row is inflated
     * once more here.
     */
    public static void setListViewHeightByChildren(ListView listView, BaseAdapter adapter) {
        if (adapter != null) {
            int totalHeight = 0;
            // measure(0, 0) passes UNSPECIFIED specs for width and height, so each row reports its
            // natural size rather than one bounded by the list's width.
            for (int i = 0, len = adapter.getCount(); i < len; i++) {
                // adapter.getCount()返回数据项的数目
                View listItem = adapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }

            // Relies on the list already having layout params, which it has once inflated from a
            // layout.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
        }
    }
}

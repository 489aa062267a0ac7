/*
 * Shows the signed-in user's friends as a letter-indexed list and keeps a badge with the count of
 * pending friend requests. Friend lists fetched by GetFriendListPresenter are written row by row
 * into the FriendListColumns content provider. A CursorLoader on the same URI reads the rows back
 * through readContacts, fillDisplayNames and sortContacts into contactList. That one list instance
 * is shared by the adapter, the SuspensionDecoration and the IndexBar, so it is refilled in place.
 * Notices, verification results and contact edits arrive through callbacks handed to static
 * setters, and each one starts a new fetch on the UI thread. The pending-request count goes to the
 * badge and to the static badgeListener.
 */
package com.syvevel.newpage;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import addressbook.AddressBookManager;
import com.jauker.widget.BadgeView;
import com.json.JsonHelper;
import com.log.Logger;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.adapter.ContactAdapter4newIndex;
import com.syvevel.adapter.FriendRequestAdapter;
import com.syvevel.im.ChattingMyFriend;
import com.syvevel.im.Presenter.Im.ImAskAddFriendListPresenter;
import com.syvevel.im.Presenter.Im.ImAskAddFriendPresenter;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.FriendShipPresenter;
import com.syvevel.im.Presenter.Im.SearchGroupPresenter;
import com.syvevel.im.Presenter.Im.view.AddFriendResultView;
import com.syvevel.im.Presenter.Im.view.FriendRequestCallback;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.Presenter.Im.view.AskAddFriendListView;
import com.syvevel.im.Presenter.Im.view.FriendCheckCallback;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback2;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.Presenter.Im.recent.FriendManagerUtils;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.group.GroupChatActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.MenuItem3;
import com.syvevel.im.bean.MultiFieldInfo;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.DynamicContract;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.module.friend.reqaddfriend.AddFriendVerify;
import com.syvevel.im.module.friend.reqaddfriend.ShowUserInfoActivity;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.tryant.customview.DividerItemDecoration;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Implements each presenter view and notifier interface it uses, so every asynchronous result
 * comes back as a method call on this instance. Presenters are created per request, and most
 * presenter fields are set to null in the callback that ends their request.
 */
public class MainContactFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, FriendRequestAdapter.ContactChangeListener, AddFriendResultView, FriendRequestCallback, FriendListView, AskAddFriendListView, FriendCheckCallback, GroupCreateCallback2, UserInfoCallback, ChattingOtherInfoSet.ConversationRefresher, AddFriendVerify.VerifyCallback, WsNoticeDispatcher.FriendAgreeCallback, WsNoticeDispatcher.RedDotCallback {

    private String logTag = "MainContactFragment";

    private SharePreferenceUtil spUtil;
    private Bitmap avatarBitmap;
    private String nickName;
    private PopupWindow popupWindow;
    /**
     * Receives the number of friend requests whose status is "1", or 0 when there are none or the
     * request fails.
     */
    public interface BadgeCountListener {
        void onBadgeCountChanged(int count);
    }
    /**
     * Held statically, so one listener serves every instance of the fragment, and each call to
     * setBadgeListener replaces the previous one.
     */
    public static BadgeCountListener badgeListener;
    public static void setBadgeListener(BadgeCountListener listener) {
        badgeListener = listener;
    }

    /**
     * Taken from the application when the fragment is constructed. It cancels a contact's
     * notification, whose id is the contact's user id parsed as an integer, once their chat or
     * profile opens.
     */
    private NotificationManager notificationManager = YjbApplication.getInstance().getNotificationManager();

    private List<MenuItem3> pendingUsers;
    private MenuItem3 currentUser;
    private SearchGroupPresenter groupPresenter;
    private ArrayList<String> selectedIds;
    private ArrayList<String> selectedNames;
    private String groupName;
    private FriendShipPresenter friendRequestPresenter;
    private GetFriendListPresenter friendListPresenter;
    private ImAskAddFriendListPresenter askAddFriendPresenter;
    private FriendShipPresenter addFriendPresenter;
    private UserInfo selectedUserInfo;
    /**
     * Passed to FriendManagerUtils.sendFriendAdd when an add-friend request succeeds or is
     * answered with code 400.
     */
    private String currentRequestId;
    private ImAskAddFriendPresenter verifyPresenter;


    private RecyclerView recyclerView;

    private SuspensionDecoration suspensionDecoration;//悬停显示字母标题的分割线
    private LinearLayoutManager layoutManager;


    /**
     * Created in onCreateView, so sortContacts must not run before the view exists.
     */
    private ContactComparator contactComparator;


    private AddressBookManager pinyinConverter;
    private BadgeView badgeView;
    private TextView badgeTextView;


    /**
     * Set after the first visible call of setUserVisibleHint, even when no network was available,
     * so that method starts at most one friend-list fetch per instance.
     */
    private boolean lazyLoading = false;

    private boolean firstLoad = true;
    private boolean loadingFriends = false;

    /**
     * The single list instance passed to the adapter and the SuspensionDecoration when they are
     * built. updateContactList clears and refills it instead of replacing it, so both keep seeing
     * current data.
     */
    private List<GroupMember> contactList = new ArrayList<>();
    private List<GroupMember> cachedContacts = new ArrayList<>();

    /**
     * Identifies the friend-list loader in the activity's LoaderManager, which this fragment
     * shares with the activity, so the id must stay distinct there. onDestroy destroys the loader
     * with the same id.
     */
    private final int loaderId = 0x05;

    private ContactAdapter4newIndex contactAdapter;
    private IndexBar indexBar;
    /**
     * Letters shown by the IndexBar: TOP_LETTER for pinned card contacts, A to Z, and "#" for
     * names without a Latin initial. They match the initials and top tag that sortContacts
     * assigns.
     */
    public static String[] INDEX_LETTERS = {
            "↑",
            "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#"};


    private TextView hintView;//中央提示栏;

    /**
     * Top tag given to card contacts in sortContacts; it equals the first entry of INDEX_LETTERS.
     */
    private static final String TOP_LETTER = "↑"; // "↑"

    /**
     * data is the Cursor from the CursorLoader built in onCreateLoader; an empty cursor is ignored
     * by updateContactList.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        updateContactList(loader, cursor);
    }

    /**
     * Starts one friend-list fetch the first time the fragment becomes visible, if the network is
     * up; later calls only log. spUtil is set in onCreateView, so a call before the view exists
     * throws before lazyLoading is set, is logged, and the next visible call tries again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.log(logTag, "********************setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            try {

                if (!lazyLoading) {
                    Logger.log(logTag, "***********setUserVisibleHint*********isLazyLoading =" + lazyLoading);
                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                        loadingFriends = true;
                        friendListPresenter = new GetFriendListPresenter(MainContactFragment.this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/friend.php");
                        friendListPresenter.getFriendList();
                    }
                    lazyLoading = true;
                }


            } catch (Exception e) {
                Logger.log(logTag, e.toString());
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YjbApplication.getInstance().changeAppLanguage();
        View view = inflater.inflate(R.layout.chatting_contact, container, false);
        Logger.log(logTag, "wwwwwwwwwwwwwwwwww        onCreateView");
        // Registers the loader with the activity's LoaderManager rather than the fragment's own.
        // onCreateLoader supplies the CursorLoader and the results go to onLoadFinished.
        getActivity().getSupportLoaderManager().initLoader(loaderId, null, this);


        spUtil = YjbApplication.getInstance().getSpUtil();
        indexBar = (IndexBar) view.findViewById(R.id.index_bar);
        hintView = (TextView) view.findViewById(R.id.hint_tv);
        recyclerView = (RecyclerView) view.findViewById(R.id.listview_chat_msg);

        // INDEX_STRING is a static field, so this sets the letters for every IndexBar in the
        // process.
        IndexBar.INDEX_STRING = INDEX_LETTERS;
        contactAdapter = new ContactAdapter4newIndex(getActivity(), contactList);

        // Header row holding the new-friend and group entries, whose clicks go to onClick. Its
        // badge TextView is the target of the request-count BadgeView.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_recycler_head_view, null);
        headView.findViewById(R.id.main_contact_new_friend).setOnClickListener(this);
        headView.findViewById(R.id.main_contact_group).setOnClickListener(this);
        badgeTextView = (TextView) headView.findViewById(R.id.tv_chat_badge);
        contactAdapter.setHeaderView(headView);
        recyclerView.setAdapter(contactAdapter);


        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        suspensionDecoration = new SuspensionDecoration(getActivity(), contactList);
        // The list has one header row above the contacts, so the decoration here, and the IndexBar
        // in updateContactList, are told to skip one position.
        suspensionDecoration.setHeaderViewCount(1);
        suspensionDecoration.setColorTitleBg(Color.parseColor("#f2f2f2"));
        suspensionDecoration.setmTitleHeight(46);
        suspensionDecoration.setTitleFontSize(32);
        recyclerView.addItemDecoration(suspensionDecoration);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        indexBar.setmPressedShowTextView(hintView)
                .setNeedRealIndex(false).setmLayoutManager(layoutManager);


        badgeView = new BadgeView(getActivity());
        // 设置 BadgeView 的文字大小
        badgeView.setTextSize(10);

        // 设置 BadgeView 的文字颜色
        badgeView.setTextColor(Color.parseColor("#ffffff"));
        // 设置 BadgeView 的背景
        badgeView.setBackgroundResource(R.drawable.badgeview_corners);
        // 设置 BadgeView 显示在目标 View 的右上角
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        // 将 BadgeView 绑定到目标 View 上
        badgeView.setTargetView(badgeTextView);


        // Hands this instance to the notifiers' static setters. Their calls end in onVerifySent,
        // onRedDotRefresh, onFriendAgreed, onConversationRefresh and onChanged.
        AddFriendVerify.setErrorListener(MainContactFragment.this);
        WsNoticeDispatcher.setRedDotCallback(this);
        WsNoticeDispatcher.setFriendAgreeCallback(this);
        ChattingOtherInfoSet.setConversationRefresher(this);
        FriendRequestAdapter.setContactChangeListener(this);

        // Converts display names to pinyin so sortContacts can take their initials.
        pinyinConverter = AddressBookManager.getInstance();
        contactComparator = new ContactComparator();

        // Opens the chat or profile of the tapped contact, filling head image and names from
        // messageDao's stored friend info keyed by user id, then cancels that contact's
        // notification.
        contactAdapter.setOnContactClickListener(new ContactAdapter4newIndex.OnContactClickListener() {
            @Override
            public void onContactClick(int position, GroupMember member) {
                try {
                    if (member instanceof GroupMember) {
                        // messageDao is a static on the application and is created on first need
                        // for the signed-in user id.
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        }
                        // 名片联系人进入名片会话，其他联系人进入好友资料
                        if (((GroupMember)member).getIsCard() == 1) {
                            // Card contacts (isCard 1) open the card conversation; all others open
                            // the friend profile.
                            // Named by its class name, so the contact list does not need the card screens in
                            // its build.
                            Intent toCardChatting = new Intent().setClassName(getActivity(),
                                    "com.syvevel.cardview.ChattingYjbCardAc");
                            // Card chats receive the stored "user_name" as user_name. The profile
                            // branch instead passes "friend_user_name" as user_name and
                            // "user_name" as user_name_show.
                            toCardChatting.putExtra("nick_name", ((GroupMember)member).getNick());
                            toCardChatting.putExtra("recv_id",((GroupMember)member).getUserId());
                            Map<String, String> resultGet = YjbApplication.messageDao.getFriendInfo(((GroupMember)member).getUserId());
                            toCardChatting.putExtra("head_img", resultGet.get("headImg"));
                            toCardChatting.putExtra("user_name", resultGet.get("user_name"));
                            startActivity(toCardChatting);
                            // The user id is parsed as an integer here. A non-numeric id throws
                            // NumberFormatException after the activity has already started, and
                            // the catch below only logs it.
                            notificationManager.cancel(Integer.valueOf(((GroupMember)member).getUserId()));
                        } else {
                            Intent StartFinalResults = new Intent(getActivity(), ChattingOtherInfo.class);
                            GroupMember contact = (GroupMember) member;
                            StartFinalResults.putExtra("friend_id", contact.getUserId());
                            Map<String, String> resultGet = YjbApplication.messageDao.getFriendInfo(contact.getUserId());
                            StartFinalResults.putExtra("head_img", resultGet.get("headImg"));
                            StartFinalResults.putExtra("user_name", resultGet.get("friend_user_name"));
                            StartFinalResults.putExtra("friend_nick", resultGet.get("friend_nick"));
                            StartFinalResults.putExtra("user_name_show", resultGet.get("user_name"));
                            startActivity(StartFinalResults);
                            notificationManager.cancel(Integer.valueOf(contact.getUserId()));
                        }
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
            }
        });
        return view;
    }

    /**
     * Refreshes both the friend list and the pending-request count each time the fragment resumes.
     * It skips this while the login-device dialog is in front or no network is available; the
     * results arrive in onFriendListLoaded and onAskAddFriendListSuccess or their error callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.log(logTag, "------------------onResume()-------------------------------");
        try{
            if(YjbApplication.getInstance().isCheckLoginDialogForgroud) {
                Logger.log(logTag, "登录设备控制对话框在前台显示，不触发接口");
            } else {
                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    loadingFriends = true;
                    friendListPresenter = new GetFriendListPresenter(MainContactFragment.this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/friend.php");
                    friendListPresenter.getFriendList();

                    askAddFriendPresenter = new ImAskAddFriendListPresenter(MainContactFragment.this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/friend.php");
                    askAddFriendPresenter.start();

                }
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }


    /**
     * Writes a non-null, non-empty result into the content provider through saveContacts. The list
     * on screen is rebuilt from the provider's cursor in updateContactList, not from this result.
     * An empty result leaves the stored rows untouched, and the presenter is released in every
     * case.
     */
    @Override
    public void onFriendListLoaded(ArrayList<GroupMember> result) {
        Logger.log(logTag, "showFriendListSuccess");
        try {
            if (result != null && result.size() > 0) {
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }

                saveContacts(result);

            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (friendListPresenter != null) {
                friendListPresenter.release();
                friendListPresenter = null;
            }

        }
    }

    /**
     * Only releases the presenter; the list on screen stays as last loaded.
     */
    @Override
    public void onFriendListError(String reason) {
        if (friendListPresenter != null) {
            friendListPresenter.release();
            friendListPresenter = null;
        }
    }

    /**
     * Both header entries open their screens without extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.main_contact_new_friend:
                Intent send = new Intent(getActivity(), ChattingMyFriend.class);
                startActivity(send);

                break;
            case R.id.main_contact_group:
                Intent sendGroup = new Intent(getActivity(), GroupChatActivity.class);
                startActivity(sendGroup);
                break;
        }
    }


    /**
     * Dims or restores the whole activity window by setting its alpha, from 0 (transparent) to 1
     * (opaque).
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = this.getActivity().getWindow()
                .getAttributes();
        lp.alpha = alpha;
        this.getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Restores full window alpha when a popup it is attached to closes.
     */
    class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }

    }

    /**
     * Starts MainActivity2 only on the key-down of Back, so the matching key-up does not start it
     * a second time. It returns true for every key, so the caller treats all of them as handled.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
                Intent intent = new Intent(getActivity(), MainActivity2.class);
                startActivity(intent);
        }
        return true;
    }


    /**
     * Wraps each returned string as the second field of a MultiFieldInfo and inserts it for the
     * signed-in user through userDao, which is created on first need like messageDao.
     */
    @Override
    public void saveUsers(ArrayList<String> result) {
        try {
            List<MultiFieldInfo> allUserInfoList = null;

            if (result != null && result.size() > 0) {
                allUserInfoList = new ArrayList<>();
                for (int i = 0; i < result.size(); i++) {
                    MultiFieldInfo allUserInfo = new MultiFieldInfo();
                    allUserInfo.setSecond(result.get(i));
                    allUserInfoList.add(allUserInfo);
                }

            }



            // Setting the adapter again makes the RecyclerView rebind the rows it shows.
            recyclerView.setAdapter(contactAdapter);


            if(YjbApplication.userDao == null){
                YjbApplication.userDao = DataInfoFactory.getUserDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
            }

            if (YjbApplication.userDao == null) {
                YjbApplication.userDao = DataInfoFactory.getUserDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
            }
            for (int i = 0; i < allUserInfoList.size(); i++) {
                YjbApplication.userDao.insertUser(YjbApplication.getInstance().getSpUtil().getUserId(), allUserInfoList.get(i));
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }


    @Override
    public void onEmptyResponse(String reason) {

    }

    /**
     * After the server accepts an add-friend request, notifies the other user through
     * FriendManagerUtils.sendFriendAdd with the signed-in identifier and currentRequestId. It then
     * drops verifyPresenter whether or not that send throws.
     */
    @Override
    public void onAskAddFriendSuccess(String result) {
        try {
            FriendManagerUtils.sendFriendAdd(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), currentRequestId);
            if (verifyPresenter != null) {
                verifyPresenter = null;
            }
        } catch (Exception e) {
            if (verifyPresenter != null) {
                verifyPresenter = null;
            }
            Logger.log(logTag, e.toString());
        }

    }

    /**
     * A reply whose JSON code is "400" is treated like success and still sends the friend-add
     * notice. Any other reply shows its "message" field as a toast, and a null reply shows
     * nothing.
     */
    @Override
    public void onAskAddFriendError(String result) {
        try {
            if (result != null) {
                if (!TextUtils.isEmpty(JsonHelper.getString2(result, "code")) && JsonHelper.getString2(result, "code").equals("400")) {
                    FriendManagerUtils.sendFriendAdd(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), currentRequestId);
                } else {
                    Toast.makeText(getActivity(), JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
                }
            }

            if (verifyPresenter != null) {
                verifyPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
            if (verifyPresenter != null) {
                verifyPresenter = null;
            }
        }

    }

    /**
     * Announces the new group to the selected members using their ids, names and groupName, then
     * opens the group list.
     */
    @Override
    public void onGroupCreateSuccess(String result) {
        try {
            GroupMsgUtils.sendPullGroupAdd(selectedIds, selectedNames, groupName);
            Intent sendGroup = new Intent(getActivity(), GroupChatActivity.class);
            startActivity(sendGroup);
            if (groupPresenter != null) {
                groupPresenter = null;
            }
        } catch (Exception e) {
            if (groupPresenter != null) {
                groupPresenter = null;
            }
            Logger.log(logTag, e.toString());
        }
    }

    /**
     * Shows the failure reason as a toast and drops the group presenter, also when showing the
     * toast throws.
     */
    @Override
    public void onError(String reason) {
        try {
            Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
            if (groupPresenter != null) {
                groupPresenter = null;
            }
        } catch (Exception e) {
            if (groupPresenter != null) {
                groupPresenter = null;
            }
            Logger.log(logTag, e.toString());
        }
    }

    /**
     * A raw Comparator that casts both arguments to GroupMember, so sorting any other element type
     * throws ClassCastException.
     */
    static class ContactComparator implements Comparator {
        @Override
        public int compare(Object obj, Object obj2) {
            return compareContacts((GroupMember) obj, (GroupMember) obj2);
        }

        /**
         * 如果为#号则要排在最后面
         */
        public int compareContacts(GroupMember first, GroupMember second) {
            // Equal initials compare as 0, so Collections.sort, which is stable, keeps their
            // cursor order. "@" sorts before every other initial and "#" after every other
            // initial; all others use String.compareTo. Example: "B" against "#" gives -1, "#"
            // against "K" gives 1, "C" against "A" gives 2.
            if(first.getInitial().equals(second.getInitial())){
                return 0;
            }
            if(first.getInitial().equals("@") ||second.getInitial().equals("#")){
                return -1;
            }else if(first.getInitial().equals("#")|| second.getInitial().equals("@")){
                return 1;
            }else{
                return first.getInitial().compareTo(second.getInitial());
            }
        }
    }

    /**
     * Sets each contact's initial from the first letter of the pinyin of its display name, then
     * sorts by ContactComparator. Example: if toPinyin returns "wang" the initial is "W"; if it
     * returns "8" the initial is "#". Any exception is logged and null is returned, which
     * updateContactList treats as leaving the list unchanged.
     */
    private List<GroupMember> sortContacts(List<GroupMember> contactList) {
        try {
            List<GroupMember> result = new ArrayList<GroupMember>();
            for (GroupMember c : contactList) {
                String l = pinyinConverter.toPinyin(c.getDisplayName()).substring(0, 1).toUpperCase();
                if (l.matches("[A-Z]")) {
                    c.setInitial(l.toUpperCase());
                } else {
                    c.setInitial("#");
                }
                // Card contacts override the computed initial with "A", are flagged isTop and get
                // TOP_LETTER as their top tag, so they sort together with the A entries.
                if (c.getIsCard() == 1) {
                    c.setInitial("A");
                    c.isTop = true;
                    c.setTopTag(TOP_LETTER);
                }



                result.add(c);
            }
            Collections.sort(result, contactComparator);
            return result;
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }

        return null;
    }

    /**
     * Fetches the friend list again on the UI thread after a verification is sent; the result
     * reaches onFriendListLoaded.
     */
    @Override
    public void onVerifySent() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                friendListPresenter = new GetFriendListPresenter(MainContactFragment.this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/friend.php");
                friendListPresenter.getFriendList();

            }
        });
    }


    /**
     * Counts the requests whose status is "1", shows that count on the badge and passes it to
     * badgeListener. Example: statuses "1", "2", "1" give a badge of 2, while a list with no "1"
     * hides the badge and reports 0.
     */
    @Override
    public void onAskAddFriendListSuccess(ArrayList<GroupMember> listData) {
        try {
            int value = 0;
            for (GroupMember item : listData) {

                if (item.getStatus().equals("1")) {
                    value += 1;
                }
            }


            if (value > 0) {
                badgeView.setText(String.valueOf(value));

                if (badgeListener != null) {
                    badgeListener.onBadgeCountChanged(value);
                }
            } else {

                badgeView.setVisibility(View.GONE);

                if (badgeListener != null) {
                    badgeListener.onBadgeCountChanged(0);
                }
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (askAddFriendPresenter != null) {
                askAddFriendPresenter = null;
            }
        }
    }

    /**
     * On failure the count is treated as 0: the badge is hidden and badgeListener receives 0.
     */
    @Override
    public void onAskAddFriendListError(String result) {
        try {
            if (badgeListener != null) {
                badgeListener.onBadgeCountChanged(0);
            }

            badgeView.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (askAddFriendPresenter != null) {
                askAddFriendPresenter = null;
            }
        }

    }

    /**
     * Fetches the pending-request list again when WsNoticeDispatcher signals. It returns early
     * once the fragment has no activity, since runOnUiThread needs one.
     */
    @Override
    public void onRedDotRefresh() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Logger.log(logTag, "----------------onAskAddFriend------------------");
                askAddFriendPresenter = new ImAskAddFriendListPresenter(MainContactFragment.this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/friend.php");
                askAddFriendPresenter.start();

            }
        });
    }



    /**
     * Called through FriendRequestAdapter's contact-change listener; fetches the friend list again
     * on the UI thread.
     */
    @Override
    public void onChanged() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                friendListPresenter = new GetFriendListPresenter(MainContactFragment.this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/friend.php");
                friendListPresenter.getFriendList();
            }
        });

    }

    /**
     * Fetches the friend list again once another user agrees, and skips the work if the fragment
     * has no activity.
     */
    @Override
    public void onFriendAgreed() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                friendListPresenter = new GetFriendListPresenter(MainContactFragment.this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/friend.php");
                friendListPresenter.getFriendList();
            }
        });
    }



    /**
     * Does nothing when ChattingOtherInfoSet asks for a refresh.
     */
    @Override
    public void onConversationRefresh() {
    }



    /**
     * Handles a user found by lookup, and clears friendRequestPresenter in every outcome,
     * including a thrown exception.
     */
    @Override
    public void onUserInfoLoaded(UserInfo mInfo) {
        try {
            // Kept for onFriendCheckSuccess and onFriendCheckFailed, which open pages for this user.
            selectedUserInfo = mInfo;
            // Adding oneself is refused by comparing the looked-up identifier with the signed-in
            // identifier; otherwise a friendship check follows, answered in onFriendCheckSuccess.
            if (YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals(mInfo.getIdentifier())) {
                ToastUtils2.showToast(getActivity(), "不能添加自己为好友");
            } else {


                // The check result arrives in onFriendCheckSuccess or onFriendCheckFailed, which
                // both read selectedUserInfo.
                addFriendPresenter = new FriendShipPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), mInfo.getIdentifier(),
                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/friend.php");
                addFriendPresenter.fetch();
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (friendRequestPresenter != null) {
                friendRequestPresenter = null;
            }
        }

    }

    /**
     * The literal "sendError" marks a network failure and gets a fixed toast. Any other result is
     * read as JSON and its "message" field is shown.
     */
    @Override
    public void onUserInfoFailed(String result) {
        try {
            if (!TextUtils.isEmpty(result) && result.equals("sendError")) {
                ToastUtils2.showToast(getActivity(), "网络差,发送失败");
            }else{
                ToastUtils2.showToast(getActivity(), JsonHelper.getString2(result, "message"));
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (friendRequestPresenter != null) {
                friendRequestPresenter = null;
            }
        }

    }

    /**
     * Reads data.type from the JSON reply. "1" means the two users are already friends, so the
     * profile page opens with the shown name taken from the remark, else the nick, else the user
     * name, else empty. Any other or missing type opens ShowUserInfoActivity with the whole
     * UserInfo.
     */
    @Override
    public void onFriendCheckSuccess(String result) {
        try {
            String stringType = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "type");


            if (!TextUtils.isEmpty(stringType) && stringType.equals("1")) {
                ToastUtils2.showToast(getActivity(), "你们已经是好友关系");
                Intent startCard = new Intent(getActivity(), ChattingOtherInfo.class);
                startCard.putExtra("friend_id", selectedUserInfo.getIdentifier());
                startCard.putExtra("user_name", selectedUserInfo.getUserName());
                startCard.putExtra("head_img", selectedUserInfo.getHeadImg());

                startCard.putExtra("user_name_show", !TextUtils.isEmpty(selectedUserInfo.getRemark()) ? selectedUserInfo.getRemark() : !TextUtils.isEmpty(selectedUserInfo.getNick()) ? selectedUserInfo.getNick() :
                        !TextUtils.isEmpty(selectedUserInfo.getUserName()) ? selectedUserInfo.getUserName() : "");
                startCard.putExtra("friend_nick", selectedUserInfo.getNick());
                startActivity(startCard);

            } else {
                Intent startCard = new Intent(getActivity(), ShowUserInfoActivity.class);
                startCard.putExtra("info", selectedUserInfo);
                Logger.log(logTag, "minfo==" + selectedUserInfo);
                startActivity(startCard);
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (addFriendPresenter != null) {
                addFriendPresenter = null;
            }
        }

    }

    /**
     * A failed check still opens ShowUserInfoActivity with the looked-up user, the same as a
     * non-friend result.
     */
    @Override
    public void onFriendCheckFailed(String result) {
        try {
            Intent startCard = new Intent(getActivity(), ShowUserInfoActivity.class);
            startCard.putExtra("info", selectedUserInfo);
            Logger.log(logTag, "minfo=" + selectedUserInfo.toString());
            startActivity(startCard);
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (addFriendPresenter != null) {
                addFriendPresenter = null;
            }
        }
    }


    /**
     * The loader was registered with the activity's LoaderManager, not the fragment's, so it is
     * destroyed here by id.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getSupportLoaderManager().destroyLoader(loaderId);
    }

    /**
     * Queries every column of every stored friend with no selection or sort order; ordering
     * happens in sortContacts. Any other id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == loaderId) {
            return new CursorLoader(getActivity(), DynamicContract.FriendListColumns.CONTENT_URI, null, null, null, null);
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the list from a non-empty cursor: rows become contacts, get display names and
     * initials, are sorted, and replace contactList's contents. A null or empty cursor, or a sort
     * failure, leaves the list on screen unchanged.
     */
    public void updateContactList(Loader<Cursor> loader, Cursor data) {
        if (data != null && data.getCount() > 0) {

            List<GroupMember> contactList = fillDisplayNames(readContacts(data));
            if (contactList == null) {
                return;
            }
            this.contactList.clear();
            this.contactList.addAll(contactList);
            // The refilled list is handed to the adapter, the IndexBar and the decoration so each
            // one works from the sorted order.
            contactAdapter.setContacts(this.contactList);
            contactAdapter.notifyDataSetChanged();

            // The header count of 1 keeps the IndexBar's letter positions aligned with the rows
            // below the header.
            indexBar.setmSourceDatas(this.contactList)//数据源
                    .setHeaderViewCount(1)//设置Header
                    .invalidate();

            //将排好序的数据交给decoration解析悬浮数据
            suspensionDecoration.setmDatas(this.contactList);
        }

    }

    /**
     * Nothing to release: contactList holds its own GroupMember copies, not the cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }


    /**
     * Copies each row into a new GroupMember by column name, so the list no longer depends on the
     * cursor. Moving to -1 first makes the loop start at the first row even if the cursor was read
     * before.
     */
    private List<GroupMember> readContacts(Cursor cursor) {
        List<GroupMember> contacts = new ArrayList<GroupMember>();
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                GroupMember contact = new GroupMember();
                contact.setNick(cursor.getString(cursor.getColumnIndex("nick")));
                contact.setHeadImg(cursor.getString(cursor.getColumnIndex("headImg")));
                contact.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                contact.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
                contact.setRemark(cursor.getString(cursor.getColumnIndex("friend_remark")));
                contact.setIsCard(cursor.getInt(cursor.getColumnIndex("IS_CARD")));
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Inserts one row per friend into the FriendListColumns provider, using the same column names
     * readContacts reads back. It needs an attached activity for its ContentResolver.
     */
    private void saveContacts(ArrayList<GroupMember> result) {
        for (int i = 0; i < result.size(); i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("nick", result.get(i).getNick());
            contentValues.put("headImg", result.get(i).getHeadImg());
            contentValues.put("user_id", result.get(i).getUserId());
            contentValues.put("user_name", result.get(i).getUserName());
            contentValues.put("friend_remark", result.get(i).getRemark());
            contentValues.put("IS_CARD", result.get(i).getIsCard());

            getActivity().getContentResolver().insert(DynamicContract.FriendListColumns.CONTENT_URI, contentValues);

        }

    }


    /**
     * Picks each display name as the remark, else the nick, else the user name, else a single
     * space, so the name is never empty. Example: an empty remark and the nick "Lily" give "Lily".
     * The filled list is then passed to sortContacts.
     */
    private List<GroupMember> fillDisplayNames(List<GroupMember> contacts) {
        List<GroupMember> result = new ArrayList<GroupMember>();
        for (GroupMember contact : contacts) {
            contact.setDisplayName(!TextUtils.isEmpty(contact.getRemark()) ? contact.getRemark() :
                    !TextUtils.isEmpty(contact.getNick()) ? contact.getNick() :
                            !TextUtils.isEmpty(contact.getUserName()) ? contact.getUserName() : " ");
            result.add(contact);
        }
        return this.sortContacts(result);
    }

}

/*
 * Lists the user's friends so one can be picked as the receiver of an energy transfer. loadFriends
 * reads all friends from the message DAO on a background task and keeps those with flag 0. It
 * gives each a display name and a one-character index, sorts them with FriendSortComparator, and
 * hands them to a ContactAdapter on the UI thread. Tapping a row moves the selected flag to that
 * member and records it in selectedFriend and selectedPosition. The send button then opens
 * EnergyTransferToFriendAc with the member's name, image and id and closes this list; without a
 * selection it only shows a toast.
 */
package com.syvevel.im.module.energytransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import addressbook.AddressBookManager;
import com.log.Logger;
import com.syvevel.im.module.wallet.yjbwallet.adapter.ContactAdapter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EnergyTransferFriendListAc extends Activity {

    private ImageView backButton;
    private TextView sendButton;
    private ListView friendListView;
    private String logTag = "EnergyTransferToFriendAc";
    /**
     * The same list object the adapter shows, and selection flags are toggled on its elements. It
     * stays null until a non-empty load finishes.
     */
    protected List<GroupMember> friends;
    private AddressBookManager addressBook;
    private ArrayList<GroupMember> friendList = new ArrayList<GroupMember>();
    private FriendSortComparator sortComparator;
    /**
     * A value of -1 means no row has been selected yet, so the first tap has no previous flag to
     * clear.
     */
    protected int selectedPosition = -1;
    protected ContactAdapter friendAdapter;
    protected GroupMember selectedFriend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.energy_transfer_friend_list);
        backButton = (ImageView) findViewById(R.id.entrans_friend_list_back);
        sendButton = (TextView) findViewById(R.id.entrans_friend_list_send);
        friendListView = (ListView) findViewById(R.id.entrans_friend_listv);
        addressBook = AddressBookManager.getInstance();
        sortComparator = new FriendSortComparator();
        loadFriends();
        // Listeners are attached right after the task starts. The list has no adapter until the
        // task finishes, so there are no rows to tap before then.
        setListeners();
    }

    private void setListeners() {
        try {

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedFriend != null) {
                        Logger.log(logTag, "选中信息" + selectedFriend.getFriend_id_http() + selectedFriend.getUser_name());
                        // The name and id extras go on the intent that launched this screen and
                        // are returned with result code 0. The name falls back to a single space
                        // when remark, nickname and user name are all empty.
                        Intent intent = getIntent();
                        intent.putExtra("name",
                                !TextUtils.isEmpty(selectedFriend.getFriendMark()) ? selectedFriend
                                        .getFriendMark()
                                        : !TextUtils.isEmpty(selectedFriend.getNick_name()) ? selectedFriend
                                        .getNick_name()
                                        : !TextUtils.isEmpty(selectedFriend
                                        .getUser_name()) ? selectedFriend
                                        .getUser_name() : " ");
                        intent.putExtra("id",
                                selectedFriend.getFriend_id_http());

                        setResult(0, intent);

                        Intent intent1 = new Intent(EnergyTransferFriendListAc.this, EnergyTransferToFriendAc.class);
                        // show_name uses the same remark-then-nickname order, but it ends at the
                        // user name as is, with no space fallback.
                        intent1.putExtra("show_name", !TextUtils.isEmpty(selectedFriend.getFriendMark()) ? selectedFriend
                                .getFriendMark()
                                : !TextUtils.isEmpty(selectedFriend.getNick_name()) ? selectedFriend
                                .getNick_name()
                                : selectedFriend
                                .getUser_name());
                        intent1.putExtra("show_head", selectedFriend.getImage());
                        intent1.putExtra("rece_id", selectedFriend.getFriend_id_http());
                        startActivity(intent1);
                        // Because the list finishes here, backing out of the transfer screen skips
                        // this list.
                        finish();

                        Logger.log(logTag, "getFriend_id_http=" + selectedFriend.getFriend_id_http());
                        Logger.log(logTag, "getFriendMark=" +selectedFriend.getFriendMark() );
                        Logger.log(logTag, "getFriend_user_name=" +selectedFriend.getFriend_user_name() );
                        Logger.log(logTag, "getFrouser_id=" +selectedFriend.getFrouser_id() );
                        Logger.log(logTag, "getImage=" +selectedFriend.getImage() );
                        Logger.log(logTag, "getFrom=" +selectedFriend.getFrom() );
                        Logger.log(logTag, "getNick_name=" +selectedFriend.getNick_name() );
                        Logger.log(logTag, "getTouser_id=" +selectedFriend.getTouser_id() );
                        Logger.log(logTag, "getUser_id=" +selectedFriend.getUser_id() );
                        Logger.log(logTag, "getTo=" +selectedFriend.getTo() );
                        Logger.log(logTag, "getFrom=" +selectedFriend.getFrom() );
                        Logger.log(logTag, "getUser_name=" +selectedFriend.getUser_name() );
                        Logger.log(logTag, "getImageSmall=" +selectedFriend.getImageSmall() );



                    } else {


                        ToastUtils2.showToast(EnergyTransferFriendListAc.this, "请选择一个好友");

                    }
                }
            });
            friendListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // 让之前的选中的消失
                            GroupMember selectedTmp = null;
                            // The old flag is cleared by list index. This relies on adapter
                            // positions matching indexes in friends, which holds because the
                            // adapter was built from that same list.
                            if (-1 != selectedPosition) {
                                friends.get(selectedPosition).setSelected(false);
                            }

                            Object tempObject = friendListView.getItemAtPosition(position);
                            // If the item is not a GroupMember, selectedFriend keeps its earlier
                            // value while selectedPosition still moves to the tapped row.
                            if (tempObject instanceof GroupMember) {
                                selectedTmp = (GroupMember) tempObject;
                                selectedTmp.setSelected(true);
                                selectedFriend = selectedTmp;
                            }

                            selectedPosition = position;
                            // Redraws the rows so both the cleared flag and the new selected flag
                            // show.
                            friendAdapter.notifyDataSetChanged();

                        }
                    });
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    private void loadFriends() {
        // The DAO is an application-wide static. It is created for the current user id only when
        // no instance exists yet.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                    YjbApplication.getInstance().getSpUtil().getUserId());
        }
        // 开启一个异步任务 去获取好友信息

        AsyncTask<Void, Void, List<GroupMember>> friendTask = new AsyncTask<Void, Void, List<GroupMember>>() {

            @Override
            protected List<GroupMember> doInBackground(Void... params) {
                // Runs off the UI thread, and AsyncTask delivers the result to onPostExecute on
                // the UI thread, where the adapter can safely be set.
                return loadFriendsFromDb(params);
            }

            @Override
            protected void onPostExecute(List<GroupMember> result) {
                showFriends(result);
            }

            protected java.util.List<GroupMember> loadFriendsFromDb(Void... params) {
                // 从数据库获取所有好友信息
                List<GroupMember> fs = null;
                try {
                    List<GroupMember> allFrds = YjbApplication.messageDao.getFriends();

                    List<GroupMember> frds = new ArrayList<GroupMember>();

                    for (GroupMember temp : allFrds) {
                        // Only entries with flag 0 are listed.
                        if (temp.getFlag() == 0) {
                            // Example: with an empty remark and the nickname "Bo", the display
                            // name is "Bo". When all three are empty it is a single space.
                            temp.setDisplayName(!TextUtils.isEmpty(temp.getFriendMark()) ? temp
                                    .getFriendMark()
                                    : !TextUtils.isEmpty(temp.getNick_name()) ? temp
                                    .getNick_name()
                                    : !TextUtils.isEmpty(temp.getUser_name()) ? temp
                                    .getUser_name() : " ");
                            // Every member starts unselected, which matches the initial
                            // selectedPosition of -1.
                            temp.setSelected(false);
                            frds.add(temp);

                        }

                    }
                    // sortFriends returns null on any error, so fs can be null here as well as
                    // after a DAO failure.
                    fs = sortFriends(frds);
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
                return fs;

            }

            protected void showFriends(List<GroupMember> fs) {
                try {
                    // A null or empty result leaves the list with no adapter and friends still
                    // null.
                    if (fs != null && fs.size() > 0) {

                        friends = fs;

                        friendAdapter = new ContactAdapter(
                                EnergyTransferFriendListAc.this, friends);
                        friendListView.setAdapter(friendAdapter);

                    }

                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
            }
        };
        friendTask.execute();
    }

    private List<GroupMember> sortFriends(List<GroupMember> friends) {
        List<GroupMember> temp = null;
        try {
            temp = new ArrayList<GroupMember>();
            for (GroupMember member : friends) {
                // The index is the first character of the spelling for the display name,
                // upper-cased, so a spelling starting with "z" gives "Z". Anything outside A to Z
                // becomes "#". An empty spelling makes substring throw, and the whole list then
                // becomes null.
                String index = addressBook.getSpelling(member.getDisplayName())
                        .substring(0, 1).toUpperCase();
                if (index.matches("[A-Z]")) {
                    member.setIndex(index.toUpperCase());
                } else {
                    member.setIndex("#");
                }
                if (member.getFlag() == 1) {
                    member.setIndex("A");
                }
                temp.add(member);
            }
            // 排序
            Collections.sort(temp, sortComparator);
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
            temp = null;
        }
        return temp;
    }

    /**
     * 按索引排序："@" 在最前，"#" 在最后
     */
    static class FriendSortComparator implements Comparator<GroupMember> {

        @Override
        public int compare(GroupMember entry1, GroupMember entry2) {
            return compareByIndex(entry1, entry2);
        }

        public int compareByIndex(GroupMember entry1, GroupMember entry2) {
            // Equality is tested first, so two "#" members compare as 0 instead of falling into
            // the "#" rule. Collections.sort is stable, so members with the same index keep the
            // order the DAO returned.
            if (entry1.getIndex().equals(entry2.getIndex())) {
                return 0;
            }

            if (entry1.getIndex().equals("@")
                    || entry2.getIndex().equals("#")) {
                return -1;
            }
            if (entry1.getIndex().equals("#")
                    || entry2.getIndex().equals("@")) {
                return 1;
            }

            // Any other pair of indexes uses plain String order. For example, "B" against "D"
            // gives a negative value, so B sorts first.
            return (entry1.getIndex().compareTo(entry2
                    .getIndex()));
        }
    }
}

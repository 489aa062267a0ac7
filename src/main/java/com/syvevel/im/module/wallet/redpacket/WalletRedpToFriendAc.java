/*
 * Lets the user pick one friend and starts GiveRedPacketActivity with red packet type "1" for that
 * friend. onCreate binds the views and starts loadFriends. loadFriends reads the friends from the
 * shared message DAO off the main thread, keeps the type 0 entries, gives each a display name, and
 * passes them to sortFriends, which assigns a section letter and orders them with
 * SectionComparator. onPostExecute then installs the adapter. Row clicks keep selectedFriend,
 * selectedPosition and each row's checked flag in step, and the send button acts only once a
 * friend is selected.
 */
package com.syvevel.im.module.wallet.redpacket;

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
import com.syvevel.adapter.WalletRedpFriendAdapter;
import com.syvevel.im.Presenter.Im.redpacket.GiveRedPacketActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WalletRedpToFriendAc extends Activity {

    /**
     * Log tag passed to every Logger call in this activity.
     */
    private String tag = "WalletRedpToFriendAc";

    private ImageView backButton;
    private TextView sendButton;
    private ListView listView;

    private AddressBookManager addressBook;

    /**
     * A single comparator instance that sortFriends reuses to order friends by section letter.
     */
    private SectionComparator sectionComparator;

    private ArrayList<GroupMember> friendList = new ArrayList<>();
    /**
     * Assigned only in onPostExecute, and to the same list the adapter shows, so a ListView
     * position is also an index into this list.
     */
    protected List<GroupMember> friends;
    /**
     * Stays null until a row holding a GroupMember is clicked; the send handler checks it before
     * doing anything.
     */
    protected GroupMember selectedFriend;
    protected WalletRedpFriendAdapter adapter;
    /**
     * -1 means no row is checked; otherwise it is the index in friends of the row whose checked
     * flag is set.
     */
    protected int selectedPosition = -1;

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_redp_tofriend);

        backButton = (ImageView) findViewById(R.id.wallet_redp_friend_back);
        sendButton = (TextView) findViewById(R.id.wallet_redp_friend_send);
        listView = (ListView) findViewById(R.id.wallet_redp_friend_listv);

        // Supplies the spelling that sortFriends turns into a section letter.
        addressBook = AddressBookManager.getInstance();
        sectionComparator = new SectionComparator();

        // The load runs in the background, so the listeners are attached before the list is
        // filled; row clicks can only happen once onPostExecute has set an adapter.
        loadFriends();
        setListeners();
    }

    private void setListeners() {
        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    finish();
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    if (selectedFriend != null) {
                        Logger.log(tag, "选中信息" + selectedFriend.getFriendId() + selectedFriend.getUserName());
                        // The display name falls back from remark name to nickname to user name,
                        // and becomes a single space when all are empty, so "name" is never an
                        // empty string.
                        Intent data = getIntent();
                        String username = "";
                        if (!TextUtils.isEmpty(selectedFriend.getRemarkName())) {
                            username = selectedFriend.getRemarkName();
                        } else if (!TextUtils.isEmpty(selectedFriend.getNickName())) {
                            username = selectedFriend.getNickName();
                        } else if (!TextUtils.isEmpty(selectedFriend.getUserName())) {
                            username = selectedFriend.getUserName();
                        } else {
                            username = " ";
                        }
                        data.putExtra("name", username);
                        data.putExtra("id", selectedFriend.getFriendId());
                        // The name and id go back to the caller under RESULT_CANCELED, and the
                        // result is set before finish() so the caller receives them.
                        WalletRedpToFriendAc.this.setResult(Activity.RESULT_CANCELED, data);

                        // Type "1" with recv_id marks a red packet for one friend, identified by
                        // the selected friend id.
                        Intent intent = new Intent(WalletRedpToFriendAc.this, GiveRedPacketActivity.class);
                        intent.putExtra("redpkg_type", "1");
                        intent.putExtra("recv_id", selectedFriend.getFriendId());
                        startActivity(intent);

                        // Finishing here means pressing back in GiveRedPacketActivity skips this
                        // picker.
                        WalletRedpToFriendAc.this.finish();
                        Logger.log(tag, "getFriend_id_http=" + selectedFriend.getFriendId());
                    } else {
                        ToastUtils2.showToast(WalletRedpToFriendAc.this, getResources().getString(R.string.choose_a_friend));
                    }


                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                    // Clears the previous row's flag first, so at most one friend is checked at a
                    // time.
                    if (-1 != selectedPosition) {
                        friends.get(selectedPosition).setChecked(false);
                    }
                    Object object = listView.getItemAtPosition(position);
                    if (object instanceof GroupMember) {
                        GroupMember friendValue = (GroupMember) object;
                        friendValue.setChecked(true);
                        selectedFriend = friendValue;
                    }
                    // Updated even when the clicked item is not a GroupMember, so the next click
                    // unchecks this position.
                    selectedPosition = position;
                    // Redraws the rows so the adapter shows the new checked flags.
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }

    }

    private void loadFriends() {
        // Creates the shared static DAO on demand for the current user id, so it is ready before
        // the background task uses it.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
        }
        AsyncTask<Void, Void, List<GroupMember>> task = new AsyncTask<Void, Void, List<GroupMember>>() {

            @Override
            protected List<GroupMember> doInBackground (Void... params) {

                try {
                    List<GroupMember> friendArray = YjbApplication.messageDao.getFriends();
                    ArrayList<GroupMember> friendArrayList = new ArrayList<GroupMember>();
                    for (GroupMember friend : friendArray) {
                        // Only type 0 entries are listed. They use the same name fallback as the
                        // send handler, and the checked flag is reset so no row starts selected.
                        if (friend.getType() == 0) {
                            String username = "";
                            if (!TextUtils.isEmpty(friend.getRemarkName())) {
                                username = friend.getRemarkName();
                            } else if (!TextUtils.isEmpty(friend.getNickName())) {
                                username = friend.getNickName();
                            } else if (!TextUtils.isEmpty(friend.getUserName())) {
                                username = friend.getUserName();
                            } else {
                                username = " ";
                            }
                            friend.setShowName(username);
                            friend.setChecked(false);
                            friendArrayList.add(friend);
                        }
                    }
                    // Any exception here, or a null from sortFriends, gives a null result, which
                    // onPostExecute ignores, so the list stays empty.
                    return sortFriends(friendArrayList);
                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute (List<GroupMember> result) {
                try {

                    // With a null or empty result no adapter is set, and the screen shows an empty
                    // list.
                    if (result != null && result.size() > 0) {
                        friends = result;
                        adapter = new WalletRedpFriendAdapter(WalletRedpToFriendAc.this, friends);
                        listView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                }
            }
        };
        task.execute();
    }

    /**
     * Takes the first character of the sort name's spelling and uppercases it; A to Z becomes the
     * letter, anything else becomes "#". For example, a spelling "li" gives "L" and "9x" gives
     * "#". An empty spelling makes substring throw, and the catch then returns null.
     */
    private List<GroupMember> sortFriends(List<GroupMember> friendArrayList) {
        try {
            String sectionTitle;
            List<GroupMember> friendListGroup = new ArrayList<GroupMember>();
            for (GroupMember friend : friendArrayList) {
                String name = "";
                name = addressBook.getSpelling(friend.getSortName());
                name = name.substring(0, 1).toUpperCase();
                if (name.matches("[A-Z]")) {
                    sectionTitle = name.toUpperCase();
                    friend.setSortLetter(sectionTitle);
                } else {
                    friend.setSortLetter("#");
                }
                // Type 1 entries are forced into section "A" whatever their spelling; the list
                // from loadFriends holds only type 0 entries.
                if (friend.getType() == 1) {
                    friend.setSortLetter("A");
                }
                friendListGroup.add(friend);
            }
            // Collections.sort is stable, so friends with the same letter keep the order the DAO
            // returned.
            Collections.sort(friendListGroup, sectionComparator);
            return friendListGroup;
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
        return null;
    }

    /**
     * Orders "@" first, "#" last and other letters alphabetically. For example, letters "#", "B",
     * "@", "A" sort to "@", "A", "B", "#".
     */
    static class SectionComparator implements Comparator {
        public int compare (Object o1, Object o2) {
            return compareByInitial((GroupMember) o1, (GroupMember) o2);
        }

        public int compareByInitial (GroupMember first, GroupMember second) {
            if (first.getSortLetter().equals(second.getSortLetter())) {
                return 0;
            }
            // Equal letters were handled above. This check puts "@" before anything and anything
            // before "#"; the next branch gives the reverse cases, so "#" against "@" returns 1.
            if (first.getSortLetter().equals("@") || second.getSortLetter().equals("#")) {
                return -1;
            } else if (first.getSortLetter().equals("#") || second.getSortLetter().equals("@")) {
                return 1;
            } else {
                return first.getSortLetter().compareTo(second.getSortLetter());
            }
        }
    }
}

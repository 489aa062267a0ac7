/*
 * Shows the locally stored friend list so the user can pick the other party, and forwards
 * secureType and userType to whichever screen opens next. A CursorLoader on the friend-list
 * content URI feeds onLoadFinished. That callback reads each row into a GroupMember, picks a
 * display name, sets a section letter from the pinyin initial and sorts with SectionComparator
 * before handing the list to the adapter. Tapping a row opens FriendDetailActivity with settings
 * read from messageDao; tapping the search bar opens SearchUserActivity. A close-transaction
 * broadcast finishes the screen, and onDestroy removes the loader and the receiver.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import addressbook.AddressBookManager;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.DynamicContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SelectFriendActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private LinearLayout searchLayout;
    private ListView listView;
    private SectionComparator sectionComparator;
    /**
     * Label given to friends with IS_CARD equal to 1; those friends are also forced into section
     * "A".
     */
    private static final String UP_ARROW = "\u2191";
    private ImageView backButton;
    private AddressBookManager addressBook;
    private List<GroupMember> friends;
    private SelectFriendAdapter friendAdapter ;
    private int secureType;
    private int userType;
    /**
     * Must match the case in onCreateLoader and the id destroyed in onDestroy; for any other id
     * onCreateLoader returns null.
     */
    private final int loaderId = 6 ;

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "intent_filter_action_close_transaction_activity":
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_select_friend);
        bindViews();
        initData();
        bindListeners();
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        Loader loader = null;
        switch (loaderId) {
            case 6:
                // Queries all columns with no selection and no sort order; the list order comes
                // from sortByInitial, not from the query.
                loader = new CursorLoader(context,
                        DynamicContract.FriendListColumns.CONTENT_URI,
                        null, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // CursorLoader delivers again whenever the content URI reports a change, and the whole
        // list is rebuilt each time.
        refreshFriends(loader, (Cursor)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        listView = (ListView) findViewById(R.id.list_view);
    }

    private void initData() {
        context = this;
        sectionComparator = new SectionComparator();
        addressBook =  AddressBookManager.getInstance() ;
        friends = new ArrayList<>();
        // The adapter starts with this empty list; refreshFriends later replaces both this field
        // and the adapter's list with a newly sorted one.
        friendAdapter = new SelectFriendAdapter(friends, context) ;
        listView.setAdapter(friendAdapter);
        Intent intent = getIntent();
        secureType=intent.getIntExtra("secureType",0);
        userType = intent.getIntExtra("userType", 0);
        // Started only after the adapter exists, because onLoadFinished writes the loaded friends
        // into it.
        getSupportLoaderManager().initLoader(loaderId, null, this);//try to read friends from database
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_action_close_transaction_activity") ;
        registerReceiver(closeReceiver, filter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break ;
            case R.id.ll_search:
                Intent it = new Intent(this, SearchUserActivity.class);
                it.putExtra("secureType", secureType);
                it.putExtra("userType", userType);
                startActivity(it);
                break ;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(SelectFriendActivity.this, FriendDetailActivity.class);
        // friends is the sorted list last given to the adapter, so position picks the row the user
        // tapped.
        GroupMember friend = friends.get(position);
        intent.putExtra("friend_id", friend.getUserId());

        // Avatar and names come from the stored settings map, not from the GroupMember; a key
        // missing from the map yields a null extra.
        Map<String, String> fromTo = YjbApplication.messageDao.getSettings(friend.getUserId());
        intent.putExtra("head_img", fromTo.get("headImg"));
        intent.putExtra("user_name", fromTo.get("friend_user_name"));
        intent.putExtra("friend_nick", fromTo.get("friend_nick"));
        intent.putExtra("user_name_show", fromTo.get("user_name"));
        intent.putExtra("secureType",secureType);
        intent.putExtra("userType",userType);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        getSupportLoaderManager().destroyLoader(6);
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }


    public void refreshFriends(Loader<Cursor> loader, Cursor data){
        List<GroupMember> rawFriends = readFriends(data) ;
        // Rows are read, named and sorted into a new list; the field is then replaced, not filled
        // in place.
        friends = assignSortKeys(rawFriends);
        friendAdapter.setFriends(friends);
        friendAdapter.notifyDataSetChanged();
    }

    private List<GroupMember> readFriends(Cursor data) {
        List<GroupMember> friends = new ArrayList<>();
        if (data != null) {
            // Each cursor row becomes one GroupMember; a null cursor gives an empty list.
            while (data.moveToNext()) {
                GroupMember friend = new GroupMember() ;
                friend.setNick(data.getString(data.getColumnIndex("nick")));
                friend.setHeadImg(data.getString(data.getColumnIndex("headImg")));
                friend.setUserId(data.getString(data.getColumnIndex("user_id")));
                friend.setUserName(data.getString(data.getColumnIndex("user_name")));
                friend.setRemark(data.getString(data.getColumnIndex("friend_remark")));
                friend.setIsCard(data.getInt(data.getColumnIndex("IS_CARD")));
                friends.add(friend);
            }
        }
        return friends;
    }

    private List<GroupMember> assignSortKeys(List<GroupMember> friends) {
        List<GroupMember> sortFriends = new ArrayList<>();
        for (GroupMember friend : friends) {
            String key;
            // The display name falls back from remark to nick to user name, and finally to a
            // single space. For example, an empty remark and the nick "Amy" give "Amy".
            key = ! TextUtils.isEmpty(friend.getRemark()) ? friend.getRemark() : !TextUtils.isEmpty(friend.getNick()) ? friend.getNick() : !TextUtils.isEmpty(friend.getUserName()) ? friend.getUserName() : " ";
            friend.setDisplayName(key);
            sortFriends.add(friend) ;
        }
        return sortByInitial(sortFriends);
    }

    /**
     * 排序好友
     */
    private List<GroupMember> sortByInitial(List<GroupMember> friends) {
        List<GroupMember> sortFriends = null;
        try {
            sortFriends = new ArrayList<>();
            for (GroupMember firend : friends) {
                // The section is the first pinyin letter, uppercased. A name whose pinyin starts
                // with "z" lands in "Z"; one that starts with a digit or symbol lands in "#".
                String name = addressBook.getPinyin(firend.getDisplayName()).substring(0,1).toUpperCase();
                if (name.matches("[A-Z]")) {
                    firend.setSortLetter(name.toUpperCase());
                } else {
                    firend.setSortLetter("#");
                }
                // Card friends override that letter: they always go into "A", are pinned and get
                // the up-arrow label, whatever their name.
                if (firend.getIsCard()==1){
                    firend.setSortLetter("A");
                    firend.isPinned = true;
                    firend.setPinLabel(UP_ARROW);
                }
                sortFriends.add(firend);
            }
            // Collections.sort is stable, so friends with the same letter keep their cursor order.
            Collections.sort(sortFriends, sectionComparator);
            return sortFriends ;
        } catch (Exception e) {
            // Any exception, for example from getPinyin or substring, makes the method return null
            // instead of a partial list.
            sortFriends = null;
        }
        return sortFriends;
    }

    /**
     * Orders only by section letter. "@" sorts before everything and "#" after everything; other
     * letters sort alphabetically, and friends with the same letter compare equal.
     */
    static class SectionComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareKeys((GroupMember) o1, (GroupMember) o2);
        }
        public int compareKeys(GroupMember f1, GroupMember f2) {
            // Equal letters return 0 first, so two "#" or two "@" entries never reach the checks
            // below. With "B" against "#", the next check returns -1; with "#" against "B", the
            // one after returns 1.
            if (f1.getSortLetter().equals(f2.getSortLetter())) {
                return 0;
            }
            if (f1.getSortLetter().equals("@") || f2.getSortLetter().equals("#")) {
                return -1;
            }
            if (f1.getSortLetter().equals("#") || f2.getSortLetter().equals("@")) {
                return 1;
            }
            // Plain string order for ordinary letters: "A" against "C" gives a negative value.
            return f1.getSortLetter().compareTo(f2.getSortLetter());
        }
    }

}

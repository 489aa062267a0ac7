/*
 * Lists the signed-in user's friends so one can be picked as a transfer target, or hands off to
 * SearchUserActivity2 to find someone else. A support CursorLoader reads the friend table from the
 * DynamicContract content URI. onLoadFinished passes the cursor through readContacts,
 * prepareContacts and assignLettersAndSort, which build GroupMember objects, choose a display
 * name, assign a sort letter and sort. The sorted list replaces the contacts field and the
 * adapter's data together, so list positions map straight to contacts. A tapped row returns that
 * member under friend_info with RESULT_OK, and a searched user comes back under user_info with
 * result code 1.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.module.wallet.securedtransaction.SelectFriendAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectUserActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks,
    View.OnClickListener, AdapterView.OnItemClickListener{

    private Context context;
    private SelectFriendAdapter adapter;
    private List<GroupMember> contacts;

    private ImageView backButton;
    private ListView listView;
    private LinearLayout searchLayout;

    /**
     * Index label given to pinned card entries in place of a letter.
     */
    private static final String PINNED_KEY = "\u2191";
    private static final int REQUEST_CODE = 1;

    private SortKeyComparator sortComparator;
    private AddressBookManager addressBook;

    /**
     * Id shared by initLoader, onCreateLoader and destroyLoader; onCreateLoader returns null for
     * any other id.
     */
    private final static int loaderId = 6;

    /**
     * Raw LoaderCallbacks types mean data arrives as Object and is cast to the Cursor this
     * activity's loader produces.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showContacts(loader, (Cursor) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        YjbApplication.getInstance().changeAppLanguage();

        setContentView(R.layout.activity_select_user);

        initViews();

        initData();

        setListeners();
    }

    private void initViews(){
        backButton = (ImageView)findViewById(R.id.iv_back);
        searchLayout = (LinearLayout)findViewById(R.id.ll_search);
        listView = (ListView)findViewById(R.id.list_view);
    }

    private void initData(){
        context = this;
        sortComparator = new SortKeyComparator();
        addressBook = AddressBookManager.getInstance();
        contacts = new ArrayList<GroupMember>();

        // The adapter starts with an empty list, which showContacts replaces once the loader
        // delivers.
        adapter = new SelectFriendAdapter(contacts, context);
        listView.setAdapter(adapter);

        // Starts the friend-list loader, or reattaches to it; its cursor reaches onLoadFinished.
        getSupportLoaderManager().initLoader(loaderId, null, SelectUserActivity.this);
    }

    private void setListeners(){
        backButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_search:
                Intent intent = new Intent(SelectUserActivity.this, SearchUserActivity2.class);
                // Started for a result so a user found by search can be passed on from
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //用户选择了某个联系人进行转账
        Intent intent = new Intent();
        // position indexes the contacts field, which showContacts keeps equal to the adapter's
        // list.
        intent.putExtra("friend_info", contacts.get(position));

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // SearchUserActivity2 returns OK only with an intent carrying user_info, so
                    // data is expected to be non-null here.
                    UserInfo userInfo = (UserInfo) data.getSerializableExtra("user_info");

                    Intent intent = new Intent();
                    intent.putExtra("user_info", userInfo);

                    // Result code 1 differs from the RESULT_OK used for a list pick, and the key
                    // is user_info rather than friend_info.
                    setResult(1, intent);
                    finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the loader before the activity goes away.
        getSupportLoaderManager().destroyLoader(loaderId);
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == loaderId) {
            // Loads every column of every friend row, with no filter and no order; sorting happens
            // in memory afterwards.
            return new CursorLoader(context, DynamicContract.FriendListColumns.CONTENT_URI, null, null, null, null);
        }
        return null;
    }

    public void showContacts(Loader<Cursor> loader, Cursor cursor) {
        // Each delivery rebuilds the whole list from the cursor and swaps it into both the field
        // and the adapter.
        contacts = readContacts(cursor);
        contacts = prepareContacts(contacts);
        adapter.setFriends(contacts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    private List<GroupMember> readContacts(Cursor cursor) {
        List<GroupMember> contacts = new ArrayList<GroupMember>();
        // A null cursor yields an empty list; each column name read below must exist in the friend
        // table, since getColumnIndex returns -1 for a missing one.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GroupMember contact = new GroupMember();
                contact.setNick(cursor.getString(cursor.getColumnIndex("nick")));
                contact.setHeadImg(cursor.getString(cursor.getColumnIndex("headImg")));
                contact.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                contact.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
                contact.setFriendRemark(cursor.getString(cursor.getColumnIndex("friend_remark")));
                contact.setIsCard(cursor.getInt(cursor.getColumnIndex("IS_CARD")));
                contacts.add(contact);
            }
        }
        return contacts;
    }

    private List<GroupMember> prepareContacts(List<GroupMember> contacts) {
        List<GroupMember> preparedContacts = new ArrayList<GroupMember>();

        for (GroupMember contact : contacts) {
            // Display name priority is remark, then nick, then user name, else a single space; for
            // example, an empty remark and the nick "Li" give "Li".
            String displayName = !TextUtils.isEmpty(contact.getFriendRemark()) ? contact.getFriendRemark()
                    : !TextUtils.isEmpty(contact.getNick()) ? contact.getNick(): !TextUtils.isEmpty(contact.getUserName()) ? contact.getUserName() :" ";

            contact.setDisplayName(displayName);
            preparedContacts.add(contact);
        }

        contacts = assignLettersAndSort(preparedContacts);
        return contacts;
    }

    /**
     * 初始为每个联系人分配一个首字母（排序时对此有用）
     */
    private List<GroupMember> assignLettersAndSort(List contacts) {
        try {
            List<GroupMember> assignedContacts = new ArrayList<GroupMember>();
            for (GroupMember contact : (List<GroupMember>) contacts) {
                // The first character of the display name's pinyin, upper-cased, becomes the sort
                // letter when it is A to Z and "#" otherwise; for example, a pinyin starting with
                // z gives "Z".
                String aphabeticKey = addressBook.getPinyin(contact.getDisplayName()).substring(0, 1).toUpperCase();

                //是字母
                if(aphabeticKey.matches("[A-Z]"))
                    contact.setSortLetter(aphabeticKey.toUpperCase());
                    //是特殊符号
                else
                    contact.setSortLetter("#");

                // Card entries override the letter with "A", are flagged as pinned and get the
                // pinned index label, so they sort inside the A group.
                if(contact.getIsCard()==1){
                    contact.setSortLetter("A");
                    contact.pinned = true;
                    contact.setIndexLabel(PINNED_KEY);
                }

                assignedContacts.add(contact);
            }
            // Collections.sort is stable and the comparator returns 0 for equal letters, so
            // entries that share a letter keep their cursor order.
            Collections.sort(assignedContacts, sortComparator);
            return assignedContacts;
        } catch (Exception e) {
        }
        // Any exception while assigning letters or sorting discards the whole list and returns
        // null.
        return null;
    }

    /**
     * Orders members by sort letter alone: "@" before everything, "#" after everything, and other
     * letters by String order; for example, the letters B, #, A sort to A, B, #.
     */
    static class SortKeyComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSortKeys((GroupMember) lhs, (GroupMember) rhs);
        }

        public int compareSortKeys(GroupMember lhs, GroupMember rhs) {
            if(lhs.getSortLetter().equals(rhs.getSortLetter())){
                return 0;
            }
            if(lhs.getSortLetter().equals("@")||rhs.getSortLetter().equals("#")){
                return -1;
            }else if(lhs.getSortLetter().equals("#")||rhs.getSortLetter().equals("@")){
                return 1;
            }
            return lhs.getSortLetter().compareTo(rhs.getSortLetter());
        }
    }


}

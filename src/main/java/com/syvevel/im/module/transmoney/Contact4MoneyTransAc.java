/*
 * Shows the user's friends as a list sorted by the initial letter of each name's pinyin, so one
 * can be picked as the recipient of a money transfer. loadContacts reads all friends from the
 * shared message DAO on a background task, keeps those of type 0, gives each a display name and a
 * sort letter through sortContacts and ContactNameComparator, and hands the result to a
 * ContactAdapter on the UI thread. Tapping a row opens TransMoneyAc with the member's name and id
 * and closes this screen. The submit button instead returns selectedContact to the caller as a
 * result, or shows a toast when none is set.
 */
package com.syvevel.im.module.transmoney;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import addressbook.AddressBookManager;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.transmoney.adapter.ContactAdapter;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Contact4MoneyTransAc extends Activity{

    protected static final String TAG = "Contact4MoneyTransAc";

    /**
     * Sorted list behind the adapter; set only when the background load returns at least one
     * member, otherwise it stays null.
     */
    protected List<GroupMember> contacts;
    protected ContactAdapter adapter;
    private ArrayList<GroupMember> emptyList = new ArrayList<GroupMember>();
    /**
     * Read by the submit button; while it is null, submitting only shows a toast asking the user
     * to choose a friend.
     */
    protected GroupMember selectedContact;
    /**
     * -1 means no row is marked selected; any other value is an index into contacts.
     */
    protected int selectedPosition = -1;
    private ListView contactListView;
    private ImageView backButton;
    private TextView submitButton;

    private AddressBookManager addressBookHelper;
    private ContactNameComparator nameComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjb_money_trans_via_contact);
        addressBookHelper = AddressBookManager.getInstance();
        nameComparator = new ContactNameComparator();
        contactListView = (ListView) findViewById(R.id.contact);
        backButton = (ImageView) findViewById(R.id.back);
        submitButton = (TextView) findViewById(R.id.sumit);
        // Rows exist only once the task has posted its list and set the adapter, so no item click
        // can arrive before contacts is filled.
        loadContacts();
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
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (selectedContact != null) {
                        Logger.error(TAG,"选中信息"+selectedContact.getId()+selectedContact.getAccount());
                        // The launching intent is reused as the result, so its original extras go
                        // back together with user_name and recv_id under result code 0.
                        Intent intent = getIntent();
                        // Name fallback: remark name, then nickname, then account, else a single
                        // space; for example an empty remark and the nickname "Li" give "Li".
                        intent.putExtra("user_name", !TextUtils.isEmpty(selectedContact.getRemarkName())?selectedContact.getRemarkName()
                                :!TextUtils.isEmpty(selectedContact.getNickName())?selectedContact.getNickName()
                                :!TextUtils.isEmpty(selectedContact.getAccount())?selectedContact.getAccount():" ");
                        intent.putExtra("recv_id", selectedContact.getId());
                        setResult(0, intent);
                        finish();
                    } else {
                        ToastUtils2.showToast(Contact4MoneyTransAc.this, getResources().getString(R.string.choose_friend));
                    }
                }
            });
            contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears the flag on the previously marked row before the new tap is handled.
                    if ( -1 != selectedPosition) {
                        contacts.get(selectedPosition).setSelected(false);
                    }
                    // The item comes from the list's adapter; anything that is not a GroupMember
                    // is ignored.
                    Object object = contactListView.getItemAtPosition(position);
                    if (object instanceof GroupMember) {
                        GroupMember data = (GroupMember) object;
                        // Unlike submit, a tap opens TransMoneyAc directly with the same two
                        // extras and closes this screen without setting a result.
                        Intent intent = new Intent(Contact4MoneyTransAc.this, TransMoneyAc.class);
                        intent.putExtra("user_name", !TextUtils.isEmpty(data.getRemarkName())?data.getRemarkName()
                                :!TextUtils.isEmpty(data.getNickName())?data.getNickName()
                                :!TextUtils.isEmpty(data.getAccount())?data.getAccount():" ");
                        intent.putExtra("recv_id", data.getId());
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG,e.toString());
        }
    }


    private void loadContacts() {
        // The shared DAO is created on demand from the stored token, here on the UI thread, before
        // the background task reads it.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getToken());
        }
        AsyncTask<Void, Integer, List<GroupMember>> task = new AsyncTask<Void, Integer, List<GroupMember>>() {
            @Override
            protected List<GroupMember> doInBackground(Void... params) {
                List<GroupMember> retList = null;
                try {
                    List<GroupMember> list = YjbApplication.messageDao.getAllFriends();
                    List<GroupMember> data = new ArrayList<GroupMember>();
                    for (GroupMember groupMemberInfo : list) {
                        // Only members of type 0 are listed; each gets its display name worked out
                        // now and its selected flag reset, so every row starts unselected.
                        if (groupMemberInfo.getType() == 0) {
                            groupMemberInfo.setDisplayName(!TextUtils.isEmpty(groupMemberInfo.getRemarkName()) ? groupMemberInfo.getRemarkName()
                                    : !TextUtils.isEmpty(groupMemberInfo.getNickName()) ? groupMemberInfo.getNickName() : !TextUtils.isEmpty(groupMemberInfo.getAccount()) ? groupMemberInfo.getAccount() : " ");
                            groupMemberInfo.setSelected(false);
                            data.add(groupMemberInfo);
                        }
                    }
                    // A null from sortContacts, or any exception above, leaves retList null.
                    retList = sortContacts(data);
                } catch (Exception e) {
                    Logger.error(TAG,e.toString());
                }
                return retList;
            }

            @Override
            protected void onPostExecute(List<GroupMember> result) {
                try {

                    // A null or empty result leaves the list without an adapter and contacts null.
                    if (result != null && result.size() > 0) {
                        contacts = result;
                        adapter = new ContactAdapter(Contact4MoneyTransAc.this, contacts);
                        contactListView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    Logger.error(TAG,e.toString());
                }
            }
        };
        task.execute();
    }


    /**
     * Returns a new list of the same member objects, each tagged with a sort letter and ordered by
     * the comparator; any exception for any member gives null instead of a partial list.
     */
    private List<GroupMember> sortContacts(List<GroupMember> source) {
        List<GroupMember> sortedSourceList = null;
        try {
            sortedSourceList = new ArrayList<>();
            for (GroupMember groupMemberInfo : source) {
                String pinyin = addressBookHelper.getPinyin(groupMemberInfo.getSortSource());
                // First pinyin character in upper case: "zhang" gives "Z", while a digit or symbol
                // fails the [A-Z] test and is filed under "#".
                String sortCharacter = pinyin.substring(0, 1).toUpperCase();
                if (sortCharacter.matches("[A-Z]")) {
                    groupMemberInfo.setSortLetter(sortCharacter.toUpperCase());
                } else {
                    groupMemberInfo.setSortLetter("#");
                }
                // Members of type 1 are filed under "A" whatever their name.
                if (groupMemberInfo.getType() == 1) {
                    groupMemberInfo.setSortLetter("A");
                }
                sortedSourceList.add(groupMemberInfo);
            }

            // Collections.sort is stable, so members sharing a letter keep the order in which the
            // DAO returned them.
            Collections.sort(sortedSourceList, nameComparator);
        } catch (Exception e) {
            Logger.error(TAG,e.toString());
            sortedSourceList = null;
        }
        return sortedSourceList;
    }

    /**
     * Orders members only by their sort letter, never by full name.
     */
    static class ContactNameComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            GroupMember lhs = (GroupMember) object1;
            GroupMember rhs = (GroupMember) object2;
            return compareContacts(lhs, rhs);
        }

        public int compareContacts(GroupMember object1, GroupMember object2) {
            // Equal letters compare as 0, which lets the stable sort keep the incoming order
            // within each letter group.
            if (object1.getSortLetter().equals(object2.getSortLetter())) {
                return 0;
            }
            // @排在最前面，#排在最后面，其余按字母排序
            if (object1.getSortLetter().equals("@") || object2.getSortLetter().equals("#")) {
                return -1;
            } else if (object1.getSortLetter().equals("#") || object2.getSortLetter().equals("@")) {
                return 1;
            } else {
                // Plain String order for two single upper-case letters: "B" against "D" gives -2,
                // so B comes first; "#" against "B" is settled by the branch above and returns 1,
                // which puts "#" last.
                return object1.getSortLetter().compareTo(object2.getSortLetter());
            }
        }
    }
}

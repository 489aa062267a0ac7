/*
 * Lets the user pick one contact from the local message store and returns that contact's display
 * name and user id to the launching activity. loadContacts reads contacts on a background thread
 * and keeps type 0 entries. Each kept contact gets a display name and a sort letter, and the
 * sorted list is installed in an adapter on the main thread. Taps move a single check mark through
 * selectedPosition and selectedContact. The submit view returns the picked contact, or shows a
 * toast when none is picked.
 */
package com.syvevel.im.module.wallet.yjbwallet;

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

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.wallet.yjbwallet.adapter.ContactAdapter;
import com.syvevel.im.utils.ToastUtils2;

import addressbook.AddressBookManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Contact4YjcTransAc extends Activity {
    protected static final String TAG = "Contact4YjcTransAc";
    private ContactComparator comparator;
    private TextView submitButton;
    /**
     * Supplies getSpelling, whose first letter decides each contact's sort group.
     */
    private AddressBookManager characterParser;
    private ListView listView;
    private ImageView backButton;
    protected ContactAdapter adapter;
    /**
     * Set only after a non-empty sorted list arrives. It stays null while loading or when nothing
     * was found, and no adapter exists then either.
     */
    protected List<GroupMember> contacts;
    protected GroupMember selectedContact;
    private ArrayList<GroupMember> tempList = new ArrayList<GroupMember>();
    /**
     * Index into contacts of the checked row, or -1 before any tap; the next tap uses it to clear
     * the old mark.
     */
    protected int selectedPosition = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjb_wallet_trans_via_contact);
        characterParser = AddressBookManager.getInstance();
        comparator = new ContactComparator();
        listView = (ListView) findViewById(R.id.contact);
        backButton=(ImageView)findViewById(R.id.back);
        submitButton=(TextView)findViewById(R.id.sumit);
        // Listeners are attached while the load is still running; the row listener can only fire
        // once the adapter has rows, by which time contacts and adapter are set.
        loadContacts();
        initListeners();
    }

    private void initListeners() {
        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contact4YjcTransAc.this.finish();
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedContact!=null){
                        Logger.log(TAG, "选中信息"+ selectedContact.getUserId()+ selectedContact.getUserName());
                    // The launching intent is reused as the result, so any extras it arrived with
                    // go back along with name and id.
                    Intent intent=getIntent();
                        // The name falls back from remark name to nickname to user name, and to a
                        // single space when all three are empty, the same order used for showName.
                        intent.putExtra("name", !TextUtils.isEmpty(selectedContact.getRemarkName())?selectedContact.getRemarkName():!TextUtils.isEmpty(selectedContact.getNickName())?selectedContact.getNickName():!TextUtils.isEmpty( selectedContact.getUserName())? selectedContact.getUserName():" ");
                        intent.putExtra("id", selectedContact.getUserId());
                    // Result code 0 equals Activity.RESULT_CANCELED; the picked contact travels
                    // only in the extras.
                    setResult(0, intent);
                    finish();
                    }else{
                        ToastUtils2.showToast(Contact4YjcTransAc.this,"请选择一个赠币的好友");
                    }

                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    /**修改选中效果***/
                    if(-1!=selectedPosition){
                        // Clearing the old check first keeps at most one contact checked at a
                        // time.
                        contacts.get(selectedPosition).setChecked(false);
                    }
                    Object obj = listView.getItemAtPosition(position);
                    if (obj instanceof GroupMember) {
                        GroupMember user = (GroupMember) obj;
                        user.setChecked(true);//选中
                        selectedContact=user;
                    }
                    selectedPosition=position;
                    // Redraws the rows so both the cleared check and the new check appear.
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    private void loadContacts(){

        // The shared DAO is created here on the main thread when it is missing, before the
        // background query relies on it.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
        }

        new AsyncTask<Void, Void, List<GroupMember>>(){

            @Override
            protected List<GroupMember> doInBackground(Void... params){
                // Runs off the main thread; a null result means the query or the sort failed.
                return queryContacts(params);
            }

            @Override
            protected void onPostExecute(List<GroupMember> contacts){
                // Runs on the main thread, where the ListView may be touched.
                showContacts(contacts);
            }

            protected List<GroupMember> queryContacts(Void... params){
                List<GroupMember> sortedContacts = null;
                try {
                    List<GroupMember> contacts = YjbApplication.messageDao.getAllContacts();
                    List<GroupMember> list = new ArrayList<GroupMember>();
                    for (GroupMember contact : contacts){
                        // Only type 0 contacts are kept. Each gets its showName by the remark,
                        // nickname, user name fallback and starts unchecked, so no row shows a
                        // check before the first tap.
                        if (contact.getType() == 0){
                            contact.setShowName(!TextUtils.isEmpty(contact.getRemarkName())?contact.getRemarkName():!TextUtils.isEmpty(contact.getNickName())?contact.getNickName():!TextUtils.isEmpty(contact.getUserName())?contact.getUserName():" ");
                            contact.setChecked(false);
                            list.add(contact);
                        }
                    }
                    // Any exception in the query or the loop is logged and null is returned, so
                    // the list stays empty.
                    sortedContacts = sortContacts(list);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
                return sortedContacts;
            }

            protected void showContacts(List<GroupMember> sortedContacts){
                try {
                    // A null or empty result leaves the list without an adapter, so nothing is
                    // shown and no row can be tapped.
                    if (sortedContacts!=null && sortedContacts.size()>0) {
                        contacts = sortedContacts;

                        adapter = new ContactAdapter(Contact4YjcTransAc.this, contacts);
                        listView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }

        }.execute();
    }

    /**
     * Gives each contact one sort letter, then sorts with ContactComparator. The letter is the
     * upper-cased first letter of its spelling when that is A to Z, otherwise '#'. A spelling
     * starting with 'z' gives 'Z', and one starting with a digit gives '#'. Any exception, such as
     * substring on an empty spelling, turns the whole result into null.
     */
    private List<GroupMember> sortContacts(List<GroupMember> contacts){
        List<GroupMember> sortedList = null;
        try {
            sortedList = new ArrayList<GroupMember>();
            for (GroupMember item : contacts){
                String firstName = characterParser.getSpelling(item.getShowName()).substring(0, 1).toUpperCase();
                if(firstName.matches("[A-Z]"))
                    item.setSortLetters(firstName.toUpperCase());
                else {

                    item.setSortLetters("#");

                }
                if(item.getType() == 1){
                    item.setSortLetters("A");
                }
                sortedList.add(item);
            }

            Collections.sort(sortedList, comparator);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            sortedList = null;
        }
        return sortedList;
    }

    /**
     * Orders contacts by sort letter alone: letters alphabetically, '#' after every letter, and
     * '@' ahead of the rest. Contacts with the same letter compare equal, so the stable
     * Collections.sort keeps them in query order.
     */
    static class ContactComparator implements Comparator{

        public int compare(Object object1, Object object2){
            GroupMember user1 = (GroupMember)object1;
            GroupMember user2 = (GroupMember)object2;
            return compareNames(user1, user2);
        }

        public int compareNames(GroupMember user1, GroupMember user2){
            // Equal letters return 0 first, so two '#' or two '@' entries are never ranked below
            // each other.
            if(user1.getSortLetters().equals(user2.getSortLetters())){
                return 0;
            }
            int result = 0;
            // For 'B' against '#', the else branch returns -1, and for '#' against 'C' the inner
            // test returns 1, so the '#' group lands last. 'B' against 'D' falls through to
            // compareTo and gives -2.
            if(!user1.getSortLetters().equals("@") && !user2.getSortLetters().equals("#")){
                if(user1.getSortLetters().equals("#") || user2.getSortLetters().equals("@"))
                    result = 1;
                else
                    result = user1.getSortLetters().compareTo(user2.getSortLetters());
            } else {
                result = -1;
            }

            return result;
        }

    }

}

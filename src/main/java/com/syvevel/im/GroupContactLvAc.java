/*
 * Lists the members of the group whose id arrives in the "recv_id1" extra and returns the chosen
 * member's display name to the caller. onCreate asks GroupInfoPresenter for the group. showMembers
 * trims the member list, gives each member a display name and a sort letter on a background
 * thread, and sets the adapter on the main thread. Tapping a row puts the name under
 * "group_username" in the launching intent and finishes with result code 1; the cancel button
 * finishes without setting a result.
 */
package com.syvevel.im;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import addressbook.AddressBookManager;
import com.json.JsonHelper;
import com.syvevel.adapter.ContactAdapter;
import com.syvevel.im.Presenter.Im.GroupInfoPresenter;
import com.syvevel.im.Presenter.Im.view.GroupInfoView2;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description:列出群成员，选中后返回该成员的显示名
 *
 */
public class GroupContactLvAc extends Activity implements GroupInfoView2 {

    private ListView listView;
    private ContactAdapter adapter;
    private Button cancelButton;
    private String logTag = "ContactListviewAc";
    private SharePreferenceUtil spUtil;
    private AddressBookManager addressBook;
    private GroupInfoPresenter presenter;
    private String groupName,groupId;
    /**
     * One comparator instance is shared by every sortContacts call.
     */
    private ContactComparator comparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_contact_listivew);
        cancelButton = (Button) findViewById(R.id.contact_cancle);
        listView = (ListView) findViewById(R.id.contact_listview);
        spUtil = YjbApplication.getInstance().getSpUtil();
        addressBook = AddressBookManager.getInstance();
        comparator = new ContactComparator();

        Intent intent = getIntent();
        groupId = intent.getStringExtra("recv_id1");
        Logger.log(logTag,"group_id=" + groupId);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Results arrive in showMembers or onError, which clear the presenter field; showMembers
        // does so only for a non-empty list or an exception.
        presenter = new GroupInfoPresenter(this,groupId, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/group.php");
        presenter.fetch();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = listView.getItemAtPosition(position);
                // A row that is not a GroupMember is ignored and the screen stays open.
                if(object instanceof GroupMember){
                    GroupMember contact = (GroupMember) object;
                    // Tries remark, then group nickname, then nickname, then user name, else a
                    // single space; for example, an empty remark and a group nickname "Ann" give
                    // "Ann".
                    groupName = (!TextUtils.isEmpty(contact.getRemark()))? contact.getRemark(): (!TextUtils.isEmpty(contact.getGroupNickName()))? contact.getGroupNickName(): (!TextUtils.isEmpty(contact.getNickName()))? contact.getNickName(): (!TextUtils.isEmpty(contact.getUserName()))? contact.getUserName(): " ";
                    // The launching intent is reused as the result, so its extras, including
                    // "recv_id1", go back with "group_username".
                    Intent intent = getIntent();
                    intent.putExtra("group_username", groupName);
                    setResult(1, intent);

                    finish();
                }
            }
        });

    }
    private  List<GroupMember> sortContacts(List<GroupMember> contacts) {

        List<GroupMember> contactList = null;
        try {
            contactList = new ArrayList<GroupMember>();

            for (GroupMember contact : contacts) {

                // Takes the first character of the spelling of the show name, which showMembers
                // sets beforehand, and upper-cases it: a spelling starting "wang" gives "W", one
                // starting "3" gives "#".
                String sortString = addressBook.getSpelling(contact.getShowName()).substring(0, 1).toUpperCase();
                // Group by first letter
                if (sortString.matches("[A-Z]")) {
                    contact.setSortLetters(sortString.toUpperCase());
                } else {
                    contact.setSortLetters("#");
                }
                Logger.log(logTag, "sortString=" + sortString);
                contactList.add(contact);
            }
            // Sort the list by its sort letters
            Collections.sort(contactList, comparator);
        } catch (Exception e) {
            // Any exception, such as substring on an empty spelling, makes the whole method return
            // null, and onPostExecute then shows nothing.
            Logger.log(logTag,e.toString());
            contactList = null;
        }

        return contactList;
    }

    @Override
    public void showMembers(final String adminUserIndentifier, final ArrayList<GroupMember> members) {
        Logger.log(logTag,"showSuccess");
        try{
            // A null or empty list does nothing and leaves the presenter reference set.
            if(members !=null && members.size() > 0){
                new AsyncTask<Void, Void, List<GroupMember>>() {
                    @Override
                    protected List<GroupMember> doInBackground(Void... params) {
                        List<GroupMember> contacts = null;
                        try{
                            contacts = new ArrayList<GroupMember>();
                            // Drop trailing entries: two when the current user matches adminUserIndentifier, else one
                            if(YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals(adminUserIndentifier)){
                                // Removes from the list passed in: five members leave three in the
                                // first case and four in the second. With a single member the
                                // first case calls remove(-1), which throws into the catch, so no
                                // list is shown.
                                members.remove(members.size() - 2);
                                members.remove(members.size() - 1);
                            }else{
                                members.remove(members.size() - 1);
                            }

                            for(GroupMember member: members){
                                // Same fallback order as the tap handler; the result becomes the
                                // show name that sortContacts spells and ContactAdapter receives.
                                String groupName = (!TextUtils.isEmpty(member.getRemark())) ?member.getRemark():(!TextUtils.isEmpty(member.getGroupNickName()))?member.getGroupNickName():(!TextUtils.isEmpty(member.getNickName()))?member.getNickName():(!TextUtils.isEmpty(member.getUserName()))?member.getUserName(): " ";
                                member.setShowName(groupName);
                                contacts.add(member);
                            }
                            contacts = sortContacts(contacts);
                        }catch(Exception e){
                            Logger.log(logTag,"doInBackground Exception=" + e.toString());
                            contacts = null;
                        }

                        return contacts;
                    }

                    @Override
                    protected void onPostExecute(List<GroupMember> contacts) {
                        try{
                            // The adapter is replaced only when sorting yields entries; otherwise
                            // the list keeps its earlier adapter or stays empty.
                            if (contacts != null && contacts.size() > 0) {
                                adapter = new ContactAdapter(GroupContactLvAc.this, contacts);
                                listView.setAdapter(adapter);
                            }
                        }catch(Exception e){
                            Logger.log(logTag,"onPostExecute Exception=" + e.toString());
                        }
                    }
                }.execute();

                // The presenter is dropped as soon as the task is launched, not when it completes.
                if(null != presenter){
                    presenter = null;
                }
            }

        }catch(Exception e){
            Logger.log(logTag,"showGetGroupInfoSuccess Exception=" + e.toString());
            if(null != presenter){
                presenter = null;
            }
        }
    }

    @Override
    public void onError(String msg) {
        Logger.log(logTag, "showGetGroupInfoError");
        try {
            // No rows are added; the message is only logged and the presenter reference dropped.
            Logger.log(logTag, JsonHelper.getString2(msg, "message"));
            if (null != presenter) {
                presenter = null;
            }
        } catch (Exception e) {
            if (null != presenter) {
                presenter = null;
            }
            Logger.log(logTag, e.toString());
        }
    }


    /**
     * Returns 0 for equal letters, then -1 whenever first is "@" or second is "#", then 1 whenever first is "#" or second is
     * "@", otherwise letter order. Examples: ("A","#") gives -1, ("#","B") gives 1, ("C","B")
     * gives a positive number.
     */
    static class ContactComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Raw Comparator: an element that is not a GroupMember throws ClassCastException
            // during the sort.
            GroupMember first = (GroupMember) o1;
            GroupMember second = (GroupMember) o2;
            return compareContacts(first, second);
        }

        public int compareContacts(GroupMember first, GroupMember second) {
            // sortContacts gives every member a letter before sorting, so getSortLetters is
            // non-null here; equal letters, including two "#", return 0 before the special cases.
            if (first.getSortLetters().equals(second.getSortLetters())) {
                return 0;
            }
            if (!first.getSortLetters().equals("@") && !second.getSortLetters().equals("#")) {
                if (!first.getSortLetters().equals("#") && !second.getSortLetters().equals("@")) {
                    return first.getSortLetters().compareTo(second.getSortLetters());
                } else {
                    return 1;
                }
            } else {
                return -1;
            }
        }
    }


}

package com.syvevel.im;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvevel.im.friend.AddFriendVerify4Contact;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.module.friend.friendinfoset.ChattingPersonalInfo;
import com.syvevel.im.module.friend.reqaddfriend.AddFriendContantAc;
import com.syvevel.im.module.friend.reqaddfriend.AddFriendContantAc2;
import com.syvevel.im.Presenter.Im.group.GroupBuildActivity4New;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.module.friend.reqaddfriend.AddFriendVerify;
import com.syvevel.newpage.MainActivity2;
import com.syvevel.im.module.friend.reqaddfriend.SearchFriendActivity;
import com.syvevel.im.module.friend.reqaddfriend.ShowUserInfoActivity;
import com.syvevel.im.module.relevance.GetBankListAc;
import com.syvevel.im.share.ShareLinkActivity;
import com.syvevel.im.module.shareContact.ShareContactInfo2FriendAc;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.module.relevance.GetCityListCardAc;
import com.syvevel.im.module.relevance.GetProvinceListCardAc;
import com.syvevel.im.module.relevance.GetRegionListCardAc;
import com.syvevel.im.module.relevance.SetCardBankAc;
import com.syvevel.standin.Backend;
import com.syvevel.standin.ContactsActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts part's jobs, run through the stand-in backend after logging in from AppStart. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    private Backend backend;
    private Host host;

    @Before
    public void setUp() throws Exception {
        backend = HostBackend.start().getBackend();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
    }

    private void run(String... lines) {
        for (String line : lines) {
            host.perform(line);
        }
    }

    private void loginAndOpen(String name, String password, Class<?> screen) {
        host.launch();
        run("type username " + name, "type password " + password, "click submitButton");
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), screen)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        run("wait 0.2");
    }

    private void login(String name, String password) {
        host.launch();
        run("type username " + name, "type password " + password, "click submitButton");
    }

    /** Lets the app run until check holds, up to about ten seconds. */
    private void await(java.util.function.BooleanSupplier check) {
        for (int i = 0; i < 50 && !check.getAsBoolean(); i++) {
            run("wait 0.2");
        }
    }

    // Contact list: the contacts page shows the server's friends under their index letters,
    // named by remark before nick; its header opens the friend requests.
    @Test
    public void contactListShowsFriendsByIndexAndOpensRequests() {
        backend.createAccount("hana23", "secret23", "86", "13800000023", "h@example.org");
        backend.createAccount("ivan24", "secret24", "86", "13800000024", "i@example.org");
        backend.createAccount("abe25", "secret25", "86", "13800000025", "a@example.org");
        ContactsActions.befriend(backend, "hana23", "ivan24");
        ContactsActions.befriend(backend, "hana23", "abe25");
        login("hana23", "secret23");
        run("click ll_contact");
        RecyclerView list = (RecyclerView) host.top().findViewById(R.id.listview_chat_msg);
        await(() -> names(list).contains("ivan24") && names(list).contains("abe25"));
        // the friend table is the app's own and may hold earlier users' friends: check the order
        List<String> shown = names(list);
        assertTrue(shown.indexOf("abe25") >= 0 && shown.indexOf("abe25") < shown.indexOf("ivan24"));
        run("click main_contact_new_friend");
        assertEquals(ChattingMyFriend.class, host.top().getClass());
    }

    /** Clicks the contact row that shows name. */
    private void clickContact(RecyclerView list, String name) {
        clickRow(list, R.id.contact_index_name, name);
    }

    /** Clicks the row of the list whose text view nameId shows name (rows laid out by hand). */
    private void clickRow(RecyclerView list, int nameId, String name) {
        holder(list, 1 + names(list, nameId).indexOf(name)).itemView.performClick();
        run("wait 0.2");
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The names that the contact rows show, in order (position 0 is the header). */
    private static List<String> names(RecyclerView list) {
        return names(list, R.id.contact_index_name);
    }

    /** The texts of view nameId in the rows after the header, in order. */
    private static List<String> names(RecyclerView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) holder(list, i).itemView.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    // Find a friend: the add-friend screen leads to the search; an unknown name shows the
    // server's message and stays, the user's own name opens the own profile.
    @Test
    public void searchShowsServerMessageForUnknownUserAndOwnProfileForSelf() {
        backend.createAccount("fred21", "secret21", "86", "13800000021", "f@example.org");
        backend.createAccount("gus46", "secret46", "86", "13800000046", "g46@example.org");
        ContactsActions.befriend(backend, "fred21", "gus46");
        loginAndOpen("fred21", "secret21", AddFriendContantAc.class);
        run("click add_friend_contant_search");
        assertEquals(SearchFriendActivity.class, host.top().getClass());
        run("type edit_main_contact_search nobody99", "click btn_main_contact_search");
        assertEquals("用户不存在", host.lastToast);
        assertEquals(SearchFriendActivity.class, host.top().getClass());
        run("type edit_main_contact_search fred21", "click btn_main_contact_search");
        assertEquals(ChattingPersonalInfo.class, host.top().getClass());
        // a friend's name opens his profile, not the stranger's page
        run("back", "click add_friend_contant_search", "type edit_main_contact_search gus46",
                "click btn_main_contact_search");
        assertEquals(ChattingOtherInfo.class, host.top().getClass());
    }

    // Find and add a friend: searching another user's name shows the profile of a stranger, whose
    // add button leads to the verification; sending it leaves a waiting request at the server.
    @Test
    public void searchStrangerAndSendVerification() {
        backend.createAccount("jack26", "secret26", "86", "13800000026", "j@example.org");
        backend.createAccount("kate27", "secret27", "86", "13800000027", "k@example.org");
        loginAndOpen("jack26", "secret26", AddFriendContantAc.class);
        run("click add_friend_contant_search", "type edit_main_contact_search kate27",
                "click btn_main_contact_search");
        assertEquals(ShowUserInfoActivity.class, host.top().getClass());
        run("click chatting_other_info_send1");
        assertEquals(AddFriendVerify.class, host.top().getClass());
        run("type add_friend_verify_edit hi kate", "click add_friend_verify_send");
        await(() -> "1".equals(ContactsActions.askStatus(backend, "jack26", "kate27")));
        assertEquals("1", ContactsActions.askStatus(backend, "jack26", "kate27"));
    }

    // Friends from the phone's contacts: a contact with an account shows with his name, account
    // and an add button, which opens the request to that user; one without shows the invitation.
    @Test
    public void phoneContactWithAccountOpensRequest() {
        backend.createAccount("olga57", "secret57", "86", "13800000057", "o57@example.org");
        backend.createAccount("pete58", "secret58", "86", "13800000058", "p58@example.org");
        login("olga57", "secret57");
        run("contact Pete 13800000058", "contact Zoe 13800000059", "click right_more", "click popup_add_contacts",
                "click add_friend_contant", "click add_friend_contant1", "wait 0.5");
        ListView rows = (ListView) host.top().findViewById(R.id.add_friend_contant2_listivew);
        assertEquals("Pete", ((TextView) rows.getChildAt(0).findViewById(R.id.add_friend_item_name)).getText().toString());
        assertEquals("邀请", ((TextView) rows.getChildAt(1).findViewById(R.id.btn_add_friend_item)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.btn_add_friend_item).performClick();
        run("wait 0.2");
        assertEquals(AddFriendVerify4Contact.class, host.top().getClass());
        assertEquals(backend.findByName("pete58").userId, host.top().getIntent().getStringExtra("friend_id"));
    }

    // Back with a dialog open goes to the dialog first: the phone contacts' invitation, which back
    // does not close, stays over the contacts screen, which stays too.
    @Test
    public void backWithTheInviteDialogOpenStaysOnThePhoneContacts() {
        backend.createAccount("rhea60", "secret60", "86", "13800000060", "r60@example.org");
        login("rhea60", "secret60");
        run("contact Sid 13800000061", "click right_more", "click popup_add_contacts", "click add_friend_contant",
                "click add_friend_contant1", "wait 0.5", "item add_friend_contant2_listivew 0 btn_add_friend_item", "back");
        assertEquals(AddFriendContantAc2.class, host.top().getClass());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // Requests: the new-friends screen lists the waiting requests; agreeing makes the two friends,
    // refusing drops the request.
    @Test
    public void acceptOneRequestAndRefuseAnother() throws Exception {
        backend.createAccount("lena28", "secret28", "86", "13800000028", "l@example.org");
        backend.createAccount("mike29", "secret29", "86", "13800000029", "m@example.org");
        backend.createAccount("nina30", "secret30", "86", "13800000030", "n@example.org");
        ContactsActions.ask(backend, "mike29", "lena28", "hi lena");
        ContactsActions.ask(backend, "nina30", "lena28", "hello");
        loginAndOpen("lena28", "secret28", ChattingMyFriend.class);
        ListView requests = (ListView) host.top().findViewById(R.id.chatting_my_friend_list);
        await(() -> requests.getAdapter() != null);
        assertEquals(2, requests.getAdapter().getCount());
        requests.getAdapter().getView(0, null, requests).findViewById(R.id.chatting_my_friend_accept).performClick();
        requests.getAdapter().getView(1, null, requests).findViewById(R.id.chatting_my_friend_refuse).performClick();
        await(() -> ContactsActions.areFriends(backend, "lena28", "mike29")
                && ContactsActions.askStatus(backend, "nina30", "lena28") == null);
        assertTrue(ContactsActions.areFriends(backend, "lena28", "mike29"));
        assertEquals(null, ContactsActions.askStatus(backend, "nina30", "lena28"));
        assertTrue(!ContactsActions.areFriends(backend, "lena28", "nina30"));
    }

    // Refusing a request says that it was refused.
    @Test
    public void refusingARequestSaysSo() throws Exception {
        backend.createAccount("vera55", "secret55", "86", "13800000055", "v@example.org");
        backend.createAccount("walt56", "secret56", "86", "13800000056", "w@example.org");
        ContactsActions.ask(backend, "walt56", "vera55", "hi vera");
        loginAndOpen("vera55", "secret55", ChattingMyFriend.class);
        run("click chatting_my_friend_refuse");
        await(() -> ContactsActions.askStatus(backend, "walt56", "vera55") == null);
        assertEquals("已拒绝好友请求", host.lastToast);
    }

    // A friend's info: from the contact list the profile starts a chat; its settings keep a
    // remark name, put the friend on the black list (the server's reply shown as the app's own
    // texts read) and delete him.
    @Test
    public void friendProfileStartsChatAndSettingsMarkBlackAndDelete() {
        backend.createAccount("olga31", "secret31", "86", "13800000031", "o@example.org");
        backend.createAccount("paul32", "secret32", "86", "13800000032", "p@example.org");
        ContactsActions.befriend(backend, "olga31", "paul32");
        login("olga31", "secret31");
        run("click ll_contact");
        RecyclerView list = (RecyclerView) host.top().findViewById(R.id.listview_chat_msg);
        await(() -> names(list).contains("paul32"));
        clickContact(list, "paul32");
        assertEquals(ChattingOtherInfo.class, host.top().getClass());
        run("click chatting_other_info_send");
        assertEquals(ChattingActivity.class, host.top().getClass());
        run("back");
        clickContact(list, "paul32");
        run("click chatting_other_info_more");
        assertEquals(ChattingOtherInfoSet.class, host.top().getClass());
        run("click chatting_other_set_remark", "type set_other_name_edit Pauly", "click set_other_name_btn");
        await(() -> "Pauly".equals(ContactsActions.mark(backend, "olga31", "paul32")));
        assertEquals("Pauly", ContactsActions.mark(backend, "olga31", "paul32"));
        run("click chatting_other_set_black");
        await(() -> ContactsActions.blacked(backend, "olga31", "paul32"));
        assertTrue(ContactsActions.blacked(backend, "olga31", "paul32"));
        assertEquals("操作成功", host.lastToast);
        run("click chatting_other_set_detele");
        await(() -> !ContactsActions.areFriends(backend, "olga31", "paul32"));
        assertTrue(!ContactsActions.areFriends(backend, "olga31", "paul32"));
        assertEquals(MainActivity2.class, host.top().getClass());
    }

    // Groups: picking a single friend of several opens a chat with him and makes no group.
    @Test
    public void singleFriendPickOpensChatInsteadOfGroup() {
        backend.createAccount("hugo47", "secret47", "86", "13800000047", "h47@example.org");
        backend.createAccount("iris48", "secret48", "86", "13800000048", "i48@example.org");
        backend.createAccount("jon49", "secret49", "86", "13800000049", "j49@example.org");
        ContactsActions.befriend(backend, "hugo47", "iris48");
        ContactsActions.befriend(backend, "hugo47", "jon49");
        pickOneFriendOpensChat("hugo47", "secret47", "iris48");
    }

    // Groups: select-all, then select-none, then a single friend picked opens a chat with him and
    // makes no group.
    @Test
    public void singleFriendPickAfterSelectAllAndNoneOpensChat() {
        backend.createAccount("kay71", "secret71", "86", "13800000171", "k71@example.org");
        backend.createAccount("lou72", "secret72", "86", "13800000172", "l72@example.org");
        backend.createAccount("max73", "secret73", "86", "13800000173", "m73@example.org");
        ContactsActions.befriend(backend, "kay71", "lou72");
        ContactsActions.befriend(backend, "kay71", "max73");
        pickOneFriendOpensChat("kay71", "secret71", "lou72", "click share_to_friend_checked_lin",
                "click share_to_friend_checked_lin");
    }

    /**
     * On the group-build screen, after the given lines, picks one friend and confirms: his chat
     * opens and no group is made.
     */
    private void pickOneFriendOpensChat(String name, String password, String friend, String... before) {
        loginAndOpen(name, password, GroupBuildActivity4New.class);
        RecyclerView friends = (RecyclerView) host.top().findViewById(R.id.group_build_listview);
        await(() -> names(friends, R.id.group_buile_item_name).contains(friend));
        run(before);
        clickRow(friends, R.id.group_buile_item_name, friend);
        run("click group_build_onclick");
        assertEquals(ChattingActivity.class, host.top().getClass());
        assertTrue(ContactsActions.groupsOf(backend, name).isEmpty());
        run("back"); // a chat left open keeps the app's static chat hooks for the next test
    }

    // Groups: making a group starts its chat and, once the tip is sent, the main screen; when both
    // starts reach the host in one step, the later one (the main screen) ends on top, as on a device.
    @Test
    public void madeGroupEndsOnTheMainScreen() throws Exception {
        backend.createAccount("ned61", "secret61", "86", "13800000161", "n61@example.org");
        backend.createAccount("otto62", "secret62", "86", "13800000162", "o62@example.org");
        backend.createAccount("pia63", "secret63", "86", "13800000163", "p63@example.org");
        ContactsActions.befriend(backend, "ned61", "otto62");
        ContactsActions.befriend(backend, "ned61", "pia63");
        loginAndOpen("ned61", "secret61", GroupBuildActivity4New.class);
        RecyclerView friends = (RecyclerView) host.top().findViewById(R.id.group_build_listview);
        await(() -> names(friends, R.id.group_buile_item_name).contains("pia63"));
        clickRow(friends, R.id.group_buile_item_name, "otto62");
        clickRow(friends, R.id.group_buile_item_name, "pia63");
        host.top().findViewById(R.id.group_build_onclick).performClick();
        replyIn(); // the group's reply: the chat is started and the tip sent
        replyIn(); // the tip's reply: the main screen is started
        run("wait 0.2");
        assertEquals(MainActivity2.class, host.top().getClass());
    }

    /** Waits until the app's requests are answered, then runs what they handed the main thread, before the host looks. */
    private static void replyIn() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            Thread.sleep(100);
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Groups: two friends picked from the list make a group, which the group list shows; from its
    // chat the group info renames it, and the host's exit dissolves it.
    @Test
    public void createRenameAndDissolveGroup() {
        backend.createAccount("quin33", "secret33", "86", "13800000033", "q@example.org");
        backend.createAccount("rob34", "secret34", "86", "13800000034", "r@example.org");
        backend.createAccount("sue35", "secret35", "86", "13800000035", "s@example.org");
        ContactsActions.befriend(backend, "quin33", "rob34");
        ContactsActions.befriend(backend, "quin33", "sue35");
        backend.createAccount("tom36", "secret36", "86", "13800000036", "t@example.org");
        ContactsActions.befriend(backend, "quin33", "tom36");
        loginAndOpen("quin33", "secret33", GroupBuildActivity4New.class);
        RecyclerView friends = (RecyclerView) host.top().findViewById(R.id.group_build_listview);
        await(() -> names(friends, R.id.group_buile_item_name).contains("sue35"));
        clickRow(friends, R.id.group_buile_item_name, "rob34");
        clickRow(friends, R.id.group_buile_item_name, "sue35");
        run("click group_build_onclick");
        await(() -> !ContactsActions.groupsOf(backend, "quin33").isEmpty());
        String group = ContactsActions.groupsOf(backend, "quin33").keySet().iterator().next();
        assertEquals(3, ContactsActions.membersOf(backend, group).size());
        // the group chat's title opens the group info with these extras (ChattingActivity2)
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), GroupInfo2.class)
                .putExtra("recv_id1", group).putExtra("group_name", "g").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        run("wait 0.2");
        assertEquals(GroupInfo2.class, host.top().getClass());
        // the host's member grid ends with the add tile and the remove tile
        GridView grid = (GridView) host.top().findViewById(R.id.group_members);
        await(() -> grid.getAdapter() != null && grid.getCount() >= 5);
        grid.performItemClick(grid, grid.getCount() - 2, 0);
        run("wait 0.2");
        RecyclerView friends2 = (RecyclerView) host.top().findViewById(R.id.group_build_listview);
        await(() -> names(friends2, R.id.group_buile_item_name).contains("tom36"));
        clickRow(friends2, R.id.group_buile_item_name, "tom36");
        run("click group_build_onclick");
        await(() -> ContactsActions.membersOf(backend, group).size() == 4);
        assertEquals(4, ContactsActions.membersOf(backend, group).size());
        await(() -> host.top() instanceof GroupInfo2 && grid.getCount() >= 6);
        grid.performItemClick(grid, grid.getCount() - 1, 0);
        run("wait 0.2");
        ListView members = (ListView) host.top().findViewById(R.id.group_build_listview);
        await(() -> members.getAdapter() != null);
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            if ("rob34".equals(((GroupMember) members.getItemAtPosition(i)).getUserName())) {
                members.performItemClick(members.getAdapter().getView(i, null, members), i, i);
            }
        }
        run("click group_build_onclick");
        await(() -> !ContactsActions.membersOf(backend, group).contains(backend.find("rob34").userId));
        assertEquals(3, ContactsActions.membersOf(backend, group).size());
        run("click group_create1_classicre", "type set_group_name_edit Team", "click set_group_name_btn");
        await(() -> "Team".equals(ContactsActions.groupsOf(backend, "quin33").get(group)));
        assertEquals("Team", ContactsActions.groupsOf(backend, "quin33").get(group));
        if (!(host.top() instanceof GroupInfo2)) {
            run("back"); // the screen stays while the local group table lacks the group
        }
        run("click group_info_exit");
        await(() -> ContactsActions.groupsOf(backend, "rob34").isEmpty());
        assertTrue(ContactsActions.groupsOf(backend, "rob34").isEmpty());
    }

    // Share: a friend's settings recommend his card to other friends, picked from the friend list
    // and sent as one message to each.
    @Test
    public void recommendFriendCardToAnotherFriend() {
        backend.createAccount("uma37", "secret37", "86", "13800000037", "u@example.org");
        for (String friend : new String[]{"vic38", "wes39", "xia40"}) {
            backend.createAccount(friend, "secret", "86", "138000000" + friend.substring(3), friend + "@example.org");
            ContactsActions.befriend(backend, "uma37", friend);
        }
        login("uma37", "secret37");
        run("click ll_contact");
        RecyclerView list = (RecyclerView) host.top().findViewById(R.id.listview_chat_msg);
        await(() -> names(list).contains("vic38"));
        clickContact(list, "vic38");
        run("click chatting_other_info_more", "click chatting_other_set_recom");
        assertEquals(ShareContactInfo2FriendAc.class, host.top().getClass());
        ListView friends = (ListView) host.top().findViewById(R.id.group_build_listview);
        await(() -> friends.getAdapter() != null);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            if ("wes39".equals(((GroupMember) friends.getItemAtPosition(i)).getUserName())) {
                friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
            }
        }
        run("click group_build_onclick");
        List<org.json.JSONObject> got = new ArrayList<>();
        await(() -> got.addAll(backend.takeOffline(backend.find("wes39").userId)) || !got.isEmpty());
        assertEquals(1, got.size());
        assertEquals("18", got.get(0).optString("msg_type"));
        // the receiver's card opens the recommended user by the name it reads from blog_url
        assertEquals("vic38", got.get(0).optString("blog_url"));
    }

    // Share a link: a link that another app sends opens the share dialog; "to a friend" leads
    // through the friend pick to one link message for the picked friend.
    @Test
    public void shareLinkFromAnotherAppToFriend() {
        backend.createAccount("yves43", "secret43", "86", "13800000043", "y@example.org");
        backend.createAccount("zack44", "secret44", "86", "13800000044", "z@example.org");
        backend.createAccount("ada45", "secret45", "86", "13800000045", "a45@example.org");
        ContactsActions.befriend(backend, "yves43", "zack44");
        ContactsActions.befriend(backend, "yves43", "ada45");
        loginAndOpen("yves43", "secret43", MainActivity2.class);
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look http://news.example/a1")
                .setClass(RuntimeEnvironment.getApplication(), ShareLinkActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        run("wait 0.2", "click chatting_yjbcard_dialog_friend", "click create_chatting");
        ListView friends = (ListView) host.top().findViewById(R.id.group_build_listview);
        await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 0);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            Object item = friends.getItemAtPosition(i);
            if (item instanceof GroupMember && "zack44".equals(((GroupMember) item).getUserName())) {
                friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
            }
        }
        run("click group_build_onclick");
        List<org.json.JSONObject> got = new ArrayList<>();
        await(() -> got.addAll(backend.takeOffline(backend.find("zack44").userId)) || !got.isEmpty());
        assertEquals(1, got.size());
    }

    // Pickers: the bank card form's card city opens the province list, whose pick opens that
    // province's cities, and a city's pick its regions.
    @Test
    public void provincePickerLeadsToItsCities() {
        backend.createAccount("tina36", "secret36", "86", "13800000036", "t@example.org");
        loginAndOpen("tina36", "secret36", SetCardBankAc.class);
        run("click rl_set_card_bank_bankcity");
        assertEquals(GetProvinceListCardAc.class, host.top().getClass());
        ListView provinces = (ListView) host.top().findViewById(R.id.get_province_list_listview);
        await(() -> provinces.getAdapter() != null);
        assertEquals(2, provinces.getAdapter().getCount());
        provinces.performItemClick(provinces, 1, 1);
        run("wait 0.2");
        assertEquals(GetCityListCardAc.class, host.top().getClass());
        ListView cities = (ListView) host.top().findViewById(R.id.get_city_list_listview);
        await(() -> cities.getAdapter() != null);
        assertEquals(2, cities.getAdapter().getCount());
        cities.performItemClick(cities, 1, 1);
        run("wait 0.2");
        assertEquals(GetRegionListCardAc.class, host.top().getClass());
        ListView regions = (ListView) host.top().findViewById(R.id.get_region_list_listview);
        await(() -> regions.getAdapter() != null);
        assertEquals(2, regions.getAdapter().getCount());
    }

    // Pickers: the bank card form opens the bank list, which shows the banks that the server
    // lists; picking one closes the list and keeps the pick for the form.
    @Test
    public void bankPickerListsServerBanksAndKeepsThePickedOne() {
        backend.createAccount("gina22", "secret22", "86", "13800000022", "g@example.org");
        loginAndOpen("gina22", "secret22", SetCardBankAc.class);
        run("click rl_set_card_bank_type");
        assertEquals(GetBankListAc.class, host.top().getClass());
        ListView banks = (ListView) host.top().findViewById(R.id.add_bank_card_listview);
        assertEquals(4, banks.getAdapter().getCount());
        banks.performItemClick(banks, 1, 1);
        run("wait 0.2");
        assertEquals(SetCardBankAc.class, host.top().getClass());
        assertEquals("中国建设银行", YjbApplication.getInstance().bank_name1);
    }

    // Profile: Me > head > edit keeps the age, signature and the address picked in the region
    // lists; after leaving the profile and opening it again it shows them from the server.
    @Test
    public void savedProfileShowsAgainAfterLeavingIt() {
        backend.createAccount("quin50", "secret50", "86", "13800000050", "q@example.org");
        login("quin50", "secret50");
        run("click main_tab_me", "click main_my_head", "click chatting_personal_info_edit", "click rl_personal_data_address",
                "item get_province_list_listview 0", "item get_city_list_listview 0", "item get_region_list_listview 0",
                "type personal_data_age 30", "type personal_data_edit_signature sunny days");
        String address = ((TextView) host.top().findViewById(R.id.personal_data_address)).getText().toString();
        run("click personal_data_editfinish");
        for (int i = 0; i < 6 && host.top().getClass() != MainActivity2.class; i++) {
            run("back");
        }
        run("click main_my_head");
        assertEquals(ChattingPersonalInfo.class, host.top().getClass());
        assertEquals("sunny days", text(R.id.chatting_personal_info_sign));
        assertEquals(address, text(R.id.chatting_personal_info_area1));
        assertEquals("30" + host.top().getString(R.string.age), text(R.id.chatting_personal_info_age));
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    // Switching users: logging out empties the address book, so the next user's contacts list
    // his own friends only.
    @Test
    public void nextUserSeesOnlyHisOwnFriends() {
        backend.createAccount("rosa51", "secret51", "86", "13800000051", "r@example.org");
        backend.createAccount("saul52", "secret52", "86", "13800000052", "s@example.org");
        backend.createAccount("tess53", "secret53", "86", "13800000053", "t@example.org");
        backend.createAccount("uma54", "secret54", "86", "13800000054", "u@example.org");
        ContactsActions.befriend(backend, "rosa51", "saul52");
        ContactsActions.befriend(backend, "tess53", "uma54");
        login("rosa51", "secret51");
        run("click ll_contact");
        RecyclerView before = (RecyclerView) host.top().findViewById(R.id.listview_chat_msg);
        await(() -> names(before).contains("saul52"));
        run("click main_tab_me", "click tv_setting", "click my_setting_exit", "click exit_dialog_yes",
                "type username tess53", "type password secret53", "click submitButton", "click ll_contact");
        RecyclerView after = (RecyclerView) host.top().findViewById(R.id.listview_chat_msg);
        await(() -> names(after).contains("uma54"));
        assertEquals(Collections.singletonList("uma54"), names(after));
    }

    // Add by code: scanning another user's card opens his page, and the loading shown while his
    // details come closes.
    @Test
    public void scannedUserCardOpensHisPageAndClosesTheLoading() {
        backend.createAccount("vera94", "secret94", "86", "13800000094", "v94@example.org");
        backend.createAccount("walt95", "secret95", "86", "13800000095", "w95@example.org");
        String id = backend.findByName("vera94").userId;
        login("walt95", "secret95");
        run("click right_more", "click popup_scan_qr",
                "scan {\"type\":\"1\",\"user_id\":\"" + id + "\",\"message\":\"" + id + "\"}");
        assertEquals(ShowUserInfoActivity.class, host.top().getClass());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

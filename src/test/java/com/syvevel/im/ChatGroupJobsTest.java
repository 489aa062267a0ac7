package com.syvevel.im;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlario.im.EnCodeOrDecodeUtils;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.GiveRedPacketPresenter;
import com.syvevel.im.Presenter.Im.forward.ForwardMsg2GroupAc;
import com.syvevel.im.Presenter.Im.forward.ForwardPictureSelectGroupInfoActivity;
import com.syvevel.im.Presenter.Im.forward.ForwardTextMsgSelectGroupInfoActivity;
import com.syvevel.im.Presenter.Im.forward.ForwardVideoSelectFriendInfoActivity;
import com.syvevel.im.Presenter.Im.group.GroupChatActivity;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.group.GroupInfoMemberAc;
import com.syvevel.im.Presenter.Im.view.EnvelopCallback;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.host.Host;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.module.search.SearchAc;
import com.syvevel.im.module.wallet.securedtransaction.TransactionAmountActivity;
import com.syvevel.im.module.wallet.securedtransaction.TransactionDetailActivity;
import com.syvevel.im.module.yjbteam.YJBTeamAc;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.server.MessageSenderStub;
import com.syvevel.im.server.WebSocketService2;
import com.syvevel.im.share.ShareWebviewAc4Scan;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.standin.Backend;
import com.syvevel.standin.ContactsActions;
import com.syvevel.standin.WalletActions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.crypto.Md5Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat part's group and forward jobs (group revoke, forwarding to a group and of other kinds, group info). */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupJobsTest {
    private Backend backend;
    private Host host;

    @Before
    public void setUp() throws Exception {
        backend = HostBackend.start().getBackend();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
        host.bindServices();
    }

    private Backend.Account account(String name, String tel) {
        return backend.createAccount(name, "pw", "86", tel, name + "@example.org");
    }

    /** Stores the logged-in state that LoginActivity stores, and the friends that the contact list keeps. */
    private void signIn(Backend.Account a, Backend.Account... friends) {
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setUserIdentifier(a.userId);
        sp.setUserId(a.userName);
        sp.setToken(backend.issueToken(a));
        YjbApplication.messageDao = null;
        DataInfoFactory.getMessageDao(YjbApplication.getInstance(), a.userName).switchUser(a.userName);
        List<GroupMember> list = new ArrayList<>();
        for (Backend.Account friend : friends) {
            GroupMember f = new GroupMember();
            f.setUserId(friend.userId);
            f.setUserName(friend.userName);
            f.setNickName(friend.nickName);
            list.add(f);
        }
        YjbApplication.messageDao.saveFriends(list);
    }

    /** Starts the push channel as the app does after login and waits until the stand-in has it. */
    private void online(Backend.Account me) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(WebSocketService2.class, new Intent(app, WebSocketService2.class).setAction("WS.START"))
                .create().startCommand(0, 1);
        until(() -> backend.isOnline(me.userId));
    }

    /** The group that owner creates with member; its id. */
    private String group(Backend.Account owner, Backend.Account member) {
        YjbApplication.getInstance().getBaiduPush().createGroup(backend.issueToken(owner),
                new ArrayList<>(Collections.singletonList(member.userId)), owner.userName, "Android", "api/group.php");
        return ContactsActions.groupsOf(backend, member.userName).keySet().iterator().next();
    }

    /** The group chat opened with the extras that the group list puts. */
    private ChattingActivity2 openGroup(String group) {
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), ChattingActivity2.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("recv_id", group).putExtra("user_name", "team"));
        host.perform("wait 1");
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ChattingActivity2.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return (ChattingActivity2) host.top();
    }

    /** Opens a one-to-one chat with the extras that the recent chat list puts. */
    private ChattingActivity openChat(Backend.Account friend) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("user_name", friend.userName);
        intent.putExtra("friend_user_name", friend.userName);
        intent.putExtra("nick_name", friend.nickName);
        intent.putExtra("user_name_show", friend.nickName);
        intent.putExtra("head_img", "");
        intent.putExtra("recv_id", friend.userId);
        RuntimeEnvironment.getApplication().startActivity(intent);
        host.perform("wait 1");
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ChattingActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return (ChattingActivity) host.top();
    }

    /** Has the friend send a message through the stand-in to the open chat and long-presses its row there. */
    private void receiveAndPress(ChattingActivity chat, Backend.Account friend, Backend.Account me, String text,
                                 String image, String realImage, String kind) {
        new MessageSenderStub().sendMessage(friend.userId, me.userId, 1, text, image, realImage, kind, "", "", "",
                friend.userName, "Android", "", null);
        ListView list = chat.findViewById(R.id.id_chat_listView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        host.perform("wait 0.2");
    }

    /** The messages that the stand-in holds for the receiver (a user or a group), oldest first. */
    private List<JSONObject> held(String recv) {
        List<JSONObject> out = new ArrayList<>();
        for (int id = 1; id < 200; id++) {
            JSONObject m = backend.message(String.valueOf(id));
            if (m != null && recv.equals(m.optString("recv_id"))) {
                out.add(m);
            }
        }
        return out;
    }

    /** Lets the app run until the condition holds (up to ~10 s). */
    private void until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.perform("wait 0.1");
        }
    }

    private static List<ChatMessage> shown(ListView list) {
        List<ChatMessage> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add((ChatMessage) list.getAdapter().getItem(i));
        }
        return out;
    }

    /** The shown row of the text once the stand-in holds it under the id the row carries. */
    private ChatMessage sentRow(ListView list, String text) {
        for (int i = 0; i < 100; i++) {
            for (ChatMessage m : shown(list)) {
                if (text.equals(m.getMessage()) && m.getMsgIdAlt() != null && backend.message(m.getMsgIdAlt()) != null) {
                    return m;
                }
            }
            host.perform("wait 0.1");
        }
        throw new AssertionError("not sent: " + text);
    }

    // Group chat: a member long-presses his own fresh text and revokes it. The stand-in drops it
    // and tells the other members; a recall notice stands in its place.
    @Test
    public void ownGroupTextIsRevokedForTheMembers() throws Exception {
        Backend.Account me = account("cga1", "13720000001");
        Backend.Account other = account("cgb1", "13720000011");
        signIn(me);
        online(me);
        List<String> pushed = new ArrayList<>();
        backend.online(other.userId, pushed::add);
        String group = group(other, me);
        ChattingActivity2 chat = openGroup(group);
        host.perform("type id_chat_msg oops all");
        host.perform("click id_chat_send");
        ListView list = chat.findViewById(R.id.id_chat_listView);
        ChatMessage mine = sentRow(list, "oops all");
        int row = shown(list).indexOf(mine);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        host.perform("click sharelink_revocation");
        until(() -> backend.message(mine.getMsgIdAlt()) == null);
        assertNull(backend.message(mine.getMsgIdAlt()));
        assertTrue(pushed.contains("{\"0x11\":[\"" + me.userId + "\",\"" + group + "\",\"" + mine.getMsgIdAlt() + "\"]}"));
        until(() -> shown(list).size() == 1 && shown(list).get(0).isRevocationMsg());
        assertEquals(chat.getString(R.string.withdrawn_msg), shown(list).get(0).getMessage());
    }

    // Group chat: the group's notice (msg_type 14, the group's id as its content), a text and a
    // picture sent to the group while a member is logged out are held for him; once he logs in and
    // the main screen opens, the recent chats show the last one, a picture, in the group's row, and
    // in the group's chat the notice's tip reads in words, as the member list words it.
    @Test
    public void groupTextReachesAMemberWhoLogsInLater() throws Exception {
        Backend.Account me = account("cga5", "13720000005");
        Backend.Account other = account("cgb5", "13720000015");
        // a first open of the message database makes the user's tables, as on a fresh install
        signIn(me);
        YjbApplication.getInstance().getSpUtil().setUserId("");
        String group = group(other, me);
        // the group-created notice (msg_type 14) that the group's maker sends comes first
        new MessageSenderStub().sendMessage(other.userId, group, 2, group, "", "", "14", "", "",
                "", other.userName, "Android", "", null);
        new MessageSenderStub().sendMessage(other.userId, group, 2, "while you were out", "", "", "1", "", "",
                "", other.userName, "Android", "", null);
        new MessageSenderStub().sendMessage(other.userId, group, 2, "[图片]", "http://img.example/g5s.jpg",
                "http://img.example/g5.jpg", "2", "", "", "", other.userName, "Android", "", null);
        host.perform("wait 0.5");
        host.launch();
        for (String line : new String[]{"type username cga5", "type password pw", "click submitButton"}) {
            host.perform(line);
        }
        ListView recent = host.top().findViewById(R.id.main_home_list);
        until(() -> !recent.getAdapter().isEmpty());
        assertEquals(1, recent.getAdapter().getCount());
        View row = recent.getAdapter().getView(0, null, recent);
        assertEquals("[图片]", ((TextView) row.findViewById(R.id.main_home_content)).getText().toString());
        for (String line : new String[]{"click main_contact_group", "item group_chat_listview 0"}) {
            host.perform(line);
        }
        ListView list = host.top().findViewById(R.id.id_chat_listView);
        assertEquals("cgb5邀请你加入与cgb5、cga5、的群聊", shown(list).get(0).getMessage());
    }

    // Group chat: a member with a head picture is named in the group notice's tip by his name, not
    // by his picture's address.
    @Test
    public void groupNoticeNamesAMemberWithAPicture() throws Exception {
        Backend.Account me = account("cga7", "13720000007");
        Backend.Account other = account("cgb7", "13720000017");
        other.image = "http://img.example/cgb7.jpg";
        signIn(me);
        YjbApplication.getInstance().getSpUtil().setUserId("");
        String group = group(other, me);
        new MessageSenderStub().sendMessage(other.userId, group, 2, group, "", "", "14", "", "",
                "", other.userName, "Android", "", null);
        host.perform("wait 0.5");
        host.launch();
        for (String line : new String[]{"type username cga7", "type password pw", "click submitButton",
                "click main_contact_group", "item group_chat_listview 0"}) {
            host.perform(line);
        }
        ListView list = host.top().findViewById(R.id.id_chat_listView);
        assertEquals("cgb7邀请你加入与cgb7、cga7、的群聊", shown(list).get(0).getMessage());
    }

    // Forward to a group: a received text, forwarded from its menu through the group chooser,
    // goes to the chosen group; the stand-in holds it for the group and tells the other member.
    @Test
    public void textIsForwardedToAChosenGroup() throws Exception {
        Backend.Account me = account("cga2", "13720000002");
        Backend.Account bob = account("cgb2", "13720000012");
        Backend.Account other = account("cgc2", "13720000022");
        signIn(me);
        online(me);
        String group = group(other, me);
        List<String> pushed = new ArrayList<>();
        backend.online(other.userId, pushed::add);
        ChattingActivity chat = openChat(bob);
        receiveAndPress(chat, bob, me, "pass it on", "", "", "1");
        host.perform("click sharelink_send");
        host.perform("click chatting_yjbcard_dialog_group");
        assertEquals(ForwardTextMsgSelectGroupInfoActivity.class, host.top().getClass());
        host.perform("click create_chatting");
        assertEquals(ForwardMsg2GroupAc.class, host.top().getClass());
        ListView groups = host.top().findViewById(R.id.share_to_group_listview);
        until(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        host.perform("click share_to_group_send");
        until(() -> "发送成功".equals(host.lastToast));
        assertEquals("发送成功", host.lastToast);
        List<JSONObject> sent = held(group);
        assertEquals(1, sent.size());
        assertEquals("2", sent.get(0).getString("type"));
        assertEquals(me.userId, sent.get(0).getString("user_id"));
        assertEquals("pass it on", EnCodeOrDecodeUtils.deCode(sent.get(0).getString("content")));
        assertTrue(pushed.contains("{\"0x43\":[\"" + group + "\",\"" + sent.get(0).getString("id") + "\"]}"));
    }

    // Forward to a group: select-all, then deselect-all, then the one group ticked again; the
    // text goes to that group once, not twice.
    @Test
    public void textGoesOnceToAGroupTickedAfterSelectAllIsUndone() throws Exception {
        Backend.Account me = account("cgj1", "13720000051");
        Backend.Account bob = account("cgk1", "13720000052");
        Backend.Account other = account("cgl1", "13720000053");
        Backend.Account third = account("cgm1", "13720000054");
        signIn(me);
        online(me);
        group(other, me);
        group(third, me);
        ChattingActivity chat = openChat(bob);
        receiveAndPress(chat, bob, me, "only once", "", "", "1");
        host.perform("click sharelink_send");
        host.perform("click chatting_yjbcard_dialog_group");
        host.perform("click create_chatting");
        assertEquals(ForwardMsg2GroupAc.class, host.top().getClass());
        ListView groups = host.top().findViewById(R.id.share_to_group_listview);
        until(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        host.perform("click share_to_group_checked_lin");
        host.perform("click share_to_group_checked_lin");
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        String group = ((GroupInfo) groups.getAdapter().getItem(0)).getId();
        host.perform("click share_to_group_send");
        until(() -> "发送成功".equals(host.lastToast));
        host.perform("wait 1");
        assertEquals(1, held(group).size());
    }

    // Forward a picture to a group: a received picture, forwarded from its menu through the group
    // chooser, goes to the group with its addresses, readable as the members' app reads them.
    @Test
    public void pictureIsForwardedToAChosenGroup() throws Exception {
        Backend.Account me = account("cga6", "13720000006");
        Backend.Account bob = account("cgb6", "13720000016");
        Backend.Account other = account("cgc6", "13720000026");
        signIn(me, bob);
        online(me);
        String group = group(other, me);
        ChattingActivity chat = openChat(bob);
        receiveAndPress(chat, bob, me, "[图片]", "http://img.example/p5s.jpg", "http://img.example/p5.jpg", "2");
        host.perform("click sharelink_send");
        host.perform("click chatting_yjbcard_dialog_group");
        assertEquals(ForwardPictureSelectGroupInfoActivity.class, host.top().getClass());
        host.perform("click create_chatting");
        ListView groups = host.top().findViewById(R.id.share_to_group_listview);
        until(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        host.perform("click share_to_group_send");
        until(() -> held(group).size() == 1);
        JSONObject sent = held(group).get(0);
        assertEquals("2", sent.getString("msg_type"));
        assertEquals("http://img.example/p5s.jpg", EnCodeOrDecodeUtils.deCode(sent.getString("image")));
        assertEquals("http://img.example/p5.jpg", EnCodeOrDecodeUtils.deCode(sent.getString("real_image")));
    }

    // Group info: the group's owner sees its members with both the add and the remove tile, on
    // the group's page (the remove cell last) and on its member page, and the count of the real
    // members.
    @Test
    public void ownerSeesTheMembersWithTheRemoveTile() throws Exception {
        Backend.Account me = account("cga3", "13720000003");
        Backend.Account other = account("cgb3", "13720000013");
        signIn(me);
        openGroup(group(me, other));
        host.perform("click chatting_person");
        assertEquals(GroupInfo2.class, host.top().getClass());
        AbsListView cells = host.top().findViewById(R.id.group_members);
        until(() -> cells.getAdapter() != null);
        assertEquals(4, cells.getAdapter().getCount());
        assertEquals("assets://group_buinfo_delehead.png", ((GroupMember) cells.getAdapter().getItem(3)).getImage());
        host.perform("click lin_group_member");
        assertEquals(GroupInfoMemberAc.class, host.top().getClass());
        AbsListView grid = host.top().findViewById(R.id.group_info_members_gridview);
        until(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("群成员(2)", ((TextView) host.top().findViewById(R.id.group_info_member_nums)).getText().toString());
    }

    // Forward a video: a received video, forwarded to a friend from the recent list, goes out
    // as a video message with the addresses it came with (no new upload).
    @Test
    public void videoIsForwardedWithItsAddresses() throws Exception {
        Backend.Account me = account("cga4", "13720000004");
        Backend.Account bob = account("cgb4", "13720000014");
        signIn(me, bob);
        online(me);
        ChattingActivity chat = openChat(bob);
        receiveAndPress(chat, bob, me, "[视频]", "http://img.example/v1s.jpg", "http://img.example/v1.mp4", "4");
        host.perform("click sharelink_send");
        host.perform("click chatting_yjbcard_dialog_friend");
        assertEquals(ForwardVideoSelectFriendInfoActivity.class, host.top().getClass());
        RecyclerView recent = host.top().findViewById(R.id.rencent_info);
        until(() -> recent.getAdapter() != null);
        recent.measure(0, 0);
        recent.layout(0, 0, 480, 800);
        recent.getChildAt(0).performClick();
        host.perform("click chatting_yjbcard_dialog_friend");
        until(() -> held(bob.userId).size() == 1);
        JSONObject sent = held(bob.userId).get(0);
        assertEquals("4", sent.getString("msg_type"));
        assertEquals(me.userId, sent.getString("user_id"));
        // read as the receiving app reads them
        assertEquals("http://img.example/v1s.jpg", EnCodeOrDecodeUtils.deCode(sent.getString("image")));
        assertEquals("http://img.example/v1.mp4", EnCodeOrDecodeUtils.deCode(sent.getString("real_image")));
    }

    // Secured trade: the buyer pays a trade from its amount screen and lands in the trade's group,
    // whose banner shows the order under way and opens its details; the seller's text there
    // reaches the buyer.
    @Test
    public void securedTradeGroupShowsItsOrderAndTheSellersText() throws Exception {
        Backend.Account me = account("cga9", "13720000009");
        Backend.Account seller = account("cgb9", "13720000019");
        WalletActions.credit(backend, me.userId, "50");
        WalletActions.wallet(backend, me).payPassword = Md5Utils.md5("123456");
        signIn(me, seller);
        online(me);
        UserInfo info = new UserInfo();
        info.setUserId(seller.userId);
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                TransactionAmountActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("userType", 1).putExtra("info", info));
        host.perform("wait 1");
        host.perform("type et_money 20");
        host.perform("click btn_confirm");
        host.perform("type ppe_pwd 123456");
        until(() -> host.top() instanceof ChattingActivity2);
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ChattingActivity2.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        TextView banner = host.top().findViewById(R.id.tv_transaction_warn);
        until(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("双方正在进保交易（点击查看详情）", banner.getText().toString());
        new MessageSenderStub().sendMessage(seller.userId, host.top().getIntent().getStringExtra("recv_id"), 2, "shipping today",
                "", "", "1", "", "", "", seller.userName, "Android", "", null);
        ListView list = host.top().findViewById(R.id.id_chat_listView);
        until(() -> shown(list).stream().anyMatch(m -> "shipping today".equals(m.getMessage())));
        assertTrue(shown(list).stream().anyMatch(m -> "shipping today".equals(m.getMessage())));
        host.perform("click tv_transaction_warn");
        assertEquals(TransactionDetailActivity.class, host.top().getClass());
    }

    // Group red packet: a member takes a packet that another member sent to the group; his
    // taken notice reaches the packet's sender alone.
    @Test
    public void takenPacketNoticeReachesItsSenderOnly() throws Exception {
        Backend.Account me = account("cga7", "13720000007");
        Backend.Account ann = account("cgb7", "13720000017");
        Backend.Account cy = account("cgc7", "13720000027");
        WalletActions.credit(backend, ann.userId, "10");
        YjbApplication.getInstance().getBaiduPush().createGroup(backend.issueToken(ann),
                new ArrayList<>(Arrays.asList(me.userId, cy.userId)), ann.userName, "Android", "api/group.php");
        String group = ContactsActions.groupsOf(backend, me.userName).keySet().iterator().next();
        signIn(ann);
        String[] given = new String[1];
        new GiveRedPacketPresenter(new EnvelopCallback() {
            public void onGiveRedPacketSuccess(String s) { given[0] = s; }
            public void onGiveRedPacketError(String s) { }
        }, ann.userName, group, "3", "2", "2", "1", "", "luck", "", "0", ann.userName, "Android", "api/hongbao.php").start();
        until(() -> given[0] != null);
        String packet = JsonHelper.getString2(JsonHelper.getString2(given[0], "data"), "hongbao_id");
        signIn(me);
        online(me);
        List<String> toAnn = new ArrayList<>();
        List<String> toCy = new ArrayList<>();
        backend.online(ann.userId, toAnn::add);
        backend.online(cy.userId, toCy::add);
        ChattingActivity2 chat = openGroup(group);
        new MessageSenderStub().sendMessage(ann.userId, group, 2, packet, "luck", "", "6", "", "", "", ann.userName, "Android", "", null);
        ListView list = chat.findViewById(R.id.id_chat_listView);
        until(() -> !shown(list).isEmpty());
        list.getAdapter().getView(0, null, list).findViewById(R.id.receive_red_pkg).performClick();
        host.perform("click btn_get_redpacket");
        until(() -> held(group).stream().anyMatch(m -> "13".equals(m.optString("msg_type"))));
        String notice = new JSONObject().put("0x43", new JSONArray().put(group).put(held(group).get(held(group).size() - 1)
                .getString("id"))).toString();
        until(() -> toAnn.contains(notice));
        assertTrue(toAnn.contains(notice));
        assertFalse(toCy.contains(notice));
    }

    // Group transfer: a transfer that another member sends to the group shows in the group's chat
    // with its amount.
    @Test
    public void groupTransferShowsItsAmount() throws Exception {
        Backend.Account me = account("cga10", "13720000010");
        Backend.Account other = account("cgb10", "13720000020");
        signIn(me);
        online(me);
        String group = group(other, me);
        ChattingActivity2 chat = openGroup(group);
        new MessageSenderStub().sendMessage(other.userId, group, 2, "转账", "5", "", "17", "", "", "", other.userName, "Android", "", null);
        ListView list = chat.findViewById(R.id.id_chat_listView);
        until(() -> !shown(list).isEmpty());
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(row);
        assertEquals("¥5", ((TextView) row.findViewById(R.id.item_from_transfer_money)).getText().toString());
    }

    // The team group: a user's text to the official group "6" reaches the other users, and in
    // their chat records it opens the team's screen.
    @Test
    public void teamGroupTextOpensTheTeamScreen() throws Exception {
        Backend.Account me = account("cga8", "13720000008");
        Backend.Account other = account("cgb8", "13720000018");
        signIn(me);
        online(me);
        new MessageSenderStub().sendMessage(other.userId, "6", 2, "hello team", "", "", "1", "", "", "",
                other.userName, "Android", "", null);
        until(() -> !YjbApplication.messageDao.getFriends("hello").isEmpty());
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), SearchAc.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.perform("wait 1");
        host.perform("type search_edit_con hello");
        ListView records = host.top().findViewById(R.id.lv_chat_record);
        until(() -> records.getCount() > 0);
        host.perform("item lv_chat_record 0");
        assertEquals(YJBTeamAc.class, host.top().getClass());
    }

    // Home search: the friend section lists the friends whose name holds the text, under the
    // friend's name, and a tap opens that friend's page; a word no name holds lists no friend,
    // though a chat is there.
    @Test
    public void searchListsOnlyTheFriendsWhoseNameHoldsTheText() throws Exception {
        Backend.Account me = account("cgh1", "13720000041");
        Backend.Account friend = account("cgi1", "13720000042");
        signIn(me, friend);
        online(me);
        new MessageSenderStub().sendMessage(friend.userId, me.userId, 1, "hello", "", "", "1", "", "", "",
                friend.userName, "Android", "", null);
        until(() -> !YjbApplication.messageDao.getFriends("hello").isEmpty());
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), SearchAc.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.perform("wait 1");
        ListView friends = host.top().findViewById(R.id.lv_Friend);
        host.perform("type search_edit_con xylophone");
        host.perform("wait 0.5");
        assertEquals(0, friends.getCount());
        host.perform("type search_edit_con cgi");
        until(() -> friends.getCount() > 0);
        assertEquals(1, friends.getCount());
        assertEquals("cgi1", ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.tv_name)).getText().toString());
        host.perform("item lv_Friend 0");
        assertEquals(ChattingOtherInfo.class, host.top().getClass());
    }

    // Join by code: a non-member scans a group's code (the text WebviewforQRActivity encodes) and
    // reaches the group list as a member of it; a code of no group fails with the stand-in's word.
    @Test
    public void nonMemberJoinsAGroupByItsCode() throws Exception {
        Backend.Account me = account("cgd1", "13720000031");
        String group = group(account("cge1", "13720000032"), account("cgf1", "13720000033"));
        host.launch();
        for (String line : new String[]{"type username cgd1", "type password pw", "click submitButton",
                "click right_more", "click popup_scan_qr", "scan " + URLEncoder.encode("{\"type\":\"2\",\"group_id\":\"999\"}", "utf-8")}) {
            host.perform(line);
        }
        assertEquals("群不存在", host.lastToast);
        for (String line : new String[]{"click right_more", "click popup_scan_qr",
                "scan " + URLEncoder.encode("{\"type\":\"2\",\"group_id\":\"" + group + "\"}", "utf-8")}) {
            host.perform(line);
        }
        assertEquals(GroupChatActivity.class, host.top().getClass());
        assertTrue(ContactsActions.membersOf(backend, group).contains(me.userId));
    }

    // A code of plain text, scanned, shows in the scan web view; asking for it in a browser, which
    // no app on the device opens such text in, leaves the screen up and closes the menu.
    @Test
    public void scannedPlainTextAskedForInABrowserLeavesTheScreenUp() throws Exception {
        account("cgg1", "13720000034");
        host.launch();
        for (String line : new String[]{"type username cgg1", "type password pw", "click submitButton",
                "click right_more", "click popup_scan_qr", "scan hello", "click share_webview_more"}) {
            host.perform(line);
        }
        assertEquals(ShareWebviewAc4Scan.class, host.top().getClass());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.lin_share_browser_link).performClick();
        assertFalse(menu.isShowing());
    }

    // A scanned web address with a lone '%', which URL decoding refuses, still opens in the scan
    // web view, as it was read.
    @Test
    public void scannedAddressWithALonePercentOpensInTheWebView() throws Exception {
        account("cgh1", "13720000035");
        host.launch();
        for (String line : new String[]{"type username cgh1", "type password pw", "click submitButton",
                "click right_more", "click popup_scan_qr", "scan http://web.example/sale?off=50%"}) {
            host.perform(line);
        }
        assertEquals(ShareWebviewAc4Scan.class, host.top().getClass());
        assertEquals("http://web.example/sale?off=50%", host.top().getIntent().getStringExtra("url"));
    }
}

package com.syvevel.im;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvevel.customView.RecordButton;
import com.syvevel.im.voice.Recorder;
import com.syvevel.im.Presenter.Im.GiveRedPacketPresenter;
import com.syvevel.im.Presenter.Im.view.EnvelopCallback;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.json.JsonHelper;
import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.im.host.Host;
import com.syvevel.im.module.transmoney.TransMoneyReceiveDoneDetailAc;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.server.MessageSenderStub;
import com.syvevel.im.server.WebSocketService2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.standin.Backend;
import com.syvevel.standin.CircleActions;
import com.syvevel.standin.ContactsActions;
import com.syvevel.standin.WalletActions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.math.BigDecimal;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat part's jobs through the app's own classes and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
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

    /** Stores the logged-in state that LoginActivity stores. */
    private void signIn(Backend.Account a) {
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setUserIdentifier(a.userId);
        sp.setUserId(a.userName);
        sp.setToken(backend.issueToken(a));
        YjbApplication.messageDao = null;
        DataInfoFactory.getMessageDao(YjbApplication.getInstance(), a.userName).switchUser(a.userName);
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
        onTop(ChattingActivity.class);
        return (ChattingActivity) host.top();
    }

    /** The group that host creates with member, opened in member's group chat as the group list does. */
    private ChattingActivity2 openGroup(Backend.Account host, Backend.Account member) {
        YjbApplication.getInstance().getBaiduPush().createGroup(backend.issueToken(host),
                new ArrayList<>(Collections.singletonList(member.userId)), host.userName, "Android", "api/group.php");
        String group = ContactsActions.groupsOf(backend, member.userName).keySet().iterator().next();
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), ChattingActivity2.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("recv_id", group).putExtra("user_name", "team"));
        this.host.perform("wait 1");
        onTop(ChattingActivity2.class);
        return (ChattingActivity2) this.host.top();
    }

    /** What the device's task list reports: the given screen on top of the app's task. */
    private static void onTop(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private List<ChatMessage> stored(Backend.Account me, Backend.Account friend) {
        return YjbApplication.messageDao.getChatMessages(me.userName, friend.userId, 0, 20, false);
    }

    /** Starts the push channel as the app does after login and waits until the stand-in has it. */
    private void online(Backend.Account me) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(WebSocketService2.class, new Intent(app, WebSocketService2.class).setAction("WS.START"))
                .create().startCommand(0, 1);
        for (int i = 0; i < 100 && !backend.isOnline(me.userId); i++) {
            host.perform("wait 0.1");
        }
    }

    /** Sends a text from the open chat and returns it once it is stored with the server's id. */
    private ChatMessage send(Backend.Account me, Backend.Account friend, String text) {
        host.perform("type id_chat_msg " + text);
        host.perform("click id_chat_send");
        for (int i = 0; i < 100; i++) {
            for (ChatMessage m : stored(me, friend)) {
                if (text.equals(m.getMessage()) && backend.message(m.getMessageId()) != null) {
                    return m;
                }
            }
            host.perform("wait 0.1");
        }
        throw new AssertionError("not sent: " + text);
    }

    /** The stand-in's copy of the first stored message that reached it, waiting up to ~10 s. */
    private JSONObject sent(Backend.Account me, Backend.Account friend) {
        for (int i = 0; i < 100; i++) {
            for (ChatMessage m : stored(me, friend)) {
                if (m.getMessageId() != null && backend.message(m.getMessageId()) != null) {
                    return backend.message(m.getMessageId());
                }
            }
            host.perform("wait 0.1");
        }
        throw new AssertionError("nothing sent");
    }

    /** Long-presses the chat list's row that shows the message, as the user does. */
    private static void longPress(ChattingActivity chat, ChatMessage m) {
        ListView list = chat.findViewById(R.id.id_chat_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (m.getMessageId().equals(((ChatMessage) list.getAdapter().getItem(i)).getMessageId())) {
                list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("not shown: " + m.getMessage());
    }

    private static List<String> shownTexts(ChattingActivity chat) {
        ListView list = chat.findViewById(R.id.id_chat_listView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((ChatMessage) list.getAdapter().getItem(i)).getMessage());
        }
        return texts;
    }

    // One-to-one chat: a text typed and sent reaches the stand-in as send_message, and is stored.
    // Five short texts all show in the chat's list, and the more panel opens and closes on its
    // button.
    @Test
    public void textIsSentToTheFriendAndStored() throws Exception {
        Backend.Account me = account("cha1", "13700000001");
        Backend.Account friend = account("chb1", "13700000011");
        signIn(me);
        ChattingActivity chat = openChat(friend);
        for (String text : new String[]{"hello friend", "b", "c", "d", "e"}) {
            send(me, friend, text);
        }
        List<ChatMessage> list = stored(me, friend);
        assertEquals(5, list.size());
        assertEquals("hello friend", list.get(0).getMessage());
        JSONObject sent = backend.message(list.get(0).getMessageId());
        assertEquals(friend.userId, sent.getString("recv_id"));
        assertEquals(me.userId, sent.getString("user_id"));
        ListView shown = chat.findViewById(R.id.id_chat_listView);
        assertEquals(5, shown.getChildCount());
        host.perform("click image_text_more");
        assertTrue(chat.findViewById(R.id.rv_chatting_more).isShown());
        host.perform("click image_text_more");
        assertTrue(!chat.findViewById(R.id.rv_chatting_more).isShown());
    }

    // One-to-one chat: a text that the friend sends is pushed by the stand-in to the open chat,
    // fetched, stored and shown.
    @Test
    public void textFromTheFriendArrivesInTheOpenChat() throws Exception {
        Backend.Account me = account("cha2", "13700000002");
        Backend.Account friend = account("chb2", "13700000012");
        signIn(me);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(WebSocketService2.class, new Intent(app, WebSocketService2.class).setAction("WS.START"))
                .create().startCommand(0, 1);
        ChattingActivity chat = openChat(friend);
        for (int i = 0; i < 100 && !backend.isOnline(me.userId); i++) {
            host.perform("wait 0.1");
        }
        new MessageSenderStub().sendMessage(friend.userId, me.userId, 1, "hi there", "", "", "1", "", "", "",
                friend.userName, "Android", "", null);
        List<ChatMessage> list = stored(me, friend);
        for (int i = 0; i < 100 && list.isEmpty(); i++) {
            host.perform("wait 0.1");
            list = stored(me, friend);
        }
        assertEquals(1, list.size());
        assertEquals("hi there", list.get(0).getMessage());
        ListView shown = chat.findViewById(R.id.id_chat_listView);
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals("hi there", ((ChatMessage) shown.getAdapter().getItem(0)).getMessage());
    }

    // One-to-one chat: the sender long-presses a fresh text and revokes it. The stand-in tells the
    // online friend; the text leaves the store, the list and the server, and a recall notice
    // stands in its place. With the friend offline the push revoke fails and the app deletes the
    // message over HTTP instead, with the same result; a text held for him goes from his offline
    // list too, and the next one is held with nothing in its way.
    @Test
    public void sentTextIsRevoked() throws Exception {
        Backend.Account me = account("cha3", "13700000003");
        Backend.Account friend = account("chb3", "13700000013");
        signIn(me);
        online(me);
        List<String> pushed = new ArrayList<>();
        Backend.Channel friendOnline = pushed::add;
        backend.online(friend.userId, friendOnline);
        ChattingActivity chat = openChat(friend);
        ChatMessage first = send(me, friend, "oops");
        backend.offline(friendOnline);
        ChatMessage second = send(me, friend, "oops again");
        backend.online(friend.userId, friendOnline);
        for (ChatMessage m : new ChatMessage[]{first, second}) {
            longPress(chat, m);
            host.perform("click sharelink_revocation");
            for (int i = 0; i < 100 && backend.message(m.getMessageId()) != null; i++) {
                host.perform("wait 0.1");
            }
            assertNull(backend.message(m.getMessageId()));
            backend.offline(friendOnline);
        }
        assertTrue(pushed.contains("{\"0x0f\":[\"" + me.userId + "\",\"" + first.getMessageId() + "\"]}"));
        String recall = chat.getString(R.string.withdrawn_msg);
        assertEquals(Arrays.asList(recall, recall), shownTexts(chat));
        JSONObject next = backend.message(send(me, friend, "three").getMessageId());
        List<JSONObject> held = backend.takeOffline(friend.userId);
        assertTrue(held.toString(), held.contains(next) && !held.contains(null));
    }

    // One-to-one chat: deleting a message from its menu removes it from the store and the list,
    // and leaves the other messages.
    @Test
    public void messageIsDeletedFromTheChat() throws Exception {
        Backend.Account me = account("cha4", "13700000004");
        Backend.Account friend = account("chb4", "13700000014");
        signIn(me);
        ChattingActivity chat = openChat(friend);
        send(me, friend, "keep");
        ChatMessage gone = send(me, friend, "drop");
        longPress(chat, gone);
        host.perform("click sharelink_delete");
        assertEquals(Collections.singletonList("keep"), shownTexts(chat));
        assertEquals(1, stored(me, friend).size());
    }

    // One-to-one chat: the chat opens on the newest 50 stored messages; each time the list rests
    // at its top one page of 10 older ones is read, so the sixth reaches the oldest five.
    @Test
    public void olderMessagesAreReadAtTheTop() throws Exception {
        Backend.Account me = account("cha5", "13700000005");
        Backend.Account friend = account("chb5", "13700000015");
        signIn(me);
        List<ChatMessage> old = new ArrayList<>();
        for (int i = 0; i < 55; i++) {
            ChatMessage m = new ChatMessage();
            m.setType(1);
            m.setComing(true);
            m.setMsgType("1");
            m.setMessage("old " + i);
            m.setMsgIdAlt("h" + i);
            m.setFrouserid(friend.userId);
            m.setTouserid(me.userId);
            m.setDate(new java.util.Date(1700000000000L + i * 60000L));
            old.add(m);
        }
        YjbApplication.messageDao.saveMessages(old);
        ChattingActivity chat = openChat(friend);
        ListView list = chat.findViewById(R.id.id_chat_listView);
        assertEquals(50, list.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            list.setSelection(0);
            host.perform("wait 0.2");
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            host.perform("wait 0.5");
        }
        assertEquals(55, list.getAdapter().getCount());
        assertEquals("old 0", shownTexts(chat).get(0));
    }

    // Group chat: a text sent in the group reaches the stand-in for the group and is stored; one
    // that another member sends is pushed, fetched and shown with the sender's name.
    @Test
    public void textIsSentAndReceivedInAGroup() throws Exception {
        Backend.Account me = account("cha6", "13700000006");
        Backend.Account other = account("chb6", "13700000016");
        signIn(me);
        online(me);
        ChattingActivity2 chat = openGroup(other, me);
        host.perform("type id_chat_msg hello all");
        host.perform("click id_chat_send");
        host.perform("wait 2");
        new MessageSenderStub().sendMessage(other.userId, YjbApplication.getInstance().chatting_cur_group_id, 2, "hi team", "", "", "1", "", "", "",
                other.userName, "Android", "", null);
        ListView list = chat.findViewById(R.id.id_chat_listView);
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            host.perform("wait 0.1");
        }
        ChatMessage got = (ChatMessage) list.getAdapter().getItem(1);
        assertEquals("hi team", got.getMessage());
        assertEquals(other.nickName, got.getNickname());
        // @ mention: "@" alone opens the member picker; the picked member's name is put after it.
        host.perform("type id_chat_msg @");
        GroupContactLvAc pick = (GroupContactLvAc) host.top();
        ListView members = pick.findViewById(R.id.contact_listview);
        EditText input = chat.findViewById(R.id.id_chat_msg);
        input.setSelection(1);
        for (int i = 0; i < 100 && (members.getAdapter() == null || members.getAdapter().getCount() < 2); i++) {
            host.perform("wait 0.1");
        }
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            if (other.userName.equals(((GroupMember) members.getAdapter().getItem(i)).getUserName())) {
                members.performItemClick(null, i, i);
            }
        }
        shadowOf(chat).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("@" + other.nickName + " ", input.getText().toString());
    }

    // One-to-one chat: a picture that the album picker returns is compressed, uploaded, and sent
    // to the friend as a picture message with the uploaded addresses, which the stand-in serves
    // (the chat puts "http://" in front of each); it shows in the picture row.
    @Test
    public void pictureIsUploadedAndSent() throws Exception {
        Backend.Account me = account("cha7", "13700000007");
        Backend.Account friend = account("chb7", "13700000017");
        signIn(me);
        ChattingActivity chat = openChat(friend);
        File jpg = new File(chat.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.onActivityResult(ChattingActivity.REQUEST_MULTI_IMAGE, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(jpg.getPath()))));
        JSONObject sent = sent(me, friend);
        assertEquals("2", sent.getString("msg_type"));
        assertNotNull(CircleActions.image(backend, EnCodeOrDecodeUtils.deCode(sent.getString("real_image"))));
        ListView list = chat.findViewById(R.id.id_chat_listView);
        assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.chat_send_img_video));
    }

    // One-to-one chat: holding the talk button of the more panel over a second records a voice
    // message; on release it is uploaded and sent to the friend with its length.
    @Test
    public void voiceIsRecordedUploadedAndSent() throws Exception {
        Backend.Account me = account("cha8", "13700000008");
        Backend.Account friend = account("chb8", "13700000018");
        signIn(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChattingActivity chat = openChat(friend);
        host.perform("click image_text_more");
        RecordButton talk = chat.findViewById(R.id.speak_voice);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // What the device's microphone writes while the button is held.
        java.lang.reflect.Field recorder = RecordButton.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        Files.write(Paths.get(((Recorder) recorder.get(talk)).getFilePath()), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        Thread.sleep(1200);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        JSONObject sent = sent(me, friend);
        assertEquals("3", sent.getString("msg_type"));
        assertNotEquals("", sent.getString("real_image"));
    }

    // One-to-one chat: a recorded video comes back from the recording screen; its thumbnail is
    // made, both are uploaded and the video message is sent.
    @Test
    public void recordedVideoIsUploadedAndSent() throws Exception {
        Backend.Account me = account("cha9", "13700000009");
        Backend.Account friend = account("chb9", "13700000019");
        signIn(me);
        ChattingActivity chat = openChat(friend);
        File video = new File(chat.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // What the device's decoder reads from the video: its size, length and a frame.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        chat.onActivityResult(200, Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()));
        JSONObject sent = sent(me, friend);
        assertEquals("4", sent.getString("msg_type"));
    }

    // One-to-one chat: a red packet that the friend sends shows in the open chat; tapping it shows
    // its dialog with the sponsor page that the server gives and serves, and its open button takes
    // the money into the wallet.
    @Test
    public void redPacketIsOpenedFromItsMessage() throws Exception {
        Backend.Account me = account("chaa", "13700000010");
        Backend.Account friend = account("chba", "13700000020");
        WalletActions.credit(backend, friend.userId, "10");
        signIn(friend);
        final String[] given = new String[1];
        new GiveRedPacketPresenter(new EnvelopCallback() {
            public void onGiveRedPacketSuccess(String s) { given[0] = s; }
            public void onGiveRedPacketError(String s) { }
        }, friend.userName, me.userId, "3", "", "1", "1", "", "luck", "", "0", friend.userName, "Android", "api/hongbao.php").start();
        for (int i = 0; i < 100 && given[0] == null; i++) {
            host.perform("wait 0.1");
        }
        String packet = JsonHelper.getString2(JsonHelper.getString2(given[0], "data"), "hongbao_id");
        signIn(me);
        online(me);
        ChattingActivity chat = openChat(friend);
        new MessageSenderStub().sendMessage(friend.userId, me.userId, 1, packet, "luck", "", "6", "", "", "",
                friend.userName, "Android", "", null);
        ListView list = chat.findViewById(R.id.id_chat_listView);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            host.perform("wait 0.1");
        }
        list.getAdapter().getView(0, null, list).findViewById(R.id.receive_red_pkg).performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.get_redpacket_webview);
        for (int i = 0; i < 100 && shadowOf(page).getLastLoadedUrl() == null; i++) {
            host.perform("wait 0.1");
        }
        assertNotNull(shadowOf(page).getLastLoadedUrl());
        // the web view fetches the page through the device's proxy, which is the stand-in
        assertEquals(200, ((HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection()).getResponseCode());
        host.perform("click btn_get_redpacket");
        for (int i = 0; i < 100 && WalletActions.wallet(backend, me).money.signum() == 0; i++) {
            host.perform("wait 0.1");
        }
        assertEquals(0, new BigDecimal("3").compareTo(WalletActions.wallet(backend, me).money));
    }

    // One-to-one chat: a transfer notice that the friend sends shows in the open chat; tapping it
    // opens the transfer's details with its amount and the friend's name.
    @Test
    public void transferDetailsOpenFromItsMessage() throws Exception {
        Backend.Account me = account("chac", "13700000021");
        Backend.Account friend = account("chbc", "13700000022");
        signIn(me);
        online(me);
        ChattingActivity chat = openChat(friend);
        new MessageSenderStub().sendMessage(friend.userId, me.userId, 1, "rent", "5", "", "17", "", "", "",
                friend.userName, "Android", "", null);
        ListView list = chat.findViewById(R.id.id_chat_listView);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            host.perform("wait 0.1");
        }
        list.getAdapter().getView(0, null, list).findViewById(R.id.transfer_from).performClick();
        host.perform("wait 0.5");
        Activity details = host.top();
        assertEquals(TransMoneyReceiveDoneDetailAc.class, details.getClass());
        assertEquals("+5.00", ((TextView) details.findViewById(R.id.money)).getText().toString());
        assertEquals(friend.nickName, ((TextView) details.findViewById(R.id.other_account)).getText().toString());
    }

    // Offline messages: a text sent while its receiver is logged out is fetched once he logs in
    // and the main screen opens; the recent chats show the sender's row with its count, and the
    // row opens the chat with the text.
    @Test
    public void textSentWhileLoggedOutShowsInTheRecentChatsAfterLogin() throws Exception {
        Backend.Account me = account("chad", "13700000023");
        Backend.Account friend = account("chbd", "13700000024");
        ContactsActions.befriend(backend, me.userName, friend.userName);
        // a first open of the message database makes the user's tables, as on a fresh install
        signIn(me);
        YjbApplication.getInstance().getSpUtil().setUserId("");
        new MessageSenderStub().sendMessage(friend.userId, me.userId, 1, "while you were out", "", "", "1", "", "", "",
                friend.userName, "Android", "", null);
        host.perform("wait 0.5");
        host.launch();
        for (String line : new String[]{"type username chad", "type password pw", "click submitButton"}) {
            host.perform(line);
        }
        ListView recent = host.top().findViewById(R.id.main_home_list);
        for (int i = 0; i < 100 && recent.getAdapter().isEmpty(); i++) {
            host.perform("wait 0.1");
        }
        assertEquals(1, recent.getAdapter().getCount());
        View row = recent.getAdapter().getView(0, null, recent);
        assertEquals("while you were out", ((TextView) row.findViewById(R.id.main_home_content)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.main_home_unread)).getText().toString());
        host.perform("item main_home_list 0");
        assertEquals(Collections.singletonList("while you were out"), shownTexts((ChattingActivity) host.top()));
    }

    // One-to-one chat: a text that the friend sends while the push channel is down stays at the
    // server; when the chat's list rests at its bottom the chat fetches it (the unread list), and
    // the server holds it no more.
    @Test
    public void heldTextIsFetchedAtTheBottomOfTheChat() throws Exception {
        Backend.Account me = account("chae", "13700000025");
        Backend.Account friend = account("chbe", "13700000026");
        signIn(me);
        ChattingActivity chat = openChat(friend);
        send(me, friend, "are you there");
        new MessageSenderStub().sendMessage(friend.userId, me.userId, 1, "yes, here", "", "", "1", "", "", "",
                friend.userName, "Android", "", null);
        host.perform("wait 0.5");
        // the list scrolled to its end: its last row rests on the bottom edge
        ListView list = chat.findViewById(R.id.id_chat_listView);
        list.setStackFromBottom(true);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        for (int i = 0; i < 100 && shownTexts(chat).size() < 2; i++) {
            host.perform("wait 0.1");
        }
        assertEquals(Arrays.asList("are you there", "yes, here"), shownTexts(chat));
        assertTrue(backend.takeOffline(me.userId).isEmpty());
    }

    // One-to-one chat: a text that the friend sent yesterday just after midnight, pushed to the
    // open chat now, shows the time label 昨天.
    @Test
    public void textFromYesterdayShowsTheYesterdayLabel() throws Exception {
        Backend.Account me = account("chaf", "13700000027");
        Backend.Account friend = account("chbf", "13700000028");
        // the device's clock reads the real time, as the stand-in's does
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        signIn(me);
        online(me);
        ChattingActivity chat = openChat(friend);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 30);
        JSONObject text = backend.storeMessage(friend, me.userId, "1", "1", EnCodeOrDecodeUtils.enCode("good night"), "", "");
        backend.deliver(text.put("create_time", String.valueOf(yesterday.getTimeInMillis() / 1000)));
        ListView list = chat.findViewById(R.id.id_chat_listView);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            host.perform("wait 0.1");
        }
        TextView time = list.getAdapter().getView(0, null, list).findViewById(R.id.chat_from_createDate);
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("昨天"));
    }
}

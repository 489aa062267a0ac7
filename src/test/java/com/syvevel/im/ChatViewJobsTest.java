package com.syvevel.im;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import add.friend.PictureViewFragment;

import com.syvevel.im.Presenter.Im.forward.ForwardShareMsgSelectFriendInfoActivity;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.server.MessageSenderStub;
import com.syvevel.im.server.WebSocketService2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.newpage.MainActivity2;
import com.syvevel.standin.Backend;
import com.syvevel.standin.CircleActions;
import com.syvevel.standin.ContactsActions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat part's viewing jobs: the recent chat list, pictures and videos shown full screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatViewJobsTest {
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

    /** Stores the logged-in state that LoginActivity stores, and the friends as the contact list does. */
    private void signIn(Backend.Account a, Backend.Account... friends) {
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setUserIdentifier(a.userId);
        sp.setUserId(a.userName);
        sp.setToken(backend.issueToken(a));
        YjbApplication.messageDao = null;
        DataInfoFactory.getMessageDao(YjbApplication.getInstance(), a.userName).switchUser(a.userName);
        List<GroupMember> list = new ArrayList<>();
        for (Backend.Account friend : friends) {
            ContactsActions.befriend(backend, a.userId, friend.userId);
            GroupMember f = new GroupMember();
            f.setUserId(friend.userId);
            f.setUserName(friend.userName);
            f.setNickName(friend.nickName);
            list.add(f);
        }
        YjbApplication.messageDao.saveFriends(list);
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
        chatOnTop();
        return (ChattingActivity) host.top();
    }

    /** What the device's task list reports: the chat on top of the app's task. */
    private static void chatOnTop() {
        onTop(ChattingActivity.class);
    }

    /** What the device's task list reports: this screen on top of the app's task. */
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

    /** Lets the app run until the condition holds (up to ~10 s). */
    private void until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.perform("wait 0.1");
        }
    }

    /** The friend's message of the given kind, sent as the friend's app sends it, pushed to the online user and stored. */
    private void receive(Backend.Account me, Backend.Account friend, String kind, String text, String image,
                         String realImage) throws Exception {
        receive(me, friend, kind, text, image, realImage, "", "");
    }

    /** As above, with the width and length fields (a shared link's title and address). */
    private void receive(Backend.Account me, Backend.Account friend, String kind, String text, String image,
                         String realImage, String width, String length) throws Exception {
        if (!backend.isOnline(me.userId)) {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildService(WebSocketService2.class, new Intent(app, WebSocketService2.class).setAction("WS.START"))
                    .create().startCommand(0, 1);
            until(() -> backend.isOnline(me.userId));
        }
        int before = stored(me, friend).size();
        new MessageSenderStub().sendMessage(friend.userId, me.userId, 1, text, image, realImage, kind, width, length, "",
                friend.userName, "Android", "", null);
        until(() -> stored(me, friend).size() > before);
    }

    /** A picture that the friend uploaded, as the stand-in keeps it: its address. */
    private String upload(Backend.Account from, byte[] bytes) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--B\r\nContent-Disposition: form-data; name=\"user_id\"\r\n\r\n" + from.userId
                + "\r\n--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        body.write(bytes);
        body.write("\r\n--B--\r\n".getBytes(StandardCharsets.ISO_8859_1));
        JSONObject reply = new JSONObject(CircleActions.upload(backend, "multipart/form-data; boundary=B", body.toByteArray()));
        return reply.getJSONObject("return").getJSONObject("data").getJSONArray("img_list").getJSONObject(0).getString("img_url");
    }

    private static byte[] jpeg(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Lets the app run until the chat list shows the row: a message is stored before the chat's list gets it. */
    private void shows(ListView list, int row) {
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
    }

    /** Taps the picture or video of the chat list's row, as the row that the list's adapter makes. */
    private void tapMedia(ChattingActivity chat, int row) {
        ListView list = chat.findViewById(R.id.id_chat_listView);
        shows(list, row);
        list.getAdapter().getView(row, null, list).findViewById(R.id.chat_from_img_video).performClick();
        host.perform("wait 0.5");
    }

    /** The row texts of the recent chat list, each row's name first. */
    private List<List<String>> recentRows() {
        ListView list = host.top().findViewById(R.id.main_home_list);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int id : new int[]{R.id.main_home_name, R.id.main_home_content, R.id.main_home_unread}) {
                TextView t = row.findViewById(id);
                texts.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "");
            }
            rows.add(texts);
        }
        return rows;
    }

    // Recent chats: the Chats tab's rows show each chat's last message (a red packet worded as a
    // packet) and its unread count; a chat left with text typed shows it as a draft, its messages
    // read.
    @Test
    public void recentListShowsUnreadCountAndDraft() throws Exception {
        Backend.Account me = account("cva1", "13720000001");
        Backend.Account bob = account("cvb1", "13720000011");
        Backend.Account cid = account("cvc1", "13720000021");
        Backend.Account dan = account("cvd1", "13720000031");
        signIn(me, bob, cid, dan);
        receive(me, bob, "1", "are you there", "", "");
        receive(me, cid, "1", "send me the rest", "", "");
        // a red packet's message carries the packet's id
        receive(me, dan, "6", "H9", "good luck", "");
        host.launch();
        assertEquals(MainActivity2.class, host.top().getClass());
        List<List<String>> rows = recentRows();
        assertEquals(3, rows.size());
        assertTrue(rows.toString(), rows.contains(List.of(bob.nickName, "are you there", "1")));
        assertTrue(rows.toString(), rows.contains(List.of(cid.nickName, "send me the rest", "1")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.subList(0, 2).equals(List.of(dan.nickName, "[赢金宝红包]"))));
        ListView list = host.top().findViewById(R.id.main_home_list);
        int cidRow = rows.indexOf(List.of(cid.nickName, "send me the rest", "1"));
        list.performItemClick(list.getAdapter().getView(cidRow, null, list), cidRow, cidRow);
        host.perform("wait 1");
        assertEquals(ChattingActivity.class, host.top().getClass());
        chatOnTop();
        host.perform("type id_chat_msg half done");
        host.perform("back");
        assertEquals(MainActivity2.class, host.top().getClass());
        until(() -> recentRows().contains(List.of(cid.nickName, "[草稿]half done", "")));
        rows = recentRows();
        assertTrue(rows.toString(), rows.contains(List.of(cid.nickName, "[草稿]half done", "")));
        assertTrue(rows.toString(), rows.contains(List.of(bob.nickName, "are you there", "1")));
    }

    // A friend's message while the main screen is in front: it is fetched and stored, and the
    // chat's row shows it with one unread.
    @Test
    public void messageWhileMainScreenShowsInRecentList() throws Exception {
        Backend.Account me = account("cva4", "13720000004");
        Backend.Account bob = account("cvb4", "13720000014");
        signIn(me, bob);
        host.launch();
        assertEquals(MainActivity2.class, host.top().getClass());
        onTop(MainActivity2.class);
        receive(me, bob, "1", "lunch at one?", "", "");
        until(() -> recentRows().contains(List.of(bob.nickName, "lunch at one?", "1")));
        assertEquals(List.of(List.of(bob.nickName, "lunch at one?", "1")), recentRows());
    }

    // A text sent to a friend with no chat yet: back on the Chats tab, the chat's row shows it.
    @Test
    public void sentTextShowsInRecentList() throws Exception {
        Backend.Account me = account("cva5", "13720000005");
        Backend.Account bob = account("cvb5", "13720000015");
        signIn(me, bob);
        host.launch();
        assertEquals(List.of(), recentRows());
        openChat(bob);
        host.perform("type id_chat_msg see you at six");
        host.perform("click id_chat_send");
        until(() -> stored(me, bob).size() == 1);
        host.perform("back");
        assertEquals(MainActivity2.class, host.top().getClass());
        until(() -> recentRows().size() == 1);
        assertEquals(List.of(List.of(bob.nickName, "see you at six", "")), recentRows());
    }

    // Forwarding a link: the friend's forward (msg_type 7, the title and address in width and
    // length, as ForwardShareMsgSelectFriendInfoActivity sends it) reaches the open chat with both.
    @Test
    public void forwardedLinkArrivesWithTitleAndUrl() throws Exception {
        Backend.Account me = account("cva6", "13720000006");
        Backend.Account bob = account("cvb6", "13720000016");
        signIn(me, bob);
        ChattingActivity chat = openChat(bob);
        receive(me, bob, "7", "[示例分享]", "", "", "news.example/today", "http://news.example/today");
        ChatMessage link = stored(me, bob).get(0);
        assertTrue(link.isShareMsgComing());
        assertEquals("news.example/today", link.getUrlTitle());
        assertEquals("http://news.example/today", link.getUrlBlog());
        ListView list = chat.findViewById(R.id.id_chat_listView);
        shows(list, 0);
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.item_from_share_title);
        assertEquals("news.example/today", title.getText().toString());
    }

    // Forwarding a link: the link forwarded to a friend picked from the recent chats is kept in
    // the chat with him.
    @Test
    public void forwardedLinkIsKeptInTheFriendsChat() throws Exception {
        Backend.Account me = account("cva8", "13720000008");
        Backend.Account bob = account("cvb8", "13720000018");
        signIn(me, bob);
        receive(me, bob, "1", "hi", "", "");
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                ForwardShareMsgSelectFriendInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("url", "http://news.example/today"));
        for (String line : new String[]{"wait 1", "item rencent_info 0", "click chatting_yjbcard_dialog_friend"}) {
            host.perform(line);
        }
        until(() -> stored(me, bob).size() > 1);
        assertTrue(stored(me, bob).stream().anyMatch(m -> "http://news.example/today".equals(m.getUrlBlog())));
    }

    // View images: tapping a received picture in the chat fetches it and opens it full screen,
    // one page for each picture of the chat, the tapped one first.
    @Test
    public void receivedPictureOpensFullScreen() throws Exception {
        Backend.Account me = account("cva2", "13720000002");
        Backend.Account bob = account("cvb2", "13720000012");
        signIn(me, bob);
        ChattingActivity chat = openChat(bob);
        String first = upload(bob, jpeg(64));
        String second = upload(bob, jpeg(32));
        receive(me, bob, "2", "[图片]", first, first);
        receive(me, bob, "2", "[图片]", second, second);
        tapMedia(chat, 1);
        until(() -> host.top() instanceof Image4ViewActivity);
        assertEquals(Image4ViewActivity.class, host.top().getClass());
        ViewPager pager = host.top().findViewById(R.id.viewPager);
        until(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        String tapped = null;
        for (ChatMessage m : stored(me, bob)) {
            if (m.getRealImage().startsWith("file:")) {
                tapped = m.getRealImage();
            }
        }
        assertEquals(tapped, pagePath(pager, 0));
        assertTrue(new File(tapped.substring(6)).isFile());
    }

    // View images: tapping a sent picture whose original is still remote (a stored sent message)
    // fetches it and opens the pictures of this chat only, not those of other chats.
    @Test
    public void sentRemotePictureOpensThisChatsPictures() throws Exception {
        Backend.Account me = account("cva7", "13720000007");
        Backend.Account bob = account("cvb7", "13720000017");
        Backend.Account carol = account("cvc7", "13720000027");
        signIn(me, bob, carol);
        String other = upload(carol, jpeg(32));
        receive(me, carol, "2", "[图片]", other, other);
        String mine = upload(me, jpeg(64));
        ChatMessage sent = new ChatMessage();
        sent.setType(1);
        sent.setMsgType("2");
        sent.setPicMsgSend(true);
        sent.setMsgSendStatus(true);
        sent.setMessage("[图片]");
        sent.setImage(mine);
        sent.setRealImage(mine);
        sent.setFrouserid(me.userId);
        sent.setTouserid(bob.userId);
        sent.setMsgIdAlt("cv-sent-7");
        sent.setDateStr("2026-01-02 03:04:05");
        assertTrue(YjbApplication.messageDao.insertChatMessage(sent));
        ChattingActivity chat = openChat(bob);
        ListView list = chat.findViewById(R.id.id_chat_listView);
        shows(list, 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.chat_send_img_video).performClick();
        until(() -> host.top() instanceof Image4ViewActivity);
        ViewPager pager = host.top().findViewById(R.id.viewPager);
        until(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @SuppressWarnings("unchecked")
    private static String pagePath(ViewPager pager, int page) throws Exception {
        PictureViewFragment fragment = (PictureViewFragment) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(page);
        Field paths = PictureViewFragment.class.getDeclaredField("imagePaths");
        paths.setAccessible(true);
        return ((List<String>) paths.get(fragment)).get(0);
    }

    // Videos: tapping a received video in the chat opens the player, which fetches the video and
    // its picture, keeps them with the message and plays the local copy.
    @Test
    public void receivedVideoPlaysFullScreen() throws Exception {
        Backend.Account me = account("cva3", "13720000003");
        Backend.Account bob = account("cvb3", "13720000013");
        signIn(me, bob);
        ChattingActivity chat = openChat(bob);
        String thumb = upload(bob, jpeg(64));
        String video = upload(bob, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        receive(me, bob, "4", "[视频]", thumb, video);
        tapMedia(chat, 0);
        until(() -> host.top() instanceof ControllerActivity);
        assertEquals(ControllerActivity.class, host.top().getClass());
        VideoView player = host.top().findViewById(R.id.vv_video);
        until(() -> shadowOf(player).getVideoPath() != null);
        String local = stored(me, bob).get(0).getRealImage();
        assertEquals(local, shadowOf(player).getVideoPath());
        assertTrue(new File(local).isFile());
        assertEquals(View.VISIBLE, player.getVisibility());
    }
}

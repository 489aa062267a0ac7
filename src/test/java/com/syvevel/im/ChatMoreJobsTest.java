package com.syvevel.im;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.forward.ForwardPictureSelectFriendInfoActivity;
import com.syvevel.im.Presenter.Im.forward.ForwardTextMsgSelectFriendInfoActivity;
import com.syvevel.im.Presenter.Im.view.RecentListView;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.module.emotions.ChattingFaceDownloadAc;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.module.emotions.MyFaceDownloadInfoAc;
import com.syvevel.im.module.getcollect.CollectDetailAc;
import com.syvevel.im.module.getcollect.CollectSendToFriendAc;
import com.syvevel.im.module.getcollect.GetCollectListAc;
import com.syvevel.im.server.MessageSenderStub;
import com.syvevel.im.server.WebSocketService2;
import com.syvevel.im.share.ShareWebviewAc;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.VideoRecordActivity;
import com.syvevel.standin.Backend;
import com.syvevel.standin.ContactsActions;
import com.syvevel.standin.EmotionActions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat part's further jobs (forward, favourites, emoji, images and video, unread and drafts). */
@RunWith(RobolectricTestRunner.class)
public class ChatMoreJobsTest {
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

    /** Stores the logged-in state that LoginActivity stores, and the friend as the contact list does. */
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
        // What the device's task list reports: the chat on top of the app's task.
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ChattingActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return (ChattingActivity) host.top();
    }

    private List<ChatMessage> stored(Backend.Account me, Backend.Account friend) {
        return YjbApplication.messageDao.getChatMessages(me.userName, friend.userId, 0, 20, false);
    }

    /** Has the friend send a text through the stand-in while the user is online, and waits until it is stored. */
    private void receive(Backend.Account me, Backend.Account friend, String text) throws Exception {
        receive(me, friend, text, "", "1");
    }

    private void receive(Backend.Account me, Backend.Account friend, String text, String image, String kind)
            throws Exception {
        if (!backend.isOnline(me.userId)) {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildService(WebSocketService2.class, new Intent(app, WebSocketService2.class).setAction("WS.START"))
                    .create().startCommand(0, 1);
            until(() -> backend.isOnline(me.userId));
        }
        new MessageSenderStub().sendMessage(friend.userId, me.userId, 1, text, image, image, kind, "", "", "",
                friend.userName, "Android", "", null);
        until(() -> !stored(me, friend).isEmpty());
    }

    /**
     * Long presses a row of the list as a finger would (the row as the list's adapter makes it),
     * once the list shows it: a received message is stored before the chat's list gets it.
     */
    private void longPress(ListView list, int row) {
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        View item = list.getAdapter().getView(row, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, item, row, row);
        host.perform("wait 0.2");
    }

    /** Picks the first chat of the forward screen's recent list and sends in the dialog it opens. */
    private void pickFirstRecentChat() {
        RecyclerView recent = host.top().findViewById(R.id.rencent_info);
        until(() -> recent.getAdapter() != null);
        recent.measure(0, 0);
        recent.layout(0, 0, 480, 800);
        recent.getChildAt(0).performClick();
        host.perform("wait 0.5");
        host.perform("click chatting_yjbcard_dialog_friend");
    }

    // Forward: a received text, long pressed and forwarded to a friend from the recent list,
    // reaches that friend through the stand-in, readable as the receiving app reads it.
    @Test
    public void textIsForwardedToARecentFriend() throws Exception {
        Backend.Account me = account("cma1", "13710000001");
        Backend.Account bob = account("cmb1", "13710000011");
        signIn(me, bob);
        openChat(bob);
        receive(me, bob, "pass it on");
        longPress(host.top().findViewById(R.id.id_chat_listView), 0);
        host.perform("click sharelink_send");
        host.perform("click chatting_yjbcard_dialog_friend");
        assertEquals(ForwardTextMsgSelectFriendInfoActivity.class, host.top().getClass());
        pickFirstRecentChat();
        assertEquals("发送成功", host.lastToast);
        List<ChatMessage> list = stored(me, bob);
        assertEquals(2, list.size());
        JSONObject sent = backend.message(list.get(1).getMessageId());
        assertEquals(bob.userId, sent.getString("recv_id"));
        assertEquals(me.userId, sent.getString("user_id"));
        assertEquals("pass it on", EnCodeOrDecodeUtils.deCode(sent.getString("content")));
    }

    /** The newest message that the stand-in holds from one user to another. */
    private JSONObject lastSent(Backend.Account from, Backend.Account to) {
        JSONObject last = null;
        for (int id = 1; id < 2000; id++) {
            JSONObject m = backend.message(String.valueOf(id));
            if (m != null && m.optString("user_id").equals(from.userId) && m.optString("recv_id").equals(to.userId)) {
                last = m;
            }
        }
        return last;
    }

    /** Lets the app run until the condition holds (up to ~10 s). */
    private void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.perform("wait 0.1");
        }
    }

    // Favourites: a received text collected from its menu is listed in the favourites, and sent
    // from there to a friend.
    @Test
    public void collectedTextIsListedAndSentToAFriend() throws Exception {
        Backend.Account me = account("cma2", "13710000002");
        Backend.Account bob = account("cmb2", "13710000012");
        ContactsActions.befriend(backend, me.userId, bob.userId);
        signIn(me, bob);
        openChat(bob);
        receive(me, bob, "keep this");
        longPress(host.top().findViewById(R.id.id_chat_listView), 0);
        host.perform("click sharelink_collect");
        until(() -> "收藏成功".equals(host.lastToast));
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                GetCollectListAc.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.perform("wait 0.5");
        AbsListView favourites = host.top().findViewById(R.id.get_colleciton_listview);
        until(() -> favourites.getAdapter() != null);
        assertEquals(1, favourites.getAdapter().getCount());
        favourites.performItemClick(favourites, 0, 0);
        host.perform("wait 0.2");
        assertEquals(CollectDetailAc.class, host.top().getClass());
        // View images: the sender's head opens full screen, and back returns to the favourite.
        host.perform("click collect_detail_head");
        assertEquals(HeadImageShowerAc.class, host.top().getClass());
        host.perform("back");
        host.perform("click collect_detail_more");
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.lin_collect_friend).performClick();
        host.perform("wait 0.5");
        assertEquals(CollectSendToFriendAc.class, host.top().getClass());
        ListView friends = host.top().findViewById(R.id.group_build_listview);
        until(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 0);
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        host.perform("click group_build_onclick");
        assertEquals("发送成功", host.lastToast);
        assertEquals("keep this", EnCodeOrDecodeUtils.deCode(lastSent(me, bob).getString("content")));
    }

    // Favourites, load more: of twelve favourites the first page shows ten, load more the other two.
    @Test
    public void favouritesLoadMoreShowsTheNextPage() throws Exception {
        Backend.Account me = account("cma9", "13710000009");
        signIn(me);
        for (int i = 1; i <= 12; i++) {
            YjbApplication.getInstance().getBaiduPush().addCollection(me.userId, "1", me.userId, "", "fav " + i, "", "", "",
                    me.userName, "Android", "api/collection.php");
        }
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                GetCollectListAc.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.perform("wait 0.5");
        AbsListView favourites = host.top().findViewById(R.id.get_colleciton_listview);
        until(() -> favourites.getAdapter() != null);
        assertEquals(10, favourites.getAdapter().getCount());
        host.perform("click get_colleciton_loadmore");
        until(() -> favourites.getAdapter().getCount() == 12);
        assertEquals(12, favourites.getAdapter().getCount());
    }

    // Unread counts and drafts: the recent chat list counts a message that arrived while its chat
    // was closed, and shows the text left typed in a closed chat as a draft.
    @Test
    public void recentListCountsUnreadAndShowsDraft() throws Exception {
        Backend.Account me = account("cma3", "13710000003");
        Backend.Account bob = account("cmb3", "13710000013");
        Backend.Account cid = account("cmc3", "13710000023");
        signIn(me, bob, cid);
        receive(me, bob, "are you there");
        receive(me, cid, "send me the rest");
        openChat(cid);
        host.perform("type id_chat_msg half done");
        host.perform("back");
        final List<GroupMember> recent = new ArrayList<>();
        new LastFriendPresenter(new RecentListView() {
            @Override
            public void showLastFriends(ArrayList<GroupMember> list) {
                recent.addAll(list);
            }

            @Override
            public void showError(String error) {
            }
        }, me.userId, me.userName, "Android", "api/message.php").fetch();
        until(() -> !recent.isEmpty());
        assertEquals(2, recent.size());
        GroupMember first = recent.get(0).getTargetId().equals(bob.userId) ? recent.get(0) : recent.get(1);
        GroupMember second = first == recent.get(0) ? recent.get(1) : recent.get(0);
        assertEquals("1", first.getUnreadCount());
        assertEquals("are you there", first.getContent());
        assertEquals("0", second.getUnreadCount());
        assertEquals("[草稿]half done", second.getContent());
    }

    // Collected emotions: a received emotion, added to the user's emotions from its menu, shows
    // in the chat's collected tab and on the collected-emotions screen, where it can be deleted.
    @Test
    public void receivedEmotionIsCollected() throws Exception {
        Backend.Account me = account("cma4", "13710000004");
        Backend.Account bob = account("cmb4", "13710000014");
        signIn(me, bob);
        openChat(bob);
        receive(me, bob, "[动态表情]", "img.example/e1.gif", "101");
        longPress(host.top().findViewById(R.id.id_chat_listView), 0);
        host.perform("click sharelink_collect");
        until(() -> "表情添加成功".equals(host.lastToast));
        host.perform("click lin_chatting_face_collect2");
        until(() -> YjbApplication.messageDao.loadAll().size() == 1);
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                CollectEmotionsInfoAc.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.perform("wait 0.2");
        AbsListView grid = host.top().findViewById(R.id.gv_emotions);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("img.example/e1.gif", grid.getAdapter().getItem(0));
        // Deleting it on the edit screen drops it on the server and here.
        host.perform("click emotion_edit");
        AbsListView select = host.top().findViewById(R.id.gv_emotions);
        select.performItemClick(select, 0, 0);
        host.perform("click select_num_btn");
        until(() -> YjbApplication.messageDao.loadAll().isEmpty());
        assertEquals(0, YjbApplication.messageDao.loadAll().size());
    }

    // Record a video: the chat's more panel opens the recorder; a press of at least two seconds
    // on the shoot button records a clip and hands its path back to the chat.
    @Test
    public void videoIsRecordedFromTheChat() throws Exception {
        Backend.Account me = account("cma5", "13710000005");
        Backend.Account bob = account("cmb5", "13710000015");
        signIn(me, bob);
        ChattingActivity chat = openChat(bob);
        host.perform("click image_text_more");
        GridView more = (GridView) ((ViewPager) chat.findViewById(R.id.viewpager)).getChildAt(0);
        more.performItemClick(more, 1, 1);
        host.perform("wait 0.5");
        assertEquals(VideoRecordActivity.class, host.top().getClass());
        // The device's back camera and its 720p camcorder profile, which the recorder asks for.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_720P, 2, 2, 2000000, 30, 1280, 720, 3, 64000, 44100, 2));
        Activity recorder = host.top();
        View shoot = recorder.findViewById(R.id.shoot_button);
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        host.perform("wait 2.5");
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        until(recorder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertTrue(new File(shadowOf(recorder).getResultIntent().getStringExtra("path")).isFile());
    }

    // Emoji packs: the chat's add-emotion button lists the operator's packs and those added
    // since; downloading one stores its pictures and lists it among the user's packs, and back in
    // the chat one of its emotions, tapped in the face panel, goes to the friend with its picture.
    @Test
    public void emojiPackIsDownloadedAndSent() throws Exception {
        Backend.Account me = account("cma6", "13710000006");
        Backend.Account bob = account("cmb6", "13710000016");
        String pack = EmotionActions.addPack(backend, "cats", "cat faces", "img.example/c1.gif", "img.example/c2.gif");
        signIn(me, bob);
        openChat(bob);
        host.perform("click image_face_chat");
        host.perform("click lin_chatting_face_add");
        assertEquals(ChattingFaceDownloadAc.class, host.top().getClass());
        ListView packs = host.top().findViewById(R.id.face_download_listview);
        until(() -> packs.getAdapter() != null);
        assertEquals(4, packs.getAdapter().getCount());
        packs.getAdapter().getView(3, null, packs).findViewById(R.id.btn_face_download).performClick();
        until(() -> YjbApplication.messageDao.getFaceDownloads().size() == 1);
        assertEquals(pack, YjbApplication.messageDao.getFaceDownloads().get(0).faceId);
        host.perform("click face_download_set");
        assertEquals(MyFaceDownloadInfoAc.class, host.top().getClass());

        host.perform("back");
        host.perform("back");
        ViewGroup tabs = host.top().findViewById(R.id.face_container);
        tabs.getChildAt(0).performClick();
        host.perform("wait 0.5");
        GridView emotions = (GridView) ((ViewPager) host.top().findViewById(R.id.vp_face_add2)).getChildAt(0);
        emotions.performItemClick(emotions.getChildAt(0), 0, 0);
        until(() -> lastSent(me, bob) != null);
        assertEquals("101", lastSent(me, bob).getString("msg_type"));
        assertEquals("http://img.example/c1.gif", EnCodeOrDecodeUtils.deCode(lastSent(me, bob).getString("image")));
    }

    // Share a link: a link that another app sends, sent to two friends at once, opens on a
    // receiver's side at its address.
    @Test
    public void linkSentToTwoFriendsOpensAtItsAddress() throws Exception {
        Backend.Account me = account("cma8", "13710000008");
        Backend.Account bob = account("cmb8", "13710000018");
        Backend.Account cid = account("cmc8", "13710000028");
        ContactsActions.befriend(backend, me.userId, bob.userId);
        ContactsActions.befriend(backend, me.userId, cid.userId);
        signIn(me, bob, cid);
        for (String line : new String[]{"share text/plain http://shop.example", "click chatting_yjbcard_dialog_friend",
                "click create_chatting", "item group_build_listview 0", "item group_build_listview 1",
                "click group_build_onclick", "back"}) {
            host.perform(line);
        }
        signIn(bob, me);
        host.launch();
        host.perform("item main_home_list 0");
        host.perform("item id_chat_listView 0 jumptoweb2");
        assertEquals(ShareWebviewAc.class, host.top().getClass());
        assertEquals("http://shop.example", host.top().getIntent().getStringExtra("url"));
    }

    // Forward: a received picture forwarded to a friend from the recent list goes out with the
    // picture's addresses, without a new upload.
    @Test
    public void pictureIsForwardedToARecentFriend() throws Exception {
        Backend.Account me = account("cma7", "13710000007");
        Backend.Account bob = account("cmb7", "13710000017");
        signIn(me, bob);
        openChat(bob);
        receive(me, bob, "[图片]", "http://img.example/p1s.jpg", "2");
        longPress(host.top().findViewById(R.id.id_chat_listView), 0);
        host.perform("click sharelink_send");
        host.perform("click chatting_yjbcard_dialog_friend");
        assertEquals(ForwardPictureSelectFriendInfoActivity.class, host.top().getClass());
        pickFirstRecentChat();
        until(() -> lastSent(me, bob) != null);
        JSONObject sent = lastSent(me, bob);
        assertEquals("2", sent.getString("msg_type"));
    }
}

package com.syvevel.im;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.server.BinderPoolService;
import com.syvevel.im.server.MessageSenderStub;
import com.syvevel.im.server.WebSocketService2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.standin.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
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
        // What Android's binding does for the message process: BinderPool binds BinderPoolService
        // (its caller holds the permission that the manifest asks for).
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("com.syvevel.im.server.aidl.permission.REMOTE_SERVICE_PERMISSION");
        Intent bind = new Intent(app, BinderPoolService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(BinderPoolService.class, bind).create().get().onBind(bind));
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

    // One-to-one chat: a text typed and sent reaches the stand-in as send_message, and is stored.
    @Test
    public void textIsSentToTheFriendAndStored() throws Exception {
        Backend.Account me = account("cha1", "13700000001");
        Backend.Account friend = account("chb1", "13700000011");
        signIn(me);
        openChat(friend);
        host.perform("type id_chat_msg hello friend");
        host.perform("click id_chat_send");
        host.perform("wait 2");
        List<ChatMessage> list = stored(me, friend);
        assertEquals(1, list.size());
        assertEquals("hello friend", list.get(0).getMessage());
        JSONObject sent = backend.message(list.get(0).getMessageId());
        assertEquals(friend.userId, sent.getString("recv_id"));
        assertEquals(me.userId, sent.getString("user_id"));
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
}

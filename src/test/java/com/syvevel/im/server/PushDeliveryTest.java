package com.syvevel.im.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.standin.StandinServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A text message from one logged-in user to another: sent through the message process
 * (MessageSenderStub), announced by the stand-in on the receiver's push channel and received
 * through WebSocketService2 and WsNoticeDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushDeliveryTest {
    private StandinServer server;

    @Before
    public void setUp() throws Exception {
        server = StandinServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        WebSocketService2.reconnect();
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private JSONObject signUp(ApiClient api, String name, String tel) throws Exception {
        api.getVerifyCode("86", tel, "1", "admin", "Android", "api/verify_code.php");
        api.register("86", name, "pw-" + name, "", tel, "AAAAA", server.getBackend().lastCode("86", tel), name,
                "Android", "api/user.php");
        return new JSONObject(api.login("1", "", name, "pw-" + name, "api/user.php"))
                .getJSONObject("return").getJSONObject("data");
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.met());
    }

    private static Intent broadcast(Application app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aTextMessageReachesTheOnlineReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiClient api = YjbApplication.getInstance().getBaiduPush();
        JSONObject alice = signUp(api, "alice", "13800000011");
        final JSONObject bob = signUp(api, "bob", "13800000012");
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setUserIdentifier(bob.getString("user_id"));
        sp.setUserId("bob");
        sp.setToken(bob.getString("token"));

        Robolectric.buildService(WebSocketService2.class, new Intent(app, WebSocketService2.class).setAction("WS.START"))
                .create().startCommand(0, 1);
        waitFor(() -> server.getBackend().isOnline(bob.optString("user_id")));

        new MessageSenderStub().sendMessage(alice.getString("user_id"), bob.getString("user_id"), 1, "hello bob",
                "", "", "1", "", "", "", "alice", "Android", "", null);
        waitFor(() -> broadcast(app, "901") != null);

        Intent notice = broadcast(app, "901");
        assertNotNull(notice);
        assertEquals(alice.getString("user_id"), notice.getStringExtra("recv_id"));
        JSONObject stored = server.getBackend().message(notice.getStringExtra("message_id"));
        assertEquals(bob.getString("user_id"), stored.getString("recv_id"));
    }

    // The service reports the push channel connected once it has opened (the card task switch
    // asks this before it sends).
    @Test
    public void theChannelReportsConnectedOnceOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final JSONObject carol = signUp(YjbApplication.getInstance().getBaiduPush(), "carol", "13800000013");
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setUserIdentifier(carol.getString("user_id"));
        sp.setUserId("carol");
        sp.setToken(carol.getString("token"));

        Robolectric.buildService(WebSocketService2.class, new Intent(app, WebSocketService2.class).setAction("WS.START"))
                .create().startCommand(0, 1);
        waitFor(() -> server.getBackend().isOnline(carol.optString("user_id")));
        assertTrue(WebSocketService2.isConnected());
    }

    // A stop that comes while the channel is still opening leaves no channel behind: the user
    // does not come online afterwards.
    @Test
    public void aStopWhileOpeningLeavesNoChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject dave = signUp(YjbApplication.getInstance().getBaiduPush(), "dave", "13800000014");
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setUserIdentifier(dave.getString("user_id"));
        sp.setUserId("dave");
        sp.setToken(dave.getString("token"));

        WebSocketService2 service = Robolectric.buildService(WebSocketService2.class,
                new Intent(app, WebSocketService2.class).setAction("WS.START")).create().startCommand(0, 1).get();
        service.onStartCommand(new Intent(app, WebSocketService2.class).setAction("WS.STOP"), 0, 2);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(server.getBackend().isOnline(dave.getString("user_id")));
    }
}

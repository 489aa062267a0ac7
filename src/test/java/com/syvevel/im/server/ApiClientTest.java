package com.syvevel.im.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.login.forgetpwd.SmsSender;
import com.syvevel.im.YjbApplication;
import com.syvevel.standin.Backend;
import com.syvevel.standin.StandinServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.http.PostRequestUtils;
import com.syvevel.im.tryant.request.VerifyCodeSender;
import com.syvevel.request.SendGroupMsgRequest;

/**
 * Account jobs through the real request path (ApiClient, PostRequestUtils, CurlUtils, YJBCrypt)
 * against the stand-in backend, which the app reaches as its HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ApiClientTest {
    private StandinServer server;
    private ApiClient api;

    @Before
    public void setUp() throws Exception {
        server = StandinServer.start(0);
        useServer(server);
        api = new ApiClient("POST", YjbApplication.SECRIT_KEY, YjbApplication.API_KEY);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static void useServer(StandinServer s) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s.getPort()));
    }

    private static JSONObject ret(String reply) throws Exception {
        return new JSONObject(reply).getJSONObject("return");
    }

    private String registerAlice() throws Exception {
        ret(api.getVerifyCode("86", "13800000001", "1", "admin", "Android", "api/verify_code.php"));
        String code = server.getBackend().lastCode("86", "13800000001");
        return api.register("86", "alice", "secret1", "alice@example.org", "13800000001", "AAAAA", code,
                "alice", "Android", "api/user.php");
    }

    @Test
    public void registersWithTheIssuedCodeAndLogsIn() throws Exception {
        JSONObject codeReply = new JSONObject(api.getVerifyCode("86", "13800000001", "1", "admin", "Android",
                "api/verify_code.php"));
        assertEquals("get_verify_code", codeReply.getString("action"));
        assertEquals("200", codeReply.getJSONObject("return").getString("code"));

        JSONObject registered = new JSONObject(registerAlice());
        assertEquals("register", registered.getString("action"));
        assertEquals("200", registered.getJSONObject("return").getString("code"));
        String userId = registered.getJSONObject("return").getJSONObject("data").getString("user_id");

        JSONObject login = ret(api.login("1", "", "alice", "secret1", "api/user.php"));
        assertEquals("200", login.getString("code"));
        assertEquals(userId, login.getJSONObject("data").getString("user_id"));
        assertEquals("alice", login.getJSONObject("data").getString("user_name"));
        assertFalse(login.getJSONObject("data").getString("token").isEmpty());
    }

    @Test
    public void refusesAWrongPasswordAndAWrongCode() throws Exception {
        ret(api.getVerifyCode("86", "13800000002", "1", "admin", "Android", "api/verify_code.php"));
        JSONObject badCode = ret(api.register("86", "bob", "pw", "", "13800000002", "AAAAA", "000000x",
                "bob", "Android", "api/user.php"));
        assertEquals("400", badCode.getString("code"));

        registerAlice();
        JSONObject refused = ret(api.login("1", "", "alice", "wrong", "api/user.php"));
        assertEquals("400", refused.getString("code"));
        assertEquals("密码错误", refused.getString("message"));
    }

    @Test
    public void anExpiredTokenAsksForANewLogin() throws Exception {
        server.stop();
        server = new StandinServer(0, new Backend(0, 600_000));
        useServer(server);
        registerAlice();
        String token = ret(api.login("1", "", "alice", "secret1", "api/user.php"))
                .getJSONObject("data").getString("token");

        JSONObject expired = ret(api.getUserData("alice", "alice", "1", token, "Android", "api/user.php"));

        assertEquals("601", expired.getString("code"));
        boolean relogin = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents()) {
            relogin |= "932".equals(intent.getAction());
        }
        assertTrue(relogin);
    }

    // An https address reaches the stand-in through its CONNECT tunnel, whose test certificate the
    // JVM trusts (-Djavax.net.ssl.trustStore at start).
    @Test
    public void anHttpsRequestIsAnsweredThroughTheTunnel() throws Exception {
        String[] reply = new String[1];
        VerifyCodeSender sender = new VerifyCodeSender("13800000007", "", "Android",
                "https://account.example/api/verify_code.php");
        sender.setSuccessListener(result -> reply[0] = result);
        sender.setErrorListener(result -> reply[0] = result);
        sender.send();
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("200", new JSONObject(reply[0]).getString("code"));
        assertEquals(6, server.getBackend().lastCode("86", "13800000007").length());
    }

    // A reset code whose post keeps failing (the host takes the connection and drops it) is
    // resent five times, then given up, not every 100 ms for ever.
    @Test
    public void aResetCodeThatCannotBeSentIsResentFiveTimes() throws Exception {
        server.stop();
        ServerSocket dropper = new ServerSocket(0);
        AtomicInteger posts = new AtomicInteger();
        new Thread(() -> {
            while (true) {
                try (Socket s = dropper.accept()) {
                    posts.incrementAndGet();
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
        System.setProperty("http.proxyPort", String.valueOf(dropper.getLocalPort()));
        new SmsSender("13800000008", "86", "code").send();
        for (int i = 0; i < 300 && posts.get() < 6; i++) {
            waitAResendDelay();
        }
        for (int i = 0; i < 20; i++) {
            waitAResendDelay();
        }
        dropper.close();
        assertEquals(6, posts.get());
    }

    @Test
    public void aFailedPostIsReportedAsSendError() throws Exception {
        server.stop();
        assertEquals(PostRequestUtils.ERROR_MESSAGE, api.getUserData("alice", "alice", "1", "", "Android",
                "api/user.php"));
    }

    // A group message whose post keeps failing is resent five times and then reported to the
    // sender as "sendError", not resent every 100 ms for ever.
    @Test
    public void aGroupMessageThatCannotBeSentIsReportedAsSendError() throws Exception {
        server.stop();
        String[] reply = new String[1];
        SendGroupMsgRequest request = new SendGroupMsgRequest("6", "hello", "alice", "api/group.php");
        request.setFailureCallback(result -> reply[0] = result);
        request.start();
        for (int i = 0; i < 300 && reply[0] == null; i++) {
            waitAResendDelay();
        }
        assertEquals("sendError", reply[0]);
    }

    /** A tenth of a second passes, on the wall clock for the posts and on the main looper's for the resends. */
    private static void waitAResendDelay() throws InterruptedException {
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}

package com.syvevel.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.SetUserWeiboPresenter;
import com.syvevel.im.view.SetUserWeiboView;
import com.syvevel.standin.StandinServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Binding a Weibo account (the card helper's bind screen): SetUserWeiboPresenter, SetUserWeiboImpl
 * and SetUserWeiboTask, as the screen joins them, posting set_user_weibo.
 */
@RunWith(RobolectricTestRunner.class)
public class SetUserWeiboTaskTest {

    private String loaded;
    private String failed;
    private Runnable stop;

    private final SetUserWeiboView view = new SetUserWeiboView() {
        @Override
        public void onWeiboSet(String result) {
            loaded = result;
        }

        @Override
        public void onSetWeiboFailed(String result) {
            failed = result;
        }
    };

    @After
    public void tearDown() throws Exception {
        if (stop != null) {
            stop.run();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private void bind() {
        new SetUserWeiboPresenter(view, "no-such-token", "", "", "10001", "Android", "api/user.php")
                .requestSetUserWeibo();
        for (int i = 0; i < 400 && loaded == null && failed == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void aRefusedBindingReachesTheScreenWithTheServersReply() throws Exception {
        final StandinServer server = StandinServer.start(0);
        stop = () -> {
            try {
                server.stop();
            } catch (Exception ignored) {
            }
        };
        useProxy(server.getPort());

        bind();

        assertNull(loaded);
        assertNotNull(failed);
        String code = JsonHelper.getString2(failed, "code");
        assertNotEquals("", code);
        assertNotEquals("200", code);
    }

    @Test
    public void aFailedPostIsSentSixTimesThenReportedAsSendError() throws Exception {
        final ServerSocket failing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final AtomicInteger posts = new AtomicInteger();
        Thread acceptor = new Thread(() -> {
            while (!failing.isClosed()) {
                try (Socket socket = failing.accept()) {
                    posts.incrementAndGet();
                    socket.getInputStream().read(new byte[8192]);
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception ignored) {
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        stop = () -> {
            try {
                failing.close();
            } catch (Exception ignored) {
            }
        };
        useProxy(failing.getLocalPort());

        bind();

        assertNull(loaded);
        assertEquals("sendError", failed);
        assertEquals(6, posts.get());
    }
}

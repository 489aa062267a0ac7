package com.syvevel.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvevel.daemon.service.GrayService;
import com.syvevel.im.server.IMpushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * The app process starts: YjbApplication.onCreate runs in the main process, makes what the app
 * reaches through it, and starts the push and keep-alive services.
 */
@RunWith(RobolectricTestRunner.class)
public class YjbApplicationTest {

    @Test
    public void theMainProcessStartsTheAppsHelpersAndServices() throws Exception {
        YjbApplication app = (YjbApplication) RuntimeEnvironment.getApplication();
        assertSame(app, YjbApplication.getInstance());
        assertNotNull(app.getBaiduPush());
        assertNotNull(app.getSpUtil());

        Set<String> started = new HashSet<String>();
        long deadline = System.currentTimeMillis() + 10000;
        while (started.size() < 2 && System.currentTimeMillis() < deadline) {
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                started.add(service.getComponent().getClassName());
            } else {
                Thread.sleep(50);
            }
        }
        assertTrue(started.toString(), started.contains(IMpushService.class.getName()));
        assertTrue(started.toString(), started.contains(GrayService.class.getName()));
    }
}

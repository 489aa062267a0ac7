package com.syvevel.im;

import com.syvevel.daemon.service.GrayService;

import org.robolectric.Shadows;

import android.content.Intent;

/**
 * The application as the tests run it (robolectric.properties): YjbApplication itself, whose
 * onCreate hands the rest of its start-up to a thread of its own that ends by starting the app's
 * services. A test goes on once that thread is through, so that no test's teardown pulls the
 * Android environment from under it (its crash handler would then end the test JVM).
 */
public class TestYjbApplication extends YjbApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !started(GrayService.class)) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean started(Class<?> service) {
        java.util.List<Intent> intents;
        try {
            intents = Shadows.shadowOf(this).getAllStartedServices();
        } catch (java.util.ConcurrentModificationException e) {
            return false; // the start-up thread was starting a service meanwhile: look again
        }
        for (Intent intent : intents) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}

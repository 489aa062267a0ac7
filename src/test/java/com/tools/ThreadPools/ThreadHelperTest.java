package com.tools.ThreadPools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreadHelperTest {

    private final List<String> events = new ArrayList<>();

    private AsyncTask<Void, Void, String> task(final String name) {
        return new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                synchronized (events) {
                    events.add("run " + name);
                }
                return name;
            }

            @Override
            protected void onPostExecute(String result) {
                synchronized (events) {
                    events.add("done " + result);
                }
            }
        };
    }

    private void waitFor(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                if (events.size() >= count) {
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    // A serial executor runs its tasks one after the other: each starts only once the one before
    // has delivered its result on the main thread.
    @Test
    public void serialTasksRunInTurn() throws InterruptedException {
        ThreadHelper.newSerialExecutor().addTask(task("a")).addTask(task("b")).addTask(task("c")).execute();
        waitFor(6);
        assertEquals("[run a, done a, run b, done b, run c, done c]", events.toString());
    }

    // A cancelled task delivers no result, and a serial executor goes on with the next task.
    @Test
    public void aCancelledTaskIsSkippedAndTheChainGoesOn() throws InterruptedException {
        AsyncTask<Void, Void, String> first = task("a");
        ThreadHelper.SerialExecutor executor = ThreadHelper.newSerialExecutor().addTask(first).addTask(task("b"));
        first.cancel(true);
        executor.execute();
        waitFor(2);
        synchronized (events) {
            assertEquals(false, events.contains("done a"));
            assertEquals("done b", events.get(events.size() - 1));
        }
    }
}

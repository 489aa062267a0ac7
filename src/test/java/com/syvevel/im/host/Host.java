package com.syvevel.im.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvevel.im.AppStart;
import com.syvevel.im.server.BinderPoolService;
import com.syvevel.standin.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: it launches AppStart under Robolectric, follows the activities and
 * services that the app starts, carries out user actions and prints each screen it reaches (the
 * activity and its visible texts, a dialog on top, the latest toast). Actions, one a line:
 *
 * <pre>
 *   type ID TEXT   puts TEXT into the view with id name ID
 *   click ID       clicks the view with id name ID (in a dialog on top, else on the screen)
 *   item ID N      clicks item N (from 0) of the list or grid with id name ID
 *   press ID N     long-presses item N (from 0) of the list with id name ID
 *   back           presses the back key
 *   network        announces that the device's network is up (the app then opens its push channel)
 *   wait SECONDS   lets the app run that long
 *   sms TEL        reads the last SMS code that the backend sent to TEL (zone 86); $SMS in later
 *                  lines stands for it
 *   account NAME TEL PASSWORD
 *                  registers another user at the backend (zone 86), for jobs that need two
 *   # ...          a comment
 * </pre>
 */
public class Host {

    private final PrintStream out;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Activity shown;
    private String shownText = "";
    /** The latest toast that a screen showed, or null. */
    public String lastToast;

    private final Backend backend;
    private String sms = "";

    public Host(PrintStream out, Backend backend) {
        this.out = out;
        this.backend = backend;
    }

    /** Starts AppStart as the launcher does and lets the app run until it rests. */
    public void launch() {
        // the device's data partition (Robolectric's StatFs knows none): 32 GB, 8 GB of it free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 2 << 20, 2 << 20);
        bindMessageService();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), AppStart.class.getName());
        open(AppStart.class, launch);
        settle();
    }

    /**
     * What Android's binding does for the message process: BinderPool binds BinderPoolService (its
     * caller holds the permission that the manifest asks for).
     */
    public static void bindMessageService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.syvevel.im.server.aidl.permission.REMOTE_SERVICE_PERMISSION");
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), BinderPoolService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(BinderPoolService.class, bind).create().get().onBind(bind));
    }

    /** Carries out one script line (a comment or an empty line does nothing). */
    public void perform(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        out.println("> " + line);
        try {
            act(line);
        } catch (Exception e) {
            out.println("! " + e);
        }
        settle();
    }

    private void act(String line) {
        String[] words = line.replace("$SMS", sms).split("\\s+", 3);
        switch (words[0]) {
            case "type":
                View field = find(words[1]);
                ((EditText) field).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                View view = find(words[1]);
                if (!view.performClick()) {
                    view.callOnClick();
                }
                break;
            case "item":
                if (find(words[1]) instanceof RecyclerView) {
                    RecyclerView list = (RecyclerView) find(words[1]);
                    list.measure(0, 0);
                    list.layout(0, 0, 480, 800);
                    list.findViewHolderForAdapterPosition(Integer.parseInt(words[2])).itemView.performClick();
                    break;
                }
                AdapterView<?> items = (AdapterView<?>) find(words[1]);
                int n = Integer.parseInt(words[2]);
                items.performItemClick(items.getChildAt(n - items.getFirstVisiblePosition()), n, items.getItemIdAtPosition(n));
                break;
            case "press":
                AdapterView<?> rows = (AdapterView<?>) find(words[1]);
                int row = Integer.parseInt(words[2]);
                View shown = rows.getChildAt(row - rows.getFirstVisiblePosition());
                rows.getOnItemLongClickListener().onItemLongClick(rows, shown != null ? shown
                        : rows.getAdapter().getView(row, null, rows), row, rows.getItemIdAtPosition(row));
                break;
            case "back":
                Activity top = top();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "network":
                // the device's network coming up, as Android announces it to the app's receivers
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "sms":
                sms = String.valueOf(backend.lastCode("86", words[1]));
                out.println("-- sms to " + words[1] + ": " + sms);
                break;
            case "account":
                String[] telAndPassword = words[2].split("\\s+");
                out.println("-- account " + words[1] + ": " + backend.createAccount(words[1], telAndPassword[1],
                        "86", telAndPassword[0], "").userId);
                break;
            case "wait":
                run(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    /** The view named ID in the dialog on top, or on the screen. */
    private View find(String idName) {
        Activity top = top();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View v = dialog.getWindow().getDecorView().findViewById(id);
            if (v != null) {
                return v;
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null) {
            return popup.getContentView().findViewById(id);
        }
        View v = top.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + top.getClass().getName());
        }
        return v;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(controller);
        controller.setup();
    }

    /** Lets the app run (its looper, its background tasks, the activities it starts) until it rests. */
    private void settle() {
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 10; i++) {
            boolean changed = run(Duration.ofMillis(100));
            quiet = changed || busy() ? 0 : quiet + 1;
        }
        print();
    }

    /** Background work of the app still running. */
    private static boolean busy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                || !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Runs the app's clock forward by the given time, in steps, following what it starts. */
    private boolean run(Duration time) {
        boolean changed = false;
        for (long t = 0; t < time.toMillis(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            changed |= follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return changed;
    }

    /** Starts what the app asked for and drops the activities that finished. */
    @SuppressWarnings("unchecked")
    private boolean follow() {
        boolean changed = false;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent service;
        while ((service = app.getNextStartedService()) != null) {
            changed = true;
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                out.println("-- service started: " + type.getName());
            } catch (Throwable e) {
                out.println("-- service " + service.getComponent() + " failed: " + e);
            }
        }
        Intent next;
        while ((next = app.getNextStartedActivity()) != null) {
            changed = true;
            if (next.getComponent() == null) {
                out.println("-- intent outside the app: " + next);
                continue;
            }
            try {
                open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
            } catch (Throwable e) {
                out.println("-- " + next.getComponent().getClassName() + " failed: " + e);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                changed = true;
                boolean wasTop = i == stack.size() - 1;
                ActivityController<? extends Activity> gone = stack.remove(i);
                if (!activity.isDestroyed()) {
                    gone.pause().stop().destroy();
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().start().resume();
                }
            }
        }
        return changed;
    }

    /** Prints the screen on top when it or its texts changed, with the latest toast. */
    private void print() {
        if (stack.isEmpty()) {
            out.println("== no screen left");
            return;
        }
        Activity top = top();
        StringBuilder texts = new StringBuilder();
        collect(top.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            texts.append("   [dialog]\n");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            texts.append("   toast: ").append(toast).append('\n');
            lastToast = toast;
            ShadowToast.reset();
        }
        if (top != shown || !texts.toString().equals(shownText)) {
            out.println("== screen: " + top.getClass().getName());
            out.print(texts);
            shown = top;
            shownText = texts.toString();
        }
    }

    private void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String name = view.getId() > 0 ? idName(view) : "";
            CharSequence text = tv.getText();
            if (text.length() == 0 && tv.getHint() != null) {
                texts.append("   ").append(name).append(" (").append(tv.getHint()).append(")\n");
            } else if (text.length() > 0) {
                texts.append("   ").append(name).append(' ').append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private String idName(View view) {
        try {
            return "[" + view.getResources().getResourceEntryName(view.getId()) + "]";
        } catch (Exception e) {
            return "";
        }
    }
}

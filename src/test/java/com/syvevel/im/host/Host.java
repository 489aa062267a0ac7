package com.syvevel.im.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvevel.im.AppStart;
import com.syvevel.im.module.yjq.service.CircleService;
import com.syvevel.im.server.BinderPoolService;
import com.syvevel.im.server.MessageSenderStub;
import com.syvevel.standin.Backend;
import com.syvevel.standin.CardActions;
import com.syvevel.standin.YjbActions;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: it launches AppStart under Robolectric, follows the activities and
 * services that the app starts, carries out user actions and prints each screen it reaches (the
 * activity and its visible texts, a dialog showing over it, the latest toast, also one with a view
 * of its own). As Android does, it binds each service that the app binds, lists the services it
 * started as running until they are stopped, keeps the running task's top activity in step with
 * the screen on top, hands a screen's result back to the screen that asked for it, delivers a
 * started screen's intent and a result parcelled (a copy, not the sender's object), gives the device
 * a call log, where a number that the app hands to the phone app is entered as a call, a media store
 * and contacts, a back camera and its recorder (the {@link Recorder}, which the host's robolectric.properties installs),
 * and, once {@link #wifi} gave the device Wi-Fi, joins a network in range that the app enables. As
 * a tap does, {@code type} and {@code click} give a text field focus; of the views with one id on a
 * pager's pages, an action takes the one on the page shown; a picture on screen with text drawn into
 * it (a check code, kept by {@link HostCanvas}) is printed with that text, as a user reads it.
 * README's start command runs the JVM in /, an app's working directory on a device (app/pom.xml's
 * profile start), where the app's relative paths resolve. Actions, one a line:
 *
 * <pre>
 *   type ID TEXT   puts TEXT into the view with id name ID (or into the first text field inside it),
 *                  the cursor after it
 *   click ID       clicks the view with id name ID (in a dialog on top, else on the screen); an
 *                  id name that the app lacks is Android's (an alert's button1, button2, button3)
 *   item ID N      clicks item N (from 0) of the list or grid with id name ID (or of the first
 *                  one inside it, as in a pager's page), else child N of that view group (a row
 *                  of tabs made in code)
 *                  ; picks tab N of a tab row (TabLayout)
 *   item ID N VIEW taps the view with id name VIEW in row N of that list or grid
 *   press ID N     long-presses item N (from 0) of the list with id name ID (or of the first one
 *                  inside it, as in a pull-to-refresh list); where the list leaves long-presses
 *                  to its rows, the row's own view that takes them
 *   back           presses the back key (a dialog showing over the screen takes it first)
 *   launch         opens AppStart again as the launcher does (after the last screen has closed,
 *                  the app starts afresh: a logged-in user goes straight to the main screen)
 *   picture [TEXT] answers the latest request for a result that went outside the app (the
 *                  gallery, the camera, the cropper) as the device's app does: a small picture (a
 *                  QR code holding TEXT where given) written to the file the request names (the
 *                  camera's and the cropper's output), else to the device's DCIM folder, returned
 *                  as the result's data (from the gallery, its media store address, whose row
 *                  gives the file), and as the bitmap "data" where the request asks for return-data
 *   scan TEXT      the camera of the code scanner on screen sees a QR code holding TEXT
 *   hold ID SECONDS
 *                  touches the view with id name ID, holds it for SECONDS and lifts the finger
 *   contact NAME TEL
 *                  adds a contact with that phone number to the device's contacts
 *   network        announces that the device's network is up (the app then opens its push channel)
 *   wait SECONDS   lets the app run that long
 *   sms TEL        reads the last SMS code that the backend sent to TEL (in any zone); $SMS in
 *                  later lines stands for it
 *   account NAME TEL PASSWORD
 *                  registers another user at the backend (zone 86), for jobs that need two
 *   share TYPE TEXT
 *                  another app's share sheet: TEXT (a text or link; for another TYPE, the file at
 *                  that path) goes as ACTION_SEND of TYPE to the app's screen that takes it
 *   review NAME pass|fail [REASON]
 *                  the operator's verdict on NAME's real-name details, as a person there gives it
 *   card NAME TEXT the card that NAME holds sends NAME the text, as the card device does
 *   $PICTURE       in a line, stands for the text last read from a picture on screen
 *   message NAME TO TEXT
 *                  the user NAME sends TEXT to the user TO from a phone of his own, through the
 *                  app's message sender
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
    /** The text last read from a picture on screen, for $PICTURE. */
    private String drawnText = "";

    /** The page that each web view on screen loaded last, fetched once it loaded it. */
    private final Map<WebView, String> pages = new WeakHashMap<>();
    /** The notifications printed already. */
    private final Set<Notification> notices = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The services that run (created by a binding or a start), under their class names. */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    /** The screens started for a result, with the request that started them. */
    private final Map<Activity, Request> requests = new IdentityHashMap<>();
    /** The latest request for a result that went outside the app, or null. */
    private Request outside;
    private int pictures;

    /** The Wi-Fi networks in range with the address of their DHCP server, empty without Wi-Fi. */
    private final Map<String, Integer> networks = new LinkedHashMap<>();
    private Pair<Integer, Boolean> enabled;

    /** A request for a result: the screen that asked and the intent that it sent. */
    private static final class Request {
        final Activity caller;
        final Intent intent;

        Request(Activity caller, Intent intent) {
            this.caller = caller;
            this.intent = intent;
        }
    }

    public Host(PrintStream out, Backend backend) {
        this.out = out;
        this.backend = backend;
    }

    /** Starts AppStart as the launcher does and lets the app run until it rests. */
    public void launch() {
        // the device's data partition (Robolectric's StatFs knows none): 32 GB, 8 GB of it free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 2 << 20, 2 << 20);
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
        Robolectric.buildContentProvider(DeviceStore.class).create(MediaStore.AUTHORITY);
        Robolectric.buildContentProvider(DeviceStore.class).create(ContactsContract.AUTHORITY);
        // the device's back camera, whose recorder has a 720p profile
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_720P,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 12000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 2, 48000));
        // the device's media player plays each sound the app gives it (a second long)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        bindServices();
        open(AppStart.class, launcher());
        settle();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), AppStart.class.getName());
    }

    /**
     * What Android's binding does for each service that the app binds (the message process's
     * BinderPoolService and the moments' CircleService, each bound by its own BinderPool, whose
     * caller holds the permission that the manifest asks for): each intent gets its own service's
     * binder, and the service runs from then on.
     */
    public void bindServices() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.syvevel.im.server.aidl.permission.REMOTE_SERVICE_PERMISSION");
        for (Class<? extends Service> type : List.of(BinderPoolService.class, CircleService.class)) {
            if (services.containsKey(type.getName())) {
                continue;
            }
            Intent bind = new Intent(RuntimeEnvironment.getApplication(), type);
            ServiceController<? extends Service> service = Robolectric.buildService(type, bind).create();
            services.put(type.getName(), service);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    bind.getComponent(), service.get().onBind(bind));
        }
        listServices();
    }

    /**
     * Gives the device Wi-Fi, as the card's pairing needs: it is connected to the network HOME, and
     * the card's hotspot HOTSPOT is in range. When the app enables a network in range, the device
     * joins it (a phone hotspot's DHCP server, which the card's is, has 192.168.43.1).
     */
    public void wifi(String home, String hotspot) {
        networks.put(home, (1 << 24) | (1 << 16) | (168 << 8) | 192);
        networks.put(hotspot, (1 << 24) | (43 << 16) | (168 << 8) | 192);
        List<ScanResult> inRange = new ArrayList<>();
        for (String ssid : networks.keySet()) {
            ScanResult network = new ScanResult();
            network.SSID = ssid;
            inRange.add(network);
        }
        shadowOf(wifiManager()).setScanResults(inRange);
        join(home);
    }

    private static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Connects the device to the network SSID and announces it, as Android does. */
    private void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = networks.get(ssid);
        shadowOf(wifiManager()).setDhcpInfo(dhcp);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(connected);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        out.println("-- wifi: joined " + ssid);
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

    private void act(String line) throws Exception {
        String[] words = line.replace("$SMS", sms).replace("$PICTURE", drawnText).split("\\s+", 3);
        switch (words[0]) {
            case "type":
                View field = find(words[1]);
                // a box around a text field (the six-digit pay password) takes the text in that field
                EditText text = firstInside(field, EditText.class);
                text.requestFocus(); // the tap that puts the cursor in the field gives it focus
                text.setText(words.length > 2 ? words[2] : "");
                text.setSelection(text.length());
                break;
            case "click":
                View view = find(words[1]);
                if (view instanceof EditText) {
                    view.requestFocus(); // a tap on a text field gives it focus
                }
                if (!view.performClick()) {
                    view.callOnClick();
                }
                break;
            case "item":
                if (words.length > 2 && words[2].contains(" ")) {
                    tapInRow(words[1], words[2].split("\\s+"));
                    break;
                }
                if (find(words[1]) instanceof TabLayout) {
                    ((TabLayout) find(words[1])).getTabAt(Integer.parseInt(words[2])).select(); // a tap on the tab
                    break;
                }
                if (find(words[1]) instanceof RecyclerView) {
                    RecyclerView list = (RecyclerView) find(words[1]);
                    list.measure(0, 0);
                    list.layout(0, 0, 480, 800);
                    list.findViewHolderForAdapterPosition(Integer.parseInt(words[2])).itemView.performClick();
                    break;
                }
                int n = Integer.parseInt(words[2]);
                AdapterView<?> items = firstInside(find(words[1]), AdapterView.class);
                if (items == null) {
                    ((ViewGroup) find(words[1])).getChildAt(n).performClick();
                    break;
                }
                View item = items.getChildAt(n - items.getFirstVisiblePosition());
                if (item == null) {
                    // a row that the host's small screen does not lay out, as the adapter makes it
                    item = items.getAdapter().getView(n, null, items);
                }
                // a tap lands on the row's own click listener where it has one
                if (!item.hasOnClickListeners() || !item.performClick()) {
                    items.performItemClick(item, n, items.getItemIdAtPosition(n));
                }
                break;
            case "press":
                AdapterView<?> rows = firstInside(find(words[1]), AdapterView.class);
                int row = Integer.parseInt(words[2]);
                View shown = row(rows, row);
                if (rows.getOnItemLongClickListener() == null) {
                    // a list that leaves long-presses to its rows: the row's view that takes them
                    firstLongClickable(shown).performLongClick();
                    break;
                }
                rows.getOnItemLongClickListener().onItemLongClick(rows, shown, row, rows.getItemIdAtPosition(row));
                break;
            case "back":
                // as on Android, the key goes to the dialog showing over the screen first
                Window.Callback top = dialog() != null ? dialog() : top();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "launch":
                open(AppStart.class, launcher());
                break;
            case "picture":
                picture(words.length > 1 ? line.substring(line.indexOf(' ') + 1).trim() : null);
                break;
            case "scan":
                scan(line.substring(line.indexOf(' ') + 1).trim());
                break;
            case "contact":
                contact(words[1], words[2]);
                break;
            case "hold":
                hold(find(words[1]), Double.parseDouble(words[2]));
                break;
            case "network":
                // the device's network coming up, as Android announces it to the app's receivers
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "sms":
                sms = String.valueOf(backend.lastCode(words[1]));
                out.println("-- sms to " + words[1] + ": " + sms);
                break;
            case "account":
                String[] telAndPassword = words[2].split("\\s+");
                out.println("-- account " + words[1] + ": " + backend.createAccount(words[1], telAndPassword[1],
                        "86", telAndPassword[0], "").userId);
                break;
            case "message":
                String[] toAndText = words[2].split("\\s+", 2);
                Backend.Account from = backend.findByName(words[1]);
                new MessageSenderStub().sendMessage(from.userId, backend.findByName(toAndText[0]).userId, 1, toAndText[1],
                        "", "", "1", "", "", "", from.userName, "Android", "", null);
                break;
            case "share":
                share(words[1], words.length > 2 ? words[2] : "");
                break;
            case "review":
                // the operator's verdict on the user's real-name details: "3" passes, "4" refuses with a reason
                String[] verdict = words[2].split("\\s+", 2);
                YjbActions.review(backend, words[1], "pass".equals(verdict[0]) ? "3" : "4",
                        verdict.length > 1 ? verdict[1] : "");
                out.println("-- operator: real name of " + words[1] + " " + verdict[0]);
                break;
            case "card":
                // the card device (not rebuilt) sends its holder a text through the backend
                CardActions.say(backend, words[1], words[2]);
                out.println("-- card of " + words[1] + ": " + words[2]);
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
            // Android's own ids, as an alert's buttons (button1, button2, button3) have
            id = top.getResources().getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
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
        // of the views with that id (a pager's pages each have their own), the one on the pages shown
        View shown = onShownPages(v) ? v : firstOnShownPages(top.getWindow().getDecorView(), id);
        return shown != null ? shown : v;
    }

    /** Whether VIEW lies on the current page of each pager around it (a pager lays its pages side by side). */
    private static boolean onShownPages(View view) {
        for (View page = view; page.getParent() instanceof View; page = (View) page.getParent()) {
            if (page.getParent() instanceof ViewPager) {
                ViewPager pager = (ViewPager) page.getParent();
                int step = page.getWidth() + pager.getPageMargin();
                if (step > 0 && (page.getLeft() - pager.getPaddingLeft()) / step != pager.getCurrentItem()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The first view with ID inside VIEW on the pages shown, or null. */
    private static View firstOnShownPages(View view, int id) {
        if (view.getId() == id && onShownPages(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = firstOnShownPages(((ViewGroup) view).getChildAt(i), id);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Row N (from 0) of the list or grid ITEMS as laid out, else as its adapter makes it. */
    private static View row(AdapterView<?> items, int n) {
        View row = items.getChildAt(n - items.getFirstVisiblePosition());
        return row != null ? row : items.getAdapter().getView(n, null, items);
    }

    /** VIEW, or the first view showing inside it that takes a long-press of its own, or null. */
    private static View firstLongClickable(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.isLongClickable()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = firstLongClickable(((ViewGroup) view).getChildAt(i));
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps the view with id name WORDS[1] in row WORDS[0] of the list or grid with id name LIST (or inside it). */
    private void tapInRow(String list, String[] words) {
        View row = row(firstInside(find(list), AdapterView.class), Integer.parseInt(words[0]));
        View view = row.findViewById(top().getResources().getIdentifier(words[1], "id", top().getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + words[1] + " in row " + words[0] + " of " + list);
        }
        view.performClick();
    }

    /**
     * Another app's share sheet: TEXT (a text or link; for another TYPE, the file at that path, by its media
     * store address) goes as ACTION_SEND of TYPE to the app's screen that takes it.
     */
    @SuppressWarnings("unchecked")
    private void share(String type, String text) throws ClassNotFoundException {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type);
        if (type.startsWith("text/")) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            // a file goes by its media store address, as the device's apps share it
            File file = new File(text);
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            row.put(MediaStore.MediaColumns.TITLE, file.getName());
            row.put(MediaStore.MediaColumns.MIME_TYPE, type);
            row.put(MediaStore.MediaColumns.SIZE, file.length());
            send.putExtra(Intent.EXTRA_STREAM, RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Files.getContentUri("external"), row));
        }
        ActivityInfo taker = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(send, 0).get(0).activityInfo;
        send.setClassName(taker.packageName, taker.name);
        out.println("-- share sheet: " + type + " to " + taker.name);
        open((Class<? extends Activity>) Class.forName(taker.name), send);
    }

    /** VIEW, or the first view of TYPE inside it, or null. */
    private static <T> T firstInside(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T inner = firstInside(((ViewGroup) view).getChildAt(i), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The latest dialog showing over the screen on top (its own, or one of the application's), or null. */
    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && !stack.isEmpty(); i--) {
            Dialog dialog = dialogs.get(i);
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && dialog.getWindow() != null && (owner == top() || !(owner instanceof Activity))) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Answers the latest outside request for a result with a picture file, as the device's
     * gallery, camera or cropper does: a picture holding a QR code of TEXT, or a plain one for
     * null. The gallery answers with the picture's address in the media store.
     */
    private void picture(String text) throws IOException, WriterException {
        if (outside == null) {
            throw new IllegalStateException("no request for a result went outside the app");
        }
        Request request = outside;
        outside = null;
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = output != null && "file".equals(output.getScheme()) ? new File(output.getPath())
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_" + (++pictures) + ".jpg");
        file.getParentFile().mkdirs();
        int side = text == null ? 64 : 300;
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        BitMatrix code = text == null ? null : code(text, side, side);
        for (int i = 0; code != null && i < side * side; i++) {
            bitmap.setPixel(i % side, i / side, code.get(i % side, i / side) ? Color.BLACK : Color.WHITE);
        }
        try (FileOutputStream picture = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, picture);
        }
        Intent result = new Intent().setData(List.of(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT).contains(request.intent.getAction())
                ? gallery(file) : Uri.fromFile(file));
        if (request.intent.getBooleanExtra("return-data", false)) {
            result.putExtra("data", bitmap);
        }
        out.println("-- picture " + result.getData() + (text != null ? " (a code: " + text + ")" : "") + " to "
                + request.caller.getClass().getName());
        shadowOf(request.caller).receiveResult(request.intent, Activity.RESULT_OK, parcelled(result));
    }

    /** Enters the picture FILE in the device's media store, as the gallery knows it, and gives its address there. */
    private static Uri gallery(File file) {
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DATA, file.getPath());
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        picture.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        picture.put(MediaStore.Images.Media.SIZE, file.length());
        picture.put(MediaStore.Images.Media.BUCKET_ID, file.getParent().hashCode());
        picture.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        picture.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        picture.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        picture.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
    }

    /** A QR code holding TEXT, in the middle of a white field of WIDTH x HEIGHT. */
    private static BitMatrix code(String text, int width, int height) throws WriterException {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, Map.of(EncodeHintType.CHARACTER_SET, "utf-8"));
    }

    /**
     * The camera of the scanner on screen sees a QR code holding TEXT: a preview frame (NV21, the
     * camera's preview size) showing it goes to the app as the camera's frames do.
     */
    private void scan(String text) throws WriterException {
        QRCodeView scanner = firstInside(top().getWindow().getDecorView(), QRCodeView.class);
        Camera camera = scanner != null ? ReflectionHelpers.getField(scanner, "camera") : null;
        if (camera == null) {
            throw new IllegalStateException("no camera of a scanner is open on " + top().getClass().getName());
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = code(text, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 16 : 235);
            }
        }
        out.println("-- camera sees a code: " + text);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * Holds VIEW down for SECONDS, as a finger does: touch down, the time passing (on the app's
     * clock and on the wall's, which the app's timers keep), touch up.
     */
    private void hold(View view, double seconds) {
        long down = SystemClock.uptimeMillis();
        long end = System.nanoTime() + (long) (seconds * 1e9);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        run(Duration.ofMillis((long) (seconds * 1000)));
        while (System.nanoTime() < end) {
            run(Duration.ofMillis(50));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Adds a contact NAME with the phone number PHONE to the device's contacts. */
    private void contact(String name, String phone) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        out.println("-- contacts: " + name + " " + phone);
    }

    /** INTENT as the screen it goes to gets it: parcelled across, a copy, as Android delivers it. */
    private static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, parcelled(intent));
        // the screen at the bottom of the app's screens is its task's root
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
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

    /**
     * Starts what the app asked for (a service that runs already gets the new start), stops the
     * services that were stopped, drops the activities that finished, handing their result to the
     * screen that asked for it, and joins the Wi-Fi network that the app enabled.
     */
    @SuppressWarnings("unchecked")
    private boolean follow() {
        boolean changed = false;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent service;
        while ((service = app.getNextStartedService()) != null) {
            changed = true;
            String name = service.getComponent().getClassName();
            try {
                ServiceController<? extends Service> running = services.get(name);
                if (running == null) {
                    running = Robolectric.buildService((Class<? extends Service>) Class.forName(name), service).create();
                    services.put(name, running);
                    out.println("-- service started: " + name);
                }
                running.withIntent(service).startCommand(0, ++startId);
                if (shadowOf(running.get()).isStoppedBySelf()) {
                    stopService(name); // before the next start, which makes the service afresh
                }
            } catch (Throwable e) {
                out.println("-- service " + service.getComponent() + " failed: " + e);
            }
        }
        while ((service = app.getNextStoppedService()) != null) {
            changed |= stopService(service.getComponent().getClassName());
        }
        for (Map.Entry<String, ServiceController<? extends Service>> running : new ArrayList<>(services.entrySet())) {
            if (shadowOf(running.getValue().get()).isStoppedBySelf()) {
                changed |= stopService(running.getKey());
            }
        }
        listServices();
        // the requests for a result among the starts, by their intents
        Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
        Intent next;
        // the pending starts oldest first, as a device opens them (the shadow hands the newest first)
        List<Intent> starts = new ArrayList<>();
        while (!starts.isEmpty() || startedActivities(app, starts)) {
            next = starts.remove(0);
            changed = true;
            ShadowActivity.IntentForResult forResult;
            while (!stack.isEmpty() && (forResult = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                requestCodes.put(forResult.intent, forResult.requestCode);
            }
            Integer requestCode = requestCodes.get(next);
            Request request = requestCode != null && requestCode >= 0 && !stack.isEmpty() ? new Request(top(), next) : null;
            if (next.getComponent() == null) {
                out.println("-- intent outside the app: " + next + (request != null ? " (for a result)" : ""));
                if ("tel".equals(next.getScheme()) && List.of(Intent.ACTION_VIEW, Intent.ACTION_CALL, Intent.ACTION_DIAL).contains(next.getAction())) {
                    call(next.getData().getSchemeSpecificPart());
                }
                if (request != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    outside = request;
                }
                continue;
            }
            try {
                open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
                if (request != null) {
                    requests.put(top(), request);
                }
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
                    stack.get(stack.size() - 1).restart().start();
                }
                Request request = requests.remove(activity);
                if (request != null && !request.caller.isDestroyed()) {
                    shadowOf(request.caller).receiveResult(request.intent, shadowOf(activity).getResultCode(),
                            parcelled(shadowOf(activity).getResultIntent()));
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).resume();
                }
                if (!stack.isEmpty()) {
                    shadowOf(stack.get(0).get()).setIsTaskRoot(true);
                }
            }
        }
        listTasks();
        if (!networks.isEmpty()) {
            changed |= followWifi();
        }
        return changed;
    }

    /** Lists the app's task with the screen on top for ActivityManager.getRunningTasks, as Android does. */
    private void listTasks() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).get().getComponentName();
            task.topActivity = top().getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        // the shadow empties and refills the one list that the app's threads read (a push checks the
        // screen on top from its socket's thread), so it is refilled only when the screens change
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (!describe(tasks).equals(describe(manager.getRunningTasks(Integer.MAX_VALUE)))) {
            shadowOf(manager).setTasks(tasks);
        }
    }

    private static String describe(List<ActivityManager.RunningTaskInfo> tasks) {
        StringBuilder out = new StringBuilder();
        for (ActivityManager.RunningTaskInfo task : tasks) {
            out.append(task.baseActivity).append(' ').append(task.topActivity).append(' ').append(task.numActivities).append(';');
        }
        return out.toString();
    }

    /** Enters an outgoing call to NUMBER in the device's call log, as the phone app does when it calls. */
    private void call(String number) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        call.put(CallLog.Calls.DURATION, 0);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        out.println("-- phone app: called " + number);
    }

    /** The device's call log (CallLog.Calls), its calls in a database in memory. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase calls;

        @Override
        public boolean onCreate() {
            calls = SQLiteDatabase.create(null);
            calls.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, date INTEGER,"
                    + " duration INTEGER, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return calls.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, calls.insert("calls", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return calls.update("calls", values, selection, selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return calls.delete("calls", selection, selectionArgs);
        }

        @Override
        public String getType(Uri uri) {
            return CallLog.Calls.CONTENT_TYPE;
        }
    }

    /**
     * The device's media store (MediaStore.Images: a row for each picture, with its file, which
     * the row's address opens) and its contacts (a phone number for each, as
     * ContactsContract.CommonDataKinds.Phone lists them), each in a table in memory.
     */
    public static class DeviceStore extends ContentProvider {
        private SQLiteDatabase rows;

        @Override
        public boolean onCreate() {
            rows = SQLiteDatabase.create(null);
            rows.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                    + " _size INTEGER, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER,"
                    + " datetaken INTEGER, width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0, title TEXT, album TEXT,"
                    + " artist TEXT, duration INTEGER)");
            rows.execSQL("CREATE TABLE phones (contact_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT,"
                    + " photo_id INTEGER DEFAULT 0)");
            return true;
        }

        private static String table(Uri uri) {
            return MediaStore.AUTHORITY.equals(uri.getAuthority()) ? "media" : "phones";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // a row's own address ends in its id (content://media/external/images/media/7)
            if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
            }
            return rows.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, rows.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return rows.update(table(uri), values, selection, selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return rows.delete(table(uri), selection, selectionArgs);
        }

        @Override
        public String getType(Uri uri) {
            return table(uri).equals("media") ? "image/jpeg" : ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor row = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (!row.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
    }

    /**
     * The device's recorder (the host runs' shadow of MediaRecorder): when it stops, it leaves a short
     * video where the app asked it to record, two seconds long, whose still frame the device's
     * media retriever gives (at its start and at its middle, where a thumbnail is taken).
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream video = new FileOutputStream(getOutputPath())) {
                // an MP4 file's first box
                video.write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 0, frame);
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 1000000, frame);
        }
    }

    /**
     * The device's Apache HTTP client (the host runs' shadow of httpclient 4.5's AbstractHttpClient,
     * which the host's robolectric.properties installs): as Android's bundled DefaultHttpClient does,
     * it routes its requests by the system's proxy settings (the default ProxySelector).
     */
    @Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
    public static class ApacheClient {
        @RealObject
        private AbstractHttpClient client;

        @Implementation
        protected HttpRoutePlanner createHttpRoutePlanner() {
            return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
        }
    }

    /** Adds the starts pending since the last call to starts, oldest first; whether there are any. */
    private static boolean startedActivities(ShadowApplication app, List<Intent> starts) {
        Intent start;
        while ((start = app.getNextStartedActivity()) != null) {
            starts.add(0, start);
        }
        return !starts.isEmpty();
    }

    /** Destroys the running service NAME, as Android does once it is stopped. */
    private boolean stopService(String name) {
        ServiceController<? extends Service> running = services.remove(name);
        if (running == null) {
            return false;
        }
        running.destroy();
        out.println("-- service stopped: " + name);
        return true;
    }

    /** Lists the running services for ActivityManager.getRunningServices, as Android does. */
    private void listServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
            info.started = true;
            running.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Joins the network in range that the app enabled. */
    private boolean followWifi() {
        WifiManager wifi = wifiManager();
        Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
        if (last == null || last == enabled) {
            return false;
        }
        enabled = last;
        for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
            String ssid = network.SSID.replace("\"", "");
            if (network.networkId == last.first && networks.containsKey(ssid)) {
                join(ssid);
                return true;
            }
        }
        return false;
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
        Dialog dialog = dialog();
        if (dialog != null) {
            texts.append("   [dialog]\n");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        Toast latest = ShadowToast.getLatestToast();
        if (toast == null && latest != null && latest.getView() != null) {
            // a toast with a view of its own shows the texts in it
            StringBuilder own = new StringBuilder();
            collect(latest.getView(), own);
            toast = own.toString().trim().replaceAll("\\s*\n\\s*", " ");
        }
        if (toast != null) {
            texts.append("   toast: ").append(toast).append('\n');
            lastToast = toast;
            ShadowToast.reset();
        }
        NotificationManager manager = (NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (title != null && notices.add(n)) {
                // a notification the app posted, as the shade shows it
                out.println("-- notification: " + title + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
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
        String page = view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
        if (page != null && page.startsWith("http") && !page.equals(pages.put((WebView) view, page))) {
            // a web view fetches the page it loads, through the device's proxy settings
            try {
                ((HttpURLConnection) new URL(page).openConnection()).getInputStream().close();
            } catch (IOException e) {
                out.println("-- page " + page + ": " + e);
            }
        }
        String drawn = view instanceof ImageView ? HostCanvas.textIn(((ImageView) view).getDrawable()) : null;
        if (drawn != null) {
            // the text drawn into a picture on screen (a check code), as a user reads it
            drawnText = drawn;
            texts.append("   ").append(view.getId() > 0 ? idName(view) : "").append(" picture: ").append(drawn)
                    .append('\n');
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

/*
 * Keeps one shared WebSocket connection to a push server inside an Android Service, driven by
 * start and stop intents. startService and stopService send ACTION_START or ACTION_STOP intents,
 * and onStartCommand routes them to startConnection or closeConnection. connect resolves the host
 * on a pool thread and opens the socket with the shared OkHttpClient. Its listener stores the
 * opened socket in the static webSocket field, sends a login message, notifies the registered
 * callbacks, and after a failure sleeps and calls connect again unless a stop was requested or the
 * network is down. The socket and its flags are static, so sendMessage, sendPing, sendLogin and
 * reconnect work without a service instance, and incoming text goes to WsNoticeDispatcher.
 */
package com.syvevel.im.server;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.evvirel.update.Update;
import com.syvevel.im.utils.NetworkUtils;
import com.log.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * websocket 连接 服务类
 */
public class WebSocketService2 extends Service {
    /**
     * Host resolved by ConnectTask; connect resolves PUSH_HOST instead.
     */
    public static final String HOST = "relay.example";
    public static final String PUSH_HOST = "relay.example";
    public static ConnectCallback callback;
    /**
     * 定义网络状态回调接口
     */
    public static NetworkStatusCallback statusCallback;
    /**
     * Invoked on every successful open in onOpen, after the login message has been sent and after
     * statusCallback.
     */
    public static CardTaskCallback cardTaskCallback;
    private static final String TAG = "WebSocketService2";

    /**
     * onStartCommand acts only on ACTION_START and ACTION_STOP; any other action, or a null
     * intent, does nothing there.
     */
    private static final String ACTION_START = "WS.START";
    private static final String ACTION_STOP = "WS.STOP";
    private static final String ACTION_KEEP_ALIVE = "WS.KEEP_ALIVE";
    private static final String ACTION_RECONNECT = "WS.RECONNECT";
    private static final String FALLBACK_IP = "203.0.113.10";
    private static final String FALLBACK_HOST = "relay.example";
    private static final int PORT = 8080;
    private static final String URL_FORMAT = "ws://%s:%d/";
    private static final String ACTION_RESTART_SERVICE = "action.restart_service";
    // variables
    private static SharePreferenceUtil spUtil;
    /**
     * When false, connect looks up PUSH_HOST by DNS and puts the numeric address into the URL;
     * when true, the host name goes into the URL as is and OkHttp resolves it.
     */
    private static boolean useFixedHost = false;
    /**
     * One client is shared by every connect, reconnect and ConnectTask, so all sockets reuse its
     * dispatcher and connection pool.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder().build();
    /**
     * Holds a socket only after onOpen accepted it; it is null before the first open, after
     * onClosing, and after closeConnection or reconnect, and while it is null sendMessage drops
     * messages without any broadcast.
     */
    private static WebSocket webSocket = null;
    /**
     * Set true in connect's onOpen and false in onClosing and onFailure; volatile because those
     * callbacks run on OkHttp threads while isConnected may be read from any thread.
     */
    private static volatile Boolean connected = false;
    /**
     * Set by closeConnection and cleared by startConnection; onOpen checks it to close a socket
     * that finishes opening after a stop, and connect's onFailure checks it to skip the retry.
     */
    private static volatile boolean stopRequested = false;
    private static boolean pendingFlag = false;
    private boolean started = false;
    private NotificationManager notificationManager;
    private ConnectivityManager connectivityManager;
    private Update updater;
    /**
     * 广播接收器
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A missing network info extra counts as disconnected.
            boolean connected = info != null && info.isConnected();
            Logger.print(TAG, "Connectivity changed: connected=" + connected);
            Logger.print("WebSocketService2", "收到网络连接状态改变的广播: connected=" + connected);
            if (connected) {
                Logger.print(TAG, "重新连接WS!");
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers talk to the service through start intents and the
        // static methods.
        return null;
    }

    public static void setConnectCallback(ConnectCallback callback) {
        WebSocketService2.callback = callback;
    }


    /**
     * Each start intent makes onStartCommand call startConnection, which begins a new connect
     * whether or not a socket is already open.
     */
    public static void startService(Context context) {
        Logger.print(TAG, "启动WS Service");
        Intent intent = new Intent(context, WebSocketService2.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }

    /**
     * Delivered through startService rather than Context.stopService so that onStartCommand can
     * close the socket before calling stopSelf.
     */
    public static void stopService(Context context) {
        Logger.print(TAG, "停止WS Service");
        Intent intent = new Intent(context, WebSocketService2.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cached in a static field from the application object, so the application must be created
        // before the service.
        spUtil = YjbApplication.getInstance().getSpUtil();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Log.d(TAG, "----------WS Service Create------------------");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && intent.getAction() != null) {

                // Stop closes the socket first so stopRequested is set before stopSelf, which
                // keeps onFailure from scheduling a new connect.
                if (intent.getAction().equals(ACTION_STOP)) {
                    // 停止服务
                    Logger.print(TAG, "WS STOP.");
                    closeConnection();
                    stopSelf();
                } else if (intent.getAction().equals(ACTION_START)) {
                    // 启动服务
                    Logger.print(TAG, "WS START.");
                    startConnection();
                }
            }
        } catch (Exception e) {
            // Any exception from handling the intent is logged and swallowed, so the service still
            // returns a start mode.
            Logger.print(TAG, "Service started with intent=" + e);
        }
        // The superclass supplies the default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Closing here also sets stopRequested, so a socket still opening is closed in onOpen
        // instead of being kept.
        closeConnection();
        super.onDestroy();
        Log.d(TAG, "Service Destroy");
    }

    /**
     * connect to websocket
     */
    private synchronized void startConnection() {
        Logger.print(TAG, "ws2尝试启动ws服务");
        stopRequested = false;
        connect();
    }

    /**
     * disconnect websocket
     */
    private synchronized void closeConnection() {
        // Takes the class lock that onOpen also takes, so a socket is either stored before this
        // runs and closed here, or onOpen sees the stop flag and closes it itself.
        synchronized (WebSocketService2.class) {
            stopRequested = true;
            if (webSocket != null) {
                // 1000 is the normal closure status code from the WebSocket protocol.
                webSocket.close(1000, "Normal connection closure");
                webSocket = null;
            }
        }
    }

    /**
     * connect to server
     */
    private static void connect() {
        // The work runs on a pool thread because the DNS lookup below blocks and Android forbids
        // network calls on the main thread.
        ThreadPoolUtils.submitQuietly(new Runnable() {
            @Override
            public void run() {
                try {
                    String formatted;
                    if (!useFixedHost) {
                        String ip = "";
                        try {
                            Logger.print(TAG, "ws2  ===========" + PUSH_HOST);
                            // Blocking lookup; when it fails the host name itself is used, leaving
                            // resolution to OkHttp.
                            InetAddress Address = InetAddress.getByName(PUSH_HOST);
                            ip = Address.getHostAddress();
                            Logger.print(TAG, "ws2ip===========" + ip);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                            ip = PUSH_HOST;
                            Logger.print(TAG, "ws2获取ip===========" + e.toString());
                        }
                        // Locale.US keeps the port digits ASCII regardless of the device locale.
                        formatted = String.format(Locale.US, URL_FORMAT, ip, PORT);
                        Logger.print(TAG, "ws 地址===========" + formatted);
                    } else {
                        formatted = String.format(Locale.US, URL_FORMAT, PUSH_HOST, PORT);
                    }
                    Request request = new Request.Builder().url(formatted).build();
                    // newWebSocket returns at once and the returned socket is not kept; the socket
                    // is stored only when onOpen fires on an OkHttp thread.
                    httpClient.newWebSocket(request, new WebSocketListener() {
                        @Override
                        public void onClosed(WebSocket webSocket, int code, String reason) {
                            super.onClosed(webSocket, code, reason);
                            Logger.print(TAG, "ws2 onClosed  code=" + code + "reason=" + reason);
                            Logger.print(TAG, "ws2 关闭  ");
                            // Waits 5 seconds on the listener thread before checking the network,
                            // so the broadcast below is delayed by that much.
                            SystemClock.sleep(5000);
                            // While isHotPoint is true the closed socket is left alone and nothing
                            // is broadcast.
                            if (YjbApplication.getInstance().isHotPoint) {
                                Logger.print(TAG, "ws2 onClosed  初始化卡 -----停止重连推送服务器");
                            } else {
                                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                    Logger.print(TAG, "ws2 有网络----发送ws关闭广播 ");
                                    Intent intent = new Intent();
                                    // Broadcasts the "933" action only when a network is
                                    // available; this callback does not reconnect by itself.
                                    intent.setAction("933");
                                    YjbApplication.getInstance().sendBroadcast(intent);
                                } else {
                                    Logger.print(TAG, "ws2 无网络-------========不发送ws关闭广播 ");
                                }
                            }
                        }

                        @Override
                        public void onClosing(WebSocket webSocket, int code, String reason) {
                            super.onClosing(webSocket, code, reason);
                            Logger.print(TAG, "ws2 onClosing  code=" + code + "reason=" + reason);
                            Logger.print(TAG, "ws2 onClosing  null=mWebSocket--------------->" + (WebSocketService2.webSocket == null));
                            Logger.print(TAG, "ws2 onClosing  webSocket=mWebSocket--------------->" + (WebSocketService2.webSocket == webSocket));
                            Logger.print(TAG, "========ws2 准备关闭");
                            // Marks the link down, replies on the stored socket with the same code
                            // and reason to finish the closing handshake, then drops the reference
                            // so sendMessage stops using it.
                            connected = false;
                            if (WebSocketService2.webSocket != null) {
                                WebSocketService2.webSocket.close(code, reason);
                                WebSocketService2.webSocket = null;
                            }
                        }

                        @Override
                        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                            super.onFailure(webSocket, t, response);
                            connected = false;
                            Logger.print(TAG, "ws2 onFailure  Throwable=" + t + "response=" + response);
                            Logger.print(TAG, "ws2 关闭重连 webSocket==null " + (webSocket == null));
                            // disconnect websocket
                            webSocket.cancel();

                            // try to reconnect
                            Logger.print(TAG, "ws2     发起重连" );
                            // This 10 second sleep is the retry delay and blocks the listener
                            // thread meanwhile.
                            SystemClock.sleep(10000);
                            if (YjbApplication.getInstance().isHotPoint) {
                                Logger.print(TAG, "ws2 onFailure  初始化卡 -----停止重连推送服务器");
                            } else {
                                // Each retry submits a fresh connect task, so retries repeat
                                // roughly every 10 seconds plus connect time until a socket opens,
                                // the network drops or a stop is requested.
                                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && !stopRequested) {
                                    Logger.print(TAG, "ws2    有网络 发起重连");
                                    connect();
                                } else {
                                    Logger.print(TAG, "-------------ws2 onFailure-------------   无网络 不发起重连");
                                }
                                // Status 2 is reported whether or not a retry was scheduled, but
                                // not while isHotPoint is true.
                                if (null != statusCallback) {
                                    Logger.print(TAG, "ws2 onFailure   网络提示回调");
                                    statusCallback.onStatusChanged(2);
                                }
                            }
                        }

                        @Override
                        public void onMessage(WebSocket webSocket, String text) {
                            super.onMessage(webSocket, text);
                            Logger.print(TAG, "ws2 onMessage from server  text=" + text);
                            dispatchMessage(text);
                        }

                        @Override
                        public void onOpen(WebSocket webSocket, Response response) {
                            super.onOpen(webSocket, response);
                            synchronized (WebSocketService2.class) {
                                // A socket opening after closeConnection is closed at once and
                                // never stored, so no login is sent on it.
                                if (stopRequested) {
                                    webSocket.close(1000, "Normal connection closure");
                                    return;
                                }
                                WebSocketService2.webSocket = webSocket;
                            }
                            // The field is assigned under the lock before sendLogin runs, which
                            // matters because sendMessage drops messages while webSocket is null.
                            connected = true;
                            sendLogin();
                            Logger.print(TAG, "ws2 onOpen   response=" + response);
                            if (null != statusCallback) {
                                Logger.print(TAG, "ws2 onOpen   离线消息获取回调");
                                // Status 1 is reported after the login message has been queued.
                                statusCallback.onStatusChanged(1);
                            }
                            if (null != cardTaskCallback) {
                                Logger.print(TAG, "ws2 onOpen   卡任务信息获取回调");
                                cardTaskCallback.onCardTask();
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.print(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });

    }

    public static void setStatusCallback(NetworkStatusCallback callback) {
        WebSocketService2.statusCallback = callback;
    }

    public static void setCardTaskCallback(CardTaskCallback callback) {
        WebSocketService2.cardTaskCallback = callback;
    }

    /**
     * dispatch message to {@link WsNoticeDispatcher#dispatchWsMessage}
     *
     * @param message text received from the server
     */
    private static void dispatchMessage(String message) {
        try {
            // Exceptions from the dispatcher are logged here so they do not propagate into the
            // OkHttp listener thread.
            WsNoticeDispatcher.dispatchWsMessage(message);
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        }
    }

    /**
     * send message through websocket
     *
     * @param message text to be sent by websocket. If websocket disconnected, then fails.
     */
    public static void sendMessage(String message) {
        try {
            if (webSocket != null) {
                // OkHttp's send returns false when the socket is closing or closed or its outbound
                // queue is full, and true only means the message was queued.
                final boolean status = webSocket.send(message);
                if (!status) {
                    Logger.print(TAG, "ws 发送失败....发送失败广播111");
                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                        // Sleeps 200 ms on the caller's thread before broadcasting, so callers on
                        // the main thread block that long.
                        SystemClock.sleep(200);
                        Logger.print(TAG, "ws 发送失败....发送失败广播");
                        if (YjbApplication.getInstance().isHotPoint) {
                            Logger.print(TAG, "初始化卡 停止重连推送服务器");
                        } else {
                            Intent intent = new Intent();
                            // The "934" broadcast goes out only when a network is available and
                            // isHotPoint is false.
                            intent.setAction("934");
                            YjbApplication.getInstance().sendBroadcast(intent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        }
    }

    /**
     * sending login when websocket connected
     */
    public static void sendLogin() {
        // With user identifier "abc" the message sent is {"YJB_login":["abc"]}.
        final StringBuilder text = new StringBuilder();
        final JSONArray array = new JSONArray();
        final JSONObject object = new JSONObject();
        try {
            array.put(YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            object.put("YJB_login", array);
            text.append(String.valueOf(object));
            // Goes through sendMessage, so the login is dropped silently if no socket has been
            // stored yet.
            sendMessage(text.toString());
            Logger.print(TAG, " WS Login2--()");
        } catch (JSONException e) {
            Logger.print(TAG, "WS Login2() error" + e.toString());
        }
    }

    /**
     * get connection status
     *
     * @return connected or not
     */
    public static boolean isConnected() {
        // Auto-unboxes the volatile Boolean; it only reflects what the connect listener last
        // recorded.
        return connected;
    }

    /**
     * ping
     */
    public static void sendPing() {
        try {
            final JSONObject object = new JSONObject();
            // With user identifier "abc" the sent text is {"0xff":"abc"}; the key is written as
            // this literal string.
            object.put("0xff", YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            Logger.print(TAG, object.toString());
            sendMessage(object.toString());
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        }
    }

    /**
     * reconnect
     */
    public static synchronized void reconnect() {
        try {
            if (webSocket != null) {
                webSocket.close(1000, "Normal connection closure");
                webSocket = null;
            }
            connect();
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        }
    }

    /**
     * AsyncTask that opens a socket the same way as connect, but resolves HOST instead of
     * PUSH_HOST.
     */
    private class ConnectTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String formatted;
                if (!useFixedHost) {
                    String ip = "";
                    try {
                        InetAddress Address = InetAddress.getByName(HOST);
                        ip = Address.getHostAddress();
                        Logger.print(TAG, "ws2ip===========" + ip);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        ip = HOST;
                        Logger.print(TAG, "ws2获取ip===========" + e.toString());
                    }
                    formatted = String.format(Locale.US, URL_FORMAT, ip, PORT);
                    Logger.print(TAG, "ws 地址===========" + formatted);
                } else {
                    // With useFixedHost true the URL uses PUSH_HOST, not HOST.
                    formatted = String.format(Locale.US, URL_FORMAT, PUSH_HOST, PORT);
                }
                Request request = new Request.Builder().url(formatted).build();
                httpClient.newWebSocket(request, new WebSocketListener() {
                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        super.onClosed(webSocket, code, reason);
                        Logger.print(TAG, "ws2 onClosed  code=" + code + "reason=" + reason);
                        Logger.print(TAG, "ws2 关闭  ");
                        SystemClock.sleep(5000);
                        if (YjbApplication.getInstance().isHotPoint) {
                            Logger.print(TAG, "ws2 onClosed  初始化卡 -----停止重连推送服务器");
                        } else {
                            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                Logger.print(TAG, "有网络  ws 关闭广播发送  ");
                                Intent intent = new Intent();
                                intent.setAction("933");
                                YjbApplication.getInstance().sendBroadcast(intent);
                            } else {
                                Logger.print(TAG, "无有网络  ws 关闭广播   不发送  ");
                            }
                        }
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        super.onClosing(webSocket, code, reason);
                        Logger.print(TAG, "ws2 onClosing  code=" + code + "reason=" + reason);
                        Logger.print(TAG, "ws2 onClosing  null=mWebSocket--------------->" + (WebSocketService2.webSocket == null));
                        Logger.print(TAG, "ws2 onClosing  webSocket=mWebSocket--------------->" + (WebSocketService2.webSocket == webSocket));
                        Logger.print(TAG, "========ws2 准备关闭");
                        // Unlike connect's listener, this closing callback does not change
                        // connected.
                        if (WebSocketService2.webSocket != null) {
                            WebSocketService2.webSocket.close(code, reason);
                            WebSocketService2.webSocket = null;
                        }
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        super.onFailure(webSocket, t, response);
                        connected = false;
                        Logger.print(TAG, "ws2 onFailure  Throwable=" + t + "response=" + response);
                        Logger.print(TAG, "ws2 关闭重连 webSocket==null " + (webSocket == null));
                        // disconnect websocket
                        webSocket.cancel();

                        // try to reconnect
                        Logger.print(TAG, "ws2     发起重连" );
                        SystemClock.sleep(10000);
                        if (YjbApplication.getInstance().isHotPoint) {
                            Logger.print(TAG, "ws2 onFailure  初始化卡 -----停止重连推送服务器");
                        } else {
                            // Retries through the static connect whenever a network is available,
                            // without checking stopRequested.
                            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                Logger.print(TAG, "ws2    有网络 发起重连");
                                connect();
                            } else {
                                Logger.print(TAG, "-------------ws2 onFailure-------------   无网络 不发起重连");
                            }
                            if (null != statusCallback) {
                                Logger.print(TAG, "ws2 onFailure   网络提示回调");
                                statusCallback.onStatusChanged(2);
                            }
                        }
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        super.onMessage(webSocket, text);
                        Logger.print(TAG, "ws2 onMessage from server  text=" + text);
                        dispatchMessage(text);
                    }

                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        super.onOpen(webSocket, response);
                        // Stores the socket without checking stopRequested and without setting
                        // connected, then sends the login message on it.
                        WebSocketService2.webSocket = webSocket;
                        sendLogin();
                        Logger.print(TAG, "ws2 onOpen   response=" + response);
                        if (null != statusCallback) {
                            Logger.print(TAG, "ws2 onOpen   离线消息获取回调");
                            statusCallback.onStatusChanged(1);
                        }
                        if (null != cardTaskCallback) {
                            Logger.print(TAG, "ws2 onOpen   卡任务信息获取回调");
                            cardTaskCallback.onCardTask();
                        }
                    }
                });
            } catch (Exception e) {
                Logger.print(TAG, e.toString());
            }
            return null;
        }
    }

    /**
     * Called from OkHttp listener threads, so implementations that touch the UI must switch to the
     * main thread themselves.
     */
    public interface NetworkStatusCallback {
        /**
         * 网络连接状态 1 已连接 2 连接失败
         */
        void onStatusChanged(int status);
    }

    /**
     * Fired once per successful open in either listener, after the login message and the status
     * callback.
     */
    public interface CardTaskCallback {
        void onCardTask();
    }

    public interface ConnectCallback {
        void onConnect();
    }
}

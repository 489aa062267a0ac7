/*
 * Walks a phone through handing Wi-Fi and account credentials to a device that broadcasts its own
 * hotspot. After the push service is stopped and the WebSocket drops, a chain of delayed Runnables
 * on handler turns Wi-Fi on, adds the hotspot network, checks the joined SSID and the DHCP
 * gateway, and opens a ServerSession carrying the credentials as JSON. Session messages reach
 * resultHandler, where each prompt code sets currentStep and prefills the edit box. Pressing OK
 * then sends the prefixed text for that step. Leaving by the back key, the back icon or the final
 * step schedules finishTask, which reopens Wi-Fi, restarts push and returns to the main screen.
 */
package com.belvezo.init;

import static com.belvezo.init.PairConstants.*;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.obnotix.reporter.LogcatReporter;
import com.session.ServerSession;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.PushManager;
import com.syvevel.im.server.WebSocketService2;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.newpage.MainActivity2;

import org.json.JSONException;
import org.json.JSONObject;

public class PairConsoleActivity extends Activity implements View.OnClickListener,LogListener, ResultListener {
    private static final String TAG = "PairConsoleActivity";
    private Context appContext;
    private LogcatReporter logcatHelper = null;
    /**
     * Main-thread Handler that carries the whole delayed connection chain; onDestroy clears
     * everything queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Created in onCreate and handed to ServerSession, so session messages are handled on the main
     * thread.
     */
    private Handler resultHandler = null;

    private ServerSession pairWorker = null;
    private ServerSession serverSession = null;

    LogListener logListener = null;
    private WifiAdmin wifiAdmin;
    private WifiManager wifiManager; // 定义WifiManager对象

    private TextView contentView;
    EditText contentEdit;
    Button okButton;
    ImageView backIcon;
    private String inputText; // 接收文本框接收的字符
    SharePreferenceUtil spUtil;
    LoadingDialog2 utilHelper;

    TextView ssidView;
    TextView pwdView;
    TextView machineCodeView;

    String wifiSsid;
    String wifiPassword;
    String machineCode;
    String loginPassword;
    String tradePassword;
    String hotspotSsid;

    ImageView statusIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//常亮
        // requestWindowFeature must be called before setContentView, which is why it comes ahead
        // of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.pair_console);
        // bindViews has to run first because readIntentExtras writes the extras into the bound
        // views.
        bindViews();
        readIntentExtras();

        appContext = getApplicationContext();
        spUtil = YjbApplication.getInstance().getSpUtil();

        logcatHelper = YjbApplication.getInstance().getLogcatHelper();
        // 开始记录logcat日志
        logcatHelper.startLogging();

        setupTextWatcher();

        serverSession = null;

        appendLog(getResources().getString(R.string.wait_moment));
        // resultHandler must exist before sendConfigTask hands it to ServerSession; the chain
        // started next only reaches that step after several long delays.
        createResultHandler();

        startWifiSetup();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        backIcon = (ImageView) findViewById(R.id.yjb_card_helper_back);
        ssidView = (TextView) findViewById(R.id.get_wifi_ssid);
        pwdView = (TextView) findViewById(R.id.get_wifi_psd);
        machineCodeView = (TextView) findViewById(R.id.get_machine_code);
        contentView = (TextView) findViewById(R.id.content);

        contentEdit = (EditText) findViewById(R.id.edit_content);
        okButton = (Button) findViewById(R.id.btn_ok);

        backIcon.setClickable(true);
        backIcon.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * 读取上个页面传递过来的消息
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        wifiSsid = intent.getStringExtra("WIFI_SSID");
        wifiPassword = intent.getStringExtra("WIFI_PSD");
        machineCode = intent.getStringExtra("MACHINE_CODE");
        loginPassword = intent.getStringExtra("LOGIN_PWD");
        tradePassword = intent.getStringExtra("DEAL_PWD");
        Logger.debug(TAG, "mWifiSSID=" + wifiSsid);
        // The passwords are masked in the log, while the SSID and the machine code are logged in
        // full.
        Logger.debug(TAG, "mWifiPwd=******");
        Logger.debug(TAG, "mCardNum=" + machineCode);
        Logger.debug(TAG, "mLoginPwd=******");
        Logger.debug(TAG, "mTradePwd=******");

        ssidView.setText(wifiSsid);
        pwdView.setText(wifiPassword);
        machineCodeView.setText(machineCode);

        // Example: machine code "A1" gives "YJBWA1". If the MACHINE_CODE extra is absent, the
        // concatenation appends the text "null".
        hotspotSsid = HOTSPOT_PREFIX + machineCode;
        Logger.debug(TAG,"热点名称=" + hotspotSsid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yjb_card_helper_back:
                PushManager.startPushService(YjbApplication.getInstance(), EMPTY_TEXT, EMPTY_TEXT);
                closeWifi2();
                // Removing before posting keeps repeated taps from queuing more than one finish.
                handler.removeCallbacks(finishTask);
                handler.postDelayed(finishTask, 5000L);
                break;
            case R.id.btn_ok:
                if (!TextUtils.isEmpty(inputText)) {
                    Logger.debug(TAG, "text1 length=" + inputText.length());
                    handleInput(inputText);
                    
                    // Clearing the box fires the watcher, which empties inputText and disables OK
                    // until the next prompt prefills the box.
                    contentEdit.setText(BLANK_TEXT);
                    setResult(RESULT_OK, getIntent());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 监听输入框内容，更新OK按钮的状态
     */
    private void setupTextWatcher() {
        //根据EditView内容的变化设置OK按钮的状态
        contentEdit.addTextChangedListener(new TextWatcher() {
            // 内容改变前执行
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // TextView内容发生改变的时候执行方法
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText from handleCommand, so a prefilled value
                // enables OK without any typing.
                inputText = contentEdit.getText().toString().trim();//trim去掉前后空格
                // Removes CR and LF anywhere in the text, after the ends have been trimmed.
                inputText = inputText.replaceAll("\r|\n", BLANK_TEXT);// 去掉换行
                Logger.debug(TAG, "确认发送 length=" + inputText.length());
                if (TextUtils.isEmpty(inputText)) {
                    okButton.setBackgroundResource(R.drawable.btn_gray_normal);
                    okButton.setEnabled(false);
                } else {
                    okButton.setBackgroundResource(R.drawable.btn_onclick_orange);
                    okButton.setEnabled(true);
                }
            }
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // 4 is KeyEvent.KEYCODE_BACK. Returning true consumes the press, so the activity closes
        // only when finishTask runs ten seconds later, after the pending connection steps are
        // cancelled.
        if (keyCode == 4) {
            Logger.debug(TAG, "onKeyDown");
            closeWifi2();
            handler.removeCallbacks(waitConnectedTask);
            handler.removeCallbacks(sendConfigTask);
            handler.removeCallbacks(finishTask);
            handler.postDelayed(finishTask, 10000);
            PushManager.startPushService(appContext, EMPTY_TEXT, EMPTY_TEXT);
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    private void startWifiSetup() {
        Logger.debug(TAG, "turonWifi");
        // Push is stopped first; wsWatchdogTask then waits for the WebSocket to drop before any
        // Wi-Fi work starts.
        PushManager.stopPushService(appContext);
        handler.postDelayed(wsWatchdogTask, 15000); // 延时15秒检查WS
    } 
    /**
     * 检查WS连接状态，
     * WS断开后初始化WiFiAdmin
     */
    private Runnable wsWatchdogTask = new Runnable() {

        @Override
        public void run() {
            Logger.debug(TAG, "创建WiFiAdmin");
            // While the socket is still up, this task rechecks every 5 s. Once the socket is down,
            // initWifiAdmin runs and this task stops rescheduling itself.
            if (WebSocketService2.isConnected()) {
                Logger.debug(TAG, "WS连接");
                handler.removeCallbacks(waitConnectedTask);
                handler.postDelayed(wsWatchdogTask, 5000);
            } else {
                Logger.debug(TAG, "WS断开");
                initWifiAdmin();
            }
        }
    };
    private Runnable openWifiTask = new Runnable() {

        @Override
        public void run() {
            if (wifiAdmin != null) {
                wifiAdmin.openWifi();
                handler.postDelayed(startHotspotTask, 30000); // 延时30秒
            }
            // Also drops any other queued copy of this task.
            handler.removeCallbacks(openWifiTask);
        }
    };

    private Runnable startHotspotTask = new Runnable() {

        @Override
        public void run() {
            if (wifiAdmin != null) {
                wifiAdmin.openWifi();
                // Joins the device hotspot using the shared default password.
                wifiAdmin.addNetwork(wifiAdmin.createWifiInfo(hotspotSsid, DEFAULT_WIFI_PASSWORD, 19));
            }
            handler.removeCallbacks(startHotspotTask);
        }
    };
    private Runnable waitConnectedTask = new Runnable() {
        @Override
        public void run() {
            String bssid = wifiAdmin.getSSID();
            Logger.debug(TAG, "需要链接的ssid=" + hotspotSsid);
            Logger.debug(TAG, "链接的WIFI ssid=" + bssid);
            // This is a substring match, so the hotspot name only has to appear somewhere in the
            // reported SSID. On a miss, the hotspot network is added again after 1 s.
            if (bssid.contains(hotspotSsid)) {
                Logger.debug(TAG, "链接的WIFI ssid=" + bssid);
                handler.removeCallbacks(waitConnectedTask);
                handler.postDelayed(sendConfigTask, 1000);
            } else {
                Logger.debug(TAG, "需要的ssid未找到");
                handler.removeCallbacks(waitConnectedTask);
                handler.postDelayed(startHotspotTask, 1000);
            }
        }
    };

    private Runnable sendConfigTask = new Runnable() {
        @Override
        public void run() {

            WifiManager wifiManager = (WifiManager) YjbApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
            // DhcpInfo holds the gateway as an int with the first octet in the low byte; intToIp
            // turns it into dotted form.
            String severip = intToIp(dhcpinfo.serverAddress);
            Logger.debug(TAG, "服务器IP地址=" + severip);
            // Only this gateway address counts as being on the device hotspot. Otherwise the chain
            // restarts from openWifiTask after 1 s.
            if (severip.contains("192.168.43.1")) {
                // Builds {"yjb":{"wifi_ssid":…,"wifi_pwd":…,"login_pwd":…,"trade_pwd":…}} as the
                // session's initial payload.
                StringBuilder builder = new StringBuilder();
                JSONObject dataJSON = new JSONObject();
                try {
                    dataJSON.put("wifi_ssid", wifiSsid);
                    dataJSON.put("wifi_pwd", wifiPassword);
                    dataJSON.put("login_pwd", loginPassword);
                    dataJSON.put("trade_pwd", tradePassword);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (dataJSON != null) {
                    JSONObject yjbJSON = new JSONObject();
                    try {
                        yjbJSON.put("yjb", dataJSON);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    if (yjbJSON != null) {
                        builder.append(yjbJSON);
                    }
                }
                Logger.debug(TAG, "SEND JSON length=" + builder.length());
                appendLog(getResources().getString(R.string.establish_assistant));
                // The session is created once and reused on later passes, while connect is called
                // on every pass.
                if (serverSession == null) {
                    serverSession = ServerSession.create(appContext, resultHandler, severip, builder.toString());
                }
                serverSession.connect();
                handler.removeCallbacks(sendConfigTask);
            } else {
                Logger.debug(TAG, "没有链接到AP");
                handler.removeCallbacks(sendConfigTask);
                handler.postDelayed(openWifiTask, 1000);
            }
        }
    };
    private Runnable waitServerTask = new Runnable() {
        @Override
        public void run() {
            // Polls every 2 s until the session reports a connection, then sends CMD_START.
            if (serverSession.isConnected()) {
                sendCommand(CMD_START);
            } else {
                handler.removeCallbacks(waitServerTask);
                Logger.debug(TAG, "等待与服务器连接......");
                appendLog(getResources().getString(R.string.wait_server));
                handler.postDelayed(waitServerTask, 2000);
            }
        }
    };

    /**
     * 初始化WiFiAdmin
     */
    private void initWifiAdmin() {
        // Registers its receivers against this activity. When a connection is reported, it checks
        // the joined SSID 10 s later.
        wifiAdmin = new WifiAdmin(this) {

            @Override
            public void unregisterWifiReceiver(BroadcastReceiver receiver) {
                unregisterReceiver(receiver);
            }

            @Override
            public Intent registerWifiReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                registerReceiver(receiver, filter);
                // Returns null rather than the Intent that registerReceiver gives back.
                return null;
            }

            @Override
            public void onConnectSuccess() {
                Logger.debug(TAG, "have connected success!");
                // 连接成功
                handler.postDelayed(waitConnectedTask, 10000);
            }

            @Override
            public void onConnectFailed() {
                Logger.debug(TAG, "have connected failed!");
                Logger.debug(TAG, "###############################");
                // 连接失败

            }

        };
        if (wifiAdmin != null) {
            handler.postDelayed(openWifiTask, 30000); // 延时开启网络
        }
    }

    protected void handleInput(String text) {
        // currentStep is set only by the last prompt handled in handleCommand, so the server's
        // latest prompt decides which prefix the typed text gets. With step 0, nothing is sent.
        switch (currentStep) {
            case MSG_ENTER_WIFI_SSID:
                sendCommand(PREFIX_WIFI_SSID + text);
                break;
             case MSG_ENTER_WIFI_PWD:
                sendCommand(PREFIX_WIFI_PWD + text);
                break;
             case MSG_ENTER_SN:
                sendCommand(PREFIX_SN_ACK + text);
                Logger.debug(TAG, "MSG_SN=" + MSG_SN_ACK + text);
                break;
             case MSG_ENTER_LOGIN_PWD:
                sendCommand(PREFIX_APP_LOGIN_PWD + text);
                break;
             case MSG_ENTER_TRADE_PWD:
                sendCommand(PREFIX_APP_TRADE_PWD + text);
                break; 
            case MSG_QUIT:
                sendCommand(CMD_END);
                handler.postDelayed(finishTask, 3000); // 三秒后退出
                Toast.makeText(this, getResources().getString(R.string.init_success), Toast.LENGTH_SHORT)
                        .show();
                YjbApplication.getInstance().isHotPoint = false;
                Logger.debug(TAG, "WIfi热点状态结束YjbApplication.getInstance().isHotPoint" + YjbApplication.getInstance().isHotPoint);

                break;
            default:
                break;
        }
    }

    private void sendCommand(String msg) {
        // Requires serverSession to be non-null; it is set only in sendConfigTask and cleared in
        // finishTask.
        serverSession.send(msg);
    }

    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            // The session is closed and dropped first, so nothing more is sent; Wi-Fi is then
            // turned back on before the main screen opens.
            if (serverSession != null) {
                serverSession.close();
                serverSession = null;
            }
            openWifi3();
            startActivity(new Intent(PairConsoleActivity.this, MainActivity2.class));
            PairConsoleActivity.this.finish();
            PushManager.startPushService(YjbApplication.getInstance(), EMPTY_TEXT, EMPTY_TEXT);
        }
    };

    private void createResultHandler() {
        resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message must carry a non-null obj, because toString is called on it for
                // every code.
                handleCommand(msg.what, msg.obj.toString());
            }
        };
    }

    private void handleCommand(int cmd, String text) {
        switch (cmd) {
            // Code 0 is plain status text from the session and goes straight to the on-screen log.
            case 0:
                appendLog(text);
                break;

            case MSG_ENTER_WIFI_SSID:
                Logger.debug(TAG, "请输入WIFI SSID");
                appendLog(getResources().getString(R.string.enter_wifi_ssid));
                contentEdit.setText(wifiSsid);
                // Example: the server sends 1, the saved SSID is prefilled, and the next OK sends
                // "WIFI_ssid=" followed by the box contents.
                currentStep = MSG_ENTER_WIFI_SSID;//currentStep=1
                break;

            case MSG_ENTER_WIFI_PWD:
                Logger.debug(TAG, "请输入WIFI密码");
                appendLog(getResources().getString(R.string.input_wifi_pwd));
                contentEdit.setText(wifiPassword);
                currentStep = MSG_ENTER_WIFI_PWD;
                break;

            case MSG_ENTER_SN:
                Logger.debug(TAG, "请输入机器编码");
                appendLog(getResources().getString(R.string.enter_machine_code));
                currentStep = MSG_ENTER_SN;
            	contentEdit.setText(machineCode);	
            	
            	Logger.debug(TAG, "MSG_SN=" + MSG_ENTER_SN);
                break;
             case MSG_ENTER_LOGIN_PWD:
                Logger.debug(TAG, "请输入APP登陆密码");
                appendLog(getResources().getString(R.string.input_login_pwd));
                currentStep = MSG_ENTER_LOGIN_PWD;
            	contentEdit.setText(loginPassword);
            	
            	Logger.debug(TAG, "MSG_APP_LOGIN_PWD=" + MSG_ENTER_LOGIN_PWD);
                break;
            case MSG_ENTER_TRADE_PWD:
                Logger.debug(TAG, "请输入交易密码");
                appendLog(getResources().getString(R.string.input_trans_pwd));
                currentStep = MSG_ENTER_TRADE_PWD;
            	contentEdit.setText(tradePassword);
            	
            	Logger.debug(TAG, "MSG_APP_TRADE_PWD=" + MSG_ENTER_TRADE_PWD);
                break; 
            case MSG_QUIT:
                Logger.debug(TAG, "请按确定退出!");
                appendLog(getResources().getString(R.string.sure_quit));
                currentStep = MSG_QUIT;
                // The exit label fills the box so that OK is enabled; pressing it runs the
                // MSG_QUIT branch of handleInput.
                contentEdit.setText(getResources().getString(R.string.main_setting_exit));
                break;

            default:
                Logger.debug(TAG, "未知命令!");
                break;
        }
    }

    private StringBuffer logBuffer = new StringBuffer();

    public void appendLog(String log) {
        // Once the log passes 1024 characters, the oldest 100 are dropped before appending. For
        // example, at 1030 characters it falls to 930 and then grows by the new line. Cuts can
        // land in the middle of a line.
        if (logBuffer.length() > 1024) {
            logBuffer.delete(0, 100);
        }
        logBuffer.append(log + "\n");
        contentView.setText(logBuffer.toString());
        contentView.invalidate();
    }

    private String intToIp(int paramInt) {
        // >> binds tighter than &, so each term is 0xFF & (paramInt >> n), with the low byte
        // giving the first octet. For example, 0x012BA8C0 gives 192.168.43.1.
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "." + (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
    }

    protected void onHotspotReady() {
    }

    private int currentStep = 0;
    private int lastStep = 0;

    @Override
    public void logLine(final String msg) {
        appendLog(msg);
    }

    @Override
    public void onResult(int cmd, long result) {
        Logger.debug(TAG, "onResult():closeWifi");

        // Both arguments are ignored. Wi-Fi is switched off now and switched on again 30 s later,
        // with progress written to the on-screen log.
        closeWifi2();
        Runnable task = new Runnable(){
            @Override
            public void run(){
                appendLog("try to open wifi");
                openWifi3();
                appendLog("open wifi end");
            }
        };
        handler.postDelayed(task, 30000);
    }

    public void openWifi3() {
        Logger.debug(TAG, "openWifi()");
        // Uses WifiAdmin once it exists. Before that, it falls back to a lazily fetched
        // WifiManager and only enables Wi-Fi if it is off.
        if (wifiAdmin != null) {
            wifiAdmin.openWifi();
        } else {
            if (wifiManager == null) {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    public void closeWifi2() {
        Logger.debug(TAG, "closeWifi()");
        // Same fallback as openWifi3; the WifiManager path only disables Wi-Fi if it is currently
        // on.
        if (wifiAdmin != null) {
            wifiAdmin.closeWifi();
        } else {
            if (wifiManager == null) {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YjbApplication.getInstance().isHotPoint = false;
        PushManager.startPushService(YjbApplication.getInstance(), EMPTY_TEXT, EMPTY_TEXT);
        // Passing null removes every pending task, so no step of the delayed chain runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (this.resultHandler != null) {
            this.resultHandler.removeCallbacksAndMessages(null);
            this.resultHandler = null;
        }
    }
}

/*
 * Keeps a background service alive for the websocket connection. On creation it registers
 * WSManagerReceiver for time tick, boot, connectivity and screen broadcasts, then starts the
 * websocket login through PushManager. It returns START_STICKY. On destroy it unregisters the
 * receiver and broadcasts the restart action with its own name, so ReStartServiceReceiver starts
 * it again.
 */
package com.syvevel.im.server;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.Timer;

public class WSConnectionServer extends Service implements BatchSendCallback {
    private Timer heartbeatTimer;
    private Timer reconnectTimer;
    private Timer watchdogTimer;
    private WSManagerReceiver eventReceiver;
    private SharePreferenceUtil spUtil;
    private String tag = "WSConnectionServer";

    /**
     * Shared by value with ReStartServiceReceiver; both strings must stay identical.
     */
    private static final String restartAction = "action.restart_service";

    @Override
    public IBinder onBind(Intent i) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        spUtil = YjbApplication.getInstance().getSpUtil();
        eventReceiver = new WSManagerReceiver();
        // The receiver is registered in code because Android delivers TIME_TICK only to receivers
        // registered at runtime.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.BOOT_COMPLETED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        // Highest priority puts this receiver first for ordered broadcasts it matches.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(eventReceiver, filter);
        Logger.log(tag, "WSConnectionServer全局ws广播监听注册...");
        // Login starts only once the receiver is registered.
        PushManager.loginWs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clearing the field after unregistering keeps a repeated onDestroy from unregistering
            // twice, which would throw.
            if (eventReceiver != null) {
                unregisterReceiver(eventReceiver);
                eventReceiver = null;
                Logger.log(tag, "WSConnectionServer onDestroy全局ws广播监听解注册...");
            }
        } catch (Exception e) {
            Logger.log(tag, "WSConnectionServer onDestroy全局ws广播监听解注册异常..." + e.toString());
        }
        // notify ReStartServiceReceiver that this service was destroyed
        Intent destroyIntent = new Intent();
        // Sent outside the try, so the restart request goes out even if unregistering failed.
        destroyIntent.setAction(restartAction);
        destroyIntent.putExtra("className", "WSConnectionServer");
        sendBroadcast(destroyIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which is never read here.
        return START_STICKY;
    }

    @Override
    public void onSendError(String msg) {

    }

    @Override
    public void onSendSuccess(String msg) {

    }
}

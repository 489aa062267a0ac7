/*
 * Activity that, while alive, listens for time ticks, boot, connectivity changes and screen on/off
 * through a WSManagerReceiver registered at the highest priority. onCreate registers that receiver
 * and onDestroy unregisters it. onDestroy then broadcasts action "action.restart_service" with
 * extra className "WSConnectionServer" for any receiver listening on that action. The
 * BatchSendCallback methods are empty.
 */
package com.syvevel.im.server;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.Timer;

public class WsConnectionActivity extends Activity implements BatchSendCallback {

    private String logTag = "WSConnectionServer";
    private static final String ACTION_RESTART_SERVICE = "action.restart_service";
    private SharePreferenceUtil spUtil;
    private WSManagerReceiver connectivityReceiver;
    private Timer heartbeatTimer;
    private Timer reconnectTimer;
    private Timer keepAliveTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        spUtil = YjbApplication.getInstance().getSpUtil();


        connectivityReceiver = new WSManagerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // TIME_TICK and the screen on/off actions reach only receivers registered at runtime like
        // this one, so these events are seen only while this activity exists.
        intentFilter.addAction("android.intent.action.TIME_TICK");
        intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");// 屏幕锁屏广播
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(connectivityReceiver, intentFilter);
        Logger.log(logTag, "WSConnectionServer全局ws广播监听注册...");
    }

    @Override
    public void onSendSuccess(String message) {

    }

    @Override
    public void onSendError(String message) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clearing the field after unregistering stops a later call from unregistering the
            // same receiver again, which would throw IllegalArgumentException.
            if(null != connectivityReceiver){
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
                Logger.log(logTag, "WSConnectionServer onDestroy全局ws广播监听解注册...");
            }

        } catch (Exception ex) {
            Logger.log(logTag, "WSConnectionServer onDestroy全局ws广播监听解注册异常..." + ex.toString());
        }

        // Built outside the try block, so the restart broadcast goes out even when unregistering
        // failed. The action literal equals ACTION_RESTART_SERVICE.
        Intent localIntent = new Intent();
        localIntent.setAction("action.restart_service");
        localIntent.putExtra("className","WSConnectionServer");
        this.sendBroadcast(localIntent);
    }
}

/*
 * Keeps this service alive: onCreate registers a receiver for the restart action, onStartCommand
 * asks the system to recreate the service after it is killed, and onDestroy unregisters that
 * receiver and broadcasts the restart action tagged with this class name.
 */
package com.syvevel.im.server;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

/**
 * 类描述：守护服务
 */
@SuppressLint("NewApi")
public class KeepService extends Service {
    /**
     * 重启服务对应的action
     */
    private static final String restartAction = "action.restart_service";

    /**
     * 接收重启服务广播的接收者
     */
    private ReStartServiceReceiver receiver;
    private SharePreferenceUtil helper;
    private String logTag = "KeepService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册重启服务的广播接收者
        receiver = new ReStartServiceReceiver();
        IntentFilter filter = new IntentFilter();
        //配置广播所对应的Action字段
        filter.addAction(restartAction);
        //设置接收器的接收优先级
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(receiver, filter);
        Logger.log(logTag, "ReStartServiceReceiver广播监听注册...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(logTag, " KeepService onStartCommand()");
        // With START_STICKY the system recreates a killed service and may call this again with a
        // null intent, which is never read here.
        return START_STICKY;
    }
    /**
     * 销毁时注销接收者并发送重启服务的广播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered before the broadcast goes out, so this instance's own receiver does not get
        // the restart intent.
        if(receiver!=null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        Intent restartService = new Intent();
        restartService.setAction(restartAction);
        restartService.putExtra("className", "KeepService");
        sendBroadcast(restartService);
    }
}

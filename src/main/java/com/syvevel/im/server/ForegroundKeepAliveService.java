/*
 * Keeps the app in the foreground. Each start command puts the outer service in the foreground
 * with an empty Notification under one fixed ID. On API 18 and above it first starts the nested
 * helper service, which enters the foreground under that same ID, then calls stopForeground(true)
 * and stops itself.
 */
package com.syvevel.im.server;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * 前台保活服务
 */

public class ForegroundKeepAliveService extends Service {

    /**
     * Both services post their foreground notification under this one ID.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * 服务启动时，让服务运行在前台
     *
     * @param intent
     * @param flags   启动标志
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(NOTIFICATION_ID, new Notification());
        } else {     //android 4.3（API 18）
            // Started before the outer service's own startForeground call, so the helper runs its
            // start command on the main thread after this method returns.
            startService(new Intent(this, HelperService.class));
            startForeground(NOTIFICATION_ID, new Notification());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static class HelperService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // 以相同ID进入前台后立即移除通知并停止自身
            startForeground(NOTIFICATION_ID, new Notification());
            // The true argument removes the notification while leaving foreground mode.
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}

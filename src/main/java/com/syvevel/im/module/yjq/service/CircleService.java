/*
 * Hosts the binder pool: every bind receives the one BinderPoolImpl created with this service,
 * unless the caller lacks the remote-service permission.
 */
package com.syvevel.im.module.yjq.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.log.Logger;

public class CircleService extends Service {
    private Binder binder = new BinderPool.BinderPoolImpl();
    private static final String TAG = "CircleService";
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        IBinder returnBinder = binder;
        // checkCallingOrSelfPermission also passes when this service's own process holds the
        // permission; a denied caller gets a null binder.
        if (checkCallingOrSelfPermission("com.syvevel.im.server.aidl.permission.REMOTE_SERVICE_PERMISSION") == PackageManager.PERMISSION_DENIED) {
            returnBinder = null;
            Logger.debug(TAG, "权限校验失败");
        }
        return returnBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

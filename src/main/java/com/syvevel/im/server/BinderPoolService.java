/*
 * Hands bound clients a binder pool stub, but only when the caller or this app holds the
 * remote-service permission; otherwise onBind logs the refusal and returns null, so the client
 * gets no binder.
 */
package com.syvevel.im.server;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.log.Logger;

public class BinderPoolService extends Service {

    private static final String logTag = "BinderPoolService";
    /**
     * One stub per service instance, shared by every permitted bind.
     */
    private Binder binder = new BinderPool.BinderPoolStub();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.d(logTag, "onBind");
        int check = checkCallingOrSelfPermission("com.syvevel.im.server.aidl.permission.REMOTE_SERVICE_PERMISSION");
        if(check == PackageManager.PERMISSION_DENIED){
            Logger.log(logTag, "权限校验失败");
            return null;
        }

        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Restarts the push connection when the device finishes booting or the screen turns on, by calling
 * PushManager.startPushService with the application instance and empty credentials. Other actions
 * are only logged, and an exception from the start call is caught so it does not escape onReceive.
 */
package com.syvevel.im.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.log.Logger;
import com.syvevel.im.YjbApplication;

/**
 * Receiver to trigger push restart on screen-on or boot completed.
 */
public class ScreenOnReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenOnReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            //启动WS链接
            String action = intent.getAction();
            Logger.log(TAG, "----------action="+action);
            if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                Logger.log(TAG, " power on or screen on  and start ws service");
                // The empty user name is only logged by startPushService, and a repeated screen-on
                // starts the transport again each time.
                PushManager.startPushService(YjbApplication.getInstance(), "", "");
            }

        } catch (Exception ex) {
            Logger.log(TAG, " power on or screen on  and start ws service ex "+ex.toString());
        }

    }
}

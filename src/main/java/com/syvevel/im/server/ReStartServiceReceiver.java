/*
 * Starts a service again when the restart broadcast arrives, picking which one from the
 * "className" string extra that the sender put in, such as WSConnectionServer from its onDestroy.
 * A null action or missing extra throws, and the catch only logs it.
 */
package com.syvevel.im.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.log.Logger;

public class ReStartServiceReceiver extends BroadcastReceiver {
    private static final String tag = "ReStartServiceReceiver";
    /**
     * Must equal the action string WSConnectionServer broadcasts on destroy, or its restart is
     * never matched.
     */
    private static final String restartAction = "action.restart_service";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(restartAction)) {
                // The checks are independent but compare against distinct literals, so at most one
                // service is started per broadcast.
                if (intent.getStringExtra("className").equals("IMpushService")) {
                    Logger.log(tag, "------Impushservice restart ----------");
                    context.startService(new Intent(context, IMpushService.class));
                }
                if (intent.getStringExtra("className").equals("WSConnectionServer")) {
                    Logger.log(tag, "------WSConnectionServer restart ----------");
                    context.startService(new Intent(context, WSConnectionServer.class));
                }
                if (intent.getStringExtra("className").equals("WebSocketService")) {
                    Logger.log(tag, "------\tWebSocketService restart ----------");
                    // The name "WebSocketService" maps to NoBindService, not to a class of that
                    // name.
                    context.startService(new Intent(context, NoBindService.class));
                }
                if (intent.getStringExtra("className").equals("KeepService")) {
                    Logger.log(tag, "------\tKeepService restart ----------");
                    context.startService(new Intent(context, KeepService.class));
                }
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }
}

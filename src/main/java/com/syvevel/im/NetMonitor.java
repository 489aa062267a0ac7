/*
 * Logs the custom net-change action when that broadcast arrives and ignores every other action. It
 * keeps no state and changes nothing.
 */
package com.syvevel.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.log.Logger;

public class NetMonitor extends BroadcastReceiver {
    /**
     * Package-private, so only classes in this package can refer to it.
     */
    static final String ACTION_NET_CHANGED = "action.NETCHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_NET_CHANGED)){
            Logger.log("NetMonitor", ACTION_NET_CHANGED);
        }
    }
}

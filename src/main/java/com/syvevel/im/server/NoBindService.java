/*
 * A started-only service that refuses binding by returning a null binder from onBind.
 */
package com.syvevel.im.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NoBindService extends Service {
    public NoBindService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

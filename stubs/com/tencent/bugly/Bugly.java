// Stand-in for Bugly (com.tencent.bugly crash report, hot fix and upgrade: a service that is not
// rebuilt): init only records that it was called, and sends nothing.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    public static Context applicationContext;

    public static synchronized void init(Context context, String appId, boolean isDebug) {
        applicationContext = context.getApplicationContext();
        Log.i("Bugly", "crash report, hot fix and upgrade are not available in this build");
    }
}

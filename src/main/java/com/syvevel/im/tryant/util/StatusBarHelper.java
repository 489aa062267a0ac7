package com.syvevel.im.tryant.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Status bar setting of full-screen pages (the QR scanner): the status bar is made translucent so
 * that the content runs under it.
 */
public class StatusBarHelper {

    public static void setStatusBar(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}

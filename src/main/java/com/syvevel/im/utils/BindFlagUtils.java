package com.syvevel.im.utils;

import android.content.Context;

import com.syvevel.im.YjbApplication;

/**
 * The push binding of this device: onBind keeps the app id and channel id that the push service
 * returned; clearBound forgets them once the device is unbound.
 */
public class BindFlagUtils {

    private BindFlagUtils() {
    }

    public static void clearBound(Context context) {
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setAppId("");
        sp.setChannelId("");
    }
}

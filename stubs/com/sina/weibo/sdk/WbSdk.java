// Stand-in for the Weibo SDK (com.sina.weibo.sdk 4.x, not served; share and sign-in are a service
// that is not rebuilt): sharing hands the message on to the platform's share sheet.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static boolean isInstalled() {
        return authInfo != null;
    }
}

/*
 * Holds update-related file names and reads the installed version code and version name of package
 * "com.syvevel.im" from the package manager. Update joins the two values into its client version
 * string.
 */
package com.evvirel.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.log.Logger;

/**
 * 升级信息
 */
public class VersionInfo {


    public static final String VERSION_FILE_NAME = "ver.json";
    public static final String APK_FILE_NAME = "SyveVel_gwm.apk";
    public static final String APP_NAME = "SyveVel_gwm";
    private static final String TAG = "Config";


    public static int getVersionCode(Context context) {
        // -1 is returned when the package is not found, so the client string in Update would then
        // start with "-1.".
        int verCode = -1;
        try {
            verCode = context.getPackageManager()
                    .getPackageInfo("com.syvevel.im", 0).versionCode;
            Logger.log(TAG, "verCode=" + verCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, e.getMessage());
        }

        return verCode;
    }

    public static String getVersionName(Context context) {
        // An empty name is returned when the package is not found; together with the -1 code the
        // client string becomes "-1.".
        String verName = "";

        try {
            verName = context.getPackageManager()
                    .getPackageInfo("com.syvevel.im", 0).versionName;
            Logger.log(TAG, "verName=" + verName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(TAG, e.getMessage());
        }
        return verName;
    }

}

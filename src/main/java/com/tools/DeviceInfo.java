package com.tools;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Provides access to device specific details.
 */
public class DeviceInfo {

    /**
     * Only the language part of the default locale, without country or variant.
     */
    public static String getLanguageCode(){
        return Locale.getDefault().getLanguage();
    }

    public static java.util.Locale[] getAvailableLocales(){
        return java.util.Locale.getAvailableLocales();
    }
    /**
     * Get the OS version.
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Get the device's model name.
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Get the device's brand.
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Get the device ID reported by the telephony service, or null if unavailable.
     */
    public static String getDeviceId(Context ctx) {
        // getSystemService may return null, hence the check; getDeviceId also needs the
        // phone-state permission, or it throws SecurityException.
        TelephonyManager mTm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        return mTm != null ? mTm.getDeviceId() : null;
    }

}

/*
 * Builds one identifying string for the handset from telephony values and the model name,
 * concatenated with no separator. getDeviceInfo queries the TelephonyManager and keeps each value
 * only when it is non-empty. It appends those values in a fixed order followed by Build.MODEL,
 * logs the result and returns it. A missing telephony service or any exception yields null
 * instead.
 */
package com.syvevel.im.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.log.Logger;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtils {
    /**
     * Log tag for every message this class writes.
     */
    private static final String tag = "DeceiveInfoUtis";

    /**
     * 方法:getDeviceInfo<br/>
     * 描述: 获取手机设备信息<br/>
     * 
     * @param context
     *            上下文
     * @return 设备信息
     */
    public static String getDeviceInfo(Context context) {
        try {
            // The service is looked up through the application context, not the caller's context
            // directly.
            TelephonyManager tm = (TelephonyManager) context
                    .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                String device_id = null;
                String line1Number = null;
                String NetworkOperatorName = null;
                String NetworkOperator = null;
                String SimSerialNumber = null;
                String SubscriberId = null;
                String NetworkCountryIso = null;

                // Each getter is called once for the check and again for the value; an empty
                // string is treated like null, so it adds nothing to the result.
                if (tm.getDeviceId() != null && !"".equals(tm.getDeviceId())) {
                    device_id = tm.getDeviceId();
                }
                if (tm.getLine1Number() != null && !"".equals(tm.getLine1Number())) {
                    line1Number = tm.getLine1Number();
                }
                if (tm.getNetworkOperatorName() != null && !"".equals(tm.getNetworkOperatorName())) {
                    NetworkOperatorName = tm.getNetworkOperatorName();
                }
                if (tm.getNetworkOperator() != null && !"".equals(tm.getNetworkOperator())) {
                    NetworkOperator = tm.getNetworkOperator();
                }
                if (tm.getSimSerialNumber() != null && !"".equals(tm.getSimSerialNumber())) {
                    SimSerialNumber = tm.getSimSerialNumber();
                }
                if (tm.getSubscriberId() != null && !"".equals(tm.getSubscriberId())) {
                    SubscriberId = tm.getSubscriberId();
                }
                if (tm.getNetworkCountryIso() != null && !"".equals(tm.getNetworkCountryIso())) {
                    NetworkCountryIso = tm.getNetworkCountryIso();
                }

                String model = Build.MODEL;

                // Values are joined in this fixed order with no delimiter, so an operator name
                // "ABC" followed by operator code "12345" becomes "ABC12345". Changing the order
                // or the set of fields changes the string produced for the same device.
                StringBuffer sb = new StringBuffer();
                if (device_id != null) {
                    sb.append(device_id);
                }
                if (line1Number != null) {
                    sb.append(line1Number);
                }
                if (NetworkOperatorName != null) {
                    sb.append(NetworkOperatorName);
                }
                if (NetworkOperator != null) {
                    sb.append(NetworkOperator);
                }
                if (SimSerialNumber != null) {
                    sb.append(SimSerialNumber);
                }
                if (SubscriberId != null) {
                    sb.append(SubscriberId);
                }
                if (NetworkCountryIso != null) {
                    sb.append(NetworkCountryIso);
                }
                if (model != null) {
                    sb.append(model);
                }

                // The full string is written to the log before it is returned.
                Logger.log(tag, "手机设备信息" + sb.toString());
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
        // Reached when the telephony service is unavailable or any getter threw.
        return null;
    }
}

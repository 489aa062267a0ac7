package com.nettool;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/** Looks for a Wi-Fi hotspot among the networks that the device's last scan saw. */
public class WifiTool {

    private final WifiManager wifiManager;

    public WifiTool(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Whether a network named ssid is in range; starts a new scan for the next call. */
    public boolean isHotspotFound(String ssid) {
        if (wifiManager == null || ssid == null) {
            return false;
        }
        List<ScanResult> results = wifiManager.getScanResults();
        wifiManager.startScan();
        if (results != null) {
            for (ScanResult result : results) {
                if (ssid.equals(result.SSID)) {
                    return true;
                }
            }
        }
        return false;
    }
}

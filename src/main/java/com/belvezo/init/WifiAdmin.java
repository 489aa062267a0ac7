package com.belvezo.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.log.Logger;

/**
 * Wi-Fi control for pairing with the card's hotspot: the calls of newpack.WifiAdmin under the
 * names the pairing screen uses, and the outcome of joining a network reported through
 * onConnectSuccess / onConnectFailed. The screen registers and unregisters the receiver that
 * watches the connection.
 */
public abstract class WifiAdmin extends com.belvezo.init.newpack.WifiAdmin {
    private static final String TAG = "WifiAdmin";

    private BroadcastReceiver receiver;

    public WifiAdmin(Context context) {
        super(context);
    }

    public abstract Intent registerWifiReceiver(BroadcastReceiver receiver, IntentFilter filter);

    public abstract void unregisterWifiReceiver(BroadcastReceiver receiver);

    public abstract void onConnectSuccess();

    public abstract void onConnectFailed();

    public void openWifi() {
        enableWifi();
    }

    public void closeWifi() {
        disableWifi();
    }

    public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
        return createConfiguration(ssid, password, type);
    }

    /** Joins the network and reports once whether the connection came up. */
    public void addNetwork(WifiConfiguration configuration) {
        watchConnection();
        addAndEnableNetwork(configuration);
    }

    public String getSSID() {
        return getCurrentSsid();
    }

    private void watchConnection() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // the state replayed on registering is the network the device is on already
                    if (info != null && info.isConnected() && !isInitialStickyBroadcast()) {
                        stopWatching();
                        onConnectSuccess();
                    }
                } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())
                        && intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)) {
                    Logger.debug(TAG, "supplicant error " + intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0));
                    stopWatching();
                    onConnectFailed();
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerWifiReceiver(receiver, filter);
    }

    private void stopWatching() {
        if (receiver != null) {
            unregisterWifiReceiver(receiver);
            receiver = null;
        }
    }
}

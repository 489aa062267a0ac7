package com.syvevel.im.tryant.module.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvevel.im.utils.NetworkUtils;

/**
 * Registered for the connectivity and Wi-Fi state broadcasts; tells its listener whether a network
 * is available after each change.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private NetworkChangeListener networkChangeListener;

    public void setNetworkChangeListener(NetworkChangeListener networkChangeListener) {
        this.networkChangeListener = networkChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (networkChangeListener == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            networkChangeListener.onNetworkAvailable();
        } else {
            networkChangeListener.onNetworkUnavailable();
        }
    }

    public interface NetworkChangeListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }
}

/*
 * Tries to join a given WPA network through WifiAdmin on a background AsyncTask, retrying once a
 * second until it succeeds or fails more than 50 times. startConnect runs a ConnectTask whose
 * worker step calls connectWifi. Its result string reaches onConnectResult on the main thread.
 * There it either posts resendRunnable to start another task, or resets the count and calls the
 * success or error listener. stop clears pending retries and cancels the running task.
 */
package com.belvezo.init.newpack;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import com.log.Logger;

//Connects to a specific WiFi network.
public class WifiConnector {
    private static final String TAG = WifiConnector.class.getSimpleName();

    private static final String SEND_ERROR = "Send Message Error!";
    private static final String SEND_ERROR_ALT = "Send Message Error!";
    private static final int SHORT_TIMEOUT = 5 * 1000;
    /**
     * Tripled in connectWifi for a 30000 ms wait after a connection is confirmed.
     */
    private static final int LONG_TIMEOUT = 10 * 1000;

    /**
     * Counts results since the last success or give-up; onConnectResult compares it against 50.
     */
    private int retryCount;
    private String ssid;

    private Handler handler;
    private WifiAdmin wifiAdmin;
    private ConnectTask connectTask;

    private SuccessListener successListener;
    private SendErrorListener errorListener;

    public WifiConnector(Context context, String ssid) {
        this.ssid = ssid;
        wifiAdmin = new WifiAdmin(context);
        // Bound to the constructing thread's Looper, which must exist; posted retries run on that
        // thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(SendErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void startConnect() {
        connectTask = new ConnectTask();
        // A new task each time, since an AsyncTask can execute only once.
        connectTask.execute();
    }

    public void stop() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        if (null != connectTask) {
            // cancel(true) interrupts the worker, and a cancelled task skips onPostExecute, so it
            // schedules no retry. SystemClock.sleep ignores interrupts, so a worker already in the
            // final wait keeps waiting.
            connectTask.cancel(true);
        }
    }

    private String connectWifi(String ssid) {
        // Starts as the error text, so any path that does not reach success, including an
        // exception, reports failure.
        String msg = SEND_ERROR;

        try {
            boolean connected = false;
            String currentSsid = "";
            if (!wifiAdmin.isNetworkFound(ssid)) {
                // SEND_ERROR_ALT has the same text as SEND_ERROR, so a network missing from the
                // scan is retried like any other failure.
                msg = SEND_ERROR_ALT;
            } else {
                connected = true;
                // type 3: WPA
                wifiAdmin.addAndEnableNetwork(wifiAdmin.createConfiguration(ssid, "12345678", 3));
                // Read right after enabling. If the switch has not finished yet, the SSID still
                // differs and the attempt counts as a failure.
                currentSsid = wifiAdmin.getCurrentSsid();
                Logger.print(TAG, "当前连接的wifi: " + currentSsid);
            }

            if (connected) {
                connected = false;
                // Equality: the current SSID must be exactly the target.
                if (ssid.equals(currentSsid)) {
                    connected = true;
                }
            }

            if (connected) {
                // getIpAddress reads the snapshot refreshed by getCurrentSsid above; a 0 only
                // skips the log line and does not block success.
                if (wifiAdmin.getIpAddress() != 0) {
                    String ip = wifiAdmin.intToIp(wifiAdmin.getIpAddress());
                    Logger.print(TAG, "当前Wifi的IP：" + ip);
                }
                //连接wifi成功
                SystemClock.sleep(LONG_TIMEOUT*3);
                // Set only after the 30000 ms sleep above (10 * 1000 * 3), which blocks the worker
                // thread.
                msg = "CONNECT_SUCCESS";
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.print(TAG, TAG + " Exception" + exception.getMessage());
        }

        return msg;
    }

    public static String urlEncode(String encodeText) throws UnsupportedEncodingException {
        // URLEncoder leaves * unencoded, so it is replaced with %2A afterwards; spaces become +,
        // so "a*b c" gives "a%2Ab+c".
        String rc = URLEncoder.encode(encodeText, "utf-8");
        rc = rc.replace("*", "%2A");
        return rc;
    }

    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            // Runs on the handler's thread and starts a fresh ConnectTask.
            startConnect();
        }
    };

    class ConnectTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, so the scan, the connect and the long sleep
            // stay off the main thread.
            return connectInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, where the retry handler and the listeners are used.
            onConnectResult(result);
        }

        protected String connectInBackground(Void... params) {
            return connectWifi(ssid);
        }

        protected void onConnectResult(String result) {
            super.onPostExecute(result);

            // Counted before the result is checked, so a success also increments it just before
            // the reset.
            retryCount ++;
            // contains matches SEND_ERROR anywhere in the result; because both error constants are
            // equal, both failure paths take this branch.
            if (!TextUtils.isEmpty(result) && result.contains(SEND_ERROR)) {
                // Gives up on the 51st failure, since 50 < 51; failures 1 to 50 each schedule a
                // retry.
                if (50 < retryCount) {
                    Logger.print(TAG, "重发失败.......提示用户信息发送失败");

                    // Clearing and dropping the handler removes pending retries; this connector
                    // posts nothing more unless started again.
                    retryCount = 0;
                    if (null != handler) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    if (null != errorListener) {
                        SoftReference<SendErrorListener> reference = new SoftReference<>(errorListener);
                        // The field still holds the listener strongly, so get returns it here.
                        reference.get().onSendError("sendError");
                    }
                } else {
                    if (null == handler) {
                        // Recreated in case a previous give-up or success dropped it; it binds to
                        // the current thread, the main thread.
                        handler = new Handler();
                    }
                    if (null != resendRunnable) {
                        // After 1000 ms, resendRunnable calls startConnect and launches a fresh
                        // ConnectTask.
                        handler.postDelayed(resendRunnable, 1000L);
                    }
                }
            } else {
                // A result that is neither an error nor CONNECT_SUCCESS changes only the count.
                if (result.contains("CONNECT_SUCCESS")) {
                    retryCount = 0;
                    if (null != handler) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    if (null != successListener) {
                        SoftReference<SuccessListener> reference = new SoftReference(successListener);
                        reference.get().onSuccess("success");
                    }
                }
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String msg);
    }

    public interface SendErrorListener {
        void onSendError(String error);
    }
}

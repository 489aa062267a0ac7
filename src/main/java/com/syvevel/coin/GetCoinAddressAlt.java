/*
 * Asks the server, through ApiClient.getCoinAddressByType, for a user's wallet address of one coin
 * type. The request runs in an async task, is retried on send failure, and reports to a success or
 * error listener. It decides the outcome by substring tests on the raw response and hands the
 * whole response string to the listener. start() may run several times per instance through
 * resendRunnable, and the shared retryCount caps that at six requests.
 */
package com.syvevel.coin;

import android.os.Handler;
import android.text.TextUtils;

import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import java.lang.ref.SoftReference;

/**
 * Description:按钱包类型获取钱包地址
 */
public class GetCoinAddressAlt {
    private String tag = "GetCoinAddressAsync2";
    private int coinType;
    public interface SuccessListener {
        public void onSuccess(String msg);
    }

    public interface ErrorListener {
        public void onError(String error);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private GetCoinAddressAltTask task;
    private String userId;
    /**
     * Shared by every attempt of this instance; incremented in onPostExecute before the failure
     * check.
     */
    private int retryCount = 0;

    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    /**
     * Created with the object, so construct it on a thread with a Looper; nulled once a final
     * result is delivered.
     */
    private Handler handler = new Handler();

    public GetCoinAddressAlt(int coinType, String userId) {
        this.coinType = coinType;
        this.userId = userId;
    }

    public void setSuccessListener(SuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void start() {
        task = new GetCoinAddressAltTask();
        task.execute(new Void[0]);
    }

    /**
     * Stops a queued resend as well as the current task, because a resend waiting on the Handler
     * would otherwise restart the request.
     */
    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
        }
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    class GetCoinAddressAltTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return pushService.getCoinAddressByType(coinType, userId);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            retryCount++;
            // A response containing "SEND_MSG_ERROR" is a send failure: counts 1 to 5 resend after
            // one second and count 6 reports "sendError". Example: six failures in a row produce
            // five resends and one error callback.
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                // 发送失败超过5次后不再重发，否则1秒后重发
                if (retryCount > 5) {

                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> errorlistener = new SoftReference<ErrorListener>(errorListener);
                        errorlistener.get().onError("sendError");
                    }
                } else {
                    if (handler != null)
                        handler.postDelayed(resendRunnable, 1000L);
                }
            } else {
                // Any other response counts as success only if it contains "GetAddr" anywhere; no
                // JSON is parsed, so a null or empty response goes to the error listener as-is.
                if (!TextUtils.isEmpty(jsonString) && jsonString.contains("GetAddr")) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        SoftReference<SuccessListener> sl = new SoftReference<SuccessListener>(
                                successListener);
                        sl.get().onSuccess(jsonString);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> errorlistener = new SoftReference<ErrorListener>(
                                errorListener);
                        // The raw response is passed on, so the error listener may receive null or
                        // an empty string here.
                        errorlistener.get().onError(jsonString);
                    }
                }
            }
        }


    }
}

/*
 * Fetches a user's wallet address through ApiClient.getCoinAddress, passing the user id and access
 * token, in an async task. Each start() runs a new task. On a send failure, onPostExecute re-posts
 * resendRunnable so start() runs again after one second. On any final result it drops the Handler
 * and calls one listener if that listener is set. The retry count belongs to the instance, so one
 * instance serves one request with its retries. With no listener set for the outcome, the result
 * is dropped silently.
 */
package com.syvevel.coin;

import android.os.Handler;
import android.text.TextUtils;

import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.json.JsonHelper;

import java.lang.ref.SoftReference;

/**
 * Description:获取钱包地址
 */
public class GetCoinAddress {
    private String logTag = "GetCoinAddressAsync";

    public interface SuccessListener {
        public void onSuccess(String msg);
    }

    public interface ErrorListener {
        public void onError(String error);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private GetCoinAddressTask task;
    private String userId, accessToken;
    /**
     * Incremented once per result; failing results 1 to 5 are resent and the sixth is reported as
     * "sendError".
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
     * Bound to the creating thread's Looper; set to null once a final result arrives, which also
     * stops any further resend.
     */
    private Handler handler = new Handler();

    public GetCoinAddress(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public void setSuccessListener(SuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void start() {
        task = new GetCoinAddressTask();
        task.execute(new Void[0]);
    }

    /**
     * Clears a pending resend before cancelling the task, since a queued resendRunnable would
     * otherwise call start() again.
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

    class GetCoinAddressTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            return pushService.getCoinAddress(userId, accessToken);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            retryCount++;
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
                    // Retries wait 1000 ms on the Handler; if the Handler is already gone, the
                    // failure is neither resent nor reported.
                    if (handler != null)
                        handler.postDelayed(resendRunnable, 1000L);
                }
            } else {
                // Success needs action "get_coin_address" and "200" as the code inside "return";
                // the "return" text, not the whole response, goes to whichever listener is called.
                String action = JsonHelper.getString2(jsonString, "action");
                String data = JsonHelper.getString2(jsonString, "return");
                String code = JsonHelper.getString2(data, "code");
                if (!TextUtils.isEmpty(action)
                        && action.equals("get_coin_address")
                        && code.equals("200")) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        SoftReference<SuccessListener> sl = new SoftReference<SuccessListener>(
                                successListener);
                        sl.get().onSuccess(data);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> errorlistener = new SoftReference<ErrorListener>(
                                errorListener);
                        errorlistener.get().onError(data);
                    }
                }
            }

        }

    }
}

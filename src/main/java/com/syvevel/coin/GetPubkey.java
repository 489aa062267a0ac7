/*
 * Fetches a public key from the server through ApiClient.getPubkey in an async task, with no
 * request parameters. On a send failure the task re-posts resendRunnable so start() runs again
 * after one second, up to six requests per instance. On any other result it drops the Handler and
 * passes the raw response on. A response containing "GetPubkey" goes to the success listener;
 * anything else goes to the error listener.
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
 * Description:异步获取公钥
 */
public class GetPubkey {
    private String logTag = "GetPubkeyAsync";

    public interface SuccessListener {
        public void onSuccess(String string);
    }

    public interface ErrorListener {
        public void onError(String error);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private GetPubkeyTask task;
    /**
     * Shared across retries of this instance; each onPostExecute adds one before checking for
     * failure.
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
     * Requires a Looper on the constructing thread; becomes null after a final result.
     */
    private Handler handler = new Handler();

    public void setSuccessListener(SuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void start() {
        task = new GetPubkeyTask();
        task.execute(new Void[0]);
    }

    /**
     * Removing resendRunnable matters as well as cancelling the task, since a resend queued for
     * one second later would start a fresh task.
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

    class GetPubkeyTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return pushService.getPubkey();
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                // 发送失败超过5次后不再重发，否则1秒后重发
                if (retryCount > 5) {

                    // At count 6 the failure is final; without an error listener it is dropped and
                    // the Handler is left in place.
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
                // Success is a substring test on the raw text, so a null or empty response is
                // reported to the error listener unchanged.
                if (!TextUtils.isEmpty(jsonString) && jsonString.contains("GetPubkey")) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        SoftReference<SuccessListener> sl = new SoftReference<SuccessListener>(
                                successListener);
                        // The full response string, not an extracted field, is what the success
                        // listener receives.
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
                        errorlistener.get().onError(jsonString);
                    }
                }
            }
        }
    }
}

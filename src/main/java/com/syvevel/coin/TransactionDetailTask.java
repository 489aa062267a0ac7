/*
 * Fetches the details of one transaction from the ApiClient on a background thread and reports the
 * reply to a success or error listener. start() runs a TransactionDetailFetch. Its onPostExecute
 * resends through handler and resendRunnable while replies carry SEND_MSG_ERROR, then settles on
 * one listener call. A reply counts as success when its text contains GetTxInfo, and both
 * listeners receive the raw reply. retryCount and handler persist across resends.
 */
package com.syvevel.coin;

import android.os.Handler;
import android.text.TextUtils;

import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import java.lang.ref.SoftReference;

public class TransactionDetailTask {
    private String tag = "GetTransactionDetailAsync";

    private ApiClient server;
    private Handler handler;
    /**
     * Total replies seen by this task. It is not reset between resends or by start().
     */
    private int retryCount = 0;
    private String requestArg;

    private TransactionDetailSuccessListener successListener;
    private TransactionDetailErrorListener errorListener;

    private TransactionDetailFetch fetchTask;

    public TransactionDetailTask(String requestArg) {
        this.requestArg = requestArg;
        server = YjbApplication.getInstance().getBaiduPush();
        // Needs a Looper on the constructing thread. It is nulled after a listener call, which
        // ends all resends.
        handler = new Handler();
    }

    public void setSuccessListener(TransactionDetailSuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(TransactionDetailErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Replaces fetchTask with a new fetch on every call, so only the latest one can be cancelled.
     */
    public void start() {
        fetchTask = new TransactionDetailFetch();
        fetchTask.execute();
    }

    /**
     * Removes a queued resend before cancelling the fetch. Once handler is null, no resend can be
     * queued, so only the fetch is cancelled.
     */
    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
        }
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
    }

    /**
     * Runs one second after a SEND_MSG_ERROR reply and repeats getTx with the same requestArg.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };

    public interface TransactionDetailSuccessListener {
        void onSuccess(String msg);
    }

    public interface TransactionDetailErrorListener {
        void onError(String msg);
    }

    class TransactionDetailFetch extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // requestArg is passed unchanged to the client.
            return server.getTx(requestArg);
        }

        @Override
        protected void onPostExecute(String request) {
            super.onPostExecute(request);
            // The first reply makes this 1. Five SEND_MSG_ERROR replies are resent, and the sixth
            // is reported.
            retryCount++;
            if (!TextUtils.isEmpty(request) && request.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (errorListener != null) {
                        SoftReference<TransactionDetailErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        // Handler is cleared first, so nothing queued runs after the listener is
                        // told.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        listenerSoftReference.get().onError("sendError");
                    }
                } else {
                    if (handler != null) {
                        handler.postDelayed(resendRunnable, 1000);
                    }

                }
            } else {
                // Success is a substring match on GetTxInfo. An empty reply or any other text goes
                // to the error listener.
                if ((!TextUtils.isEmpty(request)) && (request.contains("GetTxInfo"))) {
                    if (successListener != null) {
                        SoftReference<TransactionDetailSuccessListener> listenerSoftReference = new SoftReference<TransactionDetailSuccessListener>(successListener);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        listenerSoftReference.get().onSuccess(request);
                    }
                } else {
                    if (errorListener != null) {
                        SoftReference<TransactionDetailErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The error listener receives the reply as it came, possibly empty.
                        listenerSoftReference.get().onError(request);
                    }
                }
            }
        }
    }
}

/*
 * Asks the ApiClient on a background thread to send an amount of a coin type from userId to
 * toUser, then reports the reply through the success or error listener. start() runs a
 * SendCoinFetch. Its onPostExecute either posts resendRunnable to handler for a fresh start() or
 * calls a listener and clears handler. Success is judged only by whether the reply text contains
 * SendTx, and both listeners receive the whole reply. retryCount and handler are shared by all
 * resends of one task.
 */
package com.syvevel.coin;

import android.os.Handler;
import android.text.TextUtils;

import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import java.lang.ref.SoftReference;

public class SendCoinTask {
    private String tag = "sendCoinAsync";

    private ApiClient server;
    private Handler handler;
    /**
     * Counts every reply across resends. start() does not reset it.
     */
    private int retryCount = 0;
    private String userId;
    private String toUser;
    private String coinType;
    private String amountValue;
    private SendCoinSuccessListener successListener;
    private SendCoinErrorListener errorListener;
    private SendCoinFetch fetchTask;

    public SendCoinTask(String userId, String toUser, String coinType, String amountValue)
    {
        this.userId = userId;
        this.toUser = toUser;
        this.coinType = coinType;
        this.amountValue = amountValue;
        server = YjbApplication.getInstance().getBaiduPush();
        // Bound to the constructing thread's Looper, so build the task on such a thread. It is set
        // to null once an outcome is reported, which also disables later resends and the removal
        // in cancel().
        handler = new Handler();
    }

    public void setSuccessListener(SendCoinSuccessListener listener)
    {
        this.successListener = listener;
    }
    public void setErrorListener(SendCoinErrorListener listener)
    {
        this.errorListener = listener;
    }


    /**
     * Each call, a resend included, builds a new SendCoinFetch and overwrites fetchTask.
     */
    public void start() {
        fetchTask = new SendCoinFetch();
        fetchTask.execute();
    }

    /**
     * Stops the fetch in flight and drops any resend already posted to handler.
     */
    public void cancel(){
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
        }
        if (fetchTask!=null) {
            fetchTask.cancel(true);
            fetchTask=null;
        }
    }

    /**
     * Each resend calls sendTx again with the same four values, so one task can request the send
     * up to six times.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };

    public interface SendCoinSuccessListener
    {
        void onSuccess(String msg);
    }
    public interface SendCoinErrorListener
    {
        void onError(String msg);
    }

    class SendCoinFetch extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // All four values reach the client exactly as the caller gave them. None is checked
            // here.
            return server.sendTx(userId, toUser, coinType, amountValue);
        }

        @Override
        protected void onPostExecute(String request) {
            super.onPostExecute(request);
            // Incremented before the test. Replies 1 to 5 that contain SEND_MSG_ERROR are resent
            // after one second, and the sixth is reported as sendError.
            retryCount++;
            if (!TextUtils.isEmpty(request) && request.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (errorListener!=null)
                    {
                        SoftReference<SendCoinErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        // Removing every callback before notifying prevents a queued resend from
                        // running after the error is reported.
                        if (handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler=null;
                        }
                        listenerSoftReference.get().onError("sendError");
                    }
                } else {
                    if (handler != null) {
                        handler.postDelayed(resendRunnable, 1000);
                    }

                }
            } else {
                // A plain substring test. For example, a non-empty reply containing SendTx
                // anywhere counts as success, while an empty reply goes to the error listener.
                if ((!TextUtils.isEmpty(request)) && (request.contains("SendTx"))) {
                    if (successListener != null) {
                        SoftReference<SendCoinSuccessListener> listenerSoftReference = new SoftReference<SendCoinSuccessListener>(successListener);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        listenerSoftReference.get().onSuccess(request);


                    }
                } else {
                    if (errorListener != null) {
                        SoftReference<SendCoinErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The raw reply, which may be empty, is handed to the error listener.
                        listenerSoftReference.get().onError(request);
                    }
                }
            }
        }
    }
}

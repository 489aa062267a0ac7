/*
 * Requests a coin transfer from userId to targetId through the ApiClient on a background thread
 * and reports the outcome to a success or error listener. start() runs a TransferCoinFetch. Its
 * onPostExecute resends after one second through handler while replies contain SEND_MSG_ERROR, up
 * to the retry limit. Any other reply is read as JSON, and its action and return.code fields
 * decide success. Listeners receive the return part of the reply, or sendError once retries run
 * out. retryCount and handler are shared by every resend.
 */
package com.syvevel.coin;

import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import java.lang.ref.SoftReference;

public class TransferCoinTask {
    private String tag = "TransferCoinAsync";

    private ApiClient server;
    private Handler handler;
    /**
     * Counts replies over the whole task. start() leaves it as it is.
     */
    private int retryCount = 0;
    private String userId;
    private String targetId;
    private String coinType;
    private String amountValue;
    /**
     * Kept as given and sent with every resend, together with the other seven values.
     */
    private String password;
    private String note;
    private String extra;
    private String signature;

    private TransferCoinSuccessListener successListener;
    private TransferCoinErrorListener errorListener;

    private TransferCoinFetch fetchTask;

    public TransferCoinTask(String userId, String targetId, String coinType, String amountValue, String password,
                            String note, String extra, String signature) {
        this.userId = userId;
        this.targetId = targetId;
        this.coinType = coinType;
        this.amountValue = amountValue;
        this.password = password;
        this.note = note;
        this.extra = extra;
        this.signature = signature;

        server = YjbApplication.getInstance().getBaiduPush();
        // The constructing thread must have a Looper. handler is cleared after the listener call,
        // which ends further resends.
        handler = new Handler();
    }

    public void setSuccessListener(TransferCoinSuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(TransferCoinErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Every call, resends included, creates and runs a fresh TransferCoinFetch and overwrites
     * fetchTask.
     */
    public void start() {
        fetchTask = new TransferCoinFetch();
        fetchTask.execute();
    }

    /**
     * Stops the fetch in flight and removes any resend already posted to handler.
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
     * Repeats transferCoin with the same eight values one second after a SEND_MSG_ERROR reply, so
     * one task can submit the transfer up to six times.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };

    public interface TransferCoinSuccessListener {
        void onSuccess(String msg);
    }

    public interface TransferCoinErrorListener {
        void onError(String msg);
    }

    class TransferCoinFetch extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // All eight values are passed unchanged. Nothing is validated in this class.
            return server.transferCoin(userId, targetId, coinType, amountValue, password, note, extra, signature);
        }

        @Override
        protected void onPostExecute(String request) {
            super.onPostExecute(request);
            // Counted before the test. The sixth SEND_MSG_ERROR reply is reported, and replies 1
            // to 5 are resent.
            retryCount++;
            if (!TextUtils.isEmpty(request) && request.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (errorListener != null) {
                        SoftReference<TransferCoinErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        // Clearing handler before the callback stops a queued resend from running
                        // afterwards.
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
                // Any reply without SEND_MSG_ERROR, including an empty one, is parsed: action at
                // top level, code inside return.
                String action = JsonHelper.getString2(request, "action");
                String response = JsonHelper.getString2(request, "return");
                String code = JsonHelper.getString2(response,"code");
                // Success needs action transfer_coin and code 200. For example, action
                // transfer_log with code 200 still goes to the error listener.
                if ((!TextUtils.isEmpty(action)) && (action.equals("transfer_coin")) && (code.equals("200"))) {
                    if (successListener != null) {
                        SoftReference<TransferCoinSuccessListener> listenerSoftReference = new SoftReference<TransferCoinSuccessListener>(successListener);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // Only the return part reaches the success listener.
                        listenerSoftReference.get().onSuccess(response);
                    }
                } else {
                    if (errorListener != null) {
                        SoftReference<TransferCoinErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The error listener also receives only the return part, not the whole
                        // reply.
                        listenerSoftReference.get().onError(response);
                    }
                }
            }
        }
    }
}

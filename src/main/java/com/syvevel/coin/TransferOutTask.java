/*
 * Requests a withdrawal of an amount of a coin type from userId to toAddress through the ApiClient
 * on a background thread. It reports the outcome to a success or error listener. start() runs a
 * TransferOutFetch. Its onPostExecute resends after one second through handler while replies
 * contain SEND_MSG_ERROR, and reports sendError after the retry limit. Other replies pass only
 * when their action is transfer_out and return.code is 200. retryCount and handler are shared
 * across resends.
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

/**
 * 提现
 */
public class TransferOutTask {
    private String tag = "TransferOutAsync";

    private ApiClient server;
    private Handler handler;
    /**
     * Counts every reply this task receives. Only onPostExecute changes it.
     */
    private int retryCount = 0;
    private String userId;
    /**
     * All five request values are stored as given and reused unchanged by every resend.
     */
    private String toAddress;
    private String coinType;
    private String amountValue;
    private String password;

    private TransferOutSuccessListener successListener;
    private TransferOutErrorListener errorListener;

    private TransferOutFetch fetchTask;

    public TransferOutTask(String userId, String toAddress, String coinType, String amountValue, String password) {
        this.userId = userId;
        this.toAddress = toAddress;
        this.coinType = coinType;
        this.amountValue = amountValue;
        this.password = password;

        server = YjbApplication.getInstance().getBaiduPush();
        // The constructing thread must own a Looper. handler becomes null after the first listener
        // call, which ends resending.
        handler = new Handler();
    }

    public void setSuccessListener(TransferOutSuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(TransferOutErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Each call creates and runs a new TransferOutFetch and replaces fetchTask with it.
     */
    public void start() {
        fetchTask = new TransferOutFetch();
        fetchTask.execute();
    }

    /**
     * Cancels the running fetch and any resend already posted to handler.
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
     * Runs one second after a SEND_MSG_ERROR reply and submits the same withdrawal again, so up to
     * six requests can be made.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };

    public interface TransferOutSuccessListener {
        void onSuccess(String msg);
    }

    public interface TransferOutErrorListener {
        void onError(String msg);
    }

    class TransferOutFetch extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Arguments go to the client in constructor order, with no checks here.
            return server.transferOut(userId, toAddress, coinType, amountValue, password);
        }

        @Override
        protected void onPostExecute(String request) {
            super.onPostExecute(request);
            // Counted first. Five SEND_MSG_ERROR replies are resent, and the sixth is reported as
            // sendError.
            retryCount++;
            if (!TextUtils.isEmpty(request) && request.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (errorListener != null) {
                        SoftReference<TransferOutErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        // Clearing handler before the callback removes a queued resend, so no
                        // request follows the report.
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
                // Every other reply, empty included, is parsed: action from the top level, code
                // from within return.
                String action = JsonHelper.getString2(request, "action");
                String response = JsonHelper.getString2(request, "return");
                String code = JsonHelper.getString2(response,"code");
                // Both conditions must hold. For example, action transfer_out with code 403 goes
                // to the error listener.
                if ((!TextUtils.isEmpty(action)) && (action.equals("transfer_out")) && (code.equals("200"))) {
                    if (successListener != null) {
                        SoftReference<TransferOutSuccessListener> listenerSoftReference = new SoftReference<TransferOutSuccessListener>(successListener);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // Only the return part is passed on, here and in the error branch below.
                        listenerSoftReference.get().onSuccess(response);
                    }
                } else {
                    if (errorListener != null) {
                        SoftReference<TransferOutErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        listenerSoftReference.get().onError(response);
                    }
                }
            }
        }
    }
}

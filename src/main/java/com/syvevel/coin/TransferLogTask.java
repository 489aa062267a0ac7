/*
 * Fetches a page of transfer records for userId, filtered by dates and type, through the ApiClient
 * on a background thread. It reports the result to a success or error listener. start() runs a
 * TransferLogFetch. Its onPostExecute resends through handler after one second while replies
 * contain SEND_MSG_ERROR, then gives up with sendError after the retry limit. Other replies are
 * judged by their action and return.code fields, and the return part goes to the chosen listener.
 * retryCount and handler carry over between resends.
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
 * 转账记录
 */
public class TransferLogTask {
    private String tag = "TransferLogAsync";

    private ApiClient server;
    private Handler handler;
    /**
     * Reply counter for the life of the task. It is not reset by start().
     */
    private int retryCount = 0;
    private String userId;
    /**
     * Paging and date filters are held as strings and passed unchanged to transferLog. This class
     * does not parse or check them.
     */
    private String pageIndex;
    private String startDate;
    private String endDate;
    private String type;
    private String pageSize;

    private TransferLogSuccessListener successListener;
    private TransferLogErrorListener errorListener;

    private TransferLogFetch fetchTask;

    public TransferLogTask(String userId, String pageIndex, String startDate, String endDate, String type, String pageSize) {
        this.userId = userId;
        this.pageIndex = pageIndex;
        this.startDate = startDate;
        this.endDate = endDate;
        this.type = type;
        this.pageSize = pageSize;

        server = YjbApplication.getInstance().getBaiduPush();
        // Requires a Looper on the constructing thread. It is set to null once a listener has been
        // called.
        handler = new Handler();
    }

    public void setSuccessListener(TransferLogSuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(TransferLogErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Builds a fresh TransferLogFetch on each call and keeps only the newest in fetchTask.
     */
    public void start() {
        fetchTask = new TransferLogFetch();
        fetchTask.execute();
    }

    /**
     * Stops the fetch in flight and drops any resend already posted to handler.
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
     * Requests the same page again, with the same filters, one second after a SEND_MSG_ERROR
     * reply.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };

    public interface TransferLogSuccessListener {
        void onSuccess(String msg);
    }

    public interface TransferLogErrorListener {
        void onError(String msg);
    }

    class TransferLogFetch extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The six values are passed in this order, unchanged.
            return server.transferLog(userId, pageIndex, startDate, endDate, type, pageSize);
        }

        @Override
        protected void onPostExecute(String request) {
            super.onPostExecute(request);
            // The first reply sets this to 1. SEND_MSG_ERROR replies 1 to 5 are resent and the
            // sixth is reported.
            retryCount++;
            if (!TextUtils.isEmpty(request) && request.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (errorListener != null) {
                        SoftReference<TransferLogErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        // Handler is emptied and dropped before notifying, so no queued resend
                        // outlives the outcome.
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
                // Replies without SEND_MSG_ERROR, empty ones included, are parsed for action and
                // for code inside return.
                String action = JsonHelper.getString2(request, "action");
                String response = JsonHelper.getString2(request, "return");
                String code = JsonHelper.getString2(response, "code");
                // Success requires action transfer_log and code 200. Any other combination goes to
                // the error listener.
                if ((!TextUtils.isEmpty(action)) && (action.equals("transfer_log")) && (code.equals("200"))) {
                    if (successListener != null) {
                        SoftReference<TransferLogSuccessListener> listenerSoftReference = new SoftReference<TransferLogSuccessListener>(successListener);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The success listener gets the return part, which is where the records
                        // sit when the check passes.
                        listenerSoftReference.get().onSuccess(response);
                    }
                } else {
                    if (errorListener != null) {
                        SoftReference<TransferLogErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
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

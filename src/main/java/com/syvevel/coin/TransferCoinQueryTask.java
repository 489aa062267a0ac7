/*
 * Submits a raw transaction through the ApiClient on a background thread and reports the reply to
 * a success or error listener. start() runs a TransferCoinQueryFetch. onPostExecute treats a
 * non-empty reply as unusable when its SendTx field is missing or empty, or when it contains
 * SEND_MSG_ERROR. It resends unusable replies immediately through handler until the retry limit,
 * then reports sendError. Replies that pass, or that fall through the retry checks, are judged by
 * whether their text contains SendTx. retryCount and handler are shared by every resend.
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
 * 发送交易
 */
public class TransferCoinQueryTask {
    private String tag = "TransferCoinAsync2";

    private ApiClient server;
    private Handler handler;
    /**
     * Counts every reply. It is only ever incremented, never reset.
     */
    private int retryCount = 0;
    private String requestArg;
    private TransferCoinQuerySuccessListener successListener;
    private TransferCoinQueryErrorListener errorListener;
    private TransferCoinQueryFetch fetchTask;

    public TransferCoinQueryTask(String requestArg)
    {
        this.requestArg = requestArg;
        server = YjbApplication.getInstance().getBaiduPush();
        // Bound to the constructing thread's Looper. It is set to null after a listener call,
        // after which no resend can be posted.
        handler = new Handler();
    }


    public void setSuccessListener(TransferCoinQuerySuccessListener listener)
    {
        this.successListener = listener;
    }
    public void setErrorListener(TransferCoinQueryErrorListener listener)
    {
        this.errorListener = listener;
    }


    /**
     * Each call makes a new fetch. Resends come through here too, so fetchTask always refers to
     * the latest one.
     */
    public void start() {
        fetchTask = new TransferCoinQueryFetch();
        fetchTask.execute();
    }

    /**
     * Cancels the current fetch and a resend already posted to handler.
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
     * Posted without delay here, so resends follow one another as fast as replies come back.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };

    public interface TransferCoinQuerySuccessListener
    {
        void onSuccess(String msg);
    }
    public interface TransferCoinQueryErrorListener
    {
        void onError(String msg);
    }

    class TransferCoinQueryFetch extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Each resend submits the same requestArg again.
            return server.sendRawTx(requestArg);
        }

        @Override
        protected void onPostExecute(String request) {
            super.onPostExecute(request);
            // Incremented before the checks, so the sixth reply is the first to which the limit
            // applies.
            retryCount++;
            // An empty reply skips both retry checks and ends with the error listener below.
            if (!TextUtils.isEmpty(request)) {
                // From the sixth non-empty reply on, a reply that would otherwise be resent is
                // reported as "sendError".
                if (retryCount > 5 && (JsonHelper.getString2(request, "SendTx") == null || JsonHelper.getString2(request, "SendTx").equals("")||request.contains("SEND_MSG_ERROR"))) {
                    // With no error listener set, there is no return here, and control falls
                    // through to the SendTx text check below.
                    if (errorListener!=null)
                    {
                        SoftReference<TransferCoinQueryErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        if (handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler.removeCallbacks(resendRunnable);
                            handler=null;
                        }
                        listenerSoftReference.get().onError("sendError");
                        return;
                    }
                } else {
                    // Before the limit, an unusable reply is resent at once. For example, a reply
                    // containing SEND_MSG_ERROR on the third attempt starts the fourth
                    // immediately.
                    if (JsonHelper.getString2(request, "SendTx") == null || JsonHelper.getString2(request, "SendTx").equals("")||request.contains("SEND_MSG_ERROR")) {
                        // If handler is already null, nothing is resent and the reply falls
                        // through to the final check.
                        if (handler != null) {
                            handler.post(resendRunnable);
                            return;
                        }
                    }
                }

            }
            // Reached by usable replies, empty replies and the fall-through cases. Success needs
            // only the text SendTx somewhere in the reply.
            if (!TextUtils.isEmpty(request)&&request.contains("SendTx"))
            {
                if (successListener!=null)
                {
                    SoftReference<TransferCoinQuerySuccessListener> listenerSoftReference = new SoftReference<>(successListener);
                    if (handler!=null) {
                        handler.removeCallbacksAndMessages(null);
                        handler=null;
                    }
                    listenerSoftReference.get().onSuccess(request);


                }
            }else
            {
                if (errorListener!=null)
                {
                    SoftReference<TransferCoinQueryErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                    if (handler!=null) {
                        handler.removeCallbacksAndMessages(null);
                        handler=null;
                    }
                    // The error listener receives the raw reply, which may be empty.
                    listenerSoftReference.get().onError(request);
                }
            }
        }
    }
}

/*
 * Fetches the coin assets held in a wallet from the ApiClient on a background thread and reports
 * the result through one of two listener interfaces. start() runs a MyWalletFetch. Its
 * onPostExecute either posts resendRunnable to handler, which calls start() again, or calls a
 * listener and clears handler. Resends share the retryCount and handler fields, so a task that has
 * reported an outcome keeps handler null. Set both listeners before start(), because onPostExecute
 * reads them only when the reply arrives.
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
 * 钱包内有多少币种资产
 */
public class MyWalletTask {
    private String tag = "MyWalletAsync";

    private ApiClient server;
    private Handler handler;
    /**
     * Counts every reply, resends included, and start() never resets it, so the retry limit covers
     * the whole life of the task.
     */
    private int retryCount = 0;
    private String requestArg;

    private MyWalletSuccessListener successListener;
    private MyWalletErrorListener errorListener;

    private MyWalletFetch fetchTask;

    public MyWalletTask(String requestArg) {
        this.requestArg = requestArg;
        server = YjbApplication.getInstance().getBaiduPush();
        // new Handler() binds to the Looper of the constructing thread, so build the task on a
        // thread that has one. It becomes null once a listener is called, which stops later
        // resends and makes cancel() skip its removal.
        handler = new Handler();
    }

    public void setSuccessListener(MyWalletSuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(MyWalletErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Each call, including each resend, creates and runs a fresh MyWalletFetch and replaces
     * fetchTask, so cancel() reaches only the latest fetch.
     */
    public void start() {
        fetchTask = new MyWalletFetch();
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
     * Posted one second after a reply containing SEND_MSG_ERROR. It reruns the whole request with
     * the same requestArg.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };

    public interface MyWalletSuccessListener {
        void onSuccess(String msg);
    }

    public interface MyWalletErrorListener {
        void onError(String msg);
    }

    class MyWalletFetch extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return server.getMyWallet(requestArg);
        }

        @Override
        protected void onPostExecute(String request) {
            super.onPostExecute(request);
            // Counted before the check, so the first reply makes it 1. Replies 1 to 5 with
            // SEND_MSG_ERROR are resent and the sixth is reported, which makes six requests at
            // most.
            retryCount++;
            if (!TextUtils.isEmpty(request) && request.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (errorListener != null) {
                        SoftReference<MyWalletErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        // Clearing handler before the callback drops any pending resend, so no
                        // further request follows a reported outcome.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The listener receives the fixed text sendError, not the reply.
                        listenerSoftReference.get().onError("sendError");
                    }
                } else {
                    if (handler != null) {
                        handler.postDelayed(resendRunnable, 1000);
                    }

                }
            } else {
                // Any other reply, including an empty one, is read as JSON: action from the top
                // level and code from inside the return object.
                String action = JsonHelper.getString2(request, "action");
                String response = JsonHelper.getString2(request, "return");
                String code = JsonHelper.getString2(response,"code");
                // Success needs both action my_wallet and code 200. For example, action my_wallet
                // with code 500 takes the error branch, and so does a reply with no action.
                if ((!TextUtils.isEmpty(action)) && (action.equals("my_wallet")) && ("200".equals(code))) {
                    if (successListener != null) {
                        SoftReference<MyWalletSuccessListener> listenerSoftReference = new SoftReference<MyWalletSuccessListener>(successListener);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // Only the return part is passed on, not the whole reply.
                        listenerSoftReference.get().onSuccess(response);
                    }
                } else {
                    if (errorListener != null) {
                        SoftReference<MyWalletErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The error listener receives the same return part a success would, not
                        // the full reply.
                        listenerSoftReference.get().onError(response);
                    }
                }
            }
        }
    }
}

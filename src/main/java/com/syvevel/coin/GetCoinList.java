/*
 * Requests a user's coin list through ApiClient.getCoinList in an async task and delivers the
 * parsed "return" part to a success or error listener. After a send failure, the Handler re-runs
 * start() one second later, until six results have been seen. Any other result ends the exchange
 * by discarding the Handler. The same instance carries its retry count across these re-runs.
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
 * Description:请求钱包列表
 */
public class GetCoinList {
    private String logTag = "GetCoinListAsync";

    public interface SuccessListener {
        public void onSuccess(String string);
    }

    public interface ErrorListener {
        public void onError(String error);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private GetCoinListTask task;
    private String userId;
    /**
     * Counts results, not only failures; the sixth consecutive send failure is the one reported.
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
     * new Handler() needs a Looper on the constructing thread; the retry runnable runs on that
     * thread.
     */
    private Handler handler = new Handler();

    public GetCoinList(String userId) {
        this.userId = userId;
    }

    public void setSuccessListener(SuccessListener listener) {
        successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void start() {
        task = new GetCoinListTask();
        task.execute(new Void[0]);
    }

    /**
     * Cancels the task, then removes any queued resend, so a scheduled retry cannot start a new
     * task after the current one is cancelled.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
        }
    }

    class GetCoinListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            return pushService.getCoinList(userId);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            retryCount++;
            // Example: if every response holds "SEND_MSG_ERROR", results 1 through 5 each post
            // resendRunnable with a 1000 ms delay and result 6 calls onError("sendError"), for six
            // requests in all.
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
                // The code is read from the nested "return" object, not the top level; success
                // needs it to be "200" together with action "get_coin_list".
                String action = JsonHelper.getString2(jsonString, "action");
                String data = JsonHelper.getString2(jsonString, "return");
                String code = JsonHelper.getString2(data, "code");
                if (!TextUtils.isEmpty(action)
                        && action.equals("get_coin_list")
                        && code.equals("200")) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessListener> sl = new SoftReference<SuccessListener>(successListener);
                        // The listener gets the "return" object's text, and the Handler is already
                        // discarded, so no resend can follow.
                        sl.get().onSuccess(data);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> errorlistener = new SoftReference<ErrorListener>(errorListener);
                        errorlistener.get().onError(data);
                    }
                }
            }
        }
    }
}

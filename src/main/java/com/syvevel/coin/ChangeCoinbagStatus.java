/*
 * Sends a user's new coin-bag status through ApiClient.changeCoinbagStatus in an async task and
 * reports the outcome to one of two listeners. start() builds a fresh task each time. Its
 * onPostExecute then does one of two things: it schedules resendRunnable on the Handler, which
 * calls start() again, or it ends the exchange by dropping the Handler and calling a listener.
 * retryCount lives on the instance, so all retries of one instance share one budget. Listeners are
 * read only when a result arrives, so set them before start().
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
 * Description:异步修改钱包状态
 */
public class ChangeCoinbagStatus {
    private String logTag = "ChangeCoinbagStatusAsync";

    public interface SuccessListener {
        public void onSuccess(String string);
    }

    public interface ErrorListener {
        public void onError(String error);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private ChangeCoinbagStatusTask task;
    private int retryCount = 0;
    private String userId, status;

    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    /**
     * new Handler() binds to the Looper of the constructing thread, so create this object on a
     * thread that has one; resends are posted there.
     */
    private Handler handler = new Handler();

    public ChangeCoinbagStatus(String userId, String status) {
        this.userId = userId;
        this.status = status;
    }

    public void setSuccessListener(SuccessListener listener) {
        successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void start() {
        task = new ChangeCoinbagStatusTask();
        task.execute(new Void[0]);
    }

    /**
     * Removes a queued resend first; cancelling only the task would let a pending resendRunnable
     * start a new one.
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

    class ChangeCoinbagStatusTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            return pushService.changeCoinbagStatus(userId, status);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // Counted on every result. If every result is a send failure, results 1 to 5 each
            // schedule a resend one second later and result 6 gives up, so an instance makes at
            // most six requests.
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                // 发送失败超过5次后不再重发，否则1秒后重发
                if (retryCount > 5) {

                    if (errorListener != null) {
                        if (handler != null) {
                            // Dropping the Handler ends the exchange, since no later resend can be
                            // posted once it is null.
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
                // Null, empty and other non-failure responses land here. Success needs action
                // "chage_coinbag_status" and code "200" inside the "return" object; anything else
                // sends the "return" text to the error listener.
                String action = JsonHelper.getString2(jsonString, "action");
                String data = JsonHelper.getString2(jsonString, "return");
                String code = JsonHelper.getString2(data, "code");
                if (!TextUtils.isEmpty(action)
                        && action.equals("chage_coinbag_status")
                        && code.equals("200")) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessListener> sl = new SoftReference<SuccessListener>(successListener);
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

/*
 * Sends one cancelLove call through ApiClient on an AsyncTask and reports to optional success and
 * error listeners on the main thread. When offline, sendRequest tells the error listener noNetwork
 * at once and shows a toast instead of starting a task. SEND_MSG_ERROR replies post resendRunnable
 * after a second, which re-enters sendRequest, until retryCount passes five; then the error
 * listener gets sendError. Other replies are JSON whose action must be cancel_love and whose
 * nested return code must be 200 for success.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.lang.ref.SoftReference;

public class CancelLoveRequest {
    public interface CancelLoveSuccessListener {
        void onSuccess(String result);
    }

    public interface CancelLoveErrorListener {
        void onError(String error);
    }

    private CancelLoveSuccessListener successListener;
    private CancelLoveErrorListener errorListener;
    private CancelLoveTask task;
    private String tag = "CancleLoveAsync";
    /**
     * Counts every reply handled, not only SEND_MSG_ERROR ones, and is never reset within this
     * class.
     */
    private int retryCount = 0;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendRequest();
        }
    };

    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String requestPart1;
    private String requestPart2;
    private String requestPart3;
    private String requestPart4;
    private String requestPart5;
    private Handler handler;

    public CancelLoveRequest(String requestPart1, String requestPart2, String requestPart3,
                             String requestPart4, String requestPart5){
        this.requestPart1 = requestPart1;
        this.requestPart2 = requestPart2;
        this.requestPart3 = requestPart3;
        this.requestPart4 = requestPart4;
        this.requestPart5 = requestPart5;

        // The no-argument Handler uses the constructing thread's Looper, and resends run on that
        // thread.
        handler = new Handler();
    }

    public void setSuccessListener(CancelLoveSuccessListener listener) {
        successListener = listener;
    }

    public void setErrorListener(CancelLoveErrorListener listener) {
        errorListener = listener;
    }

    public void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new CancelLoveTask();
            task.execute();
        } else {
            if(errorListener != null){
                // The field still holds a strong reference to the listener, so get() returns it
                // and onError runs immediately with noNetwork, before the toast.
                SoftReference<CancelLoveErrorListener> errorListenerSoftReference = new SoftReference<CancelLoveErrorListener>(errorListener);
                errorListenerSoftReference.get().onError("noNetwork");
            }
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelRequest() {
        if (task != null) {
            // A cancelled task skips onPostExecute, so no listener fires. A resend already queued
            // on the handler is not removed by this.
            task.cancel(true);
        }
    }

    class CancelLoveTask extends AsyncTask<Void, Object, String> {


        @Override
        protected String doInBackground(Void... params) {
            return callApi(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String callApi(Void... params){
            return server.cancelLove(requestPart1,requestPart2,requestPart3,requestPart4,
                    requestPart5);
        }

        protected void handleResult(String s) {
            super.onPostExecute(s);
            LogUtils.warnTagged(tag, "CancleLoveAsync jsonString=" + s);
            // Traced: five SEND_MSG_ERROR replies give counts 1 to 5, each posting a resend. The
            // sixth gives 6 and ends with sendError, so there are six attempts in total.
            retryCount ++;
            if (!TextUtils.isEmpty(s) && s.contains("SEND_MSG_ERROR")) {
                if(retryCount <= 5){
                    handler.postDelayed(resendRunnable,1*1000);
                } else {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if(errorListener != null){
                        errorListener.onError("sendError");
                    }
                }
            }  else {
                String action = JsonHelper.getString2(s, "action");
                String returnMsg = JsonHelper.getString2(s, "return");
                Logger.log(tag, "return=" + returnMsg);
                // Any other action sends the raw return text to the error listener, the same as a
                // non-200 code.
                if (action.equals("cancel_love")) {
                    String code = JsonHelper.getString2(returnMsg, "code");
                    if ("200".equals(code)) {
                        if (successListener != null) {
                            successListener.onSuccess(returnMsg);
                        }
                    } else {
                        if (errorListener != null) {
                            errorListener.onError(returnMsg);
                        }
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onError(returnMsg);
                    }
                }
            }
        }
    }
}

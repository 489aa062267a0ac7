/*
 * Sends a url, key, userId and sign to the server's extract call on a background AsyncTask and
 * reports the return object to a success or error listener. start() runs with no connectivity
 * check. handleResult retries through handler on a SEND_MSG_ERROR reply, and retryRunnable calls
 * start() again. Whenever handleResult notifies a listener, it first clears every pending post on
 * handler and sets handler to null. cancel() does the same and also drops the task.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.LogUtils;

public class ExtractUrlRequest {

    private String url;
    private String key;
    private String userId;
    private String sign;
    private ExtractUrlErrorListener errorListener;
    private ExtractUrlSuccessListener successListener;
    /**
     * Incremented on every reply. Retries are posted at counts 1 to 5; the SEND_MSG_ERROR reply at
     * count 6 gives "sendError".
     */
    private int retryCount = 0;
    private static final String logTag = "ExtractUrlAsynckTask";
    private Handler handler;
    private ExtractUrlTask task;
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();

    public ExtractUrlRequest(String url, String key, String userId, String sign) {
        this.url = url;
        this.key = key;
        this.userId = userId;
        this.sign = sign;
        // Bound to the constructing thread's Looper, where retries run.
        handler = new Handler();
    }

    public void setSuccessListener(ExtractUrlSuccessListener messageListener) {
        this.successListener = messageListener;
    }

    public void setErrorListener(ExtractUrlErrorListener messageListener) {
        this.errorListener = messageListener;
    }

    /**
     * A new task per call, since an AsyncTask runs once. Unlike the others, no network check or
     * toast happens here.
     */
    public void start() {
        task = new ExtractUrlTask();
        task.execute();
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (handler != null) {
            // removeCallbacksAndMessages(null) drops every pending post, retryRunnable included.
            // After handler is set to null, this instance cannot post further retries.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    class ExtractUrlTask extends AsyncTask<Void, Void, String> {
        private LoadingDialog2 helper;

        @Override
        protected String doInBackground(Void... params) {
            return requestExtract(params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResult(jsonString);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String requestExtract(Void... params) {
            String jsonString = pushService.extractUrl(url, key, userId, sign);
            return jsonString;
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);

            LogUtils.info("ExtractUrlAsynckTask  result:" + jsonString);
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
//                resend
                if (retryCount > 5) {
                    Logger.print(logTag, "重发失败......提示用户信息发送失败");
                    Logger.print(logTag, "重发失败......提示用户信息发送失败null!=mError" + (errorListener != null));
                    if (errorListener != null) {
                        // Pending posts are cleared only when errorListener is set, just before it
                        // is told.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        errorListener.onError("sendError");
                    }
                } else {
                    // Each retry waits 1000 ms before start() runs again.
                    handler.postDelayed(retryRunnable, 1000L);
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnString = JsonHelper.getString2(jsonString, "return");
                String return2 = JsonHelper.getString2(returnString, "code");
                Logger.print(logTag, "return=" + returnString);
                Logger.print(logTag, "return2=" + return2);

                //根据接口返回状态码来进行相应操作
                if (!TextUtils.isEmpty(action) && action.equals("extract_url") && return2.equals("200")) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        successListener.onSuccess(returnString);
                    }
                } else if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    errorListener.onError(returnString);
                }
            }


        }
    }


    public interface ExtractUrlErrorListener {
        void onError(String error);
    }

    public interface ExtractUrlSuccessListener {
        void onSuccess(String response);
    }


    /**
     * Unlike the other requests, this retry makes no network check and never reports "sendError"
     * itself.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };

}

/*
 * Requests dynamic content from the server with five stored arguments and reports the "return"
 * payload through a success or error listener. When the network is down, startRequest reports
 * "noNetwork" to the error listener before showing a toast. Otherwise a DynamicTask makes the
 * ApiClient call in the background and handleResponse classifies the reply on the main thread.
 * "SEND_MSG_ERROR" replies are retried after one second through resendRunnable and the Handler,
 * and only those replies count toward the limit of five.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.json.JsonHelper;

import java.lang.ref.SoftReference;

public class DynamicLoader {


    /**
     * Raised only for "SEND_MSG_ERROR" replies, so successful or other error replies leave the
     * resend budget unchanged.
     */
    public int retryCount = 0;
    private ApiClient serverApi;
    private DynamicTask mTask;
    private String requestArg1;
    private String requestArg2;
    private String requestArg3;
    private String requestArg4;
    private String requestArg5;
    private String logTag = "GetDynamicAsync";
    private DynamicSuccessListener successListener;
    private DynamicErrorListener errorListener;
    private Handler handler;


    /**
     * Needs no offline check of its own, because startRequest reports "noNetwork" to the error
     * listener when the network is down.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            startRequest();
        }
    };

    public DynamicLoader(String requestArg1, String requestArg2, String requestArg3, String requestArg4, String requestArg5) {
        serverApi = YjbApplication.getInstance().getBaiduPush();
        this.requestArg1 = requestArg1;
        this.requestArg2 = requestArg2;
        this.requestArg3 = requestArg3;
        this.requestArg4 = requestArg4;
        this.requestArg5 = requestArg5;
        // The Handler binds to the constructing thread's Looper, and delayed resends run on that
        // thread.
        handler = new Handler();

    }


    public void setSuccessListener(DynamicSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(DynamicErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Callers can tell three failures apart: "noNetwork" here, "sendError" after resends run out,
     * or the server's own "return" text.
     */
    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            mTask = new DynamicTask();
            mTask.execute();
        } else {
            if (errorListener != null) {
                // get() on the next line still returns the listener, because the errorListener
                // field keeps a strong reference to it.
                SoftReference<DynamicErrorListener> errorListenerSF = new SoftReference<>(errorListener);
                DynamicErrorListener dynamicErrorListener = errorListenerSF.get();
                dynamicErrorListener.onError("noNetwork");
            }
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);


        }

    }


    public void cancelRequest() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }


    class DynamicTask extends AsyncTask<Void, Integer, String> {


        @Override
        protected String doInBackground(Void... params) {
            String jsonString = requestServer(params);
            return jsonString;
        }

        protected String requestServer(Void... params) {
            return serverApi.getDynamic(requestArg1, requestArg2, requestArg3, requestArg4, requestArg5);
        }


        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);

        }

        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            Logger.log(logTag, " jsonString=" + jsonString);

            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {

                // Worked example: five error replies take retryCount to 5, and each posts a resend
                // after 1000 ms. The sixth takes it to 6 and reports "sendError".
                retryCount++;
                if (retryCount > 5) {
                    Logger.log(logTag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }

            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String msg = JsonHelper.getString2(jsonString, "return");

                Logger.log(logTag, "return=" + msg);
                // Success needs action "get_dynamic" and code "200" inside "return". onSuccess
                // receives the raw "return" text for the caller to parse.
                if (action.equals("get_dynamic") && "200".equals(JsonHelper.getString2(msg, "code"))) {
                    if (successListener != null) {
                        successListener.onSuccess(msg);
                    }
                } else {

                    if (errorListener != null) {
                        errorListener.onError(msg);
                    }

                }
            }
        }
    }


    public interface DynamicSuccessListener {
        public void onSuccess(String result);


    }

    public interface DynamicErrorListener {
        public void onError(String result);

    }


}

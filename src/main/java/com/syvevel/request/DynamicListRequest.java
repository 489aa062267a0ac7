/*
 * Fetches a dynamic list from the server on a background thread and passes the reply's return
 * field to optional success or error listeners. send() checks connectivity and starts a new
 * LoadTask, whose background step calls ApiClient.getDynamicList with the six stored strings in
 * order. onPostExecute runs on the main thread and either settles the outcome or posts resendTask.
 * resendTask calls send() again while the count of SEND_MSG_ERROR replies allows it.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class DynamicListRequest {

    private LoadTask loadTask;
    /**
     * Never reset, so the limit of five resends holds for the whole life of this object, across
     * separate send() calls.
     */
    private int retryCount = 0;
    private Handler handler;
    private String arg1;
    private String arg2;
    private String arg3;
    private String arg4;
    private String arg5;
    private String arg6;
    private static final String tag = "GetDynamiceListAsync";
    private SuccessListener successListener;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    private ErrorListener errorListener;

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private ApiClient server;

    public DynamicListRequest(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
        server = YjbApplication.getInstance().getBaiduPush();
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        // Uses the constructing thread's Looper, so the object must be built on a thread that has
        // one; delayed resends run there.
        handler = new Handler();
    }


    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
            // When offline, send() only shows a toast, so a resend that cannot start is reported
            // here as "sendError".
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // A fresh task each time, since an AsyncTask instance cannot be executed twice.
            loadTask = new LoadTask();
            loadTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }


    public void cancel() {
        if (loadTask != null) {
            loadTask.cancel(true);
            // Cleared so that a second cancel() does nothing until send() creates a new task. A
            // cancelled task skips onPostExecute, so no listener is called.
            loadTask = null;
        }
    }

    class LoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            Logger.info(tag, "get_mypublish_cpclist jsonString=" + jsonString);
            // A null or empty reply is parsed here rather than retried; only a reply containing
            // SEND_MSG_ERROR takes the retry branch.
            if (TextUtils.isEmpty(jsonString) || !jsonString.contains("SEND_MSG_ERROR")) {
                String action = JsonHelper.getString2(jsonString, "action");
                String json = JsonHelper.getString2(jsonString, "return");
                Logger.info(tag, "return=" + json);
                // Both checks must pass: the action must be get_dynamic_list and the return
                // object's code must be the string "200". Any other pair sends the return string
                // to onError.
                if ((action.equals("get_dynamic_list")) &&
                        ("200".equals(JsonHelper.getString2(json, "code")))) {
                    if (successListener != null) {
                        successListener.onSuccess(json);
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onError(json);
                    }
                }
            } else {
                // Each SEND_MSG_ERROR result adds 1. The first five errors resend after 1000 ms.
                // The sixth error reaches 6 and reports "sendError".
                retryCount = retryCount + 1;
                if (retryCount > 5) {
                    Logger.info(tag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                } else {
                    handler.postDelayed(resendTask, 1000);
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetch(params);
        }

        protected String fetch(Void... params) {
            String s = server.getDynamicList(arg1, arg2,arg3,arg4,arg5,arg6);
            return s;
        }
    }

    public interface SuccessListener {
        void onSuccess(String json);
    }

    public interface ErrorListener {
        void onError(String json);
    }
}

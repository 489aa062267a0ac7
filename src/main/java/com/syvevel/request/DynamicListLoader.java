/*
 * Loads the full dynamic list from the server in a background DynamicListTask built from six
 * constructor parameters. It reports the "return" part of the reply to a success or failure
 * listener. handleResponse resends through retryTask on the handler while the reply contains
 * "SEND_MSG_ERROR", up to the limit kept in retryCount. Any other reply counts as success when
 * action is "get_all_dynamic_list" and the code in "return" is "200", and as failure otherwise.
 * Set the listeners before fetch(), since they are read only when a reply is handled.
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

/**
 * 获取所有动态列表Async
 */
public class DynamicListLoader {

    private String requestParam1;
    private String requestParam2;
    private String requestParam3;
    private String requestParam4;
    private String requestParam5;
    private String requestParam6;

    private String tag = "GetAllDynamicListAsync";
    /**
     * Counts every handled reply across all fetches of this loader; nothing resets it.
     */
    private int retryCount = 0;
    /**
     * Posted only by handleResponse after an error reply; each run starts a brand-new task through
     * fetch().
     */
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            fetch();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
    private ApiClient serverApi;
    private Handler handler;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private DynamicListTask task;

    public DynamicListLoader(String requestParam1, String requestParam2, String requestParam3, String requestParam4, String requestParam5,String requestParam6) {
        this.serverApi =  YjbApplication.getInstance().getBaiduPush();
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        this.requestParam4 = requestParam4;
        this.requestParam5 = requestParam5;
        this.requestParam6 = requestParam6;
        // new Handler() requires a Looper on the constructing thread; delayed resends run on it.
        this.handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    /**
     * Without network only a toast is shown and neither listener is called; a resend that meets no
     * network also reports "sendError".
     */
    public void fetch() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new DynamicListTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancels only the most recent task; a cancelled AsyncTask skips onPostExecute, so neither
     * listener is called.
     */
    public void cancelFetch() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class DynamicListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResponse(jsonString);
        }

        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "GetAllDynamicListAsync jsonString=" + jsonString);

            // Trace: the first reply makes it 1. Error replies at counts 1 to 5 each resend after
            // 1000 ms, and the sixth error reports "sendError", so no more than six requests go
            // out.
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.log(tag, "\u91cd\u53d1\u5931\u8d25......\u63d0\u793a\u7528\u6237\u4fe1\u606f\u53d1\u9001\u5931\u8d25");

                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(retryTask, 1000);
                }
            } else {
                // action is read from the top-level JSON, and code from inside the "return"
                // object.
                String action = JsonHelper.getString2(jsonString, "action");
                String returnStr = JsonHelper.getString2(jsonString, "return");
                Logger.log(tag, "return=" + returnStr);
                if (action.equals("get_all_dynamic_list") &&
                        "200".equals(JsonHelper.getString2(returnStr, "code"))) {
                    if (successListener != null) {
                        successListener.onSuccess(returnStr);
                    }
                } else {
                    // A reply that does not match is never resent here; the failure listener gets
                    // the "return" part.
                    if (failureListener != null) {
                        failureListener.onFailure(returnStr);
                    }
                }
            }
        }

        protected String requestInBackground(Void... params) {
            // Runs on the worker thread, passing all six constructor arguments in order.
            return serverApi.getAllDynamicList(requestParam1, requestParam2, requestParam3, requestParam4, requestParam5, requestParam6);
        }
    }

    public interface SuccessListener {
        void onSuccess(String jsonString);
    }

    public interface FailureListener {
        void onFailure(String jsonString);
    }
}

/*
 * Fetches an area list from the server on a background thread and hands the raw JSON reply to a
 * success or failure listener. fetch() starts an AreaTask only when the network is available. The
 * task calls ApiClient.getAreaList2 with the three constructor parameters and passes the reply to
 * handleResponse. A reply containing "SEND_MSG_ERROR" is resent through retryTask on the shared
 * handler, and retryCount, shared by all attempts, caps the resends. Listeners are read only when
 * a reply is handled, so set them before calling fetch().
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.log.Logger;

/**
 * 获取地区Async
 */
public class AreaLoader {

    private String requestParam1;
    private String requestParam2;
    private String requestParam3;
    private String tag = "GetAreaAsynck";
    /**
     * Grows once per handled reply of any kind, and nothing resets it, so a later fetch() on the
     * same loader starts from the old count.
     */
    private int retryCount = 0;
    /**
     * Posted only by handleResponse; it goes through fetch(), so a resend with no network shows
     * the toast and calls no listener.
     */
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            fetch();
        }
    };
    private ApiClient serverApi;
    private Handler handler;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private AreaTask task;

    public AreaLoader(String requestParam1, String requestParam2, String requestParam3) {
        this.serverApi = YjbApplication.getInstance().getBaiduPush();
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        // new Handler() binds to the Looper of the constructing thread, so build the loader on a
        // thread that has one; resends run there.
        this.handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    /**
     * Each call creates a new AreaTask because an AsyncTask instance can execute only once.
     */
    public void fetch() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new AreaTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancels only the task from the latest fetch(); a cancelled AsyncTask skips onPostExecute, so
     * no listener hears about it.
     */
    public void cancelFetch() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class AreaTask extends AsyncTask<Void, Void, String> {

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
            LogUtils.info(" GetAreaAsynck result:" + jsonString);
            // Trace: the first reply makes the count 1. Error replies at counts 1 to 5 each
            // schedule a resend after 1000 ms, and the sixth error reports "sendError", so at most
            // six requests go out.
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
                // Success needs the "code" inside the "return" object to equal "200"; the listener
                // then gets the whole reply, not only "return".
                String res = JsonHelper.getString2(jsonString, "return");
                String code = JsonHelper.getString2(res, "code");
                Logger.log(tag, "login return=" + JsonHelper.getString2(jsonString, "return"));
                Logger.log(tag, "code=" + code);
                if (!TextUtils.isEmpty(code) && code.equals("200")) {
                    if (successListener != null) {
                        successListener.onSuccess(jsonString);
                    }
                } else {
                    if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(retryTask, 100);
                    } else {
                        // Any other reply is passed on unchanged.
                        if (failureListener != null) {
                            failureListener.onFailure(jsonString);
                        }
                    }
                }
            }
        }

        protected String requestInBackground(Void... params) {
            // The third argument is a fixed string; the others come from the constructor in order.
            return serverApi.getAreaList2(requestParam1, requestParam2, "YOUR_APP_SIGN", requestParam3);
        }
    }

    /**
     * Receives the complete reply JSON when the code is "200".
     */
    public interface SuccessListener {
        void onSuccess(String jsonString);
    }

    public interface FailureListener {
        /**
         * 失败返回
         *
         * @param error 如果是服务器连接错误，error = "sendError";
         *              否则错误信息直接从服务器返回
         */
        void onFailure(String error);
    }
}

/*
 * Requests the region list through ApiClient.getRegionList on an AsyncTask and reports the outcome
 * to optional success and failure callbacks on the thread that built the loader. load() checks
 * connectivity and starts a fresh RegionListTask, whose background step sends the four constructor
 * values; handleResult then sorts the reply into success, retry or failure. A reply containing
 * "SEND_MSG_ERROR" is retried by posting retryRunnable to the handler, and retryCount, shared by
 * all attempts, caps those retries. Set the listeners before calling load(), since handleResult
 * reads them only when a result arrives.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.json.JsonHelper;
import com.log.Logger;

//城市列表
public class RegionListLoader {


    private String tag = "GetRegionListAsync";

    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

    private SuccessCallback successListener;
    private FailureCallback failureListener;

    private String param1;
    private String param2;
    private String param3;
    private String param4;


    private RegionListTask task;
    private Handler handler;

    public RegionListLoader(String param1, String param2, String param3, String param4) {
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        // The no-argument Handler binds to the looper of the constructing thread, so build the
        // loader on a thread that has a Looper, such as the main thread, or this throws; retries
        // also run on that thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureCallback failureListener) {
        this.failureListener = failureListener;
    }

    /**
     * Each call builds a new task because an AsyncTask can run only once. When offline it only
     * shows a toast and calls neither listener; a retry then reports "sendError".
     */
    public void load() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new RegionListTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }

    /**
     * Cancelling stops the current task, so neither listener is called for it, but a retryRunnable
     * already posted to the handler still runs and calls load() again.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public interface SuccessCallback {
        void onSuccess(String rs);
    }

    public interface FailureCallback {
        void onFailure(String rs);
    }

    //定义个总数
    private int retryCount = 0;

    //创建新的runnable进行轮寻
    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            load();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };

    class RegionListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String requestInBackground(Void... params) {
            return baiduPush.getRegionList(param1, param2, param3, param4);
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "GetRegionListAsync jsonString=" + jsonString);
            // Counted on every result, successes included, and reset nowhere in this class: a
            // first request and five retries that all return "SEND_MSG_ERROR" give counts 1 to 6,
            // each of the first five posts a retry after 1000 ms, and the sixth reports
            // "sendError".
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(retryRunnable, 1000);
                }

            } else {
                // A reply is accepted only if its "action" is "get_region_list" and the nested
                // "return" object has code "200"; the listener then receives that "return" object
                // as a string, not the whole reply.
                String jsonString1 = JsonHelper.getString2(jsonString, "action");
                String rs = JsonHelper.getString2(jsonString, "return");
                Logger.log(tag, "return=" + rs);
                if (jsonString1.equals("get_region_list") && "200".equals(JsonHelper.getString2(rs, "code"))) {
                    if (successListener != null) {
                        successListener.onSuccess(rs);
                    }
                } else if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
                    handler.postDelayed(retryRunnable, 100);
                } else {
                    // Any other action or code sends the extracted "return" string to the failure
                    // listener.
                    if (failureListener != null) {
                        failureListener.onFailure(rs);
                    }

                }
            }
        }
    }
}

/*
 * Loads the full task list from the server in a background TaskListTask built from six constructor
 * parameters. It hands the "return" part of the reply to a success or failure listener.
 * handleResponse logs each reply, then either resends through retryTask on the handler, reports
 * success, or reports failure. A reply containing "SEND_MSG_ERROR" is resent after 1000 ms until
 * retryCount passes five, and then becomes "sendError". Success needs action "get_all_task" plus
 * code "200" inside the "return" object. Set the listeners before fetch(), since they are read
 * only when a reply arrives.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.log.Logger;

/**
 * 获取所有任务列表Async
 */
public class TaskListLoader {

    private String requestParam1;
    private String requestParam2;
    private String requestParam3;
    private String requestParam4;
    private String requestParam5;
    private String requestParam6;

    private String tag = "GetAllTaskAsync";
    /**
     * Counts every handled reply for the loader's whole life; nothing in the class resets it.
     */
    private int retryCount = 0;
    /**
     * Posted only from handleResponse; each run creates a new task through fetch() rather than
     * reusing the old one.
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
    private TaskListTask task;

    public TaskListLoader(String requestParam1, String requestParam2, String requestParam3, String requestParam4, String requestParam5,String requestParam6) {
        this.serverApi = YjbApplication.getInstance().getBaiduPush();
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        this.requestParam4 = requestParam4;
        this.requestParam5 = requestParam5;
        this.requestParam6 = requestParam6;
        // new Handler() binds to the Looper of the thread that builds the loader, which must have
        // one; resends run on that thread.
        this.handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    /**
     * When the network is down only a toast appears and no listener hears about it; a pending
     * resend that finds no network reports "sendError".
     */
    public void fetch() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // A new TaskListTask is needed per call because an AsyncTask instance can execute only
            // once.
            task = new TaskListTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancels only the task from the latest fetch(); a cancelled AsyncTask skips onPostExecute, so
     * no listener is told.
     */
    public void cancelFetch() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class TaskListTask extends AsyncTask<Void, Void, String> {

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
            // Every reply, including a null one, is logged at error level before it is classified.
            Log.e(tag, "GetAllTaskAsync jsonString=" + jsonString);
            // Trace: the first reply sets it to 1. Error replies at counts 1 to 5 resend after
            // 1000 ms, and the sixth error reports "sendError", so at most six requests are sent.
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
                // action is taken from the top level of the reply, while the code is read from
                // inside the "return" object.
                String action = JsonHelper.getString2(jsonString, "action");
                String returnStr = JsonHelper.getString2(jsonString, "return");
                Log.e(tag, "return=" + returnStr);
                if (action.equals("get_all_task") &&
                        "200".equals(JsonHelper.getString2(returnStr, "code"))) {
                    if (successListener != null) {
                        successListener.onSuccess(returnStr);
                    }
                } else {
                    if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(retryTask, 100);
                    } else {
                        if (failureListener != null) {
                            // The failure listener receives the "return" part, not the full reply.
                            failureListener.onFailure(returnStr);
                        }
                    }
                }
            }
        }

        protected String requestInBackground(Void... params) {
            // Runs on the worker thread with all six constructor arguments in order.
            return serverApi.getAllTask(requestParam1, requestParam2, requestParam3, requestParam4, requestParam5,requestParam6);
        }
    }

    /**
     * Receives only the "return" object of a successful reply.
     */
    public interface SuccessListener {
        void onSuccess(String jsonString);
    }

    public interface FailureListener {
        void onFailure(String jsonString);
    }
}

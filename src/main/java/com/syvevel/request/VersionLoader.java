/*
 * Fetches score data through ApiClient.getScoreList in an AsyncTask, passing six constructor
 * values and a fixed string constant, and reports the reply to optional callbacks on the thread
 * that constructed the loader. load() starts a new VersionTask only when the network is available.
 * handleResult then picks success, a delayed retry or failure. Replies containing "SEND_MSG_ERROR"
 * are retried through retryRunnable until the shared retryCount passes 5.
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

public class VersionLoader {
    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

    private SuccessCallback successListener;
    private FailureCallback failureListener;

    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private String param5;
    private String param6;
    private String param7;

    private String tag = "GetVersionAsync";

    private VersionTask task;

    private Handler handler;


    /**
     * Each argument goes to the field of the same name, so the first argument is param4, which is
     * also the first value sent in the request.
     */
    public VersionLoader(String param4, String param2, String param3, String param5, String param6, String param7) {
        this.param4 = param4;
        this.param2 = param2;
        this.param3 = param3;
        this.param5 = param5;
        this.param6 = param6;
        this.param7 = param7;
        // Binds to the constructing thread's looper, where retries will run, so that thread must
        // have a Looper.
        handler = new Handler();
    }


    public interface SuccessCallback {
        void onSuccess(String rs);
    }

    public interface FailureCallback {
        void onFailure(String rs);
    }

    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureCallback failureListener) {
        this.failureListener = failureListener;
    }

    public void load() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new VersionTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }

    /**
     * Only the running task is cancelled; a retryRunnable already posted to the handler still
     * fires and starts a new request.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    //定义个总数
    private int retryCount = 0;

    //创建新的runnable进行轮寻
    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            // This only restarts the request; if the device is offline by then, load() just shows
            // a toast and no listener is told.
            load();
        }
    };

    class VersionTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String requestInBackground(Void... params) {
            return baiduPush.getScoreList(param4, param2, param3, param5, param6, "API_SECRET_PLACEHOLDER", param7);
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.info(" GetVersionAsync result:" + jsonString);
            // Counts every result, never reset here: error results 1 to 5 each post a 1000 ms
            // retry, and the sixth reports "sendError".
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
                String rs = JsonHelper.getString2(jsonString, "return");
                String jsonString1 = JsonHelper.getString2(rs, "code");
                Logger.log(tag, "return=" + JsonHelper.getString2(jsonString, "return"));
                Logger.log(tag, "code=" + jsonString1);

                // Success is judged only by "return.code" equal to "200", and both listeners
                // receive the full reply string rather than the "return" object.
                if (!TextUtils.isEmpty(jsonString1) && jsonString1.equals("200")) {
                    if (successListener != null) {
                        successListener.onSuccess(jsonString);
                    }
                } else if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
                    handler.postDelayed(retryRunnable, 100);
                } else {
                    if (failureListener != null) {
                        failureListener.onFailure(jsonString);
                    }
                }
            }
        }
    }
}

/*
 * Fetches the sign list through ApiClient.getSignList in an AsyncTask and reports the reply to
 * optional callbacks on the thread that built the loader. load() runs a new SignListTask only when
 * the network is available. The task calls the API off the main thread, and handleResult
 * classifies the reply on the main thread. Replies containing "SEND_MSG_ERROR" are retried by
 * retryRunnable, which calls load() again after a delay, and retryCount limits how many times this
 * happens over the loader's life.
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

public class SignListLoader {
    private String tag = "GetSignListAsync";

    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

    private SuccessCallback successListener;
    private FailureCallback failureListener;

    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private SignListTask task;
    private Handler handler;

    public SignListLoader(String param1, String param2, String param3, String param4) {
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        // Handler() takes the current thread's looper, so construct the loader on a looper thread;
        // retryRunnable runs there.
        handler = new Handler();

    }

    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureCallback failureListener) {
        this.failureListener = failureListener;
    }

    public void load() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new SignListTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    //创建新的runnable进行轮寻
    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            load();
            // load() gives no callback when offline, so the retry itself reports "sendError" in
            // that case.
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };

    //定义个总数
    private int retryCount = 0;

    public interface SuccessCallback {
        void onSuccess(String rs);
    }

    public interface FailureCallback {
        void onFailure(String rs);
    }

    class SignListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String requestInBackground(Void... params) {
            return baiduPush.getSignList(param1, param2, param3, param4);
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            Logger.log(tag, "GetSignListAsync result:" + jsonString);
            // Incremented for every result, success or not; after five error results have each
            // scheduled a 1000 ms retry, the sixth reports "sendError".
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
                String jsonString1 = JsonHelper.getString2(jsonString, "action");
                String rs = JsonHelper.getString2(jsonString, "return");
                // The code is extracted before the checks so that both values can be logged;
                // success requires a non-empty action equal to "get_sign_list" and a code of
                // "200".
                String rs2 = JsonHelper.getString2(rs, "code");

                Logger.log(tag, "return=" + rs);
                Logger.log(tag, "return2=" + rs2);
                if (!TextUtils.isEmpty(jsonString1) && jsonString1.equals("get_sign_list") && rs2.equals("200")) {
                    if (successListener != null) {
                        // Only the nested "return" object string is passed on, not the full reply.
                        successListener.onSuccess(rs);
                    }
                } else if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
                    handler.postDelayed(retryRunnable, 100);
                } else {
                    if (failureListener != null) {
                        // Any other action or code goes to the failure listener with the same
                        // "return" string.
                        failureListener.onFailure(rs);
                    }

                }
            }
        }
    }
}

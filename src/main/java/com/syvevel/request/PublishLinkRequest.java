/*
 * Fetches get_link data for four caller strings on a background thread and hands the outcome to
 * optional listeners. startRequest starts a new PublishLinkTask only when the network is up, and
 * the reply comes to handleResult on the main thread. A reply containing SEND_MSG_ERROR is resent
 * after one second until retryCount exceeds five. Otherwise a non-empty "action" equal to
 * "get_link" and a nested "code" of "200" mean success. resendRunnable only restarts the request,
 * so a resend while offline ends with a toast and no callback.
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

public class PublishLinkRequest {

    private PublishLinkTask task;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private String logTag = "GetPulishLinkAsynckTask";
    /**
     * Shared by every task of this object and only incremented, including for successful replies.
     */
    private int retryCount = 0;
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler retryHandler;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            startRequest();
        }
    };

    public PublishLinkRequest(String arg1, String arg2, String arg3, String arg4) {
        requestArg1 = arg1;
        requestArg2 = arg2;
        requestArg3 = arg3;
        requestArg4 = arg4;
        // Uses the constructing thread's Looper, so build this object on a thread that has one.
        retryHandler = new Handler();
    }

    class PublishLinkTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            String jsonString = runInBackground(params);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String runInBackground(Void... params) {
            // Blocking call on the AsyncTask worker thread; the four fields go to getPublishLinks
            // in constructor order.
            String jsonString = pushService.getPublishLinks(requestArg1, requestArg2, requestArg3, requestArg4);
            return jsonString;
        }

        protected void handleResult(String result) {
            // AsyncTask's base onPostExecute is invoked, not the override, so there is no
            // recursion.
            super.onPostExecute(result);
            LogUtils.info(" PushLinkAsynckTask result:" + result);
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                // Counting from zero, error replies one to five are each resent after 1000 ms and
                // the sixth (6 > 5) reports "sendError".
                if (retryCount > 5) {
                    Logger.info(logTag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                    return;
                }

                retryHandler.postDelayed(resendRunnable, 1000);
                return;
            }
            String action = JsonHelper.getString2(result, "action");
            String retString = JsonHelper.getString2(result, "return");
            // The code is read before the branch so it can be logged along with the "return"
            // string.
            String code = JsonHelper.getString2(retString, "code");
            Logger.info(logTag, "return=" + retString);
            Logger.info(logTag, "return2=" + code);
            // The action is tested for emptiness first; onSuccess then receives only the "return"
            // string.
            if (!TextUtils.isEmpty(action) && action.equals("get_link") && code.equals("200")) {
                if (successListener != null) {
                    successListener.onSuccess(retString);
                }
            } else {
                if (result != null && result.contains("SEND_MSG_ERROR")) {
                    retryHandler.postDelayed(resendRunnable, 100);
                } else {
                    if (failureListener != null) {
                        failureListener.onFailure(retString);
                    }
                }

            }
        }
    }

    /**
     * Declared without public, so only code in this package can name these interface types.
     */
    interface SuccessListener {
        void onSuccess(String response);
    }

    interface FailureListener {
        void onFailure(String response);
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    private String requestArg1;
    private String requestArg2;
    private String requestArg3;
    private String requestArg4;


    /**
     * Offline, this shows a toast and calls no listener.
     */
    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new PublishLinkTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }

    public void cancelRequest() {
        if (task != null) {
            // The reference is kept, so calling again repeats cancel on the same task, which
            // AsyncTask ignores by returning false.
            task.cancel(true);
        }
    }
}

/*
 * Requests get_mgc_history data from the server on a background thread and passes the outcome to
 * optional success and failure listeners. startRequest checks connectivity and runs a new
 * MscHistoryTask, whose worker step hands the seven constructor strings to the ApiClient.
 * handleResult then reads the reply on the main thread. A reply containing SEND_MSG_ERROR is
 * resent through retryHandler after one second, and any other reply is judged by its JSON "action"
 * and by the "code" inside "return". Listeners are read only when a result is handled, so they can
 * be set any time before then.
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

public class MscHistoryRequest {

    private MscHistoryTask task;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private String logTag = "GetMscHistoryAsync";
    /**
     * Fetched once from the application singleton when the object is built, and every attempt,
     * resends included, goes through this same client.
     */
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler retryHandler;
    /**
     * Raised once for every handled result, whatever its outcome; it is public, so outside code
     * can read or change it.
     */
    public int retryCount;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            startRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };

    public MscHistoryRequest(String arg1, String arg2, String arg3,String arg4,String arg5,String arg6,String arg7) {
        requestArg1 = arg1;
        requestArg2 = arg2;
        requestArg3 = arg3;
        requestArg4 = arg4;
        requestArg5 = arg5;
        requestArg6 = arg6;
        requestArg7 = arg7;
        // new Handler() binds to the constructing thread's Looper, so the object must be built on
        // a thread that has one, and resends run on that thread.
        retryHandler = new Handler();
    }

    class MscHistoryTask extends AsyncTask<Void, Integer, String> {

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
            // Runs on the AsyncTask worker thread, so this blocking call stays off the main
            // thread; its string goes unchanged to onPostExecute.
            String jsonString = pushService.getMgcHistory(requestArg1, requestArg2, requestArg3,requestArg4,requestArg5,requestArg6,requestArg7);
            return jsonString;
        }

        protected void handleResult(String result) {
            // This calls AsyncTask's own onPostExecute, not the override above, so it does not
            // loop back into handleResult.
            super.onPostExecute(result);
            Logger.info(logTag, " jsonString=" + result);
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                // With the count starting at zero, error replies one to five each schedule a
                // resend, and the sixth sees 6 > 5 and reports "sendError", so at most six
                // attempts are made.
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
            Logger.info(logTag, "return=" + retString);
            // Success needs action "get_mgc_history" and code "200" inside the "return" object.
            // onSuccess receives only the "return" string, and onFailure gets that same string for
            // every other reply.
            if (action.equals("get_mgc_history") && "200".equals(JsonHelper.getString2(retString, "code"))) {
                if (successListener != null) {
                    successListener.onSuccess(retString);
                }
            } else {
                if (failureListener != null) {
                    failureListener.onFailure(retString);
                }
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String response);
    }

    public interface FailureListener {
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
    private String requestArg5;
    private String requestArg6;
    private String requestArg7;

    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new MscHistoryTask();
            task.execute();
        } else {
            // When offline, only a toast is shown and no listener is called here; a resend that finds
            // no network reports "sendError".
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }

    /**
     * cancel(true) may interrupt the worker, and a cancelled AsyncTask calls onCancelled instead
     * of onPostExecute, so no listener runs for that task.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

}

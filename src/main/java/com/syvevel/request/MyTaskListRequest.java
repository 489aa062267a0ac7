/*
 * Fetches the get_my_task_list result for six caller-supplied strings on a background thread and
 * delivers it to optional listeners. When the network is up, each startRequest call creates a new
 * MyTaskListTask. Its reply comes back to handleResult on the main thread. handleResult either
 * schedules a resend through retryHandler and resendRunnable, or decides success from the reply's
 * "action" and nested "code". retryCount is shared by every task of one instance, so the resend
 * limit applies per request object, not per task.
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

public class MyTaskListRequest {

    private MyTaskListTask task;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private String logTag = "GetMytTaskListAsync";
    /**
     * Only ever incremented in this class, so it keeps growing across every result this instance
     * handles.
     */
    private int retryCount = 0;
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler retryHandler;
    /**
     * A resend reruns startRequest, which checks connectivity again and creates a new task;
     * offline, it reports "sendError".
     */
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

    public MyTaskListRequest(String arg1, String arg2, String arg3,String arg4,String arg5,String arg6) {
        requestArg1 = arg1;
        requestArg2 = arg2;
        requestArg3 = arg3;
        requestArg4 = arg4;
        requestArg5 = arg5;
        requestArg6 = arg6;
        // The handler is tied to the constructing thread's Looper, which must therefore exist, and
        // delayed resends run on that thread.
        retryHandler = new Handler();
    }


    class MyTaskListTask extends AsyncTask<Void, Integer, String> {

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
            // The six fields are passed in constructor order, and this blocking call runs on the
            // AsyncTask worker thread.
            String jsonString = pushService.getMyTaskList(requestArg1, requestArg2, requestArg3,requestArg4,requestArg5,requestArg6);
            return jsonString;
        }

        protected void handleResult(String result) {
            // Calls AsyncTask's default onPostExecute rather than the override, so handleResult is
            // not re-entered.
            super.onPostExecute(result);
            LogUtils.warnTagged(logTag, "GetMytTaskListAsync jsonString=" + result);
            // The count rises before the error check, so a successful reply also counts toward the
            // limit below.
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.info(logTag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                    return;
                }

                // A one-second delay comes before each resend. Counting from zero, error replies
                // one to five are resent and the sixth reports "sendError".
                retryHandler.postDelayed(resendRunnable, 1000);
                return;
            }
            String action = JsonHelper.getString2(result, "action");
            String retString = JsonHelper.getString2(result, "return");
            Logger.info(logTag, "return=" + retString);
            // onSuccess is passed only the "return" value, and only when action is exactly
            // "get_my_task_list" and that value's "code" is "200". A null listener means the
            // result is dropped.
            if (action.equals("get_my_task_list") && "200".equals(JsonHelper.getString2(retString, "code"))) {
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


    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new MyTaskListTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }

    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
            // Clearing the reference makes a repeated cancelRequest do nothing until startRequest
            // creates another task.
            task = null;
        }
    }

}

/*
 * Requests the get_pro_list result on a background thread and passes it to optional listeners.
 * startRequest runs a new ProListTask only when the network is available. The worker step calls
 * the ApiClient with the caller's three strings and a constant string. handleResult resends
 * replies that contain SEND_MSG_ERROR after one second, up to a limit kept in retryCount. Every
 * other reply is judged by its "action" and by the "code" inside "return".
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

public class ProListRequest {

    private ProListTask task;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private String logTag = "GetProListAsynckTask";
    /**
     * Shared by every task this object starts and only incremented, so it limits resends for the
     * lifetime of the instance.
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

    public ProListRequest(String arg1, String arg2, String arg3) {
        requestArg1 = arg1;
        requestArg2 = arg2;

        requestArg3 = arg3;
        // Ties resends to the constructing thread's Looper, which must exist when the constructor
        // runs.
        retryHandler = new Handler();
    }

    class ProListTask extends AsyncTask<Void, Integer, String> {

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
            // A constant string is inserted as the third argument, so the constructor's third
            // argument is sent fourth.
            String jsonString = pushService.getProList(requestArg1, requestArg2, "MD5_KEY_PLACEHOLDER", requestArg3);
            return jsonString;
        }

        protected void handleResult(String result) {
            // Calls AsyncTask's base onPostExecute, so handleResult is not entered again.
            super.onPostExecute(result);
            LogUtils.info(" GetProListAsynckTask result:" + result);
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                // From a count of zero, error replies one to five are resent and the sixth (6 > 5)
                // reports "sendError".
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
            // onSuccess gets only the "return" string, when action is "get_pro_list" and its
            // "code" is "200"; otherwise onFailure gets that same string.
            if (action.equals("get_pro_list") && "200".equals(JsonHelper.getString2(retString, "code"))) {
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


    /**
     * Offline, only a toast appears and no listener is called. This class's resendRunnable does
     * not check the network either, so a resend while offline ends without a callback.
     */
    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new ProListTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }

    /**
     * The reference is kept, so a second call cancels the same task again, which AsyncTask just
     * ignores by returning false.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

}

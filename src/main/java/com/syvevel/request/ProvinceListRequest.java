/*
 * Requests the get_province_list result for three caller strings on a background thread and
 * delivers it to optional listeners. startRequest runs a new ProvinceListTask only when
 * connectivity is available. handleResult resends replies that contain SEND_MSG_ERROR after one
 * second, and once retryCount exceeds five it reports "sendError". Other replies are classified by
 * "action" and the nested "code". resendRunnable goes back through startRequest and reports
 * "sendError" if the network is then down.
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

public class ProvinceListRequest {

    private ProvinceListTask task;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private String logTag = "GetProvinceListAsync";
    /**
     * Shared across all tasks of this instance and only incremented, counting successes as well as
     * errors.
     */
    private int retryCount = 0;
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler retryHandler;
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

    public ProvinceListRequest(String arg1, String arg2, String arg3) {
        requestArg1 = arg1;
        requestArg2 = arg2;
        requestArg3 = arg3;
        // Binds to the constructing thread's Looper; without one, construction fails, and resends
        // run on that thread.
        retryHandler = new Handler();
    }

    class ProvinceListTask extends AsyncTask<Void, Integer, String> {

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
            // Runs on the worker thread and passes the three fields in order to the ApiClient's
            // getProvinceList2.
            String jsonString = pushService.getProvinceList2(requestArg1, requestArg2, requestArg3);
            return jsonString;
        }

        protected void handleResult(String result) {
            // AsyncTask's base onPostExecute is called here, not the override, so control does not
            // return to handleResult.
            super.onPostExecute(result);
            LogUtils.warnTagged(logTag, "GetProvinceListAsync jsonString=" + result);
            retryCount++;
            // From a count of zero, error replies one to five are resent and the sixth (6 > 5)
            // gives "sendError".
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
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
            // Only the "return" string reaches onSuccess, and only if action is
            // "get_province_list" and its "code" is "200"; otherwise that string goes to
            // onFailure.
            if (action.equals("get_province_list") && "200".equals(JsonHelper.getString2(retString, "code"))) {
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
     * Offline, a toast is the only effect here; no listener is called by this method.
     */
    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new ProvinceListTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }

    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
            // Dropping the reference makes later cancelRequest calls do nothing until a new task
            // starts.
            task = null;
        }
    }
}

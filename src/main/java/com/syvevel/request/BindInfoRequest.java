package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

/**
 * Fetches the user's bound accounts ("get_bind_info") on an AsyncTask and passes the "return"
 * object of the reply to the callbacks. A reply containing SEND_MSG_ERROR is sent again after a
 * second, five times at most, and then reported as "sendError".
 */
public class BindInfoRequest {

    private static final String TAG = "BindInfoRequest";
    private int retryCount = 0;
    private Handler handler;
    private ApiClient serverApi;
    private BindInfoTask task;
    private String requestArg1;
    private String requestArg2;
    private String requestArg3;
    private String requestArg4;
    private BindInfoSuccessCallback successCallback;
    private BindInfoFailureCallback failureCallback;

    private Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            startRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureCallback != null) {
                failureCallback.onFailure("sendError");
            }
        }
    };

    public BindInfoRequest(String requestArg1, String requestArg2, String requestArg3, String requestArg4) {
        serverApi = YjbApplication.getInstance().getBaiduPush();
        this.requestArg1 = requestArg1;
        this.requestArg2 = requestArg2;
        this.requestArg3 = requestArg3;
        this.requestArg4 = requestArg4;
        handler = new Handler();
    }

    public void setSuccessCallback(BindInfoSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(BindInfoFailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new BindInfoTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelRequest() {
        handler.removeCallbacks(resendRunnable);
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    class BindInfoTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            return serverApi.getBindInfo(requestArg1, requestArg2, requestArg3, requestArg4);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            Logger.log(TAG, "jsonString=" + jsonString);
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (failureCallback != null) {
                        failureCallback.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
                return;
            }
            String action = JsonHelper.getString2(jsonString, "action");
            String msg = JsonHelper.getString2(jsonString, "return");
            if ("get_bind_info".equals(action) && "200".equals(JsonHelper.getString2(msg, "code"))) {
                if (successCallback != null) {
                    successCallback.onSuccess(msg);
                }
            } else if (failureCallback != null) {
                failureCallback.onFailure(msg);
            }
        }
    }

    public interface BindInfoSuccessCallback {
        void onSuccess(String result);
    }

    public interface BindInfoFailureCallback {
        void onFailure(String result);
    }
}

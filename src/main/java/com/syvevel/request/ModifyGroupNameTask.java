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
 * Renames a group (token, group id, new name).
 * The listeners get the reply's "return" object; a reply that still holds SEND_MSG_ERROR is sent
 * again (up to five times) and then reported as "sendError".
 */
public class ModifyGroupNameTask {
    private String logTag = "ModifyGroupNameTask";
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private Handler handler = new Handler();
    private int retryCount = 0;
    private String token, targetId, value, userInfo, phoneInfo, url;
    private SuccessCallback successListener;
    private ErrorCallback errorListener;
    private Worker worker;

    public ModifyGroupNameTask(String token, String targetId, String value, String userInfo, String phoneInfo, String url) {
        this.token = token;
        this.targetId = targetId;
        this.value = value;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
    }

    public void setSuccessCallback(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setErrorCallback(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            worker = new Worker();
            worker.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancel() {
        if (worker != null) {
            worker.cancel(true);
        }
        handler.removeCallbacksAndMessages(null);
    }

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                send();
            } else {
                ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
                if (errorListener != null) {
                    errorListener.onResult("sendError");
                }
            }
        }
    };

    class Worker extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return server.modifyGroupName(token, targetId, value, userInfo, phoneInfo, url);
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.log(logTag, "result:" + result);
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (errorListener != null) {
                        errorListener.onResult("sendError");
                    }
                } else {
                    handler.postDelayed(retryRunnable, 1000);
                }
                return;
            }
            String action = JsonHelper.getString2(result, "action");
            String returns = JsonHelper.getString2(result, "return");
            String code = JsonHelper.getString2(returns, "code");
            if ("modify_group_name".equals(action) && "200".equals(code)) {
                if (successListener != null) {
                    successListener.onResult(returns);
                }
            } else if (errorListener != null) {
                errorListener.onResult(returns);
            }
        }
    }

    public interface SuccessCallback {
        void onResult(String result);
    }

    public interface ErrorCallback {
        void onResult(String error);
    }
}

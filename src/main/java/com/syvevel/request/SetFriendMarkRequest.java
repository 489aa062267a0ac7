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
 * Sets the remark name the user gives a friend (token, friend id, remark name).
 * The listeners get the reply's "return" object; a reply that still holds SEND_MSG_ERROR is sent
 * again (up to five times) and then reported as "sendError".
 */
public class SetFriendMarkRequest {
    private String logTag = "SetFriendMarkRequest";
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private Handler handler = new Handler();
    private int retryCount = 0;
    private String token, targetId, value, userInfo, phoneInfo, url;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private Worker worker;

    public SetFriendMarkRequest(String token, String targetId, String value, String userInfo, String phoneInfo, String url) {
        this.token = token;
        this.targetId = targetId;
        this.value = value;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            worker = new Worker();
            worker.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelRequest() {
        if (worker != null) {
            worker.cancel(true);
        }
        handler.removeCallbacksAndMessages(null);
    }

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            sendRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

    class Worker extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return server.setFriendMark(token, targetId, value, userInfo, phoneInfo, url);
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.log(logTag, "result:" + result);
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                } else {
                    handler.postDelayed(retryRunnable, 1000);
                }
                return;
            }
            String action = JsonHelper.getString2(result, "action");
            String returns = JsonHelper.getString2(result, "return");
            String code = JsonHelper.getString2(returns, "code");
            if ("set_friend_mark".equals(action) && "200".equals(code)) {
                if (successListener != null) {
                    successListener.onSuccess(returns);
                }
            } else if (errorListener != null) {
                errorListener.onError(returns);
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String error);
    }
}

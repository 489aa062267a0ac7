package com.syvevel.request.async;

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
 * Fetches the url for surfing one ad by hand (user id, token, ad record id, mobile).
 * The listeners get the reply's "return" object; a reply that still holds SEND_MSG_ERROR is sent
 * again (up to five times) and then reported as "sendError".
 */
public class ManualAdSurfRequest {
    private String logTag = "ManualAdSurfRequest";
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private Handler handler = new Handler();
    private int retryCount = 0;
    private String userId, token, rid, mobile;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private Worker worker;

    public ManualAdSurfRequest(String userId, String token, String rid, String mobile) {
        this.userId = userId;
        this.token = token;
        this.rid = rid;
        this.mobile = mobile;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    public void startRequest() {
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
            startRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };

    class Worker extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return server.getManualAdSurfUrl(userId, token, rid, mobile);
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.log(logTag, "result:" + result);
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(retryRunnable, 1000);
                }
                return;
            }
            String action = JsonHelper.getString2(result, "action");
            String returns = JsonHelper.getString2(result, "return");
            String code = JsonHelper.getString2(returns, "code");
            if ("get_manual_ad_surf_url".equals(action) && "200".equals(code)) {
                if (successListener != null) {
                    successListener.onSuccess(returns);
                }
            } else if (failureListener != null) {
                failureListener.onFailure(returns);
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface FailureListener {
        void onFailure(String error);
    }
}

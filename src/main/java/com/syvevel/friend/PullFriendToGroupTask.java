package com.syvevel.friend;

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

import java.util.List;
/**
 * Adds friends to an existing group.
 * The listeners get the reply's "return" object; a reply that still holds SEND_MSG_ERROR is sent
 * again (up to five times) and then reported as "sendError".
 */
public class PullFriendToGroupTask {
    private String logTag = "PullFriendToGroupTask";
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private Handler handler = new Handler();
    private int retryCount = 0;
    private String token, groupId, userInfo, phoneInfo, url;
    private List<String> memberIds;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private Worker worker;

    public PullFriendToGroupTask(String token, String groupId, List<String> memberIds, String userInfo, String phoneInfo, String url) {
        this.token = token;
        this.groupId = groupId;
        this.memberIds = memberIds;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
    }

    public void setOnSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setOnErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void execute() {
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
            execute();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

    class Worker extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return server.pullFriendToGroup(token, groupId, memberIds, userInfo, phoneInfo, url);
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
            if ("pull_friend_to_group".equals(action) && "200".equals(code)) {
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

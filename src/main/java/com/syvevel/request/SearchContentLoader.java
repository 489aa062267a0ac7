/*
 * Requests search content through ApiClient.getSearchContent on an AsyncTask and hands the outcome
 * to optional success and failure callbacks on the thread that constructed the loader. Each load()
 * checks connectivity, then runs a new SearchContentTask whose background call sends the four
 * constructor values. handleResult then chooses between success, a delayed retry and failure.
 * Replies containing "SEND_MSG_ERROR" are retried through retryRunnable on the handler until the
 * shared retryCount passes 5.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.json.JsonHelper;
import com.log.Logger;

public class SearchContentLoader {


    private String tag = "GetSearchContentAsync";

    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

    private SuccessCallback successListener;
    private FailureCallback failureListener;

    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private SearchContentTask task;
    private Handler handler;

    public SearchContentLoader(String param1, String param2, String param3, String param4) {
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        // Retries are posted to this handler, which uses the constructing thread's looper, so that
        // thread must have one.
        handler = new Handler();
    }


    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureCallback failureListener) {
        this.failureListener = failureListener;
    }

    public void load() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new SearchContentTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }

    /**
     * The task reference is kept after cancelling, and any retryRunnable already posted stays
     * queued, so a pending retry still starts a new request.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }


    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface FailureCallback {
        void onFailure(String result);
    }

    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            com.syvevel.im.utils.LogUtils.info("resend msg...");
            load();
            // Because load() only shows a toast when offline, this check is the only path that
            // reports "sendError" for a retry that could not start.
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };

    //定义个总数
    public int retryCount = 0;

    class SearchContentTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }


        protected String requestInBackground(Void... params) {
            return baiduPush.getSearchContent(param1, param2, param3, param4);
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            Log.e(tag, " jsonString=" + jsonString);
            // retryCount is public and grows with every handled result, and nothing here resets
            // it; after five earlier error results, the next one (count 6) reports "sendError"
            // instead of waiting 1000 ms for another retry.
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(retryRunnable, 1000);
                }
            } else {
                String jsonString1 = JsonHelper.getString2(jsonString, "action");
                String rs = JsonHelper.getString2(jsonString, "return");
                Log.e(tag, "return=" + rs);
                // Success needs the action "get_search_content" and a nested code of "200"; the
                // success listener gets only the "return" object string, and every other reply
                // passes that same string to the failure listener.
                if (jsonString1.equals("get_search_content") && "200".equals(JsonHelper.getString2(rs, "code"))) {
                    if (successListener != null) {
                        successListener.onSuccess(rs);
                    }
                } else {
                    if (failureListener != null) {
                        failureListener.onFailure(rs);
                    }

                }
            }
        }
    }

}

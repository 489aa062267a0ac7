/*
 * Requests auth info from the server on a background AuthInfoTask and delivers the outcome to one
 * of two listeners. fetch() runs ApiClient.getAuthInfo with the four constructor parameters.
 * handleResponse then either schedules a resend through retryTask on the handler or ends the
 * exchange. On each reported outcome with a listener set, all pending handler callbacks are
 * cleared and the handler is dropped, so no queued resend fires after the result. retryCount grows
 * with every handled reply.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.log.Logger;

import java.lang.ref.SoftReference;

public class AuthInfoLoader {

    private String requestParam1;
    private String requestParam2;
    private String requestParam3;
    private String requestParam4;

    private String tag = "GetAuthInfoAsync";
    /**
     * Public, so callers can read or reset it; nothing in this class sets it back to zero.
     */
    public int retryCount;
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            // fetch() shows its toast when there is no network; the check after it then also tells
            // the failure listener "sendError".
            fetch();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
    private ApiClient serverApi;
    private Handler handler;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private AuthInfoTask task;

    public AuthInfoLoader(String requestParam1, String requestParam2, String requestParam3, String requestParam4) {
        this.serverApi = YjbApplication.getInstance().getBaiduPush();
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        this.requestParam4 = requestParam4;
        // new Handler() needs a Looper on the constructing thread; resends are posted to that
        // thread.
        this.handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    /**
     * Builds a fresh AuthInfoTask each time because an AsyncTask instance runs only once.
     */
    public void fetch() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new AuthInfoTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so neither listener is called for that task.
     */
    public void cancelFetch() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class AuthInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResponse(jsonString);
        }

        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);

            // Trace: the first reply sets it to 1. Error replies at counts 1 to 5 resend after
            // 1000 ms, and the sixth error reports "sendError", giving at most six requests.
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.log(tag, "\u91cd\u53d1\u5931\u8d25......\u63d0\u793a\u7528\u6237\u4fe1\u606f\u53d1\u9001\u5931\u8d25");

                    if (failureListener != null) {
                        if (handler != null) {
                            // A null token removes every queued callback and message, including
                            // pending resends, before failure is reported.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The field still holds the listener strongly, so get() cannot return null
                        // here; the call goes straight through.
                        SoftReference<FailureListener> softReference =
                                new SoftReference<FailureListener>(failureListener);
                        softReference.get().onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(retryTask, 1000);
                }
            } else {
                // Success needs both action "get_auth_info" and code "200" inside the "return"
                // object.
                String action = JsonHelper.getString2(jsonString, "action");
                String returnStr = JsonHelper.getString2(jsonString, "return");
                Logger.log(tag, "return=" + returnStr);
                if (action.equals("get_auth_info") &&
                        "200".equals(JsonHelper.getString2(returnStr, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        SoftReference<SuccessListener> softReference =
                                new SoftReference<SuccessListener>(successListener);
                        // Only the "return" part reaches the listener, not the whole reply.
                        softReference.get().onSuccess(returnStr);
                    }
                } else {
                    if (failureListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        SoftReference<FailureListener> softReference =
                                new SoftReference<FailureListener>(failureListener);
                        // Failures also carry just the "return" part.
                        softReference.get().onFailure(returnStr);
                    }
                }
            }
        }

        protected String requestInBackground(Void... params) {
            // Runs on the AsyncTask worker thread with the constructor arguments in their original
            // order.
            return serverApi.getAuthInfo(requestParam1, requestParam2, requestParam3, requestParam4);
        }
    }

    public interface SuccessListener {
        void onSuccess(String jsonString);
    }

    public interface FailureListener {
        void onFailure(String jsonString);
    }
}

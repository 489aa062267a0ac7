/*
 * Fetches account info for a user, sending userId, token, timestamp and signature on a background
 * AsyncTask, and passes the reply's return object as a string to a success or error listener on
 * the main thread. fetch() checks connectivity and starts a new task. handleResult retries on a
 * SEND_MSG_ERROR reply through handler and retryRunnable, which calls fetch() again with the same
 * timestamp and signature.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class AlipayInfoRequest {

    private String userId;
    private String token;
    private String timestamp;
    private String signature;
    private AlipayInfoSuccessListener successListener;
    private AlipayInfoErrorListener errorListener;
    private String logTag = "GetAlipayInfoAsynckTask";
    private Handler handler;
    private AlipayInfoTask task;
    /**
     * Counts every reply handled and is never reset. Five SEND_MSG_ERROR retries are posted at
     * counts 1 to 5, and count 6 gives "sendError".
     */
    private int retryCount = 0;
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();

    public AlipayInfoRequest(String userId, String token, String timestamp, String signature) {

        this.userId = userId;
        this.token = token;
        this.timestamp = timestamp;
        this.signature = signature;
        // Binds to the constructing thread's Looper, so construct on the main thread or another
        // Looper thread.
        handler = new Handler();
    }

    public void setSuccessListener(AlipayInfoSuccessListener messageListener) {
        this.successListener = messageListener;
    }

    public void setErrorListener(AlipayInfoErrorListener messageListener) {
        this.errorListener = messageListener;
    }

    /**
     * A new task per call because each AsyncTask runs only once. Offline, a toast is shown and
     * neither listener fires.
     */
    public void fetch() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new AlipayInfoTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * This does not remove a retry already posted on handler; that retry calls fetch() again.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class AlipayInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInfo(params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResult(jsonString);
        }


        protected String requestInfo(Void... params) {
            // Runs on the background thread. A retry resends the original timestamp and signature.
            String jsonString = pushService.getAlipayInfo(userId, token, timestamp, signature);
            return jsonString;
        }


        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.info(" im_getAlipayInfo result:" + jsonString);
            // Incremented before the check, so the first reply already counts as 1.
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
//                resend
                if (retryCount > 5) {
                    Logger.print(logTag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null)
                        errorListener.onError("sendError");
                } else {
                    handler.postDelayed(retryRunnable, 1000L);
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnString = JsonHelper.getString2(jsonString, "return");
                String return2 = JsonHelper.getString2(returnString, "code");
                Logger.print(logTag, "return=" + returnString);
                Logger.print(logTag, "return2=" + return2);

                //根据接口返回状态码来进行相应操作
                if (!TextUtils.isEmpty(action) && action.equals("get_alipay_info") && return2.equals("200")) {
                    if (successListener != null) {
                        successListener.onSuccess(returnString);
                    }
                } else {
                    if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(retryRunnable, 100L);
                    } else {
                        // A wrong action or a non-200 code sends the return string to
                        // errorListener.
                        if (errorListener != null)
                            errorListener.onError(returnString);
                    }
                }
            }


        }
    }


    public interface AlipayInfoSuccessListener {
        void onSuccess(String response);
    }

    public interface AlipayInfoErrorListener {
        void onError(String error);
    }

    /**
     * The network is checked after fetch(). When offline, fetch() only shows a toast, so
     * "sendError" is reported here.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            fetch();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

}

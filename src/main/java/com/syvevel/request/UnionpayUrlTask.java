/*
 * Requests a URL for an order from the server through the ApiClient call in fetch, sending user
 * id, token, app key, order id, amount and channel, and reports the outcome to optional listeners.
 * execute runs a RequestTask whose background step makes the call and whose main-thread step
 * passes the raw reply to handleResult. Replies containing SEND_MSG_ERROR are resent one second
 * later via resendRunnable on the Handler, until the retry count passes five. Other replies
 * succeed only when action matches this task's request and the return part carries code 200.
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

/**
 * 获取银联支付链接
 */
public class UnionpayUrlTask {
    private String tag = "GetUnionpayUrlAsync";
    private ApiClient pushService;
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;
    private Handler handler;
    /**
     * Counts every result handleResult gets, starting at 0 and never reset here. Retries are
     * therefore limited per instance rather than per execute call.
     */
    private int retryCount = 0;
    /**
     * Holds only the newest RequestTask, which is all cancel can reach.
     */
    private RequestTask requestTask;

    private String userId;
    private String token;
    private String appKey;
    private String orderId;
    private String amount;
    private String channel;

    public UnionpayUrlTask(String userId, String token, String appKey, String orderId, String amount, String channel) {
        this.userId = userId;
        this.token = token;
        this.appKey = appKey;
        this.orderId = orderId;
        this.amount = amount;
        this.channel = channel;
        pushService = YjbApplication.getInstance().getBaiduPush();
        // Bound to the Looper of the constructing thread, and resends are posted to it.
        handler = new Handler();
    }

    /**
     * 设置获取 成功后 调用接口
     *
     * @param l
     */
    public void setOnSuccessListener(OnSuccessListener l) {
        successListener = l;
    }

    /***
     * 设置 获取失败后 调用接口
     *
     * @param l
     */
    public void setOnFailureListener(OnFailureListener l) {
        failureListener = l;
    }

    /**
     * Each call builds a new RequestTask because an AsyncTask runs only once. When offline, only a
     * toast appears and no listener is called.
     */
    public void execute() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            requestTask = new RequestTask();
            requestTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancel() {
        if (requestTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so handleResult and the listeners are not
            // reached. A resend already queued is left on the handler.
            requestTask.cancel(true);
        }
    }

    class RequestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String fetch(Void... params) {
            // Runs on the background thread with the order id, amount and channel given to the
            // constructor.
            String jsonString = pushService.getUnionpayUrl(userId, token, appKey, orderId, amount, channel);
            return jsonString;
        }

        protected void handleResult(String jsonText) {
            super.onPostExecute(jsonText);

            LogUtils.warnTagged(tag, "GetUnionpayUrlAsync jsonString=" + jsonText);
            // Starting from 0, the sixth error result lifts this to 6, above 5, ending with
            // "sendError" after the first try and five resends.
            retryCount++;

            if (!TextUtils.isEmpty(jsonText) && jsonText.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
            } else {//先判断请求动作
                String action = JsonHelper.getString2(jsonText, "action");
                String jsonStr = JsonHelper.getString2(jsonText, "return");
                Logger.log(tag, "return=" + jsonStr);
                // The action must match this task's request; listeners are given the return part,
                // not the whole reply.
                if (action.equals("get_unionpay_url")) {
                    String code = JsonHelper.getString2(jsonStr, "code");
                    // Example: the matching action with code "200" reaches onSuccess, while code
                    // "400" or a missing code takes the failure route with the return text.
                    if ("200".equals(code)) {
                        if (successListener != null) {
                            successListener.onSuccess(jsonStr);
                        }
                    } else {
                        if (jsonText.contains("SEND_MSG_ERROR")) {
                            handler.postDelayed(resendRunnable, 100);
                        } else {
                            if (failureListener != null) {
                                failureListener.onFailure(jsonStr);
                            }
                        }
                    }
                } else {
                    if (failureListener != null) {
                        failureListener.onFailure(jsonStr);
                    }

                }
            }
        }
    }

    /**
     * Receives the return part of a reply with code 200.
     */
    public interface OnSuccessListener {
        /**
         * 成功后回调方法 param name 成功
         *
         * @param jsonString
         */
        void onSuccess(String jsonString);
    }

    /**
     * Receives "sendError" or the return part of an unsuccessful reply.
     */
    public interface OnFailureListener {
        /**
         * 失败后回调方法 param error 错误码
         *
         * @param error
         */
        void onFailure(String error);
    }

    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            // execute only shows a toast when offline, so this second check is what tells the
            // failure listener.
            execute();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
}

/*
 * Requests one page of the user's involvement list and reports the outcome through success and
 * error callbacks. send() checks the network and starts an InvolveListTask. The task's background
 * step sends the request through ProtocolUtil.requestAndDecode, and onPostExecute passes the reply
 * to handleResult. handleResult either posts a resend on the shared handler one second later or
 * finishes with a callback after clearing that handler. retryCount, task and handler live across
 * rounds, and cancel() stops the current task and removes queued resends.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.YjbApplication;

import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import com.log.Logger;

import org.json.JSONObject;

/**
 * 参与赚金状况
 */

public class InvolveListRequest {
    private static final String TAG = InvolveListRequest.class.getSimpleName();
    private static final String ACTION = "get_involve_list";
    /**
     * Counts handled replies for this object's lifetime, with no reset in send(). The sixth reply
     * is the first past the limit of 5.
     */
    public int retryCount;
    private InvolveSuccessCallback successCallback;
    private InvolveErrorCallback errorCallback;
    private String username;//用户名
    private String firstRow;//开始行数
    private String listRows;//每页显示
    private String userInfo;
    private String phoneInfo;
    private String url;
    /**
     * Tied to the constructing thread's Looper, so resends and the new tasks they start come from
     * that thread.
     */
    private Handler handler;
    private InvolveListTask task;//异步
    //重发任务
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            // This runnable logs through android.util.Log rather than Logger.
            Log.i(TAG, "resend msg...");
            // send() builds a fresh InvolveListTask, as a completed AsyncTask cannot be executed
            // twice.
            send();
        }
    };

    public InvolveListRequest(String username, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.firstRow = firstRow;
        this.listRows = listRows;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessCallback(InvolveSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(InvolveErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * 开始发送参与赚金状况请求
     */
    public void send() {
        // When offline, "noNetwork" goes straight to the error callback, and no attempt is
        // counted.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new InvolveListTask();
            task.execute();
        } else {
            if (errorCallback != null) {
                SoftReference<InvolveErrorCallback> x = new SoftReference<>(this.errorCallback);
                // The strong reference in errorCallback keeps this get() from returning null.
                InvolveErrorCallback skyErrorCallback = x.get();
                skyErrorCallback.onError("noNetwork");
            }
        }
    }

    /**
     * 取消异步任务和重发
     */
    public void cancel() {
        if (task != null) {
            // A cancelled task does not deliver onPostExecute, so no reply from it is counted or
            // acted on.
            task.cancel(true);
        }
        if (handler != null) {
            // Pending resends are removed, and the null handler marks this request as ended.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 参与赚金状况
     */
    private String buildRequest(String username, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
        String retString = "";
        JSONObject object = new JSONObject();
        try {
            object.put("username", username);
            object.put("firstrow", firstRow);
            object.put("listrows", listRows);
            object.put("user_info", userInfo);
            object.put("phone_info", phoneInfo);
            // md5_key is produced by ProtocolUtil.md5Of3 over userInfo, phoneInfo and a constant
            // string.
            object.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));
            JSONObject sendObject = new JSONObject();
            sendObject.put("action", ACTION);
            sendObject.put("lorlario", object);
            Logger.log(TAG, ACTION + " String=" + sendObject.toString());
            Logger.log(TAG, ACTION + " url=" + url);
            // Blocks until the reply arrives, which is why it runs only inside doInBackground.
            retString = ProtocolUtil.requestAndDecode(sendObject.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
            // The marker string returned here makes handleResult retry after a thrown exception.
            retString = "Send Message Error!";
        }
        return retString;
    }

    class InvolveListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String requestInBackground(Void... params) {
            // The same page parameters are used on every attempt, as the fields are set only in
            // the constructor.
            return buildRequest(username, firstRow, listRows, userInfo, phoneInfo, url);
        }

        protected void handleResult(String s) {
            super.onPostExecute(s);
            // The first reply raises this to 1, and each resend's reply adds one more.
            retryCount++;
            // An empty reply is not retried; it goes directly to the parsing step.
            if (!TextUtils.isEmpty(s)) {
                //判断当前的code为多少
                int code = JsonHelper.getNestedInt(s, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // A reply lacking the text "action", such as a bare HTML error page, sets this, as
                // does return.code -1.
                boolean needResend = code == -1
                        || s.equals("No address associated with hostname") || s.contains("MySQL")
                        || !s.contains("action") || s.contains("Send Message Error!");
                // After one request plus five resends, a reply that would be resent ends in
                // "sendError".
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    // When no error callback is set, reaching the limit just stops, and nothing is
                    // reported.
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<InvolveErrorCallback> x = new SoftReference<>(errorCallback);
                        InvolveErrorCallback errorCallback = x.get();
                        errorCallback.onError("sendError");
                    }
                    return;
                } else if (code == -1) {
                    // Each retry is queued 1000 ms ahead on the handler bound at construction.
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                } else if (s.equals("No address associated with hostname") || s.contains("MySQL")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                } else if (!s.contains("action")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                } else if (s.contains("Send Message Error!")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
            }
            //返回结果转换成json
            String status = JsonHelper.getString(s, "action");
            String resultReturn = JsonHelper.getString(s, "return");
            Logger.log(TAG, "return=" + resultReturn);
            // Only a reply echoing ACTION with return.code "200" counts as success. Everything
            // else that reaches this point is passed to the error callback.
            if (status.equals(ACTION) && "200".equals(JsonHelper.getString(resultReturn, "code"))) {
                if (successCallback != null) {
                    // The handler is removed first, so a success cannot be followed by another
                    // resend.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<InvolveSuccessCallback> x = new SoftReference<>(successCallback);
                    InvolveSuccessCallback successCallback = x.get();
                    //发送成功将发送成功的字符串返回给调用方
                    successCallback.onSuccess(resultReturn);
                }
            } else {
                if (errorCallback != null) {
                    // Clearing the handler on the error path likewise ends retries once the
                    // failure is reported.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<InvolveErrorCallback> x = new SoftReference<>(errorCallback);
                    InvolveErrorCallback errorCallback = x.get();
                    //发送失败将错误提示的String返回给调用方：
                    errorCallback.onError(resultReturn);
                }
            }
        }
    }

    /**
     * 成功发送回调接口
     */
    public interface InvolveSuccessCallback {
        void onSuccess(String json);
    }

    /**
     * 发送失败回调接口
     */
    public interface InvolveErrorCallback {
        void onError(String error);
    }
}

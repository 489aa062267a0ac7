/*
 * Fetches the detail of one dynamic, chosen by dynamicId, for a user and reports it through two
 * callbacks. request() checks the network and starts a DynamicDetailTask, whose background step
 * calls fetchDynamicDetail; the result reaches handleResult on the UI thread. Replies treated as
 * transient are posted back to request() after one second through handler and counted in
 * retryCount, and the sixth such reply reports sendError. The success test and resend rules match
 * those of the list loaders, with ACTION as the expected echo and the failure text written out
 * literally.
 */
package com.syvevel.im.module.yjq.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.syvevel.im.utils.NetworkUtils;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 获取动态详情
 * 约定名 action=get_dynamic
 */

public class DynamicDetailLoader {

    private static final String TAG = "GetDynamicDetailAsync";
    /**
     * 请求的 action 名
     */
    private static final String ACTION = "get_dynamic";
    //请求用户id
    private String userId;
    //动态id
    private String dynamicId;
    //用户信息
    private String userInfo;
    //设备信息
    private String phoneInfo;
    //url地址
    private String url;
    //重连次数
    private int retryCount;
    //异步加载任务
    private DynamicDetailTask task;
    /**
     * Created with the loader and used only for delayed resends; it becomes null after a final
     * callback or after cancel().
     */
    private Handler handler;
    //重发消息
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-entering request() checks the network again and starts a new task that keeps the
            // shared retryCount.
            Logger.info(TAG, "resend msg...");
            request();
        }
    };
    //成功回调接口
    private SuccessCallback successListener;
    //错误回调接口
    private ErrorCallback errorListener;

    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }


    /**
     * Must be called on a thread with a Looper, since new Handler() binds to it; the stored values
     * are reused by every resend.
     */
    public DynamicDetailLoader(String userId, String dynamicId,
                               String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.dynamicId = dynamicId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void request() {
        // When there is no network, the error listener receives "noNetwork" at once and no attempt
        // is counted.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new DynamicDetailTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<ErrorCallback> errorRef = new SoftReference<>(errorListener);
                errorRef.get().onError("noNetwork");
            }
        }
    }

    public void cancel() {
        // Cancels the running task and drops any pending resend; nulling handler makes the later
        // final branches skip their clearing.
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 网络请求
     */
    public String fetchDynamicDetail(String userId, String dynamicId,
                                     String userInfo, String phoneInfo, String url) {
        String resultStr = null;
        try {
            // Unlike the list requests, the body carries dynamic_id and no paging fields.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user_id", userId);
            jsonObj.put("dynamic_id", dynamicId);
            jsonObj.put("user_info", userInfo);
            jsonObj.put("phone_info", phoneInfo);
            // The key depends only on userInfo, phoneInfo and a fixed third string.
            jsonObj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject jsonObjLorlario = new JSONObject();
            jsonObjLorlario.put("lorlario", jsonObj);
            jsonObjLorlario.put("action", ACTION);
            Logger.debug(TAG, ACTION + " String=" + jsonObjLorlario.toString());
            Logger.debug(TAG, ACTION + " url=" + url);
            resultStr = ProtocolUtil.requestAndDecode(jsonObjLorlario.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, ACTION + " Exception:" + e.getMessage());
            // This literal has to stay identical to the text that handleResult searches for, or
            // failed sends would no longer be resent.
            resultStr = "Send Message Error!";
        }
        return resultStr;
    }

    /**
     * Performs a single attempt and hands its text to handleResult on the UI thread.
     */
    class DynamicDetailTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... noParameters) {
            String result = fetchInBackground(noParameters);
            return result;
        }

        protected String fetchInBackground(Void... noParameters) {
            return fetchDynamicDetail(userId, dynamicId, userInfo, phoneInfo, url);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // The count is never reset, so it runs across resends: attempts 1 to 5 that fail are
            // posted again, and the sixth that fails reports sendError.
            retryCount += 1;
            if (!TextUtils.isEmpty(result)) {
                // Parsed as an int only to detect -1; the success test later reads the same code
                // as text.
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // Same conditions as the separate checks below, evaluated once so the limit wins
                // over another resend; any reply containing the word "action" passes the action
                // test.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // After five attempts, a reply that would be resent reports sendError.
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Pending resends are cleared before the failure is reported, so none fire
                        // after it.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorCallback> errorRef = new SoftReference<>(errorListener);
                        errorRef.get().onError("sendError");
                    }
                    return;
                }
                if (code == -1) {
                    // Each retry waits 1000 ms on the handler's thread before calling request().
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                // The host-name text must equal the whole reply, whereas MySQL only has to appear
                // in it.
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                //返回内容不含 action 时重发
                if (!result.contains("action")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
            }
            // An empty or null reply also arrives here, since the checks above run only on
            // non-empty text.
            String action = JsonHelper.getString2(result, "action");
            String returnStr = JsonHelper.getString2(result, "return");
            Logger.debug(TAG, "return=" + returnStr);
            //约定名 action=get_dynamic
            if (action.equals(ACTION)) {
                String code = JsonHelper.getString2(returnStr, "code");
                // Example: action get_dynamic with return {"code":"200",...} passes the return
                // text to onSuccess; any other code sends it to onError.
                if ("200".equals(code)) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessCallback> successRef = new SoftReference<>(successListener);
                        successRef.get().onSuccess(returnStr);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorCallback> errorRef = new SoftReference<>(errorListener);
                        errorRef.get().onError(returnStr);
                    }
                }
            } else {
                // A reply naming another action is reported through onError with its return text.
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorCallback> errorRef = new SoftReference<>(errorListener);
                    errorRef.get().onError(returnStr);
                }
            }
        }
    }

    /**
     * 请求成功回调
     */
    public interface SuccessCallback {
        void onSuccess(String requestResult);
    }

    /**
     * 请求失败回调
     */
    public interface ErrorCallback {
        void onError(String errorResult);
    }
}

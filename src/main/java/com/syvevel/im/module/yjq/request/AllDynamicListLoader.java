/*
 * Loads one page of everyone's dynamic list in the background and retries replies it treats as
 * transient. request() checks the network, then runs an AsyncTask whose background step calls
 * fetchAllDynamicList with the stored fields, and the reply comes back to handleResult on the UI
 * thread. Resends are posted to handler one second later and re-enter request(), so each attempt
 * is a new task that shares retryCount. Every final outcome, whether success, error or giving up,
 * first clears the handler's pending posts and drops the handler, and cancel() does the same.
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
 * 获取所有人动态列表
 * 约定名 action=get_all_dynamic_list
 */

public class AllDynamicListLoader {
    private static final String TAG = "GetAllDynamicListAsync";
    /**
     * 消息发送失败文案
     */
    private static final String ERROR_MESSAGE = "Send Message Error!";
    //请求用户id
    private String userId;
    //当前页
    private String currPage;
    //请求条数
    private String size;
    //用户提交信息
    private String userInfo;
    //设备信息
    private String phoneInfo;
    //url地址
    private String url;
    //重连次数
    private int retryCount;
    //异步加载任务
    private AllDynamicListTask task;
    /**
     * Carries the delayed resends; it is set to null once the loader reports a final result or is
     * cancelled.
     */
    private Handler handler;
    //重发消息
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            // Calling request() again repeats the network check, so losing the connection between
            // attempts ends the retries with noNetwork.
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
     * Must run on a thread with a Looper, because new Handler() binds to the current thread's
     * Looper and throws without one; resends are later run on that thread.
     */
    public AllDynamicListLoader(String userId, String currPage, String size,
                                String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.currPage = currPage;
        this.size = size;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void request() {
        // Without a network no task starts, the error listener gets "noNetwork", and retryCount is
        // left unchanged.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new AllDynamicListTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<ErrorCallback> errorRef = new SoftReference<>(errorListener);
                errorRef.get().onError("noNetwork");
            }
        }
    }

    public void cancel() {
        if (task != null) {
            // Stops the running task and removes any queued resend; handler is set to null so that
            // later final branches skip their clearing step.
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
    public String fetchAllDynamicList(String userId, String currPage, String size,
                                      String userInfo, String phoneInfo, String url) {
        String resultStr = null;
        // Each value is put in as the given string; page and size are neither checked nor
        // converted here.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user_id", userId);
            jsonObj.put("curr_page", currPage);
            jsonObj.put("size", size);
            jsonObj.put("user_info", userInfo);
            jsonObj.put("phone_info", phoneInfo);
            // The digest covers only userInfo, phoneInfo and a fixed third string, not the user id
            // or paging fields.
            jsonObj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject jsonObjLorlario = new JSONObject();
            jsonObjLorlario.put("lorlario", jsonObj);
            // The request is {lorlario: params, action: name}. The reply is expected to echo
            // action and to carry a return object with a code.
            jsonObjLorlario.put("action", "get_all_dynamic_list");
            Logger.debug(TAG, "get_all_dynamic_list String=" + jsonObjLorlario.toString());
            Logger.debug(TAG, "get_all_dynamic_list url=" + url);
            resultStr = ProtocolUtil.requestAndDecode(jsonObjLorlario.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "get_all_dynamic_list Exception:" + e.getMessage());
            // Exceptions from building or sending the request become ERROR_MESSAGE, which
            // handleResult matches and resends.
            resultStr = ERROR_MESSAGE;
        }
        return resultStr;
    }

    /**
     * Performs one attempt; its result is judged by handleResult against the outer loader's
     * retryCount and listeners.
     */
    class AllDynamicListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... noParameters) {
            String result = fetchInBackground(noParameters);
            return result;
        }

        protected String fetchInBackground(Void... noParameters) {
            return fetchAllDynamicList(userId, currPage, size, userInfo, phoneInfo, url);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Incremented on every reply and never reset: failing replies 1 through 5 are posted
            // for resend, and at the sixth retryCount is 6, which exceeds 5, so sendError is
            // reported.
            retryCount += 1;
            if (!TextUtils.isEmpty(result)) {
                // The same code is read as an int for the -1 test here and as the string "200" in
                // the success test below.
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // Joins the four resend checks below so the limit is tested first. An empty reply
                // never reaches this point, and the action test only searches for the substring.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains(ERROR_MESSAGE);
                // After five attempts, a reply that would be resent reports sendError.
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Queued resends are removed before the error is reported, so none fire
                        // afterwards.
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
                    // The reply is retried after 1000 ms through the handler, on the thread that
                    // built the loader.
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                // An exact match of the whole reply for the host-name text, but only a substring
                // match for MySQL.
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                //返回内容不含 action 时重发
                if (!result.contains("action")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                if (result.contains(ERROR_MESSAGE)) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
            }
            // Reached when all resend checks pass or the reply is empty; return is taken as raw
            // text so that it can be parsed again and passed on.
            String action = JsonHelper.getString2(result, "action");
            String returnStr = JsonHelper.getString2(result, "return");
            Logger.debug(TAG, "return=" + returnStr);
            //约定名 action=get_all_dynamic_list
            if (action.equals("get_all_dynamic_list")) {
                String code = JsonHelper.getString2(returnStr, "code");
                // Example: with action get_all_dynamic_list and return {"code":"200",...},
                // onSuccess receives the return object's text; code "500" would send that same
                // text to onError.
                if ("200".equals(code)) {
                    if (successListener != null) {
                        // Clearing the handler first means a resend queued earlier cannot restart
                        // the request after success has been reported.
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
                // An echoed action with a different name is treated as an error and passes on its
                // return text.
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

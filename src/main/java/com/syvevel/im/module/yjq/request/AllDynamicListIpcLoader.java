/*
 * Fetches one page of everyone's dynamic list for an IPC caller on an AsyncTask, and retries
 * replies it treats as transient. request() starts a task whose background step calls
 * fetchAllDynamicListIpc with the fields stored by the constructor, and onPostExecute passes the
 * reply to handleResult on the UI thread. handleResult counts each reply in retryCount, resubmits
 * resendRunnable through ThreadPoolUtils for the retry cases, and otherwise reports through the
 * success or error listener. Unlike the other loaders it checks no network state and keeps no
 * Handler, so resends are not delayed and cancel() only stops the current task.
 */
package com.syvevel.im.module.yjq.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.syvevel.im.utils.ThreadPoolUtils;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 获取所有人动态列表,IPC异步请求
 */

public class AllDynamicListIpcLoader {
    private static final String TAG = "GetAllDynamicListAsync4IPC";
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
    private AllDynamicListIpcTask task;
    //重发消息
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs request() again, which builds a new task from the same fields; retryCount is
            // kept, so this attempt still counts toward the limit.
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
     * Stores the request fields, which every resend reuses unchanged; there are no setters, so
     * another page or user needs another loader.
     */
    public AllDynamicListIpcLoader(String userId, String currPage, String size,
                                   String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.currPage = currPage;
        this.size = size;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
    }

    public void request() {
        // A new task is made on each call because an AsyncTask instance can be executed only once;
        // task holds only the latest one, for cancel().
        task = new AllDynamicListIpcTask();
        task.execute();
    }

    public void cancel() {
        if (task != null) {
            // cancel(true) may interrupt the background fetch, and a cancelled AsyncTask skips
            // onPostExecute, so no listener fires and no resend is queued.
            task.cancel(true);
        }
    }

    /**
     * 网络请求,IPC用
     */
    public String fetchAllDynamicListIpc(String userId, String currPage, String size,
                                         String userInfo, String phoneInfo, String url) {
        String resultStr = null;
        try {
            // Builds {lorlario: {user_id, curr_page, size, user_info, phone_info, md5_key},
            // action: get_all_dynamic_list}, with every value put in as the string given.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user_id", userId);
            jsonObj.put("curr_page", currPage);
            jsonObj.put("size", size);
            jsonObj.put("user_info", userInfo);
            jsonObj.put("phone_info", phoneInfo);
            // md5_key is derived only from userInfo, phoneInfo and a fixed third string, so
            // userId, currPage and size do not affect it.
            jsonObj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject jsonObjLorlario = new JSONObject();
            jsonObjLorlario.put("lorlario", jsonObj);
            jsonObjLorlario.put("action", "get_all_dynamic_list");
            Logger.debug(TAG, "get_all_dynamic_list String=" + jsonObjLorlario.toString());
            Logger.debug(TAG, "get_all_dynamic_list url=" + url);
            // The decoded reply text is returned as is, and handleResult parses it later.
            resultStr = ProtocolUtil.requestAndDecode(jsonObjLorlario.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "get_all_dynamic_list Exception:" + e.getMessage());
            // Any failure, whether in building the JSON or in the network call, becomes
            // ERROR_MESSAGE, which handleResult treats as a case to resend.
            resultStr = ERROR_MESSAGE;
        }
        return resultStr;
    }

    /**
     * Runs one fetch off the UI thread and hands the reply to handleResult; it reads the outer
     * loader's fields and shares its counter.
     */
    class AllDynamicListIpcTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... noParameters) {
            String result = fetchInBackground(noParameters);
            return result;
        }

        protected String fetchInBackground(Void... noParameters) {
            return fetchAllDynamicListIpc(userId, currPage, size, userInfo, phoneInfo, url);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Counted before any check and never reset, so it totals replies across every
            // request() on this loader: failing replies 1 to 5 are resent and the sixth reports
            // sendError.
            retryCount += 1;
            // An empty or null reply skips all the resend checks and goes straight to the parsing
            // below.
            if (!TextUtils.isEmpty(result)) {
                // Read here as an int, while the success test below reads the same code as the
                // string "200".
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // Combines the four resend checks below so that the limit is tested before any
                // resend. The action test is a plain substring search, so any reply that contains
                // that word anywhere passes it.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains(ERROR_MESSAGE);
                // After five attempts, a reply that would be resent reports sendError.
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    // If no error listener is set, the loader stops silently here.
                    if (errorListener != null) {
                        SoftReference<ErrorCallback> errorRef = new SoftReference<>(errorListener);
                        errorRef.get().onError("sendError");
                    }
                    return;
                }
                if (code == -1) {
                    // Resubmitted with no delay, so request() runs again at once from the pool.
                    ThreadPoolUtils.submitQuietly(resendRunnable);
                    return;
                }
                // The host-name message must match the whole reply exactly, while MySQL only has
                // to appear somewhere in it.
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    ThreadPoolUtils.submitQuietly(resendRunnable);
                    return;
                }
                //返回内容不含 action 时重发
                if (!result.contains("action")) {
                    ThreadPoolUtils.submitQuietly(resendRunnable);
                    return;
                }
                if (result.contains(ERROR_MESSAGE)) {
                    ThreadPoolUtils.submitQuietly(resendRunnable);
                    return;
                }
            }
            // Reached when every resend check passes or the reply is empty; return is taken as raw
            // text so it can be parsed again for code and handed to the listeners.
            String action = JsonHelper.getString2(result, "action");
            String returnStr = JsonHelper.getString2(result, "return");
            Logger.debug(TAG, "return=" + returnStr);
            //约定名 action=get_all_dynamic_list
            if (action.equals("get_all_dynamic_list")) {
                String code = JsonHelper.getString2(returnStr, "code");
                // Example: a reply {"action":"get_all_dynamic_list","return":{"code":"200",...}}
                // sends the return object's text to onSuccess, and any other code sends that same
                // text to onError.
                if ("200".equals(code)) {
                    if (successListener != null) {
                        SoftReference<SuccessCallback> successRef = new SoftReference<>(successListener);
                        successRef.get().onSuccess(returnStr);
                    }
                } else {
                    if (errorListener != null) {
                        SoftReference<ErrorCallback> errorRef = new SoftReference<>(errorListener);
                        errorRef.get().onError(returnStr);
                    }
                }
            } else {
                // A reply that echoes a different action is reported as an error with its return
                // text.
                if (errorListener != null) {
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

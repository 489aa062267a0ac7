/*
 * Requests one page of the hot dynamic list with action get_hot_dynamic_list and passes the
 * reply's "return" object to a success or error callback. startFetch executes
 * HotDynamicIpcFetchTask, whose worker step calls buildRequest. Its onPostExecute then either
 * resubmits resendTask through ThreadPoolUtils, gives up with "sendError", or parses the reply.
 * retryCount is the only state carried across attempts; unlike HotDynamicListSender there is no
 * network check and no Handler delay.
 */
package com.syvevel.im.module.yjq.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.syvevel.im.utils.ThreadPoolUtils;

import com.log.Logger;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 拉取热门动态列表
 */
public class HotDynamicListIpcSender {
    private static final String TAG = "GetHotDynamicListAsync4IPC";
    private static final String ERROR_MESSAGE = "Send Message Error!";
    private HotDynamicIpcSuccessCallback successCallback;
    private HotDynamicIpcErrorCallback errorCallback;
    private HotDynamicIpcFetchTask fetchTask;
    /**
     * Never reset in this class, so every completed attempt on this instance adds to it,
     * successful ones too.
     */
    private int retryCount;

    public void setSuccessCallback(HotDynamicIpcSuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(HotDynamicIpcErrorCallback callback) {
        this.errorCallback = callback;
    }

    private String userId;
    private String currPage;
    private String pageSize;
    private String userInfo;
    private String phoneInfo;
    private String url;


    public HotDynamicListIpcSender(String user_id, String curr_page, String size, String user_info, String phone_info, String url) {
        this.userId = user_id;
        this.currPage = curr_page;
        this.pageSize = size;
        this.userInfo = user_info;
        this.phoneInfo = phone_info;
        this.url = url;
    }

    public void startFetch() {
        // Each call makes a fresh task, since an AsyncTask instance may execute only once.
        fetchTask = new HotDynamicIpcFetchTask();
        fetchTask.execute();
    }

    public void cancelFetch() {
        if (fetchTask != null) {
            // Stops the current task and suppresses its onPostExecute, but does not reach a resend
            // already submitted to ThreadPoolUtils.
            fetchTask.cancel(true);
        }
    }

    public interface HotDynamicIpcSuccessCallback {
        void onSuccess(String result);
    }

    public interface HotDynamicIpcErrorCallback {
        void onError(String errorMsg);
    }

    class HotDynamicIpcFetchTask extends AsyncTask<Void, Void, String> {
        public HotDynamicIpcFetchTask() {
        }

        protected String doInBackground(Void... params) {
            return buildRequest(userId, currPage, pageSize, userInfo, phoneInfo, url);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Counting comes first, so the limit check below sees 1 on the first reply of a fresh
            // instance.
            retryCount++;
            if (!TextUtils.isEmpty(result)) {
                final int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));


                // True for a nested return code of -1, the hostname-lookup error text, text
                // containing "MySQL", a reply lacking "action", or the ERROR_MESSAGE fallback.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains(ERROR_MESSAGE);
                // Example: replies one to five fail and are resubmitted; the sixth failing reply
                // makes retryCount 6, and the error callback receives "sendError".
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorCallback != null) {
                        SoftReference<HotDynamicIpcErrorCallback> softRef = new SoftReference<>(errorCallback);
                        softRef.get().onError("sendError");
                    }
                    return;
                }
                // The following checks repeat the needResend conditions one at a time; each hands
                // resendTask to ThreadPoolUtils and stops this round.
                if (code == -1) {
                    ThreadPoolUtils.submitQuietly(resendTask);
                    return;
                }
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    ThreadPoolUtils.submitQuietly(resendTask);
                    return;
                }
                if (!result.contains("action")) {
                    ThreadPoolUtils.submitQuietly(resendTask);
                    return;
                }
                if (result.contains(ERROR_MESSAGE)) {
                    ThreadPoolUtils.submitQuietly(resendTask);
                    return;
                }

            }
            // Reached on an empty or null result as well, since that skips all checks above.
            String action = JsonHelper.getString(result, "action");
            String returnJson = JsonHelper.getString(result, "return");
            Logger.debug(TAG, "return=" + returnJson);
            // Only an echoed action of get_hot_dynamic_list together with a return code of "200"
            // counts as success; any other reply goes to the error callback as its return JSON.
            if (action.equals("get_hot_dynamic_list") && "200".equals(JsonHelper.getString(returnJson, "code"))) {
                if (successCallback != null) {
                    SoftReference<HotDynamicIpcSuccessCallback> softRef = new SoftReference<>(successCallback);
                    softRef.get().onSuccess(returnJson);
                }
            } else {
                if (errorCallback != null) {
                    SoftReference<HotDynamicIpcErrorCallback> softRef = new SoftReference<>(errorCallback);
                    softRef.get().onError(returnJson);
                }
            }

        }
    }

    /**
     * Resubmitted through ThreadPoolUtils; startFetch then builds and executes a new task.
     */
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "resend msg...");
            startFetch();
        }
    };

    /**
     * Assembles {"lorlario": {...}, "action": "get_hot_dynamic_list"}, sends it with
     * ProtocolUtil.requestAndDecode and returns the decoded text, running off the main thread.
     */
    public String buildRequest(String user_id, String curr_page, String size, String user_info, String phone_info, String url) {
        String result = "Send Message Error!";
        try {
            JSONObject lorlario = new JSONObject();
            lorlario.put("user_id", user_id);
            lorlario.put("curr_page", curr_page);
            lorlario.put("size", size);
            lorlario.put("user_info", user_info);
            lorlario.put("phone_info", phone_info);
            // The signature is ProtocolUtil.md5Of3 over user_info, phone_info and a fixed salt
            // string.
            lorlario.put("md5_key", ProtocolUtil.md5Of3(user_info, phone_info, "MD5_SALT_PLACEHOLDER"));
            JSONObject request = new JSONObject();
            request.put("lorlario", lorlario);
            request.put("action", "get_hot_dynamic_list");
            Logger.debug(TAG, "get_hot_dynamic_list String=" + request.toString());
            Logger.debug(TAG, "get_hot_dynamic_list url=" + url);
            result = ProtocolUtil.requestAndDecode(request.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "get_hot_dynamic_list Exception:" + e.getMessage());
            result = ERROR_MESSAGE;
        }
        return result;
    }
}

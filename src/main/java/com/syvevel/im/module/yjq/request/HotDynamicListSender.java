/*
 * Requests one page of the hot dynamic list with action get_hot_dynamic_list and delivers the
 * reply's "return" object to a success or error callback. startFetch first checks connectivity and
 * then runs HotDynamicFetchTask, whose worker step calls buildRequest and whose onPostExecute
 * decides between resending, giving up and delivering. Resends post resendTask on the Handler with
 * a one-second delay, and resendTask calls startFetch again. retryCount, fetchTask and the Handler
 * are shared across rounds, and the constructor needs a thread with a Looper to create that
 * Handler.
 */
package com.syvevel.im.module.yjq.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.syvevel.im.utils.NetworkUtils;

import com.log.Logger;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 拉取热门动态列表
 */
public class HotDynamicListSender {
    private static final String TAG = "GetHotDynamicListAsync";
    private static final String ERROR_MESSAGE = "Send Message Error!";
    private HotDynamicListSender.HotDynamicSuccessCallback successCallback;
    private HotDynamicListSender.HotDynamicErrorCallback errorCallback;
    private HotDynamicListSender.HotDynamicFetchTask fetchTask;
    /**
     * Never reset in this class, so it keeps counting completed attempts across every fetch made
     * on this instance.
     */
    private int retryCount;

    public void setSuccessCallback(HotDynamicListSender.HotDynamicSuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(HotDynamicListSender.HotDynamicErrorCallback callback) {
        this.errorCallback = callback;
    }

    private String userId;
    private String currPage;
    private String pageSize;
    private String userInfo;
    private String phoneInfo;
    private String url;
    /**
     * Created on the constructing thread's Looper; it carries delayed resends and is set to null
     * when a final callback is delivered or on cancelFetch.
     */
    private Handler handler;

    public HotDynamicListSender(String user_id, String curr_page, String size, String user_info, String phone_info, String url) {
        this.userId = user_id;
        this.currPage = curr_page;
        this.pageSize = size;
        this.userInfo = user_info;
        this.phoneInfo = phone_info;
        this.url = url;
        handler = new Handler();
    }

    public void startFetch() {
        // When no network is available, the error callback gets "noNetwork" immediately and no
        // task runs.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            fetchTask = new HotDynamicListSender.HotDynamicFetchTask();
            fetchTask.execute();
        } else {
            if (errorCallback != null) {
                SoftReference<HotDynamicListSender.HotDynamicErrorCallback> softRef = new SoftReference<>(errorCallback);
                softRef.get().onError("noNetwork");
            }
        }
    }

    public void cancelFetch() {
        if (fetchTask != null) {
            // cancel(true) may interrupt buildRequest and prevents onPostExecute for that task.
            fetchTask.cancel(true);
        }
        if (handler != null) {
            // Removes a resendTask still waiting out its delay, so cancelling also stops pending
            // retries.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public interface HotDynamicSuccessCallback {
        void onSuccess(String result);
    }

    public interface HotDynamicErrorCallback {
        void onError(String errorMsg);
    }

    class HotDynamicFetchTask extends AsyncTask<Void, Void, String> {
        public HotDynamicFetchTask() {
        }

        protected String doInBackground(Void... params) {
            return buildRequest(userId, currPage, pageSize, userInfo, phoneInfo, url);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Incremented first, so with the test 5 < retryCount the sixth completed attempt is
            // the first that can give up.
            retryCount++;
            if (!TextUtils.isEmpty(result)) {
                final int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));


                // Example: five failing replies each post a resend; the sixth failing reply sees
                // retryCount 6 and reports "sendError". This must precede the checks below, which
                // resend on the same conditions.
                if (5 < retryCount && (code == -1 || result.equals("No address associated with hostname") || result.contains("MySQL") || !result.contains("action") || result.contains(ERROR_MESSAGE))) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<HotDynamicListSender.HotDynamicErrorCallback> softRef = new SoftReference<>(errorCallback);
                        softRef.get().onError("sendError");
                    }
                    return;
                }
                // Each check below covers one part of the give-up test and posts resendTask to run
                // 1000 ms later.
                if (code == -1) {
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                // Also catches the ERROR_MESSAGE fallback, which contains no "action" text.
                if (!result.contains("action")) {
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                if (result.contains(ERROR_MESSAGE)) {
                    handler.postDelayed(resendTask, 1000);
                    return;
                }

            }
            // Reached on an empty or null result or on a reply that passed every resend check.
            String action = JsonHelper.getString(result, "action");
            String returnJson = JsonHelper.getString(result, "return");
            Logger.debug(TAG, "return=" + returnJson);
            // Success needs the echoed action get_hot_dynamic_list and a return code equal to the
            // string "200"; any other reply reaches the error callback as its return JSON.
            if (action.equals("get_hot_dynamic_list") && "200".equals(JsonHelper.getString(returnJson, "code"))) {
                if (successCallback != null) {
                    if (handler != null) {
                        // Pending resends are dropped before the final callback so that no new
                        // attempt starts after the result is delivered.
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<HotDynamicListSender.HotDynamicSuccessCallback> softRef = new SoftReference<>(successCallback);
                    softRef.get().onSuccess(returnJson);
                }
            } else {
                if (errorCallback != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<HotDynamicListSender.HotDynamicErrorCallback> softRef = new SoftReference<>(errorCallback);
                    softRef.get().onError(returnJson);
                }
            }

        }
    }

    /**
     * Posted on the Handler for retries; startFetch checks the network again and starts a new
     * task.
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
     * ProtocolUtil.requestAndDecode and returns the decoded text; it runs on the AsyncTask worker
     * thread.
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
            // md5_key is ProtocolUtil.md5Of3 over user_info, phone_info and a fixed salt string.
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

/*
 * Sends a set_surf_edit action carrying a task id, site name and URL for a user, and reports the
 * reply to a listener, resending on failure. send starts a RequestTask when the network is up. The
 * task serializes the fields in buildRequest and posts them to serverUrl in the background, then
 * handleResult sorts the reply into resend, failure or success on the main thread. Resends are
 * scheduled on handler after one second and limited through retryCount, and cancel stops the task
 * and any queued resend.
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

public class SurfEditRequest {
    private static final String TAG = SurfEditRequest.class.getSimpleName();
    private static final String ACTION = "set_surf_edit";

    private String username;
    private String siteName;
    /**
     * Sent inside the payload under the url key, while the request itself goes to serverUrl.
     */
    private String url;
    private String taskId;
    private String userInfo;
    private String phoneInfo;
    private String serverUrl;
    /**
     * Uses the Looper of whichever thread built this object. handleResult posts resends to it and
     * drops it once a final result reaches a listener.
     */
    private Handler handler;
    /**
     * Grows by one for each reply handled and is not reset, so a reused instance starts near its
     * cap.
     */
    public int retryCount;

    private RequestTask requestTask;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * taskId comes first in the argument list, before username.
     */
    public SurfEditRequest(String taskId, String username, String siteName, String url, String userInfo, String phoneInfo, String serverUrl) {
        this.username = username;
        this.siteName = siteName;
        this.url = url;
        this.taskId = taskId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.serverUrl = serverUrl;
        handler = new Handler();
    }

    /**
     * Offline, the error listener gets noNetwork and no task starts; if this happens during a
     * resend, the loop stops there.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            requestTask = new RequestTask();
            requestTask.execute();
        } else if (errorListener != null) {
            new SoftReference<>(errorListener).get().onError("noNetwork");
        }
    }

    public void cancel() {
        if (requestTask != null) {
            requestTask.cancel(true);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    /**
     * Runs in the background task and puts every field into the lorlario object under its own key.
     * An exception anywhere, including in the network call, becomes Send Message Error!, so the
     * reply is resent.
     */
    private String buildRequest(String taskId, String username, String siteName, String url, String userInfo, String phoneInfo, String serverUrl) {
        JSONObject lorlario = new JSONObject();
        String response = null;
        try {
            lorlario.put("task_id", taskId);
            lorlario.put("username", username);
            lorlario.put("sitename", siteName);
            lorlario.put("url", url);
            lorlario.put("user_info", userInfo);
            lorlario.put("phone_info", phoneInfo);
            // md5_key depends only on userInfo and phoneInfo plus a fixed string, not on the task
            // or site fields.
            lorlario.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject json = new JSONObject();
            json.put("action", ACTION);
            json.put("lorlario", lorlario);
            Logger.debug(TAG, ACTION + " String=" + json.toString());
            Logger.debug(TAG, ACTION + " url=" + serverUrl);
            response = ProtocolUtil.requestAndDecode(json.toString(), serverUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, ACTION + " msg Exception" + e.getMessage());
            response = "Send Message Error!";
        }
        return response;
    }

    class RequestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String doRequest(Void... params) {
            return buildRequest(taskId, username, siteName, url, userInfo, phoneInfo, serverUrl);
        }

        /**
         * Example: if every reply lacks the text action, retryCount goes from 1 to 5 with a resend
         * one second after each. The sixth reply brings retryCount to 6 and reports sendError to
         * the error listener, so six requests are made in total.
         */
        protected void handleResult(String s) {
            super.onPostExecute(s);

            retryCount++;
            //判断回调的数据是否返回错误
            if (!TextUtils.isEmpty(s)) {
                int code = JsonHelper.getNestedInt(s, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // A missing action substring counts as failure, so the exception marker and other
                // plain-text errors are resent.
                boolean needResend = code == -1 || s.equals("No address associated with hostname")
                        || s.contains("MySQL") || !s.contains("action") || s.contains("Send Message Error!");
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        new SoftReference<>(errorListener).get().onError("sendError");
                    }
                    return;
                } else if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                } else if (s.equals("No address associated with hostname")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                } else if (s.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                } else if (!s.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                } else if (s.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
            }

            // Empty or null replies skip the retry block and are parsed here.
            String action = JsonHelper.getStringField(s, "action");
            String my_return = JsonHelper.getStringField(s, "return");
            Logger.debug(TAG, "return=" + my_return);
            // The return code is compared as the string 200, and the action must echo
            // set_surf_edit. Any other reply goes to onError with the return payload.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(my_return, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    new SoftReference<>(successListener).get().onSuccess(my_return);
                }
            } else {
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    new SoftReference<>(errorListener).get().onError(my_return);
                }
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String msg);
    }

    public interface ErrorListener {
        void onError(String msg);
    }
}

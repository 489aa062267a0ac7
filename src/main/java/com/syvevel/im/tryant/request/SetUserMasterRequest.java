/*
 * Asks the server to record a master name for a user, running the network call in the background
 * and reporting through listeners. send() checks connectivity and starts a SetUserMasterTask. Its
 * worker thread posts the JSON made in postRequest, and its main-thread callback examines the
 * reply in handleResponse. Replies indicating a fault cause a one-second delayed send() via the
 * Handler, with retryCount accumulating across attempts until the sixth such reply reports
 * "sendError". A reply echoing "set_user_master" with code "200" goes to onSuccess, and other
 * replies go to onError with the "return" text.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 设置用户的师傅
 */
public class SetUserMasterRequest {
    private static final String TAG = SelectListRequest.class.getSimpleName();
    private static final String ACTION = "set_user_master";
    /**
     * Number of replies handled so far by this instance, across all retries. It is not reset
     * between send() calls.
     */
    public int                   retryCount;
    private SuccessListener      successListener;
    private ErrorListener        errorListener;

    private String username;
    private String masterName;
    private String userInfo;
    private String phoneInfo;
    private String url;

    /**
     * Queue for the delayed retryRunnable. It is cleared and nulled on a final result or on
     * cancel().
     */
    private Handler handler;

    public SetUserMasterRequest(String username, String masterName, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.masterName = masterName;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // Created on, and tied to, the constructing thread's Looper, so retries run on that
        // thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener listener) {
        successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Used both for the first call and for each retry. When offline it reports "noNetwork"
     * immediately and stops there.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new SetUserMasterTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<ErrorListener> softReference = new SoftReference<>(errorListener);
                softReference.get().onError("noNetwork");
            }
        }
    }

    private SetUserMasterTask task;

    /**
     * Interrupts the task if it is running and removes pending resends from the handler.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    /**
     * Produces either the decoded reply or, on any exception, "Send Message Error!", which
     * handleResponse schedules for a resend.
     */
    private String postRequest(String username, String masterName, String userInfo, String phoneInfo, String url) {
        JSONObject item = new JSONObject();
        String http_reponsedata;
        try {
            item.put("username", username);
            item.put("mastername", masterName);
            item.put("user_info", userInfo);
            item.put("phone_info", phoneInfo);
            // Checksum from userInfo, phoneInfo and a fixed key; username and masterName are not
            // part of it.
            item.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_KEY_PLACEHOLDER"));
            JSONObject item2 = new JSONObject();
            item2.put("action", ACTION);
            // Wraps the user fields under "lorlario" next to the action "set_user_master".
            item2.put("lorlario", item);
            Logger.log(TAG, ACTION + " String=" + item2.toString());
            Logger.log(TAG, ACTION + " url=" + url);
            http_reponsedata = ProtocolUtil.requestAndDecode(item2.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
            http_reponsedata = "Send Message Error!";
        }
        return http_reponsedata;
    }

    /**
     * A fresh task per attempt, since an AsyncTask runs only once.
     */
    class SetUserMasterTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String sendRequest(Void... params) {
            return postRequest(username, masterName, userInfo, phoneInfo, url);
        }

        protected void handleResponse(String reponsedata) {
            super.onPostExecute(reponsedata);
            // First reply gives 1. With steady failures the sixth reply hits the limit, so at most
            // six requests go out.
            retryCount++;
            // No resend check for null or empty replies; they fall to parsing.
            if (!TextUtils.isEmpty(reponsedata)) {
                int code = JsonHelper.getNestedInt(reponsedata, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // Fault triggers: code -1, the no-address text, a "MySQL" mention, no "action"
                // word, or the local failure text.
                boolean needResend = code == -1
                        || reponsedata.equals("No address associated with hostname") || reponsedata.contains("MySQL")
                        || !reponsedata.contains("action") || reponsedata.contains("Send Message Error!");
                // Limit reached: pending work is cleared and the error listener gets "sendError".
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> softReference = new SoftReference<>(errorListener);
                        softReference.get().onError("sendError");
                    }
                    return;
                } else if (code == -1) {
                    // Every trigger branch waits a second and resends through retryRunnable.
                    handler.postDelayed(retryRunnable, 1000);
                    return;

                } else if (reponsedata.equals("No address associated with hostname") || reponsedata.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;

                } else if (!reponsedata.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                } else if (reponsedata.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;

                }
            }

            String action = JsonHelper.getStringField(reponsedata, "action");
            String return_json = JsonHelper.getStringField(reponsedata, "return");

            Logger.log(TAG, "return=" + return_json);
            // Needs the echoed action and code "200" as a string. Any other reply ends with
            // onError carrying the "return" text.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(return_json, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> softReference = new SoftReference<>(successListener);
                    softReference.get().onSuccess(return_json);
                }
            } else {
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> softReference = new SoftReference<>(errorListener);
                    softReference.get().onError(return_json);
                }
            }
        }
    }

    /**
     * Scheduled by handleResponse. It calls send(), which rechecks the network and starts a new
     * SetUserMasterTask.
     */
    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();

        }
    };


    public interface ErrorListener {
        void onError(String error);

    }

    public interface SuccessListener {
        void onSuccess(String msg);

    }

}

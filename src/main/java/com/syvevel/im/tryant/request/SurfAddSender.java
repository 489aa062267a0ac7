/*
 * Sends a set_surf_add request carrying a username, site name, URL and several surf settings,
 * posting it from an AsyncTask and reporting to optional success and failure listeners.
 * sendRequest checks connectivity and starts SendTask, which builds and sends the JSON in the
 * background. handleResult, on the main thread, decides between resending, success and failure.
 * Resends go through retryRunnable on a shared handler one second apart and are capped by
 * retryCount at six sends in total. cancel stops the running task and removes any resend still
 * queued.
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
 * 增加站点
 */
public class SurfAddSender {

    private static final String TAG = SurfAddSender.class.getSimpleName();
    private static final String ACTION = "set_surf_add";
    /**
     * Incremented for each result handleResult processes and never reset by this class, so every
     * sendRequest on one instance draws on the same resend budget.
     */
    public int retryCount;
    private String username;
    private String siteName;
    private String url;
    private String surfLimit;
    private String uPrice;
    private String stopSec;
    private String surfIcon;
    private String userInfo;
    private String phoneInfo;
    private String serverUrl;
    /**
     * Uses the Looper of the thread that built the sender; queued resends wait here, and it
     * becomes null after an outcome is delivered or on cancel.
     */
    private Handler handler;
    private SendTask sendTask;
    private SuccessListener successListener;
    private FailureListener failureListener;

    /**
     * Must be called on a thread with a Looper, because new Handler() requires one. All ten
     * strings are kept as given and sent without change on each attempt.
     */
    public SurfAddSender(String username, String siteName, String url, String surfLimit, String uPrice, String stopSec,
                         String surfIcon, String userInfo, String phoneInfo, String serverUrl) {
        this.username = username;
        this.siteName = siteName;
        this.url = url;
        this.surfLimit = surfLimit;
        this.uPrice = uPrice;
        this.stopSec = stopSec;
        this.surfIcon = surfIcon;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.serverUrl = serverUrl;
        this.handler = new Handler();
    }

    public void setSuccessListener(SuccessListener l) {
        successListener = l;
    }

    public void setFailureListener(FailureListener l) {
        failureListener = l;
    }

    /**
     * Every call makes a new SendTask. With no network the failure listener gets "noNetwork" at
     * once, retryCount stays as is, and no further resend is queued.
     */
    public void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            sendTask = new SendTask();
            sendTask.execute();
        } else {
            if (failureListener != null) {
                SoftReference<FailureListener> softReference = new SoftReference<FailureListener>(failureListener);
                softReference.get().onFailure("noNetwork");
            }
        }
    }

    /**
     * Cancels the in-flight task with interruption, then clears queued resends and releases the
     * handler so nothing fires later.
     */
    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    /**
     * Scheduled one second after a resend condition; running it goes back through sendRequest, so
     * the connectivity check and message building happen again.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            sendRequest();
        }
    };

    class SendTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        /**
         * Runs off the main thread and returns the decoded reply, or "Send Message Error!" if
         * buildSurfAddMessage caught an exception.
         */
        protected String runInBackground(Void... voids) {
            return buildSurfAddMessage(username, siteName, url, surfLimit, uPrice, stopSec, surfIcon, userInfo, phoneInfo, serverUrl);
        }

        /**
         * Traced from retryCount 0 with a reply that keeps failing: counts 1 to 5 each queue a
         * resend. Count 6 passes the 5 < retryCount test and sends "sendError" to the failure
         * listener, so six requests go out.
         */
        protected void handleResult(String s) {
            super.onPostExecute(s);
            retryCount++;
            if (!TextUtils.isEmpty(s)) {
                int code = JsonHelper.getNestedInt(s, "return", "code");
                Logger.log(TAG, "code=" + code + "");
                // Combines the four resend tests checked separately below. Local failures return
                // "Send Message Error!", which matches the last test and is therefore retried.
                boolean needResend = code == -1
                        || s.equals("No address associated with hostname") || s.contains("MySQL")
                        || !s.contains("action") || s.contains("Send Message Error!");
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (failureListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<FailureListener> softReference = new SoftReference<FailureListener>(failureListener);
                        softReference.get().onFailure("sendError");
                    }
                    return;
                }

                // Each branch posts retryRunnable after 1000 ms and returns at once; only the
                // first matching condition takes effect.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (s.equals("No address associated with hostname") || s.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (!s.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (s.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }
            }

            // Reached by an empty result or by any reply that passed every resend check. Listeners
            // receive the text of the "return" field rather than the full reply.
            String action = JsonHelper.getStringField(s, "action");
            String sss = JsonHelper.getStringField(s, "return");
            Logger.log(TAG, "return=" + sss);
            // Success needs both the echoed action to equal ACTION and the nested code to be the
            // string "200"; anything else goes to the failure listener with the same text.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(sss, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> softReference = new SoftReference<SuccessListener>(successListener);
                    softReference.get().onSuccess(sss);
                }
            } else {
                if (failureListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<FailureListener> softReference = new SoftReference<FailureListener>(failureListener);
                    softReference.get().onFailure(sss);
                }
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface FailureListener {
        void onFailure(String result);
    }

    /**
     * Puts the site fields, user_info, phone_info and an md5_key under "lorlario" next to the
     * action name. It sends the serialized JSON to serverUrl and returns the decoded reply.
     */
    private String buildSurfAddMessage(String username, String siteName, String url, String surfLimit, String uPrice, String stopSec, String surfIcon, String userInfo, String phoneInfo, String serverUrl) {
        JSONObject jb = new JSONObject();
        String result;
        try {
            jb.put("username", username);
            jb.put("sitename", siteName);
            jb.put("url", url);
            jb.put("surflimit", surfLimit);
            jb.put("uprice", uPrice);
            jb.put("stop_sec", stopSec);
            jb.put("surf_icon", surfIcon);
            jb.put("user_info", userInfo);
            jb.put("phone_info", phoneInfo);
            // The key is derived only from userInfo, phoneInfo and a constant; the site fields do
            // not feed into it.
            String md5_key = ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT");
            jb.put("md5_key", md5_key);

            JSONObject put = new JSONObject();
            put.put("action", ACTION);
            put.put("lorlario", jb);

            // The literal prefix matches ACTION, so these log lines read the same as in the other
            // senders.
            Logger.log(TAG, "set_surf_add String=" + put.toString());
            Logger.log(TAG, "set_surf_add url=" + serverUrl);
            result = ProtocolUtil.requestAndDecode(put.toString(), serverUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "set_surf_add msg Exception" + e.getMessage());
            // Chosen so that a thrown exception matches the "Send Message Error!" resend check in
            // handleResult instead of being reported as a final failure straight away.
            result = "Send Message Error!";
        }
        return result;
    }
}

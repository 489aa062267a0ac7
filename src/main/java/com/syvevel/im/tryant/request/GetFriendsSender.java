/*
 * Requests a user's friend list from a server URL on a background AsyncTask and reports the reply
 * through optional success and error listeners. send() checks connectivity and starts a task. The
 * task posts a JSON envelope with the action name and the credentials, and judges the reply on the
 * main thread. Transient failures are retried after one second through the Handler until the
 * attempt limit is passed. A matching action with return code "200" reaches the success listener,
 * and any other reply reaches the error listener. cancel() stops the task and clears pending
 * retries.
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

import com.log.Logger;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class GetFriendsSender {
    private static final String TAG = "GetFriendsAsync";

    /**
     * Written into the request envelope and matched against the reply's action field to decide
     * success.
     */
    private static final String ACTION = "get_friend_list";
    private String username;
    private String userInfo;
    private String phoneInfo;
    private String url;

    private Handler handler;
    private GetFriendsTask task;
    /**
     * Public and never reset, so the counter keeps growing across all sends made by this instance
     * and limits retries over its whole lifetime.
     */
    public int retryCount;

    /**
     *
     * @param username un
     * @param userInfo ui
     * @param phoneInfo phone_info
     * @param url post url
     */
    public GetFriendsSender(String username, String userInfo, String phoneInfo, String url ) {

        this.username = username;
            this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // The Handler binds to the Looper of the constructing thread, which must therefore have
        // one; delayed retries run on that thread.
        handler = new Handler();
    }

    public interface GetFriendsSuccessListener {
        void onSuccess(String result);
    }

    private GetFriendsSuccessListener successListener;

    public void setSuccessListener(GetFriendsSuccessListener successListener) {
        this.successListener = successListener;
    }

    public interface GetFriendsErrorListener {
        void onError(String result);
    }

    private GetFriendsErrorListener errorListener;

    public void setErrorListener(GetFriendsErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * When offline, only the error listener is told ("noNetwork"); no task starts and no retry is
     * queued.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new GetFriendsTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<GetFriendsSender.GetFriendsErrorListener> view = new SoftReference<>(errorListener);
                view.get().onError("noNetwork");
            }
        }
    }

    /**
     * A task cancelled here skips onPostExecute, and removing all callbacks discards a pending
     * retryRunnable.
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
     * Scheduled one second after a retryable reply. Calling send() builds a fresh GetFriendsTask,
     * since an AsyncTask cannot be executed twice.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    /**
     * The network call runs in doInBackground, and the reply is examined in onPostExecute on the
     * main thread.
     */
    class GetFriendsTask extends AsyncTask<Void, Void, String> {

        protected String request(Void... params) {
            return postGetFriends(username, userInfo, phoneInfo, url);
        }

        @Override
        protected String doInBackground(Void... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Incremented first, so the value includes the current result when compared against
            // the limit.
            retryCount++;

            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // Any one of these conditions marks the reply as retryable. "Send Message Error!"
                // is also the marker returned by postGetFriends when an exception occurs.
                boolean needResend = code == -1 || result.equals("No address associated with hostname")
                        || result.contains("MySQL") || !result.contains("action")
                        || result.contains("Send Message Error!");
                // give up after more than 5 attempts
                if (5 < retryCount && needResend) {
                    // Worked case: results one to five schedule retries; on the sixth, retryCount
                    // is 6, 5 < 6 holds, and the error listener gets "sendError".
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Dropping the Handler here ensures no retry is still queued after the
                        // final failure is reported.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<GetFriendsSender.GetFriendsErrorListener> view = new SoftReference<>(errorListener);
                        view.get().onError("sendError");
                    }
                    return;
                }

                // The following checks mirror needResend and each posts the retry after 1000 ms
                // before returning.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }

                if (result.equals("No address associated with hostname")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }

                if (result.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }

                if (!result.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }

                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
            }

                // Reached for an empty result or a reply that matched no retry condition; the
                // action and return fields are pulled out as strings.
                String action = JsonHelper.getStringField(result, "action");
                String jsonReturn = JsonHelper.getStringField(result, "return");
                Logger.log(TAG, "return=" + jsonReturn);

                // Both the action name and a "200" code inside return are required; otherwise the
                // return text goes to the error listener.
                if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(jsonReturn, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<GetFriendsSender.GetFriendsSuccessListener> view = new SoftReference<>(successListener);
                        // The success listener receives only the return object's text, not the
                        // whole reply.
                        view.get().onSuccess(jsonReturn);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<GetFriendsSender.GetFriendsErrorListener> view = new SoftReference<>(errorListener);
                        view.get().onError(jsonReturn);
                    }
                }

        }
    }

    /**
     * Builds the request body from username and the info strings; md5_key is ProtocolUtil.md5Of3
     * over userInfo, phoneInfo and a fixed string.
     */
    private String postGetFriends(String username, String userInfo, String phoneInfo, String url) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("username", username);
            msg.put("user_info", userInfo);
            msg.put("phone_info", phoneInfo);
            msg.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            // The envelope holds the action name and nests the fields under lorlario.
            JSONObject strJson = new JSONObject();
            strJson.put("action", ACTION);
            strJson.put("lorlario", msg);
            Logger.log(TAG, "get_friend_list String=" + strJson.toString());
            Logger.log(TAG, "get_friend_list url=" + url);
            // The decoded string returned for this envelope and url becomes the task result.
            return ProtocolUtil.requestAndDecode(strJson.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "get_friend_list msg Exception" + e.getMessage());
            // Exceptions collapse into this marker string, which the result handler retries.
            return "Send Message Error!";
        }
    }

}

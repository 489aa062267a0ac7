/*
 * Fetches a re-sorted page of tasks for a user and reports the final outcome through listeners the
 * caller sets. fetch verifies connectivity and runs a TaskOrderTask, whose background step sends
 * the request that requestTaskOrder builds. Its main-thread step examines the reply and does one
 * of two things. It either schedules resendRunnable on the Handler, which calls fetch again after
 * one second, or it finishes by nulling the Handler and calling a listener. retryCount is shared
 * by every attempt on the instance and bounds the resends, and cancel halts the running task and
 * removes a scheduled resend.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * Requests the re-sorted task list ("get_again_sort") and resends the request
 * up to five times, one second apart, when the response is not usable.
 */
public class TaskOrderFetcher {
    private static final String TAG = "GetCpcTaskOrderAsync";
    private static final String ACTION_NAME = "get_again_sort";
    private String username;
    private String type;
    private String key;
    private String firstRow;
    private String listRows;
    private String userInfo;
    private String phoneInfo;
    private String url;
    private Handler handler;
    private TaskOrderTask task;
    private FailureListener failureListener;
    private SuccessListener successListener;
    /**
     * Counts responses across the first attempt and all resends of this instance. Nothing here
     * resets it, so a later fetch on the same object inherits the count.
     */
    public int retryCount;

    public TaskOrderFetcher(String username, String type, String key, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.type = type;
        this.key = key;
        this.firstRow = firstRow;
        this.listRows = listRows;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // Without arguments the Handler attaches to the Looper of the thread calling the
        // constructor, so that thread needs a Looper; resends later run on it.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    public interface SuccessListener {
        public void onSuccess(String response);
    }

    public interface FailureListener {
        public void onFailure(String response);
    }

    /**
     * If no network is available, the failure listener gets "noNetwork" right away. No task is
     * started and retryCount does not change, so a resend that lands here also stops the loop.
     */
    public void fetch() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new TaskOrderTask();
            // Each attempt uses a new task because an AsyncTask may be executed only once.
            task.execute();
        } else {
            if (failureListener != null) {
                // Because the listener field still references the listener strongly, get() on the
                // SoftReference returns it immediately.
                SoftReference failureListenerSoft = new SoftReference(failureListener);
                ((FailureListener) failureListenerSoft.get()).onFailure("noNetwork");
            }
        }
    }

    public void cancel() {
        // true permits the request thread to be interrupted. A cancelled AsyncTask never reaches
        // onPostExecute, so neither listener is called for that attempt.
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            // Drops a resend already queued by onPostExecute; nulling the field matches what the
            // final branches do once the exchange is over.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Runs on the worker thread. It places the user, the type and key values, the paging values
     * and the identity values unchanged inside "lorlario", beside the action name. It sends the
     * request and returns the decoded reply text.
     */
    private String requestTaskOrder(String username, String type, String key, String firstRow, String listRows, String userInfo, String phoneInfo,
                                    String url) {
        String result = "";
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", username);
            obj.put("type", type);
            obj.put("key", key);
            obj.put("firstrow", firstRow);
            obj.put("listrows", listRows);
            obj.put("user_info", userInfo);
            obj.put("phone_info", phoneInfo);

            // The signature uses only userInfo and phoneInfo with a fixed salt; type, key,
            // username and paging values are left out of it.
            obj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            JSONObject object = new JSONObject();
            object.put("action", ACTION_NAME);
            object.put("lorlario", obj);

            Logger.debug(TAG, ACTION_NAME + " String=" +object.toString());
            Logger.debug(TAG, ACTION_NAME + " url=" +url);
            result = ProtocolUtil.requestAndDecode(object.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, ACTION_NAME + " msg Exception" + e.getMessage());
            // This literal matches the local error check in onPostExecute and contains no
            // "action", so a failed send is retried until the cap.
            result = "Send Message Error!";
        }
        return result;
    }

    /**
     * Runs on the Handler's thread a second after it is posted. It calls fetch, so the network is
     * checked again before every resend.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "resend msg...");
            fetch();
        }
    };

    class TaskOrderTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestTaskOrder(username, type, key, firstRow, listRows, userInfo, phoneInfo, url);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Raised before the limit check. The first response sets it to 1, and the sixth
            // response (fifth resend) sets it to 6, which exceeds 5, so a response that would be
            // resent reports "sendError".
            retryCount++;

            // An empty reply skips both the cap and the resend checks and goes directly to parsing
            // below as the final reply.
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));

                // For example, a reply naming the action but with return.code -1 is resendable,
                // and so is any text mentioning MySQL or missing "action".
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (failureListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        SoftReference failureListenerSoft = new SoftReference(failureListener);
                        ((FailureListener) failureListenerSoft.get()).onFailure("sendError");
                    }
                    return;
                }
                // Every branch here schedules the same one-second resend, and between them they
                // cover what needResend tested.
                if (code == -1) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                } else if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                } else if (!result.contains("action")) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                } else if (result.contains("Send Message Error!")) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                }
            }
            // 返回结果到调用者那里
            String action = JsonHelper.getStringField(result, "action");
            // Only this "return" portion of the reply, not the full text, reaches either listener.
            String resultString = JsonHelper.getStringField(result, "return");

            Logger.debug(TAG, "return=" + resultString);
            // Success requires the echoed action to be get_again_sort and the return code field to
            // read the string "200". Every other final reply goes to the failure listener with the
            // return text.
            if (action.equals(ACTION_NAME) && "200".equals(JsonHelper.getStringField(resultString, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference successListenerSoft = new SoftReference(successListener);
                    ((SuccessListener) successListenerSoft.get()).onSuccess(resultString);
                }
            } else {
                if (failureListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference failureListenerSoft = new SoftReference(failureListener);
                    ((FailureListener) failureListenerSoft.get()).onFailure(resultString);
                }
            }
        }
    }
}

/*
 * Posts a reply under a dynamic's comment in the background and retries failed attempts. send
 * checks connectivity and starts a ReplyPostTask. Its background step builds the request in
 * postReply, and its main-thread result step either schedules a one-second resend on the shared
 * handler, gives up, or reports success or error. cancel stops the task and drops pending resends.
 * The handler, retryCount and task are shared across all attempts of one instance.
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
 * 回复发送器
 */
public class ReplySender {
    private static final String ERROR_MESSAGE = "Send Message Error!";
    /**
     * The same tag string as CommentSender, so log lines from both classes appear under one tag.
     */
    private static final String TAG = "AddCommentAsync";

    private String userId;
    private String dynamicId;
    private String replyUid;
    private String content;
    private String userInfo;
    private String phoneInfo;
    private String url;
    /**
     * Created in the constructor and so bound to that thread's Looper, which must exist; resends
     * run on it. It is nulled once a final result reaches a listener or cancel runs.
     */
    private Handler handler;
    /**
     * Incremented on every handled result and never reset in this class, so it counts all results
     * of the instance.
     */
    private int retryCount;//重发的总次数

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private ReplyPostTask task;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface SuccessListener {
        void onSuccess(String response);
    }

    public interface ErrorListener {
        void onError(String type);
    }

    public ReplySender(String userId, String dynamicId, String replyUid, String content, String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.dynamicId = dynamicId;
        this.replyUid = replyUid;
        this.content = content;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        this.handler = new Handler();
    }

    public void send() {
        // Resends pass through here too, so a lost connection stops the loop with
        // onError("noNetwork").
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new ReplyPostTask();
            task.execute();
        } else if (errorListener != null) {
            SoftReference<ErrorListener> listenerRef = new SoftReference<>(errorListener);
            listenerRef.get().onError("noNetwork");
        }
    }

    public void cancel() {
        // A cancelled AsyncTask skips onPostExecute, so no result handling or resend follows once
        // the callbacks are removed.
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "resend msg...");
            ReplySender.this.send();
        }
    };

    class ReplyPostTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String request(Void... params) {
            return postReply(userId, dynamicId, replyUid, content, userInfo, phoneInfo, url);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            retryCount++;
            // An empty result skips every resend check and goes straight to parsing.
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // A failed attempt is code -1 inside return, a hostname lookup failure, a MySQL
                // message, a reply without the text action, or ERROR_MESSAGE. Worked case: the
                // first five failing results each post a resend and the sixth reports sendError.
                // Since retryCount is never reset, any later failure on this instance reports
                // sendError immediately.
                if (retryCount > 5 && (code == -1 || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains(ERROR_MESSAGE))) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> listenerRef = new SoftReference<>(errorListener);
                        listenerRef.get().onError("sendError");
                    }
                    return;
                } else if (code == -1) {
                    // Each failing case waits 1000 ms before resendRunnable calls send again.
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                } else if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    //发送失败重发
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                } else if (!result.contains("action")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                } else if (result.contains(ERROR_MESSAGE)) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
            }
            // Reached for an empty result or for one that passed every resend check.
            String action = JsonHelper.getString(result, "action");//获得action
            String content = JsonHelper.getString(result, "return");//获得内容

            Logger.debug(TAG, "return=" + content);
            // Success needs the echoed action add_comment_comment and a code of "200" inside
            // return. Anything else passes the return text to onError.
            if (action.equals("add_comment_comment") &&
                    "200".equals(JsonHelper.getString(content, "code"))) { //成功
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> listenerRef = new SoftReference<>(successListener);
                    listenerRef.get().onSuccess(content);
                }
            } else { //错误
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> listenerRef = new SoftReference<>(errorListener);
                    listenerRef.get().onError(content);
                }
            }
        }
    }

    public String postReply(String user_id, String dynamic_id, String reply_uid, String content,
                            String user_info, String phone_info, String url) {
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("user_id", user_id);
            jsonObject1.put("dynamic_id", dynamic_id);
            jsonObject1.put("reply_uid", reply_uid);
            jsonObject1.put("content", content);
            jsonObject1.put("user_info", user_info);
            jsonObject1.put("phone_info", phone_info);
            //md5校验(3项参数)
            String md5String = ProtocolUtil.md5Of3(user_info, phone_info, "MD5_SALT_PLACEHOLDER");
            jsonObject1.put("md5_key", md5String);

            JSONObject jsonObject2 = new JSONObject();
            // The fields sit under the lorlario key beside the action name, which handleResult
            // expects back in the reply.
            jsonObject2.put("lorlario", jsonObject1);
            jsonObject2.put("action", "add_comment_comment");

            Logger.debug(TAG, "add_comment_comment String=" + jsonObject2.toString());
            Logger.debug(TAG, "add_comment_comment url=" + url);

            return ProtocolUtil.requestAndDecode(jsonObject2.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "add_comment_comment Exception:" + e.getMessage());
        }

        // Returned on any exception, so handleResult treats it as a failed attempt and retries.
        return ERROR_MESSAGE;
    }
}

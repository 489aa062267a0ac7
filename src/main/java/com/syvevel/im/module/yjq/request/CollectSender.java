/*
 * Sends one add-collection request to a server and reports the outcome through the two listener
 * interfaces, retrying on failure. send() checks connectivity, then starts a new CollectTask: its
 * background step calls buildRequest to build the JSON body and post it through ProtocolUtil, and
 * its main-thread step passes the response to handleResult. A failed response posts resendRunnable
 * on the shared handler, which calls send() again one second later. retryCount is shared by all
 * attempts and ends the loop, and cancel() stops both the running task and any queued resend.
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

public class CollectSender {
    private static final String TAG = "CollectAsync";
    /**
     * Returned by buildRequest when any exception occurs, and handleResult searches for it as a
     * substring to pick a retry, so any response that happens to contain this text is also treated
     * as a failure.
     */
    private static final String ERROR_MESSAGE = "Send Message Error!";
    /**
     * The request fields are stored once and sent unchanged on every attempt, retries included.
     */
    private String userId;
    private int type;
    private String collectionUid;
    private String title;
    private String content;
    private String image;
    private String blogUrl;
    private String remark;
    private String userInfo;
    private String phoneInfo;
    /**
     * Endpoint handed to ProtocolUtil.requestAndDecode together with the JSON body.
     */
    private String url;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    /**
     * Holds only the most recent attempt, since each send() replaces it, so cancel() reaches only
     * the latest task.
     */
    private CollectTask task;
    /**
     * Set in the constructor and set to null by cancel() and whenever a final outcome is
     * delivered.
     */
    private Handler handler;
    /**
     * Counts handled results over the sender's whole life and is never reset, so reusing a sender
     * continues from the earlier count.
     */
    private int retryCount;

    /**
     * Posted with a one-second delay after a failed attempt. Because it goes through send(), the
     * network check runs again, and a connection lost during retries ends with "noNetwork" rather
     * than "sendError".
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "resend msg...");
            send();
        }
    };

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface SuccessListener {
        public void onSuccess(String result);
    }

    public interface ErrorListener {
        public void onError(String error);
    }

    /**
     * Stores the arguments without validation. The no-argument Handler binds to the current
     * thread's Looper, so this must run on a thread that has one, such as the main thread, and
     * resends then run on that thread.
     */
    public CollectSender(String userId, int type, String collectionUid, String title,String content,String image, String blogUrl, String remark, String userinfo, String phoneinfo, String url) {
        this.userId = userId;
        this.type = type;
        this.collectionUid = collectionUid;
        this.title = title;
        this.content = content;
        this.image = image;
        this.blogUrl = blogUrl;
        this.remark = remark;
        this.userInfo = userinfo;
        this.phoneInfo = phoneinfo;
        this.url = url;
        handler = new Handler();
    }

    /**
     * Builds a new task on every call because an AsyncTask instance can execute only once. The
     * no-network case calls the error listener synchronously and leaves retryCount unchanged.
     */
    public void send() {
        //若网络不可用，则返回错误
        if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            if (errorListener != null) {
                SoftReference<ErrorListener> softReference = new SoftReference<ErrorListener>(errorListener);
                softReference.get().onError("noNetwork");
            }
            return;
        }
        task = new CollectTask();
        task.execute();
    }


    /**
     * removeCallbacksAndMessages(null) clears every queued callback, so no resend is pending after
     * this returns.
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

    //建立请求放于异步对列中执行
    private String buildRequest(String userId, int type, String collectionUid, String title, String content,
                                String image, String blogUrl, String remark,String userinfo, String phoneinfo, String url) {
        // Runs on the background thread through sendRequest and returns only after
        // requestAndDecode returns. The fields are nested under "lorlario" with an md5_key from
        // ProtocolUtil.md5Of3 over userinfo, phoneinfo and a fixed third string, then wrapped as
        // {"lorlario": {...}, "action": "add_collection"}.
        String ret;
        try {
            JSONObject lorlario = new JSONObject();
            lorlario.put("user_id", userId);
            lorlario.put("type", type);
            lorlario.put("collection_uid", collectionUid);
            lorlario.put("title", title);
            lorlario.put("content", content);
            lorlario.put("image", image);
            lorlario.put("blog_url", blogUrl);
            lorlario.put("remark", remark);
            lorlario.put("user_info", userinfo);
            lorlario.put("phone_info", phoneinfo);
            lorlario.put("md5_key",  ProtocolUtil.md5Of3(userinfo,phoneinfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject json = new JSONObject();
            json.put("lorlario", lorlario);
            // This action name must match the one handleResult expects echoed back, or every reply
            // is reported as an error.
            json.put("action", "add_collection");

            Logger.debug(TAG, "collect String=" + json.toString());
            Logger.debug(TAG, "collect url=" + url);
            ret = ProtocolUtil.requestAndDecode(json.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "cancel_love Exception:" + e.getMessage());
            // Any failure while building or sending, JSON errors included, becomes ERROR_MESSAGE,
            // which handleResult treats as retryable.
            ret = ERROR_MESSAGE;
        }
        return ret;
    }

    /**
     * One attempt: doInBackground runs buildRequest off the main thread, then onPostExecute hands
     * its string to handleResult on the main thread.
     */
    class CollectTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        //执行网络请求操作，外部调用方法应为异步执行
        protected String sendRequest(Void... params) {
            return buildRequest(userId, type, collectionUid, title, content, image, blogUrl, remark,userInfo, phoneInfo, url);
        }

        //结果处理在异步对列中进行
        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Incremented before any check, so it counts this attempt; the first failed result
            // makes it 1.
            retryCount++;
            // Only a non-empty result containing ERROR_MESSAGE is retried here. Every other
            // response, an empty one included, goes to the parsing branch below.
            if (!TextUtils.isEmpty(result) && result.contains(ERROR_MESSAGE)) {
                // Failures 1 through 5 each schedule a resend. The sixth makes retryCount 6, which
                // exceeds 5 and reports "sendError", so an always-failing request is tried at most
                // six times.
                if (5 < retryCount) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Clearing the handler before the callback drops any resend still queued,
                        // so no further attempt follows a final outcome.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> softReference = new SoftReference<ErrorListener>(errorListener);
                        softReference.get().onError("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
                return;

            } else {
                // The reply carries an "action" field and a nested "return" object. Success needs
                // the echoed action "add_collection" and a "code" of "200" inside "return".
                String action = JsonHelper.getString2(result, "action");
                String resultStr = JsonHelper.getString2(result, "return");
                Logger.debug(TAG, "return=" + resultStr);
                if (action.equals("add_collection") && "200".equals(JsonHelper.getString2(resultStr, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessListener> softReference = new SoftReference<SuccessListener>(successListener);
                        // The listener receives only the "return" part, not the whole response.
                        softReference.get().onSuccess(resultStr);
                    }
                } else {
                    // Any other parsed reply, such as a different code, ends without retry, and
                    // the "return" part is passed as the error text.
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> softReference = new SoftReference<ErrorListener>(errorListener);
                        softReference.get().onError(resultStr);
                    }
                }
            }
        }
    }
}

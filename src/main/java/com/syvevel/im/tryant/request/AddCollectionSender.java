/*
 * Posts an add-collection request to a server URL on a background AsyncTask and reports the
 * outcome through optional success and error listeners. send() first checks connectivity. The task
 * then builds a JSON envelope holding the action name and the item fields, and its reply is judged
 * on the main thread. Transient failures are sent again after one second through the Handler,
 * until a retry limit is reached. A reply whose action matches and whose return code is "200" goes
 * to the success listener, and any other reply goes to the error listener. cancel() stops the
 * running task and drops any pending retry.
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
import com.syvevel.im.utils.ToastUtils2;

import com.log.Logger;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class AddCollectionSender {

    private static final String TAG = AddCollectionSender.class.getSimpleName();

    /**
     * Sent as the envelope's action, and compared with the reply's action before success is
     * reported.
     */
    private static final String ACTION = "add_collection";
    private String userId;
    private String type;
    private String collectionUid;
    private String title;
    private String content;
    private String image;
    private String blogUrl;
    private String remark;
    private String userInfo;
    private String phoneInfo;
    private String url;

    private Handler handler;
    private AddCollectionTask task;
    /**
     * Counts the results handled over this instance's whole lifetime and is never reset, so the
     * retry limit spans every send() call.
     */
    private int retryCount;

    public AddCollectionSender(String userId, String type, String collectionUid, String title, String content, String image, String blogUrl, String remark, String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.type = type;
        this.collectionUid = collectionUid;
        this.title = title;
        this.content = content;
        this.image = image;
        this.blogUrl = blogUrl;
        this.remark = remark;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // A no-argument Handler binds to the calling thread's Looper, so the sender must be
        // constructed on a thread that has one; retries posted here run on that thread.
        handler = new Handler();
    }

    public interface AddCollectionSuccessListener {
        void onSuccess(String result);
    }

    private AddCollectionSuccessListener successListener;

    public void setSuccessListener(AddCollectionSuccessListener successListener) {
        this.successListener = successListener;
    }

    public interface AddCollectionErrorListener {
        void onError(String result);
    }

    private AddCollectionErrorListener errorListener;

    public void setErrorListener(AddCollectionErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void send() {
        // Without a network no task is started: the error listener, if set, gets "noNetwork", a
        // toast is shown, and no retry is scheduled.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new AddCollectionTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<AddCollectionSender.AddCollectionErrorListener> view = new SoftReference<>(this.errorListener);
                view.get().onError("noNetwork");
            }
            ToastUtils2.showToast(YjbApplication.getInstance(), "网络出错了！");
        }
    }

    /**
     * A task cancelled this way does not run onPostExecute, and clearing the Handler drops any
     * queued retryRunnable, so no further send happens.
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
     * Posted by handleResult with a one-second delay. It calls send() again, which re-checks the
     * network and creates a new task, because an AsyncTask instance can be executed only once.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    /**
     * doInBackground performs the blocking request off the main thread; onPostExecute hands the
     * reply to handleResult on the main thread.
     */
    class AddCollectionTask extends AsyncTask<Void, Void, String> {

        protected String request(Void... params) {
            return postAddCollection(userId, type, collectionUid, title, content, image, blogUrl, remark, userInfo, phoneInfo, url);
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
            // The count is raised before any check, so it equals the number of results seen so
            // far, including this one.
            retryCount++;

            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // Each of these conditions marks a retryable reply. "Send Message Error!" is also
                // the marker that postAddCollection returns when building or sending throws, so
                // local exceptions are retried as well.
                boolean needResend = code == -1 || result.equals("No address associated with hostname")
                        || result.contains("MySQL") || !result.contains("action")
                        || result.contains("Send Message Error!");
                // give up after more than 5 attempts
                if (5 < retryCount && needResend) {
                    // Example: the first five failing results each post a retry; the sixth raises
                    // retryCount to 6, passes 5 < 6, and reports "sendError" instead of retrying.
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Clearing the Handler before reporting removes any queued retry so that
                        // nothing resends after the final outcome.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<AddCollectionSender.AddCollectionErrorListener> view = new SoftReference<>(errorListener);
                        view.get().onError("sendError");
                    }
                    return;
                }

                // These checks repeat the conditions of needResend one by one, and each one posts
                // the same one-second retry and stops handling.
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

            // Reached when the result is empty or matched no retry condition; the reply's action
            // and its nested return object are read as strings.
            String action = JsonHelper.getStringField(result, "action");
            String jsonReturn = JsonHelper.getStringField(result, "return");
            Logger.log(TAG, "return=" + jsonReturn);

            // Success needs both the expected action name and the string code "200" inside return;
            // any other reply sends the return text to the error listener.
            if (AddCollectionSender.ACTION.equals(action) && "200".equals(JsonHelper.getStringField(jsonReturn, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<AddCollectionSender.AddCollectionSuccessListener> view = new SoftReference<>(successListener);
                    view.get().onSuccess(jsonReturn);
                }
            } else {
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<AddCollectionSender.AddCollectionErrorListener> view = new SoftReference<>(errorListener);
                    view.get().onError(jsonReturn);
                }
            }

        }
    }

    private String postAddCollection(String userId, String type, String collectionUid, String title, String content, String image, String blogUrl, String remark, String userInfo, String phoneInfo, String url) {
        // Collects the request fields in msg; md5_key holds ProtocolUtil.md5Of3 computed over
        // userInfo, phoneInfo and a fixed string.
        JSONObject msg = new JSONObject();
        try {
            msg.put("user_id", userId);
            msg.put("type", type);
            msg.put("collection_uid", collectionUid);
            msg.put("title", title);
            msg.put("content", content);
            msg.put("image", image);
            msg.put("blog_url", blogUrl);
            msg.put("remark", remark);
            msg.put("user_info", userInfo);
            msg.put("phone_info", phoneInfo);
            msg.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            // The outer object carries the action name and nests msg under the key lorlario.
            JSONObject strJson = new JSONObject();
            strJson.put("action", AddCollectionSender.ACTION);
            strJson.put("lorlario", msg);
            Logger.log(TAG, "add_collection String=" + strJson.toString());
            Logger.log(TAG, "add_collection url address=" + url);
            // Whatever ProtocolUtil.requestAndDecode returns for this envelope and url becomes the
            // task's result and is then evaluated by handleResult.
            return ProtocolUtil.requestAndDecode(strJson.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "add_collection msg Exception" + e.getMessage());
            // Every exception maps to this marker, which handleResult treats as retryable until
            // the retry limit is reached.
            return "Send Message Error!";
        }
    }

}

/*
 * Requests a get_all_list page for a username, passing firstRow and listRows through as strings,
 * and reports the server's return object to a success or error listener, retrying failed replies.
 * send() starts a GetAllListTask whose background step posts the JSON built by requestTaskList.
 * handleResult, on the main thread, either posts resendRunnable to call send() again after one
 * second or clears the shared handler and calls a listener. Listeners must be set before send().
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

public class TaskListLoader {

    private static final String actionName = "get_all_list";

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private Handler handler;
    /**
     * Counts handled results for the life of this instance, not per send(), since nothing here
     * resets it.
     */
    public int retryCount;
    private GetAllListTask sendTask;
    private String username;
    private String firstRow;
    private String listRows;
    private String userInfo;
    private String phoneInfo;
    private String url;
    private static final String tag = "TaskGetAllListAsync";

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

    public TaskListLoader(String username, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.firstRow = firstRow;
        this.listRows = listRows;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // Requires a Looper on the constructing thread; resendRunnable later runs on that thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * A missing network is reported as "noNetwork" at once, without a retry; otherwise each call
     * creates a new task because an AsyncTask can execute only once.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            sendTask = new GetAllListTask();
            sendTask.execute();
        } else {
            if (errorListener != null) {
                SoftReference<ErrorListener> softReference = new SoftReference<>(errorListener);
                softReference.get().onError("noNetwork");
            }
        }
    }

    /**
     * cancel() also drops sendTask, which handleResult never does. A cancelled task never reaches
     * onPostExecute, so no listener hears about it, and removing callbacks stops a queued resend.
     */
    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Runs on the background thread; the body is {action, lorlario:{username, firstrow, listrows,
     * user_info, phone_info, md5_key}}, and md5_key covers only userInfo, phoneInfo and a fixed
     * key. Exceptions become "Send Message Error!", which handleResult resends.
     */
    private String requestTaskList(String username, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
        String result;
        JSONObject lorlario = new JSONObject();
        try {
            lorlario.put("username", username);
            lorlario.put("firstrow", firstRow);
            lorlario.put("listrows", listRows);
            lorlario.put("user_info", userInfo);
            lorlario.put("phone_info", phoneInfo);
            lorlario.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_KEY"));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", actionName);
            jsonObject.put("lorlario", lorlario);
            Logger.log(tag, actionName + " String=" + jsonObject.toString());
            Logger.log(tag, actionName + " url=" + url);
            result = ProtocolUtil.requestAndDecode(jsonObject.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            result = "Send Message Error!";
            Logger.log(tag, actionName + " msg Exception: " + e.getMessage());
        }
        return result;
    }
    /**
     * Each retry passes through send(), so it re-checks the network and builds a new
     * GetAllListTask with the same paging values.
     */
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.log(tag, "resend msg...");
            send();
        }
    };

    class GetAllListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return runRequest(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String runRequest(Void... voids) {

            return requestTaskList(username, firstRow, listRows, userInfo, phoneInfo, url);
        }

        /**
         * Example: if every reply fails, retryCount goes from 1 to 5 with a resend after each, and
         * on the sixth result 6 > 5, so "sendError" is reported; at most six requests are made. A
         * null or empty result skips this block.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            String resultCode;
            retryCount++;
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                resultCode = String.valueOf(code);
                Logger.log(tag, "code=" + resultCode);
                // True exactly when one of the five branches below fires, so past the limit each
                // of those cases gives up, and below it each one resends.
                boolean needResend = code == -1 || result.equals("No address associated with hostname")
                        || result.contains("MySQL") || !result.contains("action")
                        || result.contains("Send Message Error!");
                // give up after more than 5 attempts
                if (5 < retryCount && needResend) {
                    Logger.log(tag, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        errorListener.onError("sendError");
                    }
                    return;
                }

                // on network or server errors resend after one second
                if (code == -1) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                } else if (result.equals("No address associated with hostname")) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                } else if (result.contains("MySQL")) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                } else if (!result.contains("action")) {
                    // The exception text "Send Message Error!" contains no "action", so it is
                    // resent by this branch.
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                } else if (result.contains("Send Message Error!")) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                }
            }

            // Reached for replies needing no resend and for empty ones; listeners receive only the
            // "return" object.
            String action = JsonHelper.getStringField(result, "action");
            String resultWeb = JsonHelper.getStringField(result, "return");
            Logger.log(tag, "return=" + resultWeb);
            // Success needs the echoed action get_all_list and return.code "200"; any other code
            // goes to the error listener with the same return object.
            if (action.equals(actionName) && "200".equals(JsonHelper.getStringField(resultWeb, "code"))) {
                if (successListener != null) {
                    // Clearing the handler before the callback discards any queued resend, so no
                    // retry follows the reported outcome.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> softReference = new SoftReference<>(successListener);
                    softReference.get().onSuccess(resultWeb);
                }
            } else {
                //获取数据失败
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> softReference = new SoftReference<>(errorListener);
                    softReference.get().onError(resultWeb);
                }
            }
        }
    }
}

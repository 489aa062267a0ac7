/*
 * Requests one page of dynamics under action get_dynamic_list in the background and resends
 * replies it treats as transient. request() checks the network and starts a FriendDynamicListTask;
 * that task fetches through fetchFriendDynamicList and gives the reply to handleResult on the UI
 * thread. handleResult counts every reply in retryCount, posts resendRunnable to handler after one
 * second for retry cases, and reports sendError once a sixth reply still needs resending. Before
 * any final success or error callback, pending posts are removed and handler is set to null;
 * cancel() does the same and also cancels the task.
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
 * 获取好友动态列表
 * 约定名 action=get_dynamic_list
 */

public class FriendDynamicListLoader {
    private static final String TAG = "GetFriendDynamicListAsync";
    /**
     * 消息发送失败文案
     */
    private static final String ERROR_MESSAGE = "Send Message Error!";
    //请求用户id
    private String userId;
    //当前页
    private String currPage;
    //请求条数
    private String size;
    //用户提交信息
    private String userInfo;
    //设备信息
    private String phoneInfo;
    //url地址
    private String url;
    //重连次数
    private int retryCount;
    //异步加载任务
    private FriendDynamicListTask task;
    /**
     * Carries the delayed resends and is set to null when the loader finishes or is cancelled.
     */
    private Handler handler;
    //重发消息
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            // request() checks the network again here, so a lost connection ends the retries with
            // noNetwork rather than another attempt.
            Logger.info(TAG, "resend msg...");
            request();
        }
    };
    //成功回调接口
    private SuccessCallback successListener;
    //错误回调接口
    private ErrorCallback errorListener;

    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the loader must be built on such a
     * thread, and resends run there.
     */
    public FriendDynamicListLoader(String userId, String currPage, String size,
                                   String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.currPage = currPage;
        this.size = size;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void request() {
        // With no network, "noNetwork" goes to the error listener at once, and neither a task nor
        // a count is added.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new FriendDynamicListTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<ErrorCallback> errorRef = new SoftReference<>(errorListener);
                errorRef.get().onError("noNetwork");
            }
        }
    }

    public void cancel() {
        // Cancels the current task and drops any queued resend, so nothing restarts after the
        // caller has given up.
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 网络请求
     */
    public String fetchFriendDynamicList(String userId, String currPage, String size,
                                         String userInfo, String phoneInfo, String url) {
        String resultStr = null;
        try {
            // Values are put in as given strings; curr_page and size are not validated here.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user_id", userId);
            jsonObj.put("curr_page", currPage);
            jsonObj.put("size", size);
            jsonObj.put("user_info", userInfo);
            jsonObj.put("phone_info", phoneInfo);
            // The key is computed from userInfo, phoneInfo and a fixed third string only.
            jsonObj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject jsonObjLorlario = new JSONObject();
            jsonObjLorlario.put("lorlario", jsonObj);
            jsonObjLorlario.put("action", "get_dynamic_list");
            Logger.debug(TAG, "get_dynamic_list String=" + jsonObjLorlario.toString());
            Logger.debug(TAG, "get_dynamic_list url=" + url);
            resultStr = ProtocolUtil.requestAndDecode(jsonObjLorlario.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "get_dynamic_list Exception:" + e.getMessage());
            // Any exception becomes ERROR_MESSAGE, which handleResult later finds and resends.
            resultStr = ERROR_MESSAGE;
        }
        return resultStr;
    }

    /**
     * Performs one attempt; the outer loader's fields and counter are shared by every task it
     * creates.
     */
    class FriendDynamicListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... noParameters) {
            String result = fetchInBackground(noParameters);
            return result;
        }

        protected String fetchInBackground(Void... noParameters) {
            return fetchFriendDynamicList(userId, currPage, size, userInfo, phoneInfo, url);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Never reset, so replies accumulate over resends: failing replies 1 to 5 are posted
            // again, and with 6 the limit test becomes true.
            retryCount += 1;
            if (!TextUtils.isEmpty(result)) {
                // Only the -1 test uses this int; the success test below compares the code as the
                // string "200".
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // Evaluates the four resend checks together so that the limit is tested first; the
                // action check is a substring search over the whole reply.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains(ERROR_MESSAGE);
                // After five attempts, a reply that would be resent yields sendError.
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Clearing pending posts here keeps an earlier queued resend from starting
                        // a new request after sendError.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorCallback> errorRef = new SoftReference<>(errorListener);
                        errorRef.get().onError("sendError");
                    }
                    return;
                }
                if (code == -1) {
                    // Waits 1000 ms on the handler's thread before request() runs again.
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                // The host-name message must be the entire reply; MySQL only needs to appear
                // within it.
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                //返回内容不含 action 时重发
                if (!result.contains("action")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                if (result.contains(ERROR_MESSAGE)) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
            }
            // Empty or null replies skip the checks above and also land here.
            String action = JsonHelper.getString2(result, "action");
            String returnStr = JsonHelper.getString2(result, "return");
            Logger.debug(TAG, "return=" + returnStr);
            //约定名 action=get_dynamic_list
            if (action.equals("get_dynamic_list")) {
                String code = JsonHelper.getString2(returnStr, "code");
                // Example: a reply with action get_dynamic_list and return {"code":"200",...}
                // calls onSuccess with the return text; any other code calls onError with it.
                if ("200".equals(code)) {
                    if (successListener != null) {
                        // Removes queued resends before success is reported, so the list is not
                        // fetched again afterwards.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessCallback> successRef = new SoftReference<>(successListener);
                        successRef.get().onSuccess(returnStr);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorCallback> errorRef = new SoftReference<>(errorListener);
                        errorRef.get().onError(returnStr);
                    }
                }
            } else {
                // If the echoed action is not get_dynamic_list, the return text is reported as an
                // error.
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorCallback> errorRef = new SoftReference<>(errorListener);
                    errorRef.get().onError(returnStr);
                }
            }
        }
    }

    /**
     * 请求成功回调
     */
    public interface SuccessCallback {
        void onSuccess(String requestResult);
    }

    /**
     * 请求失败回调
     */
    public interface ErrorCallback {
        void onError(String errorResult);
    }
}

/*
 * Fetches a group's member list through the API client on an AsyncTask, caches the raw response in
 * preferences and passes the "return" object to optional listeners. fetch checks connectivity and
 * starts a task. The task calls getGroupMemberList in the background, and handleResult runs on the
 * main thread. Responses containing "SEND_MSG_ERROR" are retried one second apart through
 * retryRunnable, at most five times. When a final outcome reaches a listener, queued retries are
 * removed and the handler is set to null.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.json.JsonHelper;

import java.lang.ref.SoftReference;

/********************************************** 获取群信息成功 ********************************************************/
/********************************************** 获取群信息失败********************************************************/

public class GroupInfoFetcher {
    private String logTag = "IMYJBGetGroupInfoAsynck";
    private ApiClient pushService;

    private String userId;
    private String userInfo;
    private String phoneInfo;
    private String sessionKey;
    private String groupKey;

    private GroupInfoTask task;
    private Handler handler;
    private GroupInfoSuccessListener successListener;
    private GroupInfoErrorListener errorListener;
    // Shared across retries so the retry limit can be reached
    private int retryCount;

    /**
     * Argument order is phoneInfo before userInfo, and requestGroupInfo passes them to
     * getGroupMemberList in that same order.
     */
    public GroupInfoFetcher(String userId, String phoneInfo, String userInfo, String sessionKey, String groupKey) {
        this.userId = userId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.sessionKey = sessionKey;
        this.groupKey = groupKey;
        this.pushService = YjbApplication.getInstance().getBaiduPush();
        // Bound to the main thread's Looper, so that the offline puller's thread, which has none,
        // can construct it too.
        handler = new Handler(Looper.getMainLooper());
    }

    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            fetch();
            // When offline, fetch only shows a toast and starts no task, so this also reports
            // "sendError" to the caller.
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

    public void setSuccessListener(GroupInfoSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(GroupInfoErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void fetch() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new GroupInfoTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancels the latest task and removes a retry that is already queued on the handler.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
        }
    }

    class GroupInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestGroupInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String requestGroupInfo(Void... params) {
            // Runs on the AsyncTask worker thread; the raw response, error text included, is saved
            // under the user id before handleResult checks it.
            String resultStr = pushService.getGroupMemberList(userId, phoneInfo, userInfo, sessionKey, groupKey);
            YjbApplication.getInstance().getSpUtil().saveGroupInfo(userId, resultStr);
            return resultStr;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info(" im_getGroupInfohttp result:" + result);
            // Counted before the check. The first error makes it 1 and is retried after 1000 ms;
            // the sixth consecutive "SEND_MSG_ERROR" makes it 6 and ends in onError("sendError").
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Log.e(logTag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Clearing the handler drops any queued retry before the error callback
                        // runs.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The errorListener field still holds a strong reference, so get() returns
                        // the listener.
                        SoftReference<GroupInfoErrorListener> errorListenerSoftReference = new SoftReference<>(errorListener);
                        errorListenerSoftReference.get().onError("sendError");
                    }
                } else {
                    handler.postDelayed(retryRunnable, 1000);
                }
            } else {
                String action = JsonHelper.getString2(result, "action");
                String retrunStr = JsonHelper.getString2(result, "return");
                String return2 = JsonHelper.getString2(retrunStr, "code");
                Log.e(logTag, "return=" + retrunStr);
                Log.e(logTag, "return2=" + return2);
                // Success needs "action" equal to "get_group_member_list" and the "code" inside
                // "return" equal to "200"; onSuccess then receives the "return" object.
                if (!TextUtils.isEmpty(action) && action.equals("get_group_member_list") && return2.equals("200")) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<GroupInfoSuccessListener> successListenerSoftReference = new SoftReference<>(successListener);
                        successListenerSoftReference.get().onSuccess(retrunStr);
                    }
                } else {
                    // Any other non-transport response ends in onError, which receives the same
                    // "return" object.
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<GroupInfoErrorListener> errorListenerSoftReference = new SoftReference<>(errorListener);
                        errorListenerSoftReference.get().onError(retrunStr);
                    }
                }
            }
        }
    }

    public interface GroupInfoSuccessListener {
        public void onSuccess(String retrunStr);
    }

    public interface GroupInfoErrorListener {
        public void onError(String message);
    }
}

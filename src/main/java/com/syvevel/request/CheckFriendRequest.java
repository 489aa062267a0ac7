/*
 * Runs the checkFriend server call with five caller-supplied strings on an AsyncTask, and sends
 * the parsed outcome to an optional success or result listener. execute() starts a new worker when
 * a network is available, and otherwise shows a toast. The reply is handled on the Handler's
 * thread. A reply containing SEND_MSG_ERROR is resent after one second through retryRunnable until
 * the counter exceeds 5. On any final outcome, the Handler's queue is cleared and the field is set
 * to null before a listener is called, which stops further resends through that Handler. cancel()
 * stops the worker and also removes a pending resend.
 */
package com.syvevel.request;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.lang.ref.SoftReference;

public class CheckFriendRequest {
    private CheckFriendSuccessCallback successListener;
    private CheckFriendResultCallback resultListener;
    private CheckFriendWorker worker;
    private String logTag = "IMGetFriendShipAsynckTask";
    private String argOne, argTwo, argThree, argFour, argFive;
    private Handler handler;
    /**
     * Public and starting at 0, so callers can read or reset it. Every handled reply adds one.
     */
    public int retryCount;
    /**
     * Re-enters execute(), which checks the network again. If the device is offline, a toast is
     * shown and the result listener gets "sendError".
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            CheckFriendRequest.this.execute();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && resultListener != null) {
                resultListener.onResult("sendError");
            }
        }
    };
    /**
     * Read once from the application singleton when the object is created.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private Activity activity;

    public CheckFriendRequest(String arg1, String arg2, String arg3, String arg4,
                              String arg5){
        this.argOne = arg1;
        this.argTwo = arg2;
        this.argThree = arg3;
        this.argFour = arg4;
        this.argFive = arg5;
        // Bound to the constructing thread's Looper, so the object must be created on a Looper
        // thread; once it is set to null, no more resends can be posted.
        handler = new Handler();
    }

    public void setSuccessListener(CheckFriendSuccessCallback listener){
        this.successListener = listener;
    }

    public void setResultListener(CheckFriendResultCallback listener){
        this.resultListener = listener;
    }

    /**
     * When offline, only a toast is shown, and this method tells no listener.
     */
    public void execute(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            worker = new CheckFriendWorker();
            worker.execute();
        }
        else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Stops the running worker, whose onPostExecute is then skipped, and removes a resend still
     * waiting on the Handler. After a final outcome the Handler is null, so only the worker is
     * cancelled.
     */
    public void cancel(){
        if (worker != null) {
            worker.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
        }
    }

    class CheckFriendWorker extends AsyncTask<Void, Void, String> {

        private LoadingDialog2 helper;
        @Override
        protected String doInBackground(Void... params) {
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String requestServer(Void... params) {
            // Runs on the background thread with the five constructor arguments, in order.
            String result = server.checkFriend(argOne, argTwo, argThree, argFour, argFive);
            return result;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info(" IMGetFriendShipAsynckTask result:" + result);
            // With replies counted from 1, SEND_MSG_ERROR on replies 1 to 5 posts a resend, and on
            // reply 6 reports "sendError".
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.log(logTag, "重发失败......提示用户信息发送失败");
                    if (resultListener != null) {
                        if (handler != null) {
                            // removeCallbacksAndMessages(null) drops every pending callback and
                            // message on this Handler. Setting the field to null then makes the
                            // later null checks skip any posting or removal.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The listener field still holds the listener strongly, so get() returns
                        // it here.
                        SoftReference<CheckFriendResultCallback> resultRefer = new SoftReference<CheckFriendResultCallback>(resultListener);
                        resultRefer.get().onResult("sendError");
                    }
                } else {
                    if (handler != null) {
                        // The null check means a reply arriving after a final outcome cannot
                        // schedule a resend.
                        handler.postDelayed(retryRunnable, 1000);
                    }
                }
            } else {
                // Reached for null, empty or ordinary replies. action and return are looked up in
                // the reply, and code inside return.
                String action = JsonHelper.getString(result, "action");
                String returns = JsonHelper.getString(result, "return");
                String returns2 = JsonHelper.getString(returns, "code");
                Logger.log(logTag, "return=" + returns);
                Logger.log(logTag, "return2=" + returns2);
                // Success needs action "check_friend" and code "200". The success listener then
                // gets the return value, not the raw reply.
                if (!TextUtils.isEmpty(action) && action.equals("check_friend") && returns2.equals("200")) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<CheckFriendSuccessCallback> successRefer = new SoftReference<CheckFriendSuccessCallback>(successListener);
                        successRefer.get().onSuccess(returns);
                    }
                } else {
                    // Every other reply clears the Handler and sends the return value to the
                    // result listener. If that listener is null, the Handler is left as it is.
                    if (resultListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<CheckFriendResultCallback> resultRefer = new SoftReference<CheckFriendResultCallback>(resultListener);
                        resultRefer.get().onResult(returns);
                    }
                }
            }
        }
    }

    public interface CheckFriendSuccessCallback{
        void onSuccess(String result);
    }

    public interface CheckFriendResultCallback{
        void onResult(String result);
    }
}

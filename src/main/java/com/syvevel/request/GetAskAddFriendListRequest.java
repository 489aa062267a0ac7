/*
 * Fetches the pending add-friend list through getAskAddFriendList with four caller-supplied
 * strings on an AsyncTask, and reports to an optional success or result listener. Each raw reply
 * is written to shared preferences on the background thread before it is examined. execute()
 * starts a worker only when a network is available. SEND_MSG_ERROR replies are resent after one
 * second through the shared Handler until the counter exceeds 5. Other replies are parsed as JSON,
 * and the "return" value goes to one listener. cancel() drops any pending resend, stops the worker
 * and clears the worker field.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.lang.ref.SoftReference;

public class GetAskAddFriendListRequest {
    private GetAskAddFriendListSuccessCallback successListener;
    private GetAskAddFriendListResultCallback resultListener;
    private GetAskAddFriendListWorker worker;
    private String logTag = "IMGetAskAddFriendListAsynckTask";
    private String argOne, argTwo, argThree, argFour;
    private Handler handler;
    /**
     * Public and starting at 0. Every handled reply increments it, and nothing here resets it.
     */
    public int retryCount;
    /**
     * Goes back through execute(), so the network check repeats. If the device is offline, a toast
     * is shown and resultListener gets "sendError".
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            GetAskAddFriendListRequest.this.execute();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && resultListener != null) {
                resultListener.onResult("sendError");
            }
        }
    };
    /**
     * Obtained once from the application singleton when the object is constructed.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();

    public GetAskAddFriendListRequest(String arg1, String arg2, String arg3,
                                      String arg4){
        this.argOne = arg1;
        this.argTwo = arg2;
        this.argThree = arg3;
        this.argFour = arg4;
        // Bound to the constructing thread's Looper; both resends and cancel() use this same
        // Handler.
        handler = new Handler();
    }

    public void setSuccessListener(GetAskAddFriendListSuccessCallback listener){
        this.successListener = listener;
    }

    public void setResultListener(GetAskAddFriendListResultCallback listener){
        this.resultListener = listener;
    }

    /**
     * When offline, a toast is the only effect, and the caller's listeners are not invoked.
     */
    public void execute(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            worker = new GetAskAddFriendListWorker();
            worker.execute();
        }
        else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancel(){
        // Removes a scheduled resend first, so a cancelled request does not start a new worker a
        // second later.
        handler.removeCallbacks(retryRunnable);
        if (worker != null) {
            worker.cancel(true);
            // Setting the field to null lets a second cancel() skip the worker step.
            worker = null;
        }
    }

    class GetAskAddFriendListWorker extends AsyncTask<Void, Void, String> {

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
            // The storage call below runs on the worker thread before handleResult sees the reply,
            // so SEND_MSG_ERROR and null replies are stored as well.
            String result = server.getAskAddFriendList(argOne, argTwo, argThree, argFour);
            // Keep the raw response in local preferences
            YjbApplication.getInstance().getSpUtil().putString(YjbApplication.getInstance().getSpUtil().getStorageKey(), result);
            return result;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Counting starts at 1 for the first reply. SEND_MSG_ERROR on replies 1 to 5 schedules
            // a resend, and on reply 6 gives "sendError".
            retryCount++;
            if(!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")){
                if(retryCount > 5){
                    Logger.log(logTag,"重发失败......提示用户信息发送失败");
                    if (resultListener != null){
                        // The listener field holds a strong reference, so get() returns it.
                        SoftReference<GetAskAddFriendListResultCallback> resultRefer = new SoftReference<GetAskAddFriendListResultCallback>(resultListener);
                        resultRefer.get().onResult("sendError");
                    }
                }
                else{
                    handler.postDelayed(retryRunnable, 1000);
                }
            }
            else{
                // Covers null, empty and ordinary replies. action and return are looked up in the
                // reply, and code inside return.
                String action = JsonHelper.getString(result, "action");
                String returns = JsonHelper.getString(result, "return");
                String returns2 = JsonHelper.getString(returns, "code");
                // Success needs action "get_ask_add_friend_list" and code "200". The success
                // listener gets the return value.
                if (!TextUtils.isEmpty(action) && action.equals("get_ask_add_friend_list") && returns2.equals("200")){
                    if (successListener != null) {
                        SoftReference<GetAskAddFriendListSuccessCallback> successRefer = new SoftReference<GetAskAddFriendListSuccessCallback>(successListener);
                        successRefer.get().onSuccess(returns);
                    }
                }
                else{
                    // Any other reply gives the result listener the return value.
                    if (resultListener != null){
                        SoftReference<GetAskAddFriendListResultCallback> resultRefer = new SoftReference<GetAskAddFriendListResultCallback>(resultListener);
                        resultRefer.get().onResult(returns);
                    }
                }
            }
        }
    }

    public interface GetAskAddFriendListSuccessCallback{
        void onSuccess(String result);
    }

    public interface GetAskAddFriendListResultCallback{
        void onResult(String result);
    }
}

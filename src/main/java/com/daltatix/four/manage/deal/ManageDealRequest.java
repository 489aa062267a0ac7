/*
 * Sends one price request through ApiClient.getNewPrice on a background AsyncTask and hands the
 * outcome to optional callbacks on the thread that built the object. executeRequest checks
 * connectivity first and shows a toast instead of starting a task when offline. The reply's nested
 * "return" object decides the path: code "200" goes to the success callback, a reply carrying
 * "SEND_MSG_ERROR" is resent after 100 ms through the shared Handler, and anything else goes to
 * the failure callback. cancelRequest clears both a pending resend and a running task, so
 * callbacks should be set before executeRequest.
 */
package com.daltatix.four.manage.deal;

import android.os.AsyncTask;
import android.os.Handler;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class ManageDealRequest {

    /**
     * Fetched once from the application singleton at construction and reused by every resend.
     */
    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
    private Handler handler;
    private RequestTask requestTask;
    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    private String param1 ,param2 ,param3 ,param4 ;
    private String logTag = "ManageDealOneAsyncTask";
    /**
     * Counts resends over the whole life of this object and is never reset, so the cap holds
     * across all calls to executeRequest.
     */
    private int retryCount = 0;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(FailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }


    public ManageDealRequest( String param1, String param2, String param3,String param4) {
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;

        // A Handler binds to the Looper of the constructing thread, so this object must be built
        // on a thread that has one, such as the main thread.
        this.handler = new Handler();
    }

    /**
     * A new task is made on each call because an AsyncTask instance can run only once;
     * resendRunnable also comes through here. When offline, only the toast appears and neither
     * callback fires.
     */
    public void executeRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            requestTask = new RequestTask();
            requestTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * The pending resend is removed first so a cancelled request is not restarted 100 ms later; a
     * cancelled AsyncTask skips onPostExecute, so no callback fires.
     */
    public void cancelRequest() {
        handler.removeCallbacks(resendRunnable);
        if (requestTask != null) {
            requestTask.cancel(true);
        }
    }
    //重新发送代码
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the Handler's thread and goes back through executeRequest, so the network
            // check is repeated and a fresh task is built.
            LogUtils.info("resend msg...");
            executeRequest();
        }
    };
    class RequestTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread; the raw reply string is passed unchanged to onPostExecute.
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the main thread, so the callbacks may touch views.
            handleResult(s);
        }

        /**
         * 请求服务器
         */
        protected String requestServer(Void... params) {
            String json = baiduPush.getNewPrice(param1, param2, param3, param4);
            return json;
        }

        /**
         * 处理服务器返回的数据
         */
        protected void handleResult (String msgContent){
            super.onPostExecute(msgContent);
            JsonHelper.getString2(msgContent, "action");
            String ret = JsonHelper.getString2(msgContent, "return");
            String code = JsonHelper.getString2(ret, "code");
            // Only the exact string "200" counts as success, and success passes the "data" field
            // of "return", not the whole reply.
            if(code.equals("200")){
                if (successCallback != null) {
                    successCallback.onSuccess(JsonHelper.getString2(ret, "data"));
                }
            }else {
                // The marker is searched for anywhere in the raw response text. This path fires
                // neither callback and repeats the same request, at most five times.
                if (msgContent != null && msgContent.contains("SEND_MSG_ERROR") && ++retryCount <= 5) {
                    //msg发送失败，100ms后重新发送
                    handler.postDelayed(resendRunnable, 100);
                } else {
                    if (failureCallback != null) {
                        // Reached on a non-200 code without the marker, or when the cap is passed:
                        // the first marker reply makes retryCount 1 and resends, while the sixth
                        // makes it 6, which is over 5, so the failure callback gets the "return"
                        // string.
                        failureCallback.onFailure(ret);
                    }
                }
            }
        }
    };

    public interface SuccessCallback {
        void onSuccess(String s);
    }

    public interface FailureCallback {
        void onFailure(String s);
    }

}

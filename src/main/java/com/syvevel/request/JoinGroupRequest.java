/*
 * The two constructor strings go unchanged to acceptGroupMember, and the reply returns to the
 * Handler's thread in handleResult. The caller sets listeners, then calls execute(), which starts
 * a worker only when a network is available. Resends are posted one second apart through the
 * Handler created in the constructor, and a counter on the outer object limits them.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

/**
 * Runs one acceptGroupMember call on an AsyncTask and resends it while the response contains
 * SEND_MSG_ERROR. An empty response gives "sendError", and any other goes to the success listener.
 */
public class JoinGroupRequest {
    private JoinGroupSuccessCallback successListener;
    private JoinGroupResultCallback resultListener;
    private JoinGroupWorker worker;
    private String logTag = "IMYJBAcceptGroupMemberAsyncTask";
    private String argOne, argTwo;
    private Handler handler;
    public String memberId;
    /**
     * Counts every reply handled by this object and is never reset. SEND_MSG_ERROR on replies 1 to
     * 5 triggers a resend, and on reply 6 ends with "sendError".
     */
    private int retryCount = 0;
    /**
     * Goes back through execute(), which checks the network again. If the device is offline, a
     * toast is shown and "sendError" is reported.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            JoinGroupRequest.this.execute();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && resultListener != null) {
                resultListener.onResult("sendError");
            }
        }
    };
    /**
     * Looked up once in the application singleton at construction time.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();

    public JoinGroupRequest(String arg1, String arg2){
        this.argOne = arg1;
        this.argTwo = arg2;
        // Binds resends to the constructing thread's Looper, so construction needs a Looper
        // thread.
        handler = new Handler();
    }

    public void setSuccessListener(JoinGroupSuccessCallback listener){
        this.successListener = listener;
    }

    public void setResultListener(JoinGroupResultCallback listener){
        this.resultListener = listener;
    }

    /**
     * When offline, only a toast is shown and no listener is called here.
     */
    public void execute(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            worker = new JoinGroupWorker();
            worker.execute();
        }
        else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancel(){
        if (worker != null) {
            // The cancelled AsyncTask skips onPostExecute, so handleResult does not run for it.
            worker.cancel(true);
        }
    }

    class JoinGroupWorker extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestServer(Void... params) {
            // Called on the background thread; the reply is returned unparsed.
            String result = server.acceptGroupMember(argOne, argTwo);
            return result;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info(" IMYJBJoinGroupAsyncTask result:" + result);
            retryCount++;
            if(!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")){
                if(retryCount > 5){
                    Logger.log(logTag,"重发失败......提示用户信息发送失败");
                    if (resultListener != null){
                        resultListener.onResult("sendError");
                    }
                }
                else{
                    handler.postDelayed(retryRunnable, 1000);
                }
            }
            else if (TextUtils.isEmpty(result)){
                if (resultListener != null){
                    resultListener.onResult("sendError");
                }
            }
            else if (successListener != null){
                successListener.onSuccess(result);
            }
        }
    }

    public interface JoinGroupSuccessCallback{
        void onSuccess(String result);
    }

    public interface JoinGroupResultCallback{
        void onResult(String result);
    }
}

/*
 * Asks the server to join a group for the given user, passing the group id, group name and a
 * message through ApiClient.joinGroup on an AsyncTask. start() creates a JoinGroupTask, and its
 * handleResult runs on the main thread and either posts retryRunnable to call start() again after
 * a delay or invokes one callback with the server's "return" string. retryCount and handler belong
 * to the outer object and are shared by all attempts, while task is replaced by each start().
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

public class JoinGroupRequest2 {

	private String userId;
    private String sessionToken;
    private String groupId;
    private String groupName;
    private String message;
    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    /**
     * Taken once at construction and reused by every attempt.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String logTag = "IMYJBJoinGroupAsyncTask";

    private JoinGroupTask task;
    /**
     * Bound to the Looper of the thread that runs the constructor, so resends run on that thread.
     * This class never clears it.
     */
    private Handler handler;
    
    public JoinGroupRequest2(String userId, String sessionToken, String groupId, String groupName, String message) {
        this.userId = userId;
        this.sessionToken = sessionToken;
        this.groupId = groupId;
        this.groupName = groupName;
        this.message = message;
        handler = new Handler();
    
    }
    
    
    public void setSuccessCallback(SuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setFailureCallback(FailureCallback callback) {
        this.failureCallback = callback;
    }

    
    
    /**
     * With no network only a toast is shown and neither callback fires; a resend then also
     * reports "sendError".
     */
    public void start() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
        	task = new JoinGroupTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * A cancelled task skips onPostExecute, so its result is neither retried nor reported.
     */
    public void cancel() {
        if (null != task) {
            task.cancel(true);
        }
    }
    
    /**
     * Incremented for every handled result, success or not, and never reset, so a reused object
     * has fewer resends left.
     */
    private int	retryCount = 0;
    Runnable	retryRunnable = new Runnable() {
		
		@Override
		public void run() {
			LogUtils.info("resend msg...");
			// Each resend builds a new JoinGroupTask, and that task replaces the one cancel()
			// would stop.
			start();
			if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureCallback != null) {
				failureCallback.onFailure("sendError");
			}
		}
	};
    
    class JoinGroupTask extends AsyncTask<Void, Void, String>{

		@Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, so the blocking joinGroup call stays off the main thread.
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            return server.joinGroup(userId, sessionToken,groupId,groupName,message);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info(" " + logTag + " result:" + result);
           
            // For example, five send errors in a row take retryCount to 5 and post five resends,
            // each one second apart. The sixth error takes it to 6 and is reported.
            retryCount++;
            // resend on send error, give up after more than five attempts
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
            	
            	if (retryCount > 5) {

					Logger.log(logTag, "重发失败......提示用户信息发送失败");

					if (failureCallback != null) {
						failureCallback.onFailure("sendError");
					}
				} else {


					handler.postDelayed(retryRunnable, 1000);
				}
            	
            	
            } else {
                String action = JsonHelper.getString2(result, "action");
                String returnObject = JsonHelper.getString2(result, "return");

                // code comes from inside the "return" value, not from the top level of the reply.
                String code = JsonHelper.getString2(returnObject, "code");

                Logger.log(logTag,"return=" + returnObject);
                Logger.log(logTag,"return2=" + code);

                // Success needs both the "join_group" action and code "200". onSuccess then
                // receives only the "return" string.
                if (!TextUtils.isEmpty(action) && action.equals("join_group")
                		&&code.equals("200")) {

                    if (successCallback != null) {
                        successCallback.onSuccess(returnObject);
                    }
                } else {
                	if(result != null && result.contains("SEND_MSG_ERROR")){
                		handler.postDelayed(retryRunnable, 100);
        			}else if (failureCallback != null) {
                        // Replies with another action or code hand the "return" string to
                        // onFailure.
                        failureCallback.onFailure(returnObject);
                    }
                }
            }
        }
	}
    
    
    public interface SuccessCallback {
        public void onSuccess(String result);
    }

    public interface FailureCallback {
        public void onFailure(String result);
    }

    
	
}

/*
 * Sends a pull_black request about targetUserId for the signed-in user through
 * ApiClient.pullBlack, passing extraKey1 and extraKey2 unchanged, and does the work on an
 * AsyncTask. start() creates a PullBlackFriendTask, whose handleResult on the main thread either
 * posts retryRunnable to run start() again or calls one of the two callbacks. retryCount and
 * handler sit on the outer object and are shared by every attempt, while each start() replaces
 * task.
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

public class PullBlackFriendRequest {

	private String userId;
    private String sessionToken;
    private String targetUserId;
    private String extraKey1;
    private String extraKey2;
    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    /**
     * Taken once at construction and used by every attempt, resends included.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String logTag = "IMYJBPullBlackFriendAsynckTask";

    private PullBlackFriendTask task;
    /**
     * Made in the constructor and bound to that thread's Looper, so the object must be created on
     * a thread that has one.
     */
    private Handler handler;
    
    public PullBlackFriendRequest(String userId, String sessionToken,String targetUserId,String extraKey1,String extraKey2) {
        this.userId = userId;
        this.sessionToken = sessionToken;
        this.targetUserId = targetUserId;
        this.extraKey1 = extraKey1;
        this.extraKey2 = extraKey2;
        handler = new Handler();
    
    }
    
    
    public void setSuccessCallback(SuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setFailureCallback(FailureCallback callback) {
        this.failureCallback = callback;
    }

    
    
    /**
     * Offline, only a toast appears and no callback fires; a resend that reaches start() offline
     * also reports "sendError".
     */
    public void start() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
        	task = new PullBlackFriendTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Once cancelled, a task never reaches onPostExecute, so that attempt is neither retried nor
     * reported.
     */
    public void cancel() {
        if (null != task) {
            task.cancel(true);
        }
    }
    
    /**
     * Counts every handled result, not just send errors, and is never reset, so resends left on a
     * reused object shrink.
     */
    private int	retryCount = 0;
    Runnable	retryRunnable = new Runnable() {
		
		@Override
		public void run() {
			LogUtils.info("resend msg...");
			// Each resend builds a new task, which then becomes the target of cancel().
			start();
			if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureCallback != null) {
				failureCallback.onFailure("sendError");
			}
		}
	};
    
    class PullBlackFriendTask extends AsyncTask<Void, Void, String>{

		@Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doRequest(Void... params) {
            // Called on a worker thread, so the blocking server call stays off the main thread.
            return server.pullBlack(userId, sessionToken,targetUserId,extraKey1,extraKey2);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info(" " + logTag + " result:" + result);
           
            // For example, five send errors in a row give counts 1 to 5, each posting a resend one
            // second later. The sixth gives 6 and calls onFailure("sendError").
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

                // code is read from within the "return" value, not from the top-level reply.
                String code = JsonHelper.getString2(returnObject, "code");

                Logger.log(logTag,"return=" + returnObject);
                Logger.log(logTag,"return2=" + code);

                // Both the "pull_black" action and code "200" are needed for success. onSuccess
                // gets only the "return" string.
                if (!TextUtils.isEmpty(action) && action.equals("pull_black")
                		&&code.equals("200")) {

                    if (successCallback != null) {
                        successCallback.onSuccess(returnObject);
                    }
                } else {
                	if(result != null && result.contains("SEND_MSG_ERROR")){
                		handler.postDelayed(retryRunnable, 100);
        			}else if (failureCallback != null) {
                        // Any other reply passes the "return" string to onFailure.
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

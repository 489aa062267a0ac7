/*
 * Marks a message as read on the server for userId, passing peerId, messageId and sessionId
 * through ApiClient.setMessageRead on an AsyncTask. start() creates a GetUnreadMsgTask, and its
 * handleResult on the main thread either posts retryRunnable to run start() again or invokes one
 * callback with the "return" string. retryCount and handler belong to the outer object and are
 * shared by every attempt, and each start() replaces task.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class SetMsgReadRequest {

	private String userId;
    private String sessionToken;
    private String peerId;
    private String messageId;
    private String sessionId;
    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    /**
     * Taken once at construction and reused by every attempt.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String logTag = "IMYJBSetMsgReadAsync";

    private GetUnreadMsgTask task;
    /**
     * Bound to the Looper of the thread that runs the constructor. Resends are posted to it.
     */
    private Handler handler;
    
    public SetMsgReadRequest(String userId, String sessionToken,String peerId,String messageId,String sessionId) {
        this.userId = userId;
        this.sessionToken = sessionToken;
        this.peerId = peerId;
        this.messageId = messageId;
        this.sessionId = sessionId;
        handler = new Handler();
    
    }
    
    
    public void setSuccessCallback(SuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setFailureCallback(FailureCallback callback) {
        this.failureCallback = callback;
    }

    
    
    /**
     * When offline only a toast appears and neither callback is invoked; a resend that finds no
     * network reports "sendError".
     */
    public void start() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
        	task = new GetUnreadMsgTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * A cancelled task never reaches onPostExecute, so that attempt ends silently.
     */
    public void cancel() {
        if (null != task) {
            task.cancel(true);
        }
    }
    
    /**
     * Counts every handled result, not only send errors, and is never reset, so a reused object
     * starts with fewer resends.
     */
    private int	retryCount = 0;
    Runnable	retryRunnable = new Runnable() {
		
		@Override
		public void run() {
			LogUtils.info("resend msg...");
			// A new GetUnreadMsgTask replaces task here, so cancel() reaches only the latest
			// attempt.
			start();
			if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureCallback != null) {
				failureCallback.onFailure("sendError");
			}
		}
	};
    
    class GetUnreadMsgTask extends AsyncTask<Void, Void, String>{

		@Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, so the blocking server call stays off the main thread.
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            return server.setMessageRead(userId, sessionToken,peerId,messageId,sessionId);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
           
            LogUtils.info(" IMYJBGetUnReadMsgListAsynckTask result:" + result);
           
            // For example, the first five send errors give counts 1 to 5, each followed by a
            // resend one second later. The sixth gives 6 and reports "sendError".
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

                // code is read from inside the "return" value, not from the whole reply.
                String code = JsonHelper.getString2(returnObject, "code");

                // Written with android.util.Log at error level rather than through Logger.
                Log.e(logTag,"return=" + returnObject);
                Log.e(logTag,"return2=" + code);

                // Success needs the "set_message_read" action and code "200". onSuccess receives
                // only the "return" string.
                if (!TextUtils.isEmpty(action) && action.equals("set_message_read")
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

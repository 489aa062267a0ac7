/*
 * Looks up a card id for a card number and bank name through the application's ApiClient, running
 * the call on an AsyncTask and reporting back through SuccessCallback or FailureCallback. start()
 * launches a GetCardIdTask, and its handleResult either posts retryRunnable, which calls start()
 * again, or delivers one callback. retryCount, handler and task live on the outer object and are
 * shared by every attempt it launches. Set the callbacks before start(), because they are read
 * only when a result arrives or a resend runs.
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

public class GetCardIdRequest {

	private String userId;
    private String sessionToken;
    private String cardNo;
    private String bankName;
    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    /**
     * Fetched once when the object is built and reused by every attempt, resends included.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String logTag = "IMYJB_Card_GetCardIdbyNoAsyncTask";

    
    /**
     * Holds only the latest task, because each start() replaces it, including starts made by a
     * resend, so cancel() reaches just the newest attempt.
     */
    private GetCardIdTask task;
    
    /**
     * Bound to the Looper of the thread that runs the constructor, so the object must be built on
     * a thread that has one. It is set to null once a callback is delivered, and after that no
     * resend is posted.
     */
    private Handler handler;
    /**
     * Incremented for every handled result, not only for send errors, and never reset by this
     * class.
     */
    public int retryCount;
    
    public GetCardIdRequest(String userId, String sessionToken, String cardNo, String bankName) {
        this.userId = userId;
        this.sessionToken = sessionToken;
        this.cardNo = cardNo;
        this.bankName = bankName;
        handler = new Handler();
    }
    
    
    public void setSuccessCallback(SuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setFailureCallback(FailureCallback callback) {
        this.failureCallback = callback;
    }

    
    
    /**
     * With no network only a toast is shown and no callback fires.
     */
    public void start() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
        	task = new GetCardIdTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * After cancel(true), AsyncTask skips onPostExecute for that attempt, so neither handleResult
     * nor any callback runs for it.
     */
    public void cancel() {
        if (null != task) {
            task.cancel(true);
        }
    }
    
    
    Runnable	retryRunnable = new Runnable() {
		
		@Override
		public void run() {
			LogUtils.info("resend msg...");
			start();
			// Network is checked again after start(). When offline, start() has only shown a
			// toast, so this line reports "sendError" instead.
			if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureCallback != null) {
				failureCallback.onFailure("sendError");
			}
		}
	};
    
    class GetCardIdTask extends AsyncTask<Void, Void, String>{

		@Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, so the blocking server call stays off the main thread.
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so every callback and handler post below
            // happens there.
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            return server.getCardIdByCardNo(userId, sessionToken,cardNo,bankName);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info(" IMYJBJoinGroupAsyncTask result:" + result);
           
            // For example, after five earlier send errors this makes retryCount 6, and the check
            // below gives up.
            retryCount++;
            // resend on send error, give up after more than five attempts;
            // the handler is released once a callback has been delivered
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
            	
            	if (retryCount > 5) {

					Logger.log(logTag, "重发失败......提示用户信息发送失败");

					if (failureCallback != null) {
						// removeCallbacksAndMessages(null) drops any queued retryRunnable, and
						// setting handler to null blocks later resends.
						if(handler != null){
		            		 handler.removeCallbacksAndMessages(null);
		            		 handler = null;
		                   }
						// The field still holds the callback strongly, so get() returns it here.
						SoftReference<FailureCallback> srFailureCallback = new SoftReference<FailureCallback>(failureCallback);
						srFailureCallback.get().onFailure("sendError");
					}
				} else {


					 // Once a callback has nulled handler, a later send error with retryCount at 5
					 // or below is dropped, with no resend and no callback.
					 if(handler != null){

					handler.postDelayed(retryRunnable, 1000);
					 }
				}
            	
            	
            } else {
                String action = JsonHelper.getString2(result, "action");
                String returnObject = JsonHelper.getString2(result, "return");

                // code is read from inside the "return" value, not from the top level of the
                // reply.
                String code = JsonHelper.getString2(returnObject, "code");

                Logger.log(logTag,"return=" + returnObject);
                Logger.log(logTag,"return2=" + code);

                // Success needs the "get_card_id_by_card_no" action and code "200". onSuccess then
                // receives only the "return" string.
                if (!TextUtils.isEmpty(action) && action.equals("get_card_id_by_card_no")
                		&&code.equals("200")) {

                    if (successCallback != null) {
                    	// handler is released only when a success callback exists. Without one
                    	// nothing is delivered and resends stay possible.
                    	if(handler != null){
		            		 handler.removeCallbacksAndMessages(null);
		            		 handler = null;
		                   }
                    	
                    	SoftReference<SuccessCallback> srSuccessCallback = new SoftReference<SuccessCallback>(successCallback);
						srSuccessCallback.get().onSuccess(returnObject);
                    	
                       
                    }
                } else if (failureCallback != null) {
        				
        				// Any other reply, such as one with the wrong action or code, passes the
        				// "return" string to onFailure after releasing the handler.
        				if(handler != null){
		            		 handler.removeCallbacksAndMessages(null);
		            		 handler = null;
		                   }
        				SoftReference<FailureCallback> srFailureCallback = new SoftReference<FailureCallback>(failureCallback);
						srFailureCallback.get().onFailure(returnObject);
                       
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

/*
 * Sends one message to a group and decides the outcome in two stages. handleResult screens out
 * transport-level send errors and empty replies, and parseResponse reads the status array inside a
 * normal reply. retryCount and handler are fields of the outer object, so every resend shares
 * them. Callbacks should be set before start(), because a reply can arrive once the task has run.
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

import org.json.JSONArray;

/**
 * Sends a group message in the background; handleResult schedules up to five resends, reports an
 * empty reply or a sixth send error as "sendError", and hands any other reply to parseResponse, from
 * which the callbacks fire.
 */
public class SendGroupMsgRequest {

	private String userId;
    private String sessionToken;
    private String groupId;
    private String message;
    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    /**
     * Obtained once at construction and reused by every resend.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String logTag = "IMYJBsendGroupMesageAsy";

    private SendGroupMsgTask task;
    /**
     * Bound to the Looper of the thread that runs the constructor, so that thread must have one.
     */
    private Handler handler;
    /**
     * Incremented only when a result contains "SEND_MSG_ERROR", because the && in handleResult
     * stops before ++ otherwise. It is never reset, so after a sixth error every later error is
     * reported at once.
     */
    private int retryCount = 0;
    
    public SendGroupMsgRequest(String userId, String sessionToken,String groupId, String message) {
        this.userId = userId;
        this.sessionToken = sessionToken;
        this.groupId = groupId;
        this.message = message;
        handler = new Handler();
    
    }
    
    
    public void setSuccessCallback(SuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setFailureCallback(FailureCallback callback) {
        this.failureCallback = callback;
    }

    
    
    public void start() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
        	task = new SendGroupMsgTask();
            task.execute();
        } else {
            // With no network only a toast appears and no callback fires.
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * A cancelled task skips onPostExecute, so its result is neither retried nor parsed.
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
			// There is no network check after start(). If a resend finds no network, only the
			// toast appears and neither callback fires.
			start();
		}
	};
    
    class SendGroupMsgTask extends AsyncTask<Void, Void, String>{

		@Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, so the blocking send stays off the main thread.
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            return server.sendGroupMessage(userId, sessionToken, groupId,message);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info(" im_sendMsg result:" + result);
           
            // A SEND_MSG_ERROR result posts another start() after 100 ms, at most five times;
            // the sixth is reported as "sendError".
            if (result != null && result.contains("SEND_MSG_ERROR") && ++retryCount <= 5) {
            	
            	handler.postDelayed(retryRunnable, 100);
            	
            } else if (TextUtils.isEmpty(result) || result.contains("SEND_MSG_ERROR")) {
                if (failureCallback != null) {
                    failureCallback.onFailure("sendError");
                }
            } else {
                // Any other non-empty reply, so whether a callback fires now depends on
                // parseResponse.
                parseResponse(result);
            }
        }
	}
    
    
    public interface SuccessCallback {
        public void onSuccess(String result);
    }

    public interface FailureCallback {
        public void onFailure(String result);
    }

    
    
    /**
     * Reads the "Ja" field as a JSON array and uses element 0 as the status. A status of "400"
     * calls onFailure and "200" calls onSuccess, each with the raw "Ja" text. Any other status,
     * such as "500", is only logged. A missing or empty "Ja" produces no callback.
     */
    public void parseResponse(String response){
  	  
  	  try{
  		  
  		  if (!TextUtils.isEmpty(JsonHelper.getString2(response, "Ja"))) {
  				
  				// Bad JSON, or an array with no element 0, throws, and the catch below only logs
  				// it, so no callback fires.
  				JSONArray ja = new JSONArray(JsonHelper.getString2(response, "Ja"));
  				if (ja.getString(0).equals("400")) {
  					
  					if(failureCallback != null){
  	  					failureCallback.onFailure(JsonHelper.getString2(response, "Ja"));
  					}
  					
  				}else{
  					
  					Logger.log(logTag, "statuscode="+ja.getString(0));
  					
  					if (!TextUtils.isEmpty(ja.getString(0)) && "200".equals(ja.getString(0))) {
  						
  						if(successCallback != null){
  	  	  					successCallback.onSuccess(JsonHelper.getString2(response, "Ja"));
  	  					}
  					}
  					
  			
  				}
  		  }
  		  
  	  } catch (Exception e) {
  		  Logger.log(logTag,e.toString());
  	  }
  	  
  	  
    }
	
}

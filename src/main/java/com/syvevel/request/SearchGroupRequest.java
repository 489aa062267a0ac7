/*
 * Runs a group search for the user with the given group id, keyword and pageInfo through
 * ApiClient.searchGroup on an AsyncTask. start() creates a SearchGroupTask, and its handleResult
 * on the main thread either posts retryRunnable, which calls start() again, or invokes one
 * callback with the "return" part of the reply. retryCount and handler live on the outer object
 * and are shared by every attempt, and each start() replaces task.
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

public class SearchGroupRequest {

	private String userId;
    private String sessionToken;
    private String groupId;
    private String keyword;
    private String pageInfo;
    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    /**
     * Taken once when the object is built and used by each attempt.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String logTag = "IMYJBSearchGroupAsynckTask";

    private SearchGroupTask task;
    /**
     * Bound to the Looper of the constructing thread, which is where resends run.
     */
    private Handler handler;
    
    public SearchGroupRequest(String userId, String sessionToken,String groupId, String keyword, String pageInfo) {
        this.userId = userId;
        this.sessionToken = sessionToken;
        this.groupId = groupId;
        this.keyword = keyword;
        this.pageInfo = pageInfo;
        handler = new Handler();
    
    }
    
    
    public void setSuccessCallback(SuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setFailureCallback(FailureCallback callback) {
        this.failureCallback = callback;
    }

    
    
    /**
     * Without network only a toast is shown and no callback fires; an offline resend also reports
     * "sendError".
     */
    public void start() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
        	task = new SearchGroupTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * A cancelled task skips onPostExecute, so it produces no retry and no callback.
     */
    public void cancel() {
        if (null != task) {
            task.cancel(true);
        }
    }
    
    /**
     * Incremented for every handled result and never reset, so earlier results on the same object
     * use up resends.
     */
    private int	retryCount = 0;
    Runnable	retryRunnable = new Runnable() {
		
		@Override
		public void run() {
			LogUtils.info("resend msg...");
			// Builds a fresh SearchGroupTask, so cancel() afterwards targets this newest attempt.
			start();
			if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureCallback != null) {
				failureCallback.onFailure("sendError");
			}
		}
	};
    
    class SearchGroupTask extends AsyncTask<Void, Void, String>{

		@Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, so the blocking search call stays off the main thread.
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            return server.searchGroup(userId, sessionToken, groupId,keyword,pageInfo);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
           
            LogUtils.info(" " + logTag + " result:" + result);
           
            // For example, the first five send errors give counts 1 to 5, and each schedules a
            // resend after 1000 ms. The sixth gives 6 and ends in onFailure("sendError").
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

                // code is taken from inside the "return" value, not from the top level.
                String code = JsonHelper.getString2(returnObject, "code");

                Logger.log(logTag,"return=" + returnObject);
                Logger.log(logTag,"return2=" + code);

                // Only the "search_group" action together with code "200" counts as success.
                // onSuccess receives the "return" string, and the caller has to read the results
                // from it.
                if (!TextUtils.isEmpty(action) && action.equals("search_group")
                		&&code.equals("200")) {

                    if (successCallback != null) {
                        successCallback.onSuccess(returnObject);
                    }
                } else {
                	if(result != null && result.contains("SEND_MSG_ERROR")){
                		handler.postDelayed(retryRunnable, 100);
        			}else if (failureCallback != null) {
                        // Any other reply hands the "return" string to onFailure.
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

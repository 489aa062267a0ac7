/*
 * Updates the user's profile on the server, sending nickname, gender, birthday, region, signature,
 * avatarUrl, email and phone along with userId and sessionToken through ApiClient.setUserInfo on
 * an AsyncTask. start() creates a SetUserInfoTask, and its handleResult on the main thread either
 * posts retryRunnable to call start() again after a delay or invokes one callback with the
 * "return" part of the reply. retryCount and handler are shared by all attempts, and each start()
 * replaces task.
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

public class SetUserInfoRequest {

	private String userId;
    private String sessionToken;
    private String nickname;
    private String gender;
    private String birthday;
    private String region;
    private String signature;
    private String avatarUrl;
    private String email;
    private String phone;
    
    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    /**
     * Fetched once when the object is built and used by every attempt.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String logTag = "IMYJBSetUserInfoAsyn";

    private SetUserInfoTask task;
    /**
     * Bound to the Looper of the constructing thread, so the object must be created on a thread
     * that has one.
     */
    private Handler handler;
    
    public SetUserInfoRequest(String userId, String sessionToken,String nickname,String gender,String birthday
    		,String region,String signature,String avatarUrl,String email,String phone) {
        this.userId = userId;
        this.sessionToken = sessionToken;
        this.nickname = nickname;
        this.gender = gender;
        this.birthday = birthday;
        this.region = region;
        this.signature = signature;
        this.avatarUrl = avatarUrl;
        this.email = email;
        this.phone = phone;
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
        	task = new SetUserInfoTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * After cancel(true), onPostExecute is skipped, so the attempt is neither retried nor
     * reported.
     */
    public void cancel() {
        if (null != task) {
            task.cancel(true);
        }
    }
    
    /**
     * Incremented for every handled result and never reset, so earlier results on this object use
     * up resends.
     */
    private int	retryCount = 0;
    Runnable	retryRunnable = new Runnable() {
		
		@Override
		public void run() {
			LogUtils.info("resend msg...");
			// There is no network check after start(). If the resend finds no network, only a
			// toast appears and neither callback fires.
			start();
		}
	};
    
    class SetUserInfoTask extends AsyncTask<Void, Void, String>{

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
			// Only defers to AsyncTask and adds no setup of its own.
			super.onPreExecute();
		}

		protected String doRequest(Void... params) {
            // Runs on a worker thread. The ten values are passed in the order the constructor
            // received them.
            return server.setUserInfo(userId, sessionToken,nickname,gender,birthday,region
            		,signature,avatarUrl,email,phone);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info(" im_setUserInfo result:" + result);
           
            // For example, five send errors in a row give counts 1 to 5, each scheduling a resend
            // after 1000 ms. The sixth gives 6 and calls onFailure("sendError").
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

                // code is read from inside the "return" value, not from the top-level reply.
                String code = JsonHelper.getString2(returnObject, "code");

                Logger.log(logTag,"return=" + returnObject);
                Logger.log(logTag,"return2=" + code);

                // Success needs the "set_user_data" action and code "200". onSuccess gets only the
                // "return" string.
                if (!TextUtils.isEmpty(action) && action.equals("set_user_data")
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

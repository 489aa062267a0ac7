/*
 * Asks the server to check a user's payment password on a background task and resends on the main
 * thread until a reply can be judged or the attempt limit is reached. sendRequest checks
 * connectivity and starts a CheckPayPasswordTask. The task's background step calls buildRequest
 * and hands the reply to handleResponse. A retryable reply posts resendRunnable, which calls
 * sendRequest after one second through the shared handler. The verdict reaches the caller through
 * SuccessListener or FailListener, which should be set before sendRequest.
 */
package com.syvevel.im.module.yjq.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.syvevel.im.utils.NetworkUtils;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class CheckPayPasswordRequest {

	private static final String TAG = CheckPayPasswordRequest.class.getSimpleName();

	private static final String SEND_ERROR = "Send Message Error!";
	
	private FailListener failListener;
	
	private SuccessListener successListener;

	private CheckPayPasswordTask task;

	private String url;
	private String userInfo;
	private String phoneInfo;
	
	
	private String userId;
	
	/**
	 * Goes into the request only as the result of ProtocolUtil.md5.
	 */
	private String payPassword;

	public void setSuccessListener(SuccessListener successListener) {
		this.successListener = successListener;
	}

	public void setFailListener(FailListener failListener) {
		this.failListener = failListener;
	}

	/**
	 * Call on a thread with a Looper, normally the main thread, because new Handler() binds to it
	 * and all resends and callbacks run there.
	 */
	public CheckPayPasswordRequest(String userId, String payPassword, String userInfo, String phoneInfo, String url) {
		this.userId = userId;
		this.payPassword = payPassword;
		this.userInfo = userInfo;
		this.phoneInfo = phoneInfo;
		this.url = url;
		
		handler = new Handler();
	}

	/**
	 * With no network the fail listener gets "noNetwork" and no attempt or retry is made.
	 */
	public void sendRequest() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new CheckPayPasswordTask();
			task.execute();
		} else {
			if (failListener != null) {
				SoftReference<FailListener> softRef = new SoftReference<FailListener>(
						failListener);
				softRef.get().onFail("noNetwork");
			}
		}
	}
	/**
	 * Public, so other code can read or change it between attempts. handleResponse increments it
	 * per reply and resets it when it gives up or reaches the final parse.
	 */
	public int retryCount;
	private Handler handler;
    private static final int DELAY_SHORT_MS = 5 * 1000;
    private static final int DELAY_LONG_MS = 10 * 1000;
	Runnable resendRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "resend msg...");
			sendRequest();
		}
	};
	
	/**
	 * Cancelling keeps the task's onPostExecute from running; clearing handler drops any queued
	 * resend.
	 */
	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/*
	* 验证支付密码
	* */
	private String buildRequest(String userId, String payPassword, String userInfo, String phoneInfo, String url) {
		// Runs on the background thread. Fields go under "lorlario" next to the action, the body
		// is posted to url, and the decoded reply is returned; any exception yields SEND_ERROR.
		String response;
		String time_stamp = String.valueOf(System.currentTimeMillis());
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("user_id", userId);
			jsonObj.put("pay_pass", ProtocolUtil.md5(payPassword));
			jsonObj.put("user_info", userInfo);
			jsonObj.put("phone_info", phoneInfo);
			String md5key = ProtocolUtil.md5Of3(userInfo, phoneInfo,
					"YOUR_MD5_SALT");
			jsonObj.put("md5_key", md5key);
			
			
			JSONObject jObj = new JSONObject();
			jObj.put("action", "check_pay_password");
			jObj.put("lorlario", jsonObj);
			response = ProtocolUtil.requestAndDecode(jObj.toString(), url);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "check_pay_password msg Exception" + e.getMessage());
			response = SEND_ERROR;
		}
		return response;
	}

	class CheckPayPasswordTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return runRequest(params);
		}

		@Override
		protected void onPostExecute(String response) {
			handleResponse(response);
		}

		protected String runRequest(Void... params) {
			return buildRequest(userId, payPassword, userInfo, phoneInfo, url);
		}

		/**
		 * Order matters: the limit check comes before the resend checks, and those come before the
		 * final parse. Example: replies 1 to 5 with code -1 are each resent. The sixth makes
		 * retryCount 6, and unless it carries code 200 and action check_pay_password, the caller
		 * gets "sendError".
		 */
		protected void handleResponse(String response) {
			super.onPostExecute(response);
			retryCount++;
			// An empty or null reply skips all checks and goes straight to the final parse.
			if (!TextUtils.isEmpty(response)) {

				int errorCode = JsonHelper.getNestedInt(response, "return", "code");
				Logger.error(TAG, "code=" + String.valueOf(errorCode));

				if (5 < retryCount && !(errorCode == 200 && "check_pay_password".equals(JsonHelper.getString(response, "action")))) {
					Logger.error(TAG, "重发失败.......提示用户信息发送失败");
					if (failListener != null) {
						if(handler != null){
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}
						SoftReference<FailListener> softRef = new SoftReference<FailListener>(
								failListener);
						softRef.get().onFail("sendError");
					}
					// Resetting lets a later sendRequest on this instance get the full number of
					// attempts again.
					retryCount = 0;
					return;
				}

				if (errorCode == -1) {
					//重发
					handler.postDelayed(resendRunnable, 1000L);
					return;
				}

				String errorMsg0 = "No address associated with hostname";
				String errorMsg1 = "MySQL";
				if (response.equals(errorMsg0) || response.contains(errorMsg1)) {
					//重发
					handler.postDelayed(resendRunnable, 1000L);
					return;
				}

				String needAckMsg = "action";
				// SEND_ERROR lacks "action", so a failed send is resent by this check.
				if (!response.contains(needAckMsg)) {
					//重发
					handler.postDelayed(resendRunnable, 1000L);
					return;
				}

				if (response.contains(SEND_ERROR)) {
					//重发
					handler.postDelayed(resendRunnable, 1000L);
					return;
				}
			}

			retryCount = 0;
			String action = JsonHelper.getString(response, "action");
            String returnStr = JsonHelper.getString(response, "return");
            Log.e(TAG, "return=" + returnStr);
            // The code is compared here as the text "200". Any other well-formed reply is passed
            // to the fail listener as the return object text, not as "sendError".
            if (action.equals("check_pay_password")
                    && "200".equals(JsonHelper.getString(
                    returnStr, "code"))) {
                if (successListener != null) {
					// Clearing handler before notifying drops any resend still queued.
					if(handler != null){
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}
                    SoftReference<SuccessListener> softRef = new SoftReference<SuccessListener>(
                            successListener);
                    softRef.get().onSuccess(returnStr);
                }
            } else {
                if (failListener != null) {
					if(handler != null){
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}
                    SoftReference<FailListener> softRef = new SoftReference<FailListener>(
                            failListener);
                    softRef.get().onFail(returnStr);
                }
            }

		}

	}

	public interface SuccessListener {
		public void onSuccess(String result);
	}

	public interface FailListener {
		public void onFail(String result);
	}
}

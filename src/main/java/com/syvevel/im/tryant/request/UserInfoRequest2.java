/*
 * Fetches user details with the "get_user_info" action and reports the result to callbacks. send()
 * starts a SendTask when the device is online. The task posts the JSON body from postRequest in
 * the background, then runs handleResponse, which resends up to five times on transient failures
 * through the Handler and retryRunnable. It otherwise passes the "return" JSON to the success or
 * error listener. cancel() ends the current task and any scheduled resend.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.log.Logger;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class UserInfoRequest2 {
	private static  final  String TAG = UserInfoRequest2.class.getSimpleName();
	/**
	 * Total handled replies for this object; values above 5 stop further resends.
	 */
	public  int retryCount;

	/**
	 * Runs on the Handler's thread one second after a retryable reply and restarts the whole send
	 * path.
	 */
	Runnable retryRunnable = new Runnable() {

		@Override
		public void run() {
			Log.i(TAG, "resend msg...");
			send();
		}
	};
	private static final String ACTION_NAME = "get_user_info";

	private SuccessCallback successListener;
	private ErrorCallback errorListener;

	private SendTask sendTask;

	private String username;

	private String userInfo;

	private String phoneInfo;

	private String url;

	private Handler handler;

	public UserInfoRequest2(String username, String userInfo,
			String phoneInfo, String url) {
		this.username = username;
		this.userInfo = userInfo;
		this.phoneInfo = phoneInfo;
		this.url = url;
		// Binds to the current thread's Looper, so construction must happen on a Looper thread.
		handler = new Handler();
	}

	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback erroListener) {
		this.errorListener = erroListener;
	}

	/**
	 * Offline calls fail immediately with "noNetwork" and do not retry; online calls start a new
	 * task, since an AsyncTask cannot run twice.
	 */
	public void send() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			sendTask = new SendTask();
			sendTask.execute();
		} else {
			if (null != errorListener) {
				SoftReference<ErrorCallback> callBack = new SoftReference<ErrorCallback>(
						errorListener);
				callBack.get().onFailure("noNetwork");
			}
		}
	}

	public void cancel() {
		// 终止网络请求的发送
		if (null != sendTask) {
			sendTask.cancel(true);
		}

		// 待发送的消息message也没发出去，需要终止其发送
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Builds {"action": "get_user_info", "lorlario": {username, user_info, phone_info, md5_key}}.
	 * md5_key comes from userInfo, phoneInfo and a constant, not from username.
	 */
	private String postRequest(String userName, String userInfo,
			String phoneInfo, String urlStr) {
		// Kept when an exception occurs, so handleResponse resends it as a transient failure.
		String result = "Send Message Error!";

		JSONObject innrJson = new JSONObject();
		try {
			innrJson.put("username", userName);
			innrJson.put("user_info", userInfo);
			innrJson.put("phone_info", phoneInfo);
			String md5 = ProtocolUtil.md5Of3(userInfo, phoneInfo,
					"MD5_KEY_PLACEHOLDER");
			innrJson.put("md5_key", md5);

			JSONObject postJson = new JSONObject();
			postJson.put("action", ACTION_NAME);
			postJson.put("lorlario", innrJson);

			String postString = postJson.toString();
			Logger.print(TAG, ACTION_NAME + " String=" + postString);
			Logger.print(TAG, ACTION_NAME + " url=" + urlStr);

			result = ProtocolUtil.requestAndDecode(postString, urlStr);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.print(TAG, ACTION_NAME + " msg Exception" + e.getMessage());
		}

		return result;
	}

	/**
	 * Each instance performs one attempt; doInBackground calls runRequest, and onPostExecute calls
	 * handleResponse.
	 */
	class SendTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = runRequest(params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);

		}

		protected String runRequest(Void... params) {
			String result = postRequest(username, userInfo, phoneInfo, url);

			return result;
		}

		/**
		 * Worked limit: attempts 1 to 5 with retryable replies each queue send() after 1000 ms;
		 * attempt 6 reports "sendError" and removes queued resends.
		 */
		protected void handleResponse(String result) {
			super.onPostExecute(result);
			retryCount++;
			// Empty replies skip the resend checks and are parsed directly below.
			if (!TextUtils.isEmpty(result)) {
				int code = JsonHelper.getNestedInt(result, "return", "code");
				Logger.print(TAG, "code=" + String.valueOf(code));
				// The same five conditions drive the branches below, so needResend within the
				// limit always leads to one queued resend.
				boolean needResend = code == -1
						|| result.equals("No address associated with hostname") || result.contains("MySQL")
						|| !result.contains("action") || result.contains("Send Message Error!");
				if (5< retryCount && needResend) {
					Logger.print(TAG, "重发失败.......提示用户信息发送失败");
					if (errorListener != null) {
						if (handler != null) {
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}
						SoftReference<ErrorCallback> callBack = new SoftReference<ErrorCallback>(
								errorListener);
						callBack.get().onFailure("sendError");
					}
					return;
				}

				if (code == -1) {
					handler.postDelayed(retryRunnable, 1000);
					return;
				} else if(result.equals("No address associated with hostname") || result.contains("MySQL")){
					handler.postDelayed(retryRunnable, 1000);
					return;
				} else if(!result.contains("action")){
					handler.postDelayed(retryRunnable, 1000);
					return;
				} else if(result.contains("Send Message Error!")){
					handler.postDelayed(retryRunnable, 1000);
					return;
				}
			}

			// Success requires the reply's action to be "get_user_info" and its return.code to
			// read "200"; other replies go to the error listener.
			String action = JsonHelper.getStringField(result, "action");
			String resultsMsg = JsonHelper.getStringField(result, "return");
			Logger.print(TAG, "return=" + resultsMsg);

			if (!action.equals("get_user_info")
					|| !"200".equals(JsonHelper.getStringField(resultsMsg,
							"code"))) {
				if (null != errorListener) {
					if (handler != null) {
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}
					SoftReference<ErrorCallback> callBack = new SoftReference<ErrorCallback>(
							errorListener);
					callBack.get().onFailure(resultsMsg);
				}
			} else {
				// Queued resends are removed before onSuccess, so a later retry cannot re-send
				// after success.
				if (null != successListener) {
					if (handler != null) {
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}
					SoftReference<SuccessCallback> callBack = new SoftReference<SuccessCallback>(
							successListener);
					callBack.get().onSuccess(resultsMsg);
				}
			}
		}
	};

	public interface SuccessCallback {
		void onSuccess(String result);
	}

	public interface ErrorCallback {
		void onFailure(String result);
	}

}

/*
 * Sends a cancel_love request for one dynamic item on a background task and resends it on the main
 * thread until the server answers or the attempt limit is reached. A CancelLikeTask calls
 * buildRequest in the background and hands the reply to handleResponse. A failed reply posts
 * resendRunnable, which calls sendRequest after one second, so retryCount and handler are shared
 * across attempts. The result goes to whichever listener was set before sendRequest.
 */
package com.syvevel.im.module.yjq.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class CancelLikeRequest {

	private static final String LOG_TAG = "CancelLikeAsync";

	private static final String SEND_ERROR = "Send Message Error!";

	private FailListener failListener;

	private SuccessListener successListener;

	private CancelLikeTask task;

	private String userId;
	private String dynamicId;

	private String url;
	private String userInfo;
	private String phoneInfo;

	public void setSuccessListener(SuccessListener successListener) {
		this.successListener = successListener;
	}

	public void setFailListener(FailListener failListener) {
		this.failListener = failListener;
	}

	/**
	 * new Handler() binds to the calling thread, so construct this on a thread with a Looper,
	 * normally the main thread.
	 */
	public CancelLikeRequest(String userId, String dynamicId, String userInfo, String phoneInfo, String url) {
		this.userId = userId;
		this.dynamicId = dynamicId;
		this.userInfo = userInfo;
		this.phoneInfo = phoneInfo;
		this.url = url;
		handler = new Handler();
	}

	/**
	 * Without a network the fail listener gets "noNetwork" immediately and nothing is retried.
	 */
	public void sendRequest() {
		if (com.syvevel.im.utils.NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new CancelLikeTask();
			task.execute();
		} else if (failListener != null) {
			SoftReference<FailListener> softRef = new SoftReference<FailListener>(failListener);
			softRef.get().onFail("noNetwork");
		}
	}

	private int retryCount;

	private Handler handler;
	Runnable resendRunnable = new Runnable() {
		@Override
		public void run() {
			Logger.info(LOG_TAG, "resend msg...");
			sendRequest();
		}
	};

	/**
	 * A cancelled task never reaches handleResponse, and clearing handler drops any queued resend.
	 */
	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/*
	* 取消动态点赞
	* */
	private String buildRequest(String userId, String dynamicId, String userInfo, String phoneInfo, String url) {
		// Puts the action beside the fields nested under "lorlario", posts to url and returns the
		// decoded reply; any exception yields SEND_ERROR instead.
		String response;
		try {

			JSONObject requestMsg = new JSONObject();
			requestMsg.put("user_id", userId);
			requestMsg.put("dynamic_id", dynamicId);
			requestMsg.put("user_info", userInfo);
			requestMsg.put("phone_info", phoneInfo);
			String md5key = ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT");
			requestMsg.put("md5_key", md5key);

			JSONObject sendMsg = new JSONObject();
			sendMsg.put("lorlario", requestMsg);
			sendMsg.put("action", "cancel_love");
			Logger.error(LOG_TAG, "cancel_love String=" + sendMsg.toString());
			Logger.error(LOG_TAG, "cancel_love url=" + url);
			response = ProtocolUtil.requestAndDecode(sendMsg.toString(), url);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(LOG_TAG, "cancel_love Exception:" + e.getMessage());
			response = SEND_ERROR;
		}
		return response;
	}

	class CancelLikeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return runRequest(params);
		}

		@Override
		protected void onPostExecute(String response) {
			handleResponse(response);
		}

		protected String runRequest(Void... params) {
			return buildRequest(userId, dynamicId, userInfo, phoneInfo, url);
		}

		/**
		 * The limit here keys on the integer code alone. Example: after five failed replies, the
		 * sixth (retryCount 6) with any code but 200 gives up with "sendError" and resets the
		 * count, so a later sendRequest starts fresh.
		 */
		protected void handleResponse(String response) {
			super.onPostExecute(response);
			retryCount++;
			// An empty or null reply skips the retry checks and goes to the final parse.
			if (!TextUtils.isEmpty(response)) {
				int errorCode = JsonHelper.getNestedInt(response, "return", "code");
				Logger.error(LOG_TAG, "code=" + String.valueOf(errorCode));

				if (5 < retryCount && errorCode != 200) {
					retryCount = 0;
					Logger.error(LOG_TAG, "重发失败.......提示用户信息发送失败");
					if (failListener != null) {
						if (handler != null) {
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}
						SoftReference<FailListener> softRef = new SoftReference<FailListener>(failListener);
						softRef.get().onFail("sendError");
					}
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

			// Reaching the final parse also resets the count, whichever listener is then called.
			retryCount = 0;
			String action = JsonHelper.getString(response, "action");
			String returnStr = JsonHelper.getString(response, "return");
			Logger.error(LOG_TAG, "return=" + returnStr);
			// Success needs the action cancel_love and the return code "200" as text. Any other
			// reply goes to the fail listener with the return object text.
			if (action.equals("cancel_love") && "200".equals(JsonHelper.getString(returnStr, "code"))) {
				if (successListener != null) {
					// Clearing handler before the callback drops any resend still queued.
					if (handler != null) {
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}
					SoftReference<SuccessListener> softRef = new SoftReference<SuccessListener>(successListener);
					softRef.get().onSuccess(returnStr);
				}
			} else {
				if (failListener != null) {
					if (handler != null) {
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}
					SoftReference<FailListener> softRef = new SoftReference<FailListener>(failListener);
					softRef.get().onFail(returnStr);
				}
			}
		}

	}

	public interface SuccessListener {
		public void onSuccess(String response);
	}

	public interface FailListener {
		public void onFail(String response);
	}

}

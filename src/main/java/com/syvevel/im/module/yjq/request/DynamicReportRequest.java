/*
 * Files a report against a dynamic item on a background task, resending on the main thread while
 * the reply looks like a transport or server failure. sendRequest checks connectivity and starts a
 * DynamicReportTask. The task's background step calls buildRequest and passes the reply to
 * handleResponse. handleResponse either posts resendRunnable, which calls sendRequest after one
 * second, gives up with "sendError", or reports the server's answer. The attempts share retryCount
 * and handler, and results go to the listeners set before sendRequest.
 */
package com.syvevel.im.module.yjq.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.syvevel.im.utils.NetworkUtils;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class DynamicReportRequest {

	private static final String TAG = DynamicReportRequest.class.getSimpleName();

	private static final String SEND_ERROR = "Send Message Error!";
	
	private FailListener failListener;
	
	private SuccessListener successListener;
	
	private DynamicReportTask task;
	private String userId;
	private String dynamicId;
	private String reason;
	private String detailReason;

	private String userInfo;
	private String phoneInfo;
	private String url;
	
	
	
	/**
	 * new Handler() binds to the constructing thread, so build this on a Looper thread, normally
	 * the main thread.
	 */
	public DynamicReportRequest(String userId, String dynamicId, String reason, String detailReason, String userInfo, String phoneInfo, String url) {
		this.userId = userId;
		this.dynamicId = dynamicId;
		this.reason = reason;
		this.detailReason = detailReason;
		this.userInfo = userInfo;
		this.phoneInfo = phoneInfo;
		this.url = url;
		
		handler = new Handler();
	}

	public void setSuccessListener(SuccessListener successListener) {
		this.successListener = successListener;
	}

	public void setFailListener(FailListener failListener) {
		this.failListener = failListener;
	}

	/**
	 * Without a network the fail listener gets "noNetwork" and a toast is shown; no task or retry
	 * starts.
	 */
	public void sendRequest() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new DynamicReportTask();
			task.execute();
		} else {
			if (failListener != null) {
				SoftReference<FailListener> softRef = new SoftReference<FailListener>(
						failListener);
				softRef.get().onFail("noNetwork");
			}
			// Shown even when no fail listener is set, using the application context rather than
			// an activity.
			Toast.makeText(YjbApplication.getInstance(), "网络出错了！", Toast.LENGTH_LONG).show();
		}
	}
	public int retryCount;
	private Handler handler;
	Runnable resendRunnable = new Runnable() {
		@Override
		public void run() {
			Logger.info(TAG, "resend msg...");
			sendRequest();
		}
	};
	
	/**
	 * Cancelling stops onPostExecute for the running task; clearing handler drops queued resends.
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

	/**
	 * Runs on the background thread. It nests the report fields under "lorlario", posts them to
	 * url and returns the decoded reply; any exception becomes SEND_ERROR.
	 */
	private String buildRequest(String userId, String dynamicId, String reason, String detailReason, String userInfo, String phoneInfo, String url) {
		String response;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("user_id", userId);
			jsonObj.put("dynamic_id", dynamicId);
			jsonObj.put("reason", reason);
			jsonObj.put("detail_reason", detailReason);
			jsonObj.put("user_info", userInfo);
			jsonObj.put("phone_info", phoneInfo);
			String md5key = ProtocolUtil.md5Of3(userInfo, phoneInfo,
					"YOUR_MD5_SALT");
			jsonObj.put("md5_key", md5key);
			
			
			JSONObject jObj = new JSONObject();
			jObj.put("action", "add_dynamic_report");
			jObj.put("lorlario", jsonObj);
			Logger.error(TAG, "add_dynamic_report String=" + jObj.toString());
			Logger.error(TAG, "add_dynamic_report url=" + url);
			response = ProtocolUtil.requestAndDecode(jObj.toString(), url);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "add_dynamic_report msg Exception" + e.getMessage());
			response = SEND_ERROR;
		}
		return response;
	}

	class DynamicReportTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return runRequest(params);
		}

		@Override
		protected void onPostExecute(String response) {
			handleResponse(response);
		}

		protected String runRequest(Void... params) {
			return buildRequest(userId, dynamicId,reason,detailReason,userInfo,phoneInfo,url);
		}

		/**
		 * Example: replies 1 to 5 that lack "action" are each resent after one second. On the
		 * sixth, retryCount is 6 and needResend holds, so the caller gets "sendError".
		 */
		protected void handleResponse(String response) {
			super.onPostExecute(response);
			retryCount++;
			// An empty or null reply skips the limit and resend checks and goes to the final
			// parse.
			if (!TextUtils.isEmpty(response)) {

				int errorCode = JsonHelper.getNestedInt(response, "return", "code");
				Logger.error(TAG, "code=" + String.valueOf(errorCode));

				String errorMsg0 = "No address associated with hostname";
				String errorMsg1 = "MySQL";
				String needAckMsg = "action";
				// Combines the four resend checks below, so the limit only stops a reply that
				// would otherwise be resent. A well-formed reply with another code, such as 500 on
				// the sixth attempt, passes through to the fail listener with its return text.
				boolean needResend = errorCode == -1 || response.equals(errorMsg0) || response.contains(errorMsg1)
						|| !response.contains(needAckMsg) || response.contains(SEND_ERROR);
				if (5 < retryCount && needResend) {
					Logger.error(TAG, "重发失败.......提示用户信息发送失败");
					// Resetting gives a later sendRequest on this instance the full number of
					// attempts.
					retryCount = 0;
					if (failListener != null) {
						if(handler != null){
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}
						SoftReference<FailListener> softRef = new SoftReference<FailListener>(
								failListener);
						softRef.get().onFail("sendError");
					}
					return;
				}

				if (errorCode == -1) {
					//重发
					handler.postDelayed(resendRunnable, 1000L);
					return;
				}

				if (response.equals(errorMsg0) || response.contains(errorMsg1)) {
					//重发
					handler.postDelayed(resendRunnable, 1000L);
					return;
				}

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

			// Reaching the final parse also resets the count.
			retryCount = 0;
			String action = JsonHelper.getStringField(response, "action");
            String returnStr = JsonHelper.getStringField(response, "return");
            Log.e(TAG, "return=" + returnStr);
            // Success needs the action add_dynamic_report and the return code "200" as text; any
            // other reply goes to the fail listener.
            if (action.equals("add_dynamic_report")
                    && "200".equals(JsonHelper.getStringField(
                    returnStr, "code"))) {
                if (successListener != null) {
					// Clearing handler before the callback discards any resend still queued.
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

/*
 * Reports a submission id to the server with a set_submitname_report call and tells optional
 * listeners the result. send() checks the network and runs a SendTask: the background step posts
 * the JSON body and the main-thread step retries transient replies one second later through the
 * handler, or ends with one listener call. The handler and retryCount are per instance and shared
 * across attempts; cancel() stops the task and removes queued resends.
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

/**
 * 提交资料报告请求
 */
public class SubmitNameRequest {

	private final static String TAG = SubmitNameRequest.class.getSimpleName();
	/**
	 * Sent as the action and compared with the reply's action to accept success.
	 */
	private final static String ACTION = "set_submitname_report";

	private String submitId;
	private String userInfo;
	private String phoneInfo;
	private String url;

	private SuccessListener successListener;
	private ErrorListener errorListener;
	private SendTask task;

	/**
	 * Uses the Looper of the constructing thread; resends run there.
	 */
	private Handler handler;

	/**
	 * Counts handled replies over the instance's whole life.
	 */
	public int retryCount;

	/**
	 * Each retry calls send(), which creates a new task, because an AsyncTask cannot run twice.
	 */
	Runnable resendRunnable = new Runnable()
	{
		public void run()
		{
			//重发
			Log.i(TAG, "resend msg...");
			send();
		}
	};

	public SubmitNameRequest(String submitId, String userInfo, String phoneInfo, String url) {
		this.submitId = submitId;
		this.userInfo = userInfo;
		this.phoneInfo = phoneInfo;
		this.url = url;

		handler = new Handler(); //创建Handler
	}

	public void setSuccessListener(SuccessListener successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Offline, the error listener gets "noNetwork" and nothing is retried.
	 */
	public void send() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new SendTask();
			task.execute();
		} else {
			if (errorListener != null) {
				//错误回调用 软应用
				SoftReference<ErrorListener> softRefLis = new SoftReference<ErrorListener>(errorListener);
				softRefLis.get().onError("noNetwork");
			}
		}
	}

	/**
	 * Clears queued resends as well as stopping the task.
	 */
	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}

		if(handler!=null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	class SendTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... args) {
			return buildRequest(args);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String buildRequest(Void... args) {
			return buildReportRequest(submitId, userInfo, phoneInfo, url);
		}

		/**
		 * On a fresh instance, up to five transient replies are reposted; the sixth ends with
		 * "sendError".
		 */
		protected void handleResult(String result) {
			super.onPostExecute(result);
			retryCount++;
			if (!TextUtils.isEmpty(result)) {
				int code = JsonHelper.getNestedInt(result, "return", "code");
				Logger.log(TAG, "code=" + String.valueOf(code));

				// Code -1, host lookup failure, MySQL text or no "action" text all count as
				// transient, including the local error marker.
				boolean needResend = code == -1
						|| result.equals("No address associated with hostname") || result.contains("MySQL")
						|| !result.contains("action") || result.contains("Send Message Error!");
				//如果重试超过5次，提醒用户发送没有成功
				if (5 < retryCount && needResend) {
					Logger.log(TAG, "重发失败.......提示用户信息发送失败");
					if (errorListener != null) {
						if(handler != null) {
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}

						//错误回调用 软应用
						SoftReference<ErrorListener> softRefLis = new SoftReference<ErrorListener>(errorListener);
						softRefLis.get().onError("sendError");
					}
					return;
				} else if (code == -1) {
					//重发
					handler.postDelayed(resendRunnable, 1000);
					return;
				} else if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
					//重发
					handler.postDelayed(resendRunnable, 1000);
					return;
				} else if (!result.contains("action")) {
					//重发
					handler.postDelayed(resendRunnable, 1000);
					return;
				} else if (result.contains("Send Message Error!")) {
					//重发
					handler.postDelayed(resendRunnable, 1000);
					return;
				}
			}

			String action = JsonHelper.getStringField(result, "action");
			String returnStr = JsonHelper.getStringField(result, "return");
			Logger.log(TAG, "return=" + returnStr);
			// Success needs the echoed action and a "200" return code; only the return object text
			// reaches onSuccess.
			if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnStr, "code"))) {
				if (successListener != null) {
					if(handler != null) {
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}

					//成功回调用 软应用
					SoftReference<SuccessListener> softRefSuss = new SoftReference<SuccessListener>(successListener);
					softRefSuss.get().onSuccess(returnStr);
				}
			} else {
				// Other final replies go to the error listener with the return string, without
				// retry.
				if (errorListener != null) {
					if(handler != null) {
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}

					//错误回调用 软应用
					SoftReference<ErrorListener> softRefLis = new SoftReference<ErrorListener>(errorListener);
					softRefLis.get().onError(returnStr);
				}
			}

		}

	}

	/**
	 * Sends {"action": ACTION, "lorlario": {...}} synchronously; an exception becomes "Send
	 * Message Error!" so the send is retried.
	 */
	private String buildReportRequest(String submitId, String userInfo, String phoneInfo, String url) {

		JSONObject json = new JSONObject();

		String response = null;
		try {

			// submit_id is the only field specific to this request; the rest is the info pair and
			// its key.
			json.put("submit_id", submitId);
			json.put("user_info", userInfo);
			json.put("phone_info", phoneInfo);
			json.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));
			JSONObject params = new JSONObject();
			params.put("action", ACTION);
			params.put("lorlario", json);
			Logger.log(TAG, ACTION + " String=" + params.toString());
			Logger.log(TAG, ACTION + " url=" + url);

			response = ProtocolUtil.requestAndDecode(params.toString(), url);


		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, ACTION + " msg Exception " + e.getMessage());
			response = "Send Message Error!";
		}
		return response;
	}

	/**
	 * Receives the return object text on success.
	 */
	public interface SuccessListener {
		void onSuccess(String response);
	}

	/**
	 * Receives "noNetwork", "sendError", or the server's return string.
	 */
	public interface ErrorListener {
		void onError(String errorCode);
	}

}

/*
 * Asks the server for version information for one platform through ApiClient on a background
 * AsyncTask and passes the raw reply to optional success or error listeners on the main thread.
 * fetch checks connectivity and starts a new task. handleResponse posts resendTask one second
 * later while the reply contains "SEND_MSG_ERROR"; after five resends it reports "sendError"
 * instead. Other replies succeed only when their "return" object has code "200".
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

public class VersionFetcher {
	/**
	 * Passed as the sign key argument of every getVersion call.
	 */
	private static final String signKey = "YOUR_SIGN_KEY";
	private String logTag = "GetVersionAsync";
	private String platform;
	/**
	 * Counts each response this instance handles. The sixth SEND_MSG_ERROR in a row makes it 6 >
	 * 5, so that reply is reported instead of resent.
	 */
	private int retryCount = 0;
	Runnable resendTask = new Runnable(){
	@Override
	public void run() {
	LogUtils.info("resend msg...");
	fetch();
	// When offline, fetch only toasts, so the retry also reports "sendError" to the error
	// listener.
	if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
		errorListener.onError("sendError");
	}
	}};
	private Handler handler;
	private VersionSuccessListener successListener;
	private VersionErrorListener errorListener;
	private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
	private String userId;
	private String teamId;
	private String deviceId;
	private VersionTask fetchTask;
	private String extraParam;

	public VersionFetcher(String userId, String teamId, String deviceId,String platform) {
		this.userId = userId;
		this.teamId = teamId;
		this.deviceId = deviceId;
		this.platform = platform;
		// Bound to the constructing thread's looper; the delayed resends run on that thread.
		handler	= new Handler();
	}

	public void setSuccessListener(VersionSuccessListener successListener) {
		this.successListener = successListener;
	}


	public void setErrorListener(VersionErrorListener errorListener) {
		this.errorListener = errorListener;
	}


	public void fetch() {
			if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
				fetchTask = new VersionTask();
				fetchTask.execute();
			}else {
				ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
			}
	}

	public void cancel() {
		if (fetchTask != null) {
			fetchTask.cancel(true);
		}
	}

	public interface VersionSuccessListener {
		void onSuccess(String jsonString);
	}


	public interface VersionErrorListener {
		void onError(String error);
	}

	class VersionTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(String response) {
			handleResponse(response);
		}

		protected String request(Void... params) {

			return baiduPush.getVersion(userId,teamId,deviceId,signKey,platform);
		}

		protected void handleResponse(String result) {
			super.onPostExecute(result);
			LogUtils.info(" GetVersionAsync result:"+result);
			retryCount++;
			if (!TextUtils.isEmpty(result)&&result.contains("SEND_MSG_ERROR")) {
				if (retryCount > 5) {
					Logger.debug(logTag, "重发失败......提示用户信息发送失败");
					if (errorListener != null) {
						errorListener.onError("sendError");
					}
				}else{
					handler.postDelayed(resendTask,1000);///重新发送
				}
			} else {
				String returnStr = JsonHelper.getString2(result,"return");
				String code = JsonHelper.getString2(returnStr, "code");
				Logger.debug(logTag, "return="+ JsonHelper.getString2(result, "return"));
				Logger.debug(logTag, "code="+code);
				// The success listener receives the whole reply, not just its "return" part. An
				// empty or missing code goes to the error listener with the full reply.
				if (!TextUtils.isEmpty(code) && code.equals("200")) {
					if (successListener != null) {
						successListener.onSuccess(result);
					}
				}else{
					if (result != null && result.contains("SEND_MSG_ERROR")) {

					}else {
						if (errorListener != null) {
							errorListener.onError(result);
						}
					}
				}

			}
		}
	}
}

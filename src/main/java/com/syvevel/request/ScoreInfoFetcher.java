/*
 * Fetches the user's score information through ApiClient on a background AsyncTask and hands the
 * raw reply to optional success or error listeners on the main thread. fetch checks connectivity
 * and starts a new task. handleResponse posts resendTask one second later while the reply contains
 * "SEND_MSG_ERROR", and reports "sendError" once retryCount passes five. Any other reply counts as
 * success only when its "return" object has code "200".
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class ScoreInfoFetcher {
	private String logTag = "GetUserScoreInfoAsynck";
	/**
	 * Counts every response this instance handles. The sixth consecutive SEND_MSG_ERROR reply (6 >
	 * 5) is reported rather than resent.
	 */
	private int retryCount = 0;

	Runnable resendTask = new Runnable(){
	@Override
	public void run() {
	LogUtils.info("resend msg...");
	// If the device has gone offline, this retry only shows a toast and no listener is called.
	fetch();
	}};
	private Handler handler;
	private ScoreSuccessListener successListener;
	private ScoreErrorListener errorListener;
	private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
	private String userId;
	private String teamId;
	private String sessionKey;
	private String deviceId;
	private ScoreInfoTask fetchTask;

	public ScoreInfoFetcher(String userId, String teamId, String sessionKey,String deviceId) {
		this.userId = userId;
		this.teamId = teamId;
		this.sessionKey = sessionKey;
		this.deviceId = deviceId;
		handler	= new Handler();
	}


	public void setSuccessListener(ScoreSuccessListener successListener) {
		this.successListener = successListener;
	}


	public void setErrorListener(ScoreErrorListener errorListener) {
		this.errorListener = errorListener;
	}


	public void fetch() {
			if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
				// A fresh task is made on each call because an AsyncTask runs only once.
				fetchTask = new ScoreInfoTask();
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

	public interface ScoreSuccessListener {
		void onSuccess(String jsonString);
	}


	public interface ScoreErrorListener {
		void onError(String error);
	}

	class ScoreInfoTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(String response) {
			handleResponse(response);
		}

		protected String request(Void... params) {
			String resultKey = "YOUR_SIGN_KEY";
			return baiduPush.getUserScore(userId,teamId,sessionKey,resultKey,deviceId);

		}

		protected void handleResponse(String result) {
			super.onPostExecute(result);
			LogUtils.info(" GetSigninInfosAsynck result:"+result);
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
				Log.e(logTag, "code="+code);
				// There is no action check here, and the success listener gets the whole reply
				// rather than its "return" part. A reply with an empty or missing code falls
				// through to the error path.
				if (!TextUtils.isEmpty(code)&&code.equals("200")) {
					if (successListener != null) {
						successListener.onSuccess(result);
					}
				}else{
					if(result != null && result.contains("SEND_MSG_ERROR")){
						handler.postDelayed(resendTask,100);
					}else{
						if (errorListener != null) {
							errorListener.onError(result);
						}
					}
				}

			}
		}
	}
}

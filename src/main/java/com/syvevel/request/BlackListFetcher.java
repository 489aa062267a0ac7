/*
 * Fetches the user's black list through the API client on an AsyncTask and reports the outcome
 * through two optional listeners. fetch checks connectivity first and only shows a toast when
 * offline. Otherwise the task runs the request in the background, and handleResult runs on the
 * main thread to choose between success, error and a delayed retry. A response containing
 * "SEND_MSG_ERROR" is retried by posting retryRunnable, which calls fetch again, so all retries
 * share retryCount and the handler created in the constructor. The constructor must run on a
 * thread with a Looper, because new Handler() binds to it.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.log.Logger;

public class BlackListFetcher {
	private String logTag = "IMYJBGetBlackListAsynckTask";
	private ApiClient pushService;

	private String userId;
	private String userInfo;
	private String phoneInfo;
	private String sessionKey;

	private BlackListTask task;
	/**
	 * Never reset, so it counts every handled response of this instance, including responses from
	 * later fetch calls.
	 */
	private int retryCount = 0;
	private Handler handler;
	private BlackListSuccessListener successListener;
	private BlackListErrorListener errorListener;

	public BlackListFetcher(String userId, String userInfo, String phoneInfo,
							String sessionKey) {
		this.userId = userId;
		this.userInfo = userInfo;
		this.phoneInfo = phoneInfo;
		this.sessionKey = sessionKey;
		this.pushService = YjbApplication.getInstance().getBaiduPush();
		handler = new Handler();
	}

	/**
	 * Posted by handleResult after a transport error; it runs on the handler's thread and starts a
	 * brand-new task.
	 */
	Runnable retryRunnable = new Runnable() {

		@Override
		public void run() {
			LogUtils.info("resend msg...");
			fetch();
		}
	};

	public void setSuccessListener(BlackListSuccessListener successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(BlackListErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void fetch() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new BlackListTask();
			task.execute();
		} else {
			ToastUtils.showLongToast(YjbApplication.getInstance(),
					R.string.net_error_tip);
		}
	}

	/**
	 * Interrupts only the latest task; a retry already posted on the handler is not removed here.
	 */
	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}
	}

	class BlackListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestBlackList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String requestBlackList(Void... params) {
			String resultStr = pushService.getBlackList(userId, userInfo,
					phoneInfo, sessionKey);
			return resultStr;
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			LogUtils.info(" IMYJBGetBlackListAsynckTask result:" + result);
			// Incremented before the check. The first response makes it 1, so errors are retried
			// while it is at most 5, and the sixth consecutive "SEND_MSG_ERROR" result reports
			// "sendError" instead.
			retryCount++;
			if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
				if (retryCount > 5) {
					Logger.log(logTag, "重发失败......提示用户信息发送失败");
					if (errorListener != null) {
						errorListener.onError("sendError");
					}
				} else {
					handler.postDelayed(retryRunnable, 1000);
				}
			} else {
				// The "return" object is what either listener receives. The call counts as success
				// only when "action" is "pull_black" and the "code" inside "return" is "200".
				String action = JsonHelper.getString2(result, "action");
				String retrunStr = JsonHelper.getString2(result, "return");
				String return2 = JsonHelper.getString2(retrunStr, "code");
				Logger.log(logTag, "return=" + retrunStr);
				Logger.log(logTag, "return2=" + return2);
				if (!TextUtils.isEmpty(action) && action.equals("pull_black")
						&& return2.equals("200")) {
					if (successListener != null) {
						successListener.onSuccess(retrunStr);
					}
				} else {
					if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
						handler.postDelayed(retryRunnable, 100);
					} else {
						if (errorListener != null) {
							errorListener.onError(retrunStr);
						}
					}
				}
			}
		}
	}

	public interface BlackListSuccessListener {
		public void onSuccess(String retrunStr);
	}

	public interface BlackListErrorListener {
		public void onError(String message);
	}
}

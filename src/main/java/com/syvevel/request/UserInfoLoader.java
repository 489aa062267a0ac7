/*
 * Fetches user data through ApiClient.getUserData with six request arguments on an AsyncTask and
 * delivers the reply to a result or error callback. startLoad checks connectivity and runs a
 * UserInfoTask. Its handleResult retries through retryHandler and retryRunnable when the reply
 * contains SEND_MSG_ERROR. Before a final callback fires, retryHandler is cleared and set to null,
 * so this loader posts no later retries.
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

import java.lang.ref.SoftReference;

/**
 * 获取个人信息
 */
public class UserInfoLoader {

	private String logTag = "IMYJBGetUserInfoAsynck";
	/**
	 * Public and never reset; incremented once per handled reply, so the retry limit applies
	 * across the loader's whole life.
	 */
	public int retryCount;
	private ApiClient pushService;
	private UserInfoErrorCallback errorCallback;
	private UserInfoResultCallback resultCallback;
	private String requestArg1 = null;
	private String requestArg2 = null;
	private String requestArg3 = null;
	private String requestArg4 = null;
	private String requestArg5 = null;
	private String requestArg6 = null;
	private Handler retryHandler = null;
	private UserInfoTask task;

	public void setResultCallback(UserInfoResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	public void setErrorCallback(UserInfoErrorCallback errorCallback) {
		this.errorCallback = errorCallback;
	}

	public UserInfoLoader(String appKey, String iv, String iv2, String iv3, String iv4, String sg) {
		this.requestArg1 = appKey;
		this.requestArg2 = iv;
		this.requestArg3 = iv2;
		this.requestArg4 = iv3;
		this.requestArg5 = iv4;
		this.requestArg6 = sg;
		pushService = YjbApplication.getInstance().getBaiduPush();
		// Bound to the Looper of the constructing thread; retries and the callbacks that follow
		// them run on that thread.
		retryHandler = new Handler();
	}

	public void startLoad() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new UserInfoTask();
			task.execute();
		} else {
			ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
		}
	}

	/**
	 * Also removes a pending retry, so no new task starts after this call; once a final callback
	 * has nulled retryHandler, nothing is pending.
	 */
	public void cancelLoad() {
		if (task != null) {
			task.cancel(true);
		}
		if (retryHandler != null) {
			retryHandler.removeCallbacks(retryRunnable);
		}
	}

	class UserInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestUserInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String requestUserInfo(Void... params) {
			return pushService.getUserData(requestArg1, requestArg2, requestArg3, requestArg4, requestArg5, requestArg6);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			LogUtils.info(" im_setUserInfo result:" + result);
			retryCount++;
			// SEND_MSG_ERROR replies 1 to 5 each post a retry after one second; the sixth
			// (retryCount 6) reports "sendError".
			if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
				if (retryCount > 5) {
					Logger.log(logTag, "重发失败......提示用户信息发送失败");
					if (errorCallback != null) {
						// The handler is cleared only when a callback is set; with no
						// errorCallback it stays, and nothing is reported.
						if (retryHandler!=null) {
							retryHandler.removeCallbacksAndMessages(null);
							retryHandler = null;
						}
						// The errorCallback field still holds the callback strongly, so get()
						// returns it here.
						SoftReference<UserInfoErrorCallback> userInfoErrorCallback = new SoftReference<UserInfoErrorCallback>(errorCallback);
						userInfoErrorCallback.get().onError("sendError");
					}
				} else {
					// After a final callback has nulled retryHandler, error replies are dropped
					// without a retry.
					if (retryHandler!=null)
						retryHandler.postDelayed(retryRunnable, 1000);
				}
			} else {
				String action = JsonHelper.getJsonValue(result, "action");
				String a2 = JsonHelper.getJsonValue(result, "return");
				String a3 = JsonHelper.getJsonValue(a2, "code");
				Logger.log(logTag, "return=" + a2);
				Logger.log(logTag, "return2=" + a3);
				// Success requires action "get_user_data" and code "200" inside the return object;
				// the return JSON string is passed on.
				if (!TextUtils.isEmpty(action) && action.equals("get_user_data") && a3.equals("200")) {//发送成功
					if (resultCallback != null) {
						if (retryHandler!=null) {
							retryHandler.removeCallbacksAndMessages(null);
							retryHandler = null;
						}
						SoftReference<UserInfoResultCallback> userInfoResultCallback = new SoftReference<UserInfoResultCallback>(resultCallback);
						userInfoResultCallback.get().onResult(a2);
					}
				} else {
					if (errorCallback != null) {
						if (retryHandler!=null) {
							retryHandler.removeCallbacksAndMessages(null);
							retryHandler = null;
						}
						SoftReference<UserInfoErrorCallback> userInfoErrorCallback = new SoftReference<UserInfoErrorCallback>(errorCallback);
						userInfoErrorCallback.get().onError(a2);
					}
				}
			}
		}
	}

	Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtils.info("resend msg...");
			startLoad();
			// When offline, startLoad only shows a toast, so the retry also reports "sendError" to
			// the error callback.
			if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorCallback != null) {
				errorCallback.onError("sendError");
			}
		}
	};


	public interface UserInfoErrorCallback {
		public void onError(String msg);
	}

	public interface UserInfoResultCallback {
		public void onResult(String msg);
	}
}

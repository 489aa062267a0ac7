/*
 * Fetches the city list through the API client's getCityList2 on an AsyncTask and passes the
 * result to optional success and error listeners. fetch starts a new task when the network is
 * available and shows a toast otherwise. handleResult runs on the main thread and either reports
 * the "return" object or, for a transport error, schedules retryRunnable, which simply calls fetch
 * again. Retries reuse retryCount and the Handler made in the constructor, so the constructor
 * needs a thread with a Looper.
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

public class CityListFetcher {
	private String logTag = "IMYJBGetCityListAsynckTask";
	private ApiClient pushService;

	private String userId;
	private String userInfo;
	private String phoneInfo;
	private String sessionKey;

	private CityListTask task;
	/**
	 * Shared by every attempt of this instance and never reset, so it also keeps counting across
	 * separate fetch calls.
	 */
	private int retryCount = 0;
	private Handler handler;
	private CityListSuccessListener successListener;
	private CityListErrorListener errorListener;

	public CityListFetcher(String userId, String userInfo, String phoneInfo,
						   String sessionKey) {
		this.userId = userId;
		this.userInfo = userInfo;
		this.phoneInfo = phoneInfo;
		this.sessionKey = sessionKey;
		this.pushService = YjbApplication.getInstance().getBaiduPush();
		handler = new Handler();
	}

	/**
	 * Reposts the request after a delay; each run creates a fresh CityListTask through fetch.
	 */
	Runnable retryRunnable = new Runnable() {

		@Override
		public void run() {
			LogUtils.info("resend msg...");
			fetch();
		}
	};

	public void setSuccessListener(CityListSuccessListener successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(CityListErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void fetch() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new CityListTask();
			task.execute();
		} else {
			ToastUtils.showLongToast(YjbApplication.getInstance(),
					R.string.net_error_tip);
		}
	}

	/**
	 * Affects only the most recent task; any retry already queued on the handler still fires.
	 */
	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}
	}

	class CityListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestCityList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String requestCityList(Void... params) {
			String resultStr = pushService.getCityList2(userId, userInfo,
					phoneInfo, sessionKey);
			return resultStr;
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			LogUtils.info(" IMYJBGetCityListAsynckTask result:" + result);
			// Counted before the check. For example, the first error makes it 1 and is retried
			// after 1000 ms; the sixth consecutive "SEND_MSG_ERROR" response makes it 6, exceeds 5
			// and calls onError("sendError").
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
				String action = JsonHelper.getString2(result, "action");
				String retrunStr = JsonHelper.getString2(result, "return");
				String return2 = JsonHelper.getString2(retrunStr, "code");
				Logger.log(logTag, "return=" + retrunStr);
				Logger.log(logTag, "return2=" + return2);
				// Success requires "action" equal to "get_city_list" and the "code" inside
				// "return" equal to "200"; in both outcomes the listener gets that "return"
				// object.
				if (!TextUtils.isEmpty(action) && action.equals("get_city_list")
						&& return2.equals("200")) {
					if (successListener != null) {
						successListener.onSuccess(retrunStr);
					}
				} else {
					if (result != null && result.contains("SEND_MSG_ERROR")) {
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

	public interface CityListSuccessListener {
		public void onSuccess(String retrunStr);
	}

	public interface CityListErrorListener {
		public void onError(String message);
	}
}

/*
 * Fetches account information through the shared ApiClient on a background AsyncTask and reports
 * back on the thread that built the request. The caller sets the callbacks and then calls start.
 * The reply is parsed in onPostExecute. Its embedded "return" object goes to the success or the
 * error callback. If the raw reply mentions SEND_MSG_ERROR, the whole request is started again
 * after 100 ms. cancel affects only the task created by the latest start.
 */
package com.daltatix.four.manage.deal;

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

public class AccountInfoRequest {
	private String TAG = "GetAccontInfoAsynckTask";
	private AccountInfoTask task;
	private String token, uid,appId,deviceId;
	private Handler handler;
	private SuccessCallback successListener;
	private ErrorCallback errorListener;
	private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

	public AccountInfoRequest(String token, String uid,String appId, String deviceId) {
		this.token = token;
		this.uid = uid;
		this.appId = appId;
		this.deviceId = deviceId;
		// Handler() binds to the constructing thread's Looper, so build this object on a thread
		// that has one, normally the main thread. Retries are posted there.
		handler = new Handler();
	}

	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Retrying calls start again, so each retry re-checks the network and replaces task with a
	 * fresh AsyncTask.
	 */
	Runnable resendTask = new Runnable() {

		@Override
		public void run() {
			LogUtils.info("resend msg...");
			AccountInfoRequest.this.start();
		}
	};

	/**
	 * With no network, only a toast is shown. Neither callback fires.
	 */
	public void start() {
		if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			ToastUtils.showLongToast(YjbApplication.getInstance(),
					R.string.net_error_tip);
			return;
		}
		task = new AccountInfoTask();
		task.execute();
	}

	/**
	 * A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a task cancelled before
	 * it finishes delivers no callback.
	 */
	public void cancel() {
		if (null != task) {
			task.cancel(true);
		}
	}

	class AccountInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			return doRequest(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String doRequest(Void... arg0) {
			return baiduPush.getAcctInfo(token, uid, appId, deviceId);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			LogUtils.info(" GetAccontInfoAsynckTask result:" + result);
			String action = JsonHelper.getString2(result, "action");
			String reslut1 = JsonHelper.getString2(result, "return");
			String reslut2 = JsonHelper.getString2(reslut1, "code");
			Logger.debug(TAG, "return=" + reslut1);
			Logger.debug(TAG, "return2=" + reslut2);
			// Success needs both the action get_acct_info and code "200" inside the return object.
			// The success callback gets that whole return object as a JSON string, and SellYJB
			// reads data.mkgd from it. Any other reply, including a missing action, takes the
			// retry-or-error branch.
			if (!TextUtils.isEmpty(action)
					&& action.equals("get_acct_info")
					&& reslut2.equals("200")) {
				if (null != successListener) {
					successListener.onSuccess(reslut1);
				}
			} else {
				if (result != null && result.contains("SEND_MSG_ERROR")) {
					// 再次请求
					handler.postDelayed(resendTask, 100);
				} else {
					if (null != errorListener) {
						errorListener.onError(reslut1);
					}
				}
			}
		}

	}

	interface SuccessCallback {
		void onSuccess(String result);
	}

	interface ErrorCallback {
		void onError(String result);
	}

}

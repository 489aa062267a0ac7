/*
 * Requests fee information through the shared ApiClient on a background AsyncTask, using only a
 * token, uid and appId. The reply is parsed on the constructing thread. When the action is
 * get_fee_info and the return code is "200", the whole return object goes to the success callback,
 * and SellYJB reads data.sale_fee from it. A raw reply containing SEND_MSG_ERROR restarts the
 * request after 100 ms. Other replies give the return object to the error callback.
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

public class FeeInfoRequest {
	private String TAG = "GetFeeInfoAsynckTask";
	private FeeInfoTask task;
	private String token, uid,appId;
	private Handler handler;
	private SuccessCallback successListener;
	private ErrorCallback errorListener;
	private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

	public FeeInfoRequest(String token, String uid, String appId) {
		this.token = token;
		this.uid = uid;
		this.appId = appId;
		// The Handler binds to the current thread's Looper, so create this request on a Looper
		// thread such as the main thread.
		handler = new Handler();
	}

	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Runs start again, which re-checks the network and builds a new task.
	 */
	Runnable resendTask = new Runnable() {

		@Override
		public void run() {
			LogUtils.info("resend msg...");
			FeeInfoRequest.this.start();
		}
	};

	/**
	 * If the network is down, the user sees a toast and no callback is made.
	 */
	public void start() {
		if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			ToastUtils.showLongToast(YjbApplication.getInstance(),
					R.string.net_error_tip);
			return;
		}
		task = new FeeInfoTask();
		task.execute();
	}

	/**
	 * A cancelled task skips onPostExecute, so neither callback is called for it.
	 */
	public void cancel() {
		if (null != task) {
			task.cancel(true);
		}
	}

	class FeeInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			return doRequest(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String doRequest(Void... arg0) {
			return baiduPush.getFeeInfo(token, uid, appId);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			LogUtils.info(" getBuyYJBFee result:" + result);
			String action = JsonHelper.getString2(result, "action");
			String reslut1 = JsonHelper.getString2(result, "return");
			String reslut2 = JsonHelper.getString2(reslut1, "code");
			Logger.debug(TAG, "return=" + reslut1);
			Logger.debug(TAG, "return2=" + reslut2);
			// Both checks must pass. For example, action "get_fee_info" with return code "200"
			// succeeds, while the same code under another action is treated as a failure.
			if (!TextUtils.isEmpty(action)
					&& action.equals("get_fee_info")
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

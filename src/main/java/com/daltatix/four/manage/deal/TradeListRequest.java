/*
 * Fetches a trade list through the shared ApiClient on a background AsyncTask and reports on the
 * constructing thread's Handler. Only the return code "200" decides success, and the action is not
 * examined. The callback receives the nested data.trade_list value. Replies containing
 * SEND_MSG_ERROR restart the request after 100 ms, and every other reply hands the return object
 * to the error callback.
 */
package com.daltatix.four.manage.deal;

import android.os.AsyncTask;
import android.os.Handler;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class TradeListRequest {
	private String TAG = "GetTradeListAsynck";
	private TradeListTask task;
	private String token, uid,appId,deviceId;
	private Handler handler;
	private SuccessCallback successListener;
	private ErrorCallback errorListener;
	private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

	public TradeListRequest(String token, String uid, String appId, String deviceId) {
		this.token = token;
		this.uid = uid;
		this.appId = appId;
		this.deviceId = deviceId;
		// The Handler needs a Looper on the constructing thread. Build the request there,
		// typically on the main thread, because retries are posted to it.
		handler = new Handler();
	}

	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Calls start again, so the network is re-checked and task is replaced by a new one.
	 */
	Runnable resendTask = new Runnable() {

		@Override
		public void run() {
			LogUtils.info("resend msg...");
			TradeListRequest.this.start();
		}
	};

	/**
	 * With no network, a toast appears and no callback runs.
	 */
	public void start() {
		if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			ToastUtils.showLongToast(YjbApplication.getInstance(),
					R.string.net_error_tip);
			return;
		}
		task = new TradeListTask();
		task.execute();
	}

	/**
	 * A task cancelled before it completes skips onPostExecute, so it gives no callback.
	 */
	public void cancel() {
		if (null != task) {
			task.cancel(true);
		}
	}

	class TradeListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			return doRequest(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String doRequest(Void... arg0) {
			return baiduPush.getTradeList(token, uid, appId, deviceId);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			LogUtils.info(" getTradeList result:" + result);
			String action = JsonHelper.getString2(result, "action");
			String reslut1 = JsonHelper.getString2(result, "return");
			String reslut2 = JsonHelper.getString2(reslut1, "code");
			Logger.debug(TAG, "return=" + reslut1);
			Logger.debug(TAG, "return2=" + reslut2);
			// The list sits at return → data → trade_list. For example,
			// {"return":{"code":"200","data":{"trade_list":[...]}}} passes the trade_list array
			// text to onSuccess. The extraction is skipped when no success listener is set.
			if (reslut2.equals("200")) {
				if (null != successListener) {
					String data = JsonHelper.getString2(reslut1, "data");
					String trade_list= JsonHelper.getString2(data, "trade_list");
					successListener.onSuccess(trade_list);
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

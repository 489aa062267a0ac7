/*
 * Loads a buy list through the shared ApiClient on a background AsyncTask and delivers it on the
 * constructing thread's Handler. Unlike the account and fee requests, success depends only on the
 * return object's code being "200", and the action is not checked. On success, the callback gets
 * the nested data.buy_list value rather than the whole return object. Replies containing
 * SEND_MSG_ERROR restart the request after 100 ms, and other failures pass the return object to
 * the error callback.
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

public class BuyListRequest {
	private String TAG = "GetBuyListAsynckTask";
	private BuyListTask task;
	private String token, uid,appId,deviceId;
	private Handler handler;
	private SuccessCallback successListener;
	private ErrorCallback errorListener;
	private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

	public BuyListRequest(String token, String uid,String appId, String deviceId) {
		this.token = token;
		this.uid = uid;
		this.appId = appId;
		this.deviceId = deviceId;
		// The Handler needs a Looper on the constructing thread, usually the main thread. That is
		// where resends are posted.
		handler = new Handler();
	}

	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Retrying re-enters start, so the network check repeats and a new task replaces the old one.
	 */
	Runnable resendTask = new Runnable() {

		@Override
		public void run() {
			LogUtils.info("resend msg...");
			BuyListRequest.this.start();
		}
	};

	/**
	 * Offline, this only shows a toast, and no callback runs.
	 */
	public void start() {
		if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			ToastUtils.showLongToast(YjbApplication.getInstance(),
					R.string.net_error_tip);
			return;
		}
		task = new BuyListTask();
		task.execute();
	}

	/**
	 * After cancel, AsyncTask skips onPostExecute, so that task reports nothing.
	 */
	public void cancel() {
		if (null != task) {
			task.cancel(true);
		}
	}

	class BuyListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			return doRequest(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String doRequest(Void... arg0) {
			return baiduPush.getBuyList(token, uid, appId, deviceId);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			LogUtils.info(" getBuyList result:" + result);
			String action = JsonHelper.getString2(result, "action");
			String reslut1 = JsonHelper.getString2(result, "return");
			String reslut2 = JsonHelper.getString2(reslut1, "code");
			Logger.debug(TAG, "return=" + reslut1);
			Logger.debug(TAG, "return2=" + reslut2);
			// The JSON is unwrapped in two steps: return → data → buy_list. For example,
			// {"return":{"code":"200","data":{"buy_list":[...]}}} hands the buy_list array text to
			// onSuccess. The unwrapping is skipped when no success listener is set.
			if (reslut2.equals("200")) {
				if (null != successListener) {
					String data = JsonHelper.getString2(reslut1, "data");
					String buy_list= JsonHelper.getString2(data, "buy_list");
					successListener.onSuccess(buy_list);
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

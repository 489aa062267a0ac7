/*
 * Loads a sale list through the shared ApiClient on a background AsyncTask and reports the result
 * on the constructing thread. Success requires only the return code "200", and the action name is
 * ignored. The callback then gets the nested data.sale_list value. A raw reply mentioning
 * SEND_MSG_ERROR triggers start again after 100 ms, and any other reply passes the return object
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

public class SaleListRequest {
	private String TAG = "GetSaleListAsynckTask";
	private SaleListTask task;
	private String token, uid,appId,deviceId;
	private Handler handler;
	private SuccessCallback successListener;
	private ErrorCallback errorListener;
	private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

	public SaleListRequest(String token, String uid,String appId, String deviceId) {
		this.token = token;
		this.uid = uid;
		this.appId = appId;
		this.deviceId = deviceId;
		// The Handler uses the constructing thread's Looper. Build the request on a thread that
		// has one, since retries are posted there.
		handler = new Handler();
	}

	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Retrying calls start, so the network check runs again and task is replaced.
	 */
	Runnable resendTask = new Runnable() {

		@Override
		public void run() {
			LogUtils.info("resend msg...");
			SaleListRequest.this.start();
		}
	};

	/**
	 * Without a network, a toast is shown and the request stops without a callback.
	 */
	public void start() {
		if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			ToastUtils.showLongToast(YjbApplication.getInstance(),
					R.string.net_error_tip);
			return;
		}
		task = new SaleListTask();
		task.execute();
	}

	/**
	 * Once cancelled, the task runs onCancelled in place of onPostExecute, so it delivers no
	 * callback.
	 */
	public void cancel() {
		if (null != task) {
			task.cancel(true);
		}
	}

	class SaleListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			return doRequest(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String doRequest(Void... arg0) {
			return baiduPush.getSaleList(token, uid, appId, deviceId);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			LogUtils.info(" getGetSaleList result:" + result);
			String action = JsonHelper.getString2(result, "action");
			String reslut1 = JsonHelper.getString2(result, "return");
			String reslut2 = JsonHelper.getString2(reslut1, "code");
			Logger.debug(TAG, "return=" + reslut1);
			Logger.debug(TAG, "return2=" + reslut2);
			// The list is reached through return → data → sale_list. For example,
			// {"return":{"code":"200","data":{"sale_list":[...]}}} delivers the sale_list array
			// text. Nothing is extracted when the success listener is null.
			if (reslut2.equals("200")) {
				if (null != successListener) {
					String data = JsonHelper.getString2(reslut1,"data");
					String sale_list = JsonHelper.getString2(data, "sale_list");
					successListener.onSuccess(sale_list);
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

/*
 * Runs one request through the application's ApiClient on an AsyncTask and reports the reply to a
 * callback. start checks connectivity and shows a toast instead when offline. The background step
 * calls getPush with the four stored parameters, and the UI-thread step inspects the reply. A
 * reply containing "return" goes to the callback, one containing "SEND_MSG_ERROR" schedules start
 * again a second later, and anything else, including null, ends with no action.
 */
package com.syvevel.im.utils;

import android.os.AsyncTask;
import android.os.Handler;

import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;

public class SystemTaskRunner {
	private String tag = "GetSystemTask";
	
	/**
	 * Created in the constructor, so retries are posted to the looper of the thread that built the
	 * runner.
	 */
	private Handler handler;
	
	private SystemTask task;
	
	private String pushParam1;
	private String pushParam2;
	private String pushParam3;
	private String pushParam4;
	
	private ResultCallback callback;
	
	/**
	 * Taken from the application singleton when the runner is created.
	 */
	private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
	    
	public interface ResultCallback {
		/**
		 * 返回请求上报结果
		 * @param retMsg
		 */
		void onResult(String retMsg);
	}
	
	public SystemTaskRunner(String pushParam1,String pushParam2,String pushParam3,String pushParam4) {
		this.pushParam1 = pushParam1;
		this.pushParam2 = pushParam2;
		this.pushParam3 = pushParam3;
		this.pushParam4 = pushParam4;
		handler = new Handler();
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	public void start() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new SystemTask();
			task.execute();
		} else {
			ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
		}
	}

	/**
	 * Cancels only the latest task; a retry already posted on the handler still runs and starts a
	 * new one.
	 */
	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}
	}
	
	class SystemTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			return runRequest(voids);
		}

		@Override
		protected void onPostExecute(String response) {
			handleResult(response);
		}

		///业务逻辑
		protected String runRequest(Void... voids) {	
			String responseString =  pushService.getPush(pushParam1,pushParam2,pushParam3,pushParam4);
			return responseString;
		}

		protected void handleResult(String response) {
			// "return" is tested first, so a reply containing both markers counts as finished.
			super.onPostExecute(response);

			///根据返回内容判断结果
			if (response != null && response.contains("return")) {//push任务执行完毕
				///返回结果给调用方
				if (null != callback) {
					callback.onResult(response);
				}
			} else if (response != null && response.contains("SEND_MSG_ERROR")) {//执行异常，重新执行
				// Retries repeat each second for as long as the error marker comes back, and each
				// retry repeats the connectivity check.
				handler.postDelayed(retryRunnable, 1000);
			}
		}
	}

	Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			start();
		}
	};
}

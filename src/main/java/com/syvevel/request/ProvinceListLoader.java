/*
 * Fetches the region list from ApiClient.getProvinceList on an AsyncTask and hands the reply to
 * the registered result or error callback. startLoad checks connectivity and starts a
 * ProvinceListTask. Its onPostExecute passes the reply to handleResult, which either posts
 * retryRunnable on retryHandler to call startLoad again or parses the JSON and picks a callback.
 * retryCount is shared by every task of one loader.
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

/**
 *获取地区列表
 */
public class  ProvinceListLoader {
	
	private String logTag = "IMYJBGetProvinceListAs";
	/**
	 * Incremented once per handled reply and never reset, so it counts every reply this loader has
	 * seen, not only failed ones.
	 */
	private int retryCount = 0;
	private ApiClient pushService;
	private ProvinceErrorCallback errorCallback;
	private ProvinceResultCallback resultCallback;
	private String requestArg1=null;
	private String requestArg2=null;
	private String requestArg3=null;
	private Handler retryHandler = null;
	private String pendingResult = null;
	private ProvinceListTask task;
	
	public void setResultCallback(ProvinceResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	public void setErrorCallback(ProvinceErrorCallback errorCallback) {
		this.errorCallback = errorCallback;
	}

	public ProvinceListLoader( String appKey, String iv, String sg) {
		this.requestArg1 = appKey;
		this.requestArg2 = iv;
		this.requestArg3 = sg;
		pushService = YjbApplication.getInstance().getBaiduPush();
		// Handler() binds to the Looper of the constructing thread, so the loader must be built on
		// such a thread, and retries run there.
		retryHandler = new Handler();
	}
	public void startLoad() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new ProvinceListTask();
			task.execute();
		}else {

			ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
		}
	}
	/**
	 * Only the current task is cancelled; a retry already posted to retryHandler still runs and
	 * starts a new task.
	 */
	public void cancelLoad() {
		if (task!=null) {
			task.cancel(true);
		}
	}
	class ProvinceListTask extends AsyncTask<Void,Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestProvinces(params);
		}

		@Override
		protected void onPostExecute( String result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected String requestProvinces(Void... params) {
			return pushService.getProvinceList(requestArg1, requestArg2, requestArg3);
		}
		protected void handleResult( String result) {
			super.onPostExecute(result);
			LogUtils.info(" im_setUserInfo result:" + result);
			retryCount++;
			// A reply containing SEND_MSG_ERROR is retried after one second: replies 1 to 5 each
			// post a retry, and the sixth such reply (retryCount 6) reports "sendError" instead.
			if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")){
				if (retryCount > 5) {
					Logger.log(logTag, "重发失败......提示用户信息发送失败");
					if (errorCallback!=null) {
						errorCallback.onError("sendError");
					}
				}else {
					retryHandler.postDelayed(retryRunnable,1000);
				}
			}
			else {
				String action = JsonHelper.getJsonValue(result, "action");
				String a2 = JsonHelper.getJsonValue(result, "return");
				String a3= JsonHelper.getJsonValue(a2, "code");
				Logger.log(logTag, "return="+a2);
				Logger.log(logTag, "return2="+a3);
				// Success needs action "get_province_list" and a return object whose code is
				// "200"; the callback receives the raw return JSON string.
				if (!TextUtils.isEmpty(action)&&action.equals("get_province_list")&&a3.equals("200")) {//发送成功
					if (resultCallback!=null) {

						resultCallback.onResult(a2);
					}
				}else if(result != null && result.contains("SEND_MSG_ERROR")){
					//100毫秒后重发
					retryHandler.postDelayed(retryRunnable, 100);
				}else {
					if (errorCallback!=null) {
						errorCallback.onError(a2);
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
		} 
	};
	
	
	public interface ProvinceErrorCallback {
		public void onError(String msg);
	}

	public interface ProvinceResultCallback {
		public void onResult(String msg);
	}
}

/*
 * Fetches data for a user through ApiClient.getHistoryMessage, passing uid, token, userId and two
 * extra values, and hands the reply's "return" payload to callbacks. send() starts a
 * BlackListRequestTask only when the network is available; otherwise it shows a toast. The reply
 * is parsed on the main thread and counts as success only when its action is "pull_black" and its
 * code is "200". Replies carrying SEND_MSG_ERROR are resent after one second through
 * resendRunnable on the Handler, until retryCount passes five.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import com.json.JsonHelper;
import com.log.Logger;

/**
 * 黑名单列表异步任务
 *
 */
public class BlackListTask {

	private String tag = "IMYJBGetHistroyMessageAsynckTask";
	private String uid;
	private String token;
	private String userId;
	private String extra;
	private String extra2;

	private SuccessCallback successListener;
	private ErrorCallback errorListener;
	private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
	private BlackListRequestTask requestTask;
	/**
	 * Counts every reply across all attempts of this instance and is never reset.
	 */
	private int retryCount=0;
	private Handler handler;
	public BlackListTask(String uid, String token, String userId, String extra,String extra2){
		this.uid = uid;
		this.token = token;
		this.userId = userId;
		this.extra = extra;
		this.extra2 = extra2;
		// Binds to the constructing thread's Looper, so the task must be created on a thread that
		// has one; resends run there.
		this.handler=new Handler();
	}

	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback errorListener) {
		this.errorListener = errorListener;
	}

	public void send() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			requestTask = new BlackListRequestTask();
			requestTask.execute();
		} else
			ToastUtils.showLongToast(YjbApplication.getInstance(),
				R.string.net_error_tip);
	}

	/**
	 * Cancels the running request but keeps the reference, and leaves any resend already posted to
	 * the handler in place.
	 */
	public void cancel() {
		if (null != requestTask) {
			requestTask.cancel(true);
		}

	}

	class BlackListRequestTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... paramArrayOfParams) {
			// Runs on the worker thread; the reply string goes unchanged to onPostExecute.
			String jsonString = pushService.getHistoryMessage(uid, token, userId,extra,extra2);
			return jsonString;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			handleResult(jsonString);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void handleResult(String jsonString) {
			super.onPostExecute(jsonString);

			LogUtils.info(" IMYJBGetBlackListAsynckTask result:"+jsonString);

			retryCount++;
			if (TextUtils.isEmpty(jsonString)
					|| !jsonString.contains("SEND_MSG_ERROR")) {

				// 获取action的服务类型用于业务逻辑的判断
				String action = JsonHelper.getString2(jsonString, "action");
				// Empty or null replies are parsed here like any other reply rather than being
				// resent.
				String returnStr = JsonHelper.getString2(jsonString, "return");

				String code = JsonHelper.getString2(returnStr, "code");
				Logger.log(tag, "return=" + returnStr);
				Logger.log(tag, "return2=" +code);
				// When the action or code does not match, the error listener receives the "return"
				// payload.
				if (!TextUtils.isEmpty(action) && action.equals("pull_black")
						&& code.equals("200")) { // 业务逻辑成功
					if (null != successListener)
						successListener.onSuccess(returnStr);
				}  else {
					if(!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")){
						handler.postDelayed(resendRunnable, 1 * 100);
					}else {
						if(null!=errorListener)
							errorListener.onError(returnStr);
					}
				}
			} else {
				// With a fresh instance, replies one to five that carry SEND_MSG_ERROR each post a
				// resend one second later. The sixth makes retryCount 6 and ends with
				// onError("sendError").
				if (retryCount > 5) {
					Logger.log(tag, "重发失败......提示用户信息发送失败");
					if (null != errorListener) {
						errorListener.onError("sendError");
					}
				} else
					handler.postDelayed(resendRunnable, 1 * 1000);
			}
		}

	}

	/**
	 * A resend made while offline only shows the toast inside send(); no listener is told, so the
	 * caller may get no callback.
	 */
	Runnable resendRunnable = new Runnable() {
		public void run() {
			LogUtils.info("resend msg...");
			send();
		}
	};

	public interface SuccessCallback {
		public void onSuccess(String result);
	}

	public interface ErrorCallback {
		/**
		 * The result is the "return" payload of a failed reply, or "sendError" once resending
		 * stops.
		 */
		public void onError(String result);
	}
}

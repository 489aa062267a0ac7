/*
 * Sends one add-collection request for a user and reports the result through two optional
 * callbacks. send() checks connectivity and starts a RequestTask. The task calls the ApiClient on
 * a worker thread, then parses the JSON reply back on the main thread. A reply containing
 * SEND_MSG_ERROR posts resendRunnable to this instance's Handler, which calls send() again a
 * second later. Every attempt therefore reuses the same fields and the same retryCount. Set the
 * listeners before calling send(), because they are only read when a reply arrives or a resend
 * runs.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import com.json.JsonHelper;

/**
 * 添加收藏的异步任务
 */
public class AddCollectionTask {

	private String tag = "AddCollectionAsync";
	private String uid;
	private String token;
	private String collectionType;
	private String title;
	private String content;
	private String url;
	private String image;
	private String source;
	private String time;
	private String remark;
	private String extra;

	private SuccessCallback successListener;
	private ErrorCallback errorListener;
	/**
	 * The client is fetched once per instance, when the field initialisers run during
	 * construction.
	 */
	private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
	private RequestTask requestTask;
	/**
	 * Counts every reply this instance handles, successful or not, and is never reset; it decides
	 * when resending stops.
	 */
	private int retryCount = 0;
	private Handler handler;

	public AddCollectionTask(String uid, String token, String collectionType,
		String title, String content, String url, String image,
		String source, String time, String remark, String extra) {
		this.uid = uid;
		this.token = token;
		this.collectionType = collectionType;
		this.title = title;
		this.content = content;
		this.url = url;
		this.image = image;
		this.source = source;
		this.time = time;
		this.remark = remark;
		this.extra = extra;
		// The no-argument Handler binds to the Looper of the constructing thread, so build this
		// task on a thread that has one, normally the main thread; resends are posted to and run
		// on that thread.
		this.handler = new Handler();
	}

	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Also called by resendRunnable for each retry. When offline only a toast is shown and no
	 * listener is called; an offline resend also reports "sendError".
	 */
	public void send() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			requestTask = new RequestTask();
			requestTask.execute();
		} else
			ToastUtils.showLongToast(YjbApplication.getInstance(),
				R.string.net_error_tip);
	}

	/**
	 * Cancels only the request in flight; a resend already posted to the handler is not removed
	 * and will still call send().
	 */
	public void cancel() {
		if (null != requestTask) {
			requestTask.cancel(true);
			requestTask = null;
		}

	}

	class RequestTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... paramArrayOfParams) {
			// Runs on the AsyncTask worker thread; all eleven fields go to the server unchanged,
			// and the returned string is passed as is to onPostExecute.
			String jsonString = pushService
				.addCollection(uid, token, collectionType, title, content,
					url, image, source, time, remark, extra);
			// 返回的字符串
			return jsonString;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			handleResult(jsonString);
		}

		protected void handleResult(String jsonString) {
			super.onPostExecute(jsonString);
			LogUtils.warnTagged(tag, "GetAuthInfoAsync jsonString="
				+ jsonString);
			// Incremented before branching. With a fresh instance, the first SEND_MSG_ERROR reply
			// makes it 1 and posts a resend. The sixth reply makes it 6, passes the > 5 test and
			// reports "sendError", so at most five resends happen.
			retryCount++;

			// 重发并提示用户信息发送失败
			if (TextUtils.isEmpty(jsonString)
				|| !jsonString.contains("SEND_MSG_ERROR")) {

				// 获取action的服务类型用于业务逻辑的判断
				String action = JsonHelper.getString2(jsonString, "action");
				// An empty or null reply also lands in this branch rather than the resend path;
				// the "return" object extracted here is what either listener receives.
				String returnStr = JsonHelper.getString2(jsonString, "return");
				Log.e(tag, "return=" + returnStr);
				// Success needs both the action name and a "200" code inside "return"; because the
				// comparison is "200".equals, a missing code goes to the error listener.
				if (action.equals("add_collection")
					&& "200".equals(JsonHelper.getString2(returnStr, "code"))) { // 业务逻辑成功
					if (null != successListener)
						successListener.onSuccess(returnStr);
				} else {
					if (null != errorListener)
						errorListener.onError(returnStr);
				}

			} else {
				if (retryCount > 5) {
					Log.e(tag, "重发失败......提示用户信息发送失败");
					if (null != errorListener) {
						errorListener.onError("sendError");
					}
				} else
					handler.postDelayed(resendRunnable, 1 * 1000);
			}
		}

	}

	/**
	 * Each call to send() builds a new RequestTask, because an AsyncTask instance can only execute
	 * once.
	 */
	Runnable resendRunnable = new Runnable() {
		public void run() {
			LogUtils.info("resend msg...");
			send();
			if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
				errorListener.onError("sendError");
			}
		}
	};

	public interface SuccessCallback {
		public void onSuccess(String result);
	}

	/**
	 * Receives either the "return" payload of a failed reply or the literal "sendError" when
	 * resending gives up.
	 */
	public interface ErrorCallback {
		public void onError(String result);
	}
}

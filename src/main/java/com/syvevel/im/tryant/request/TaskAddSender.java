/*
 * Publishes a new task with set_task_add: a class id, title, need id, num, price, icon, a url
 * field and a JSON array of operation steps, posted to a separate requestUrl. send() checks
 * connectivity and starts a TaskAddTask, which builds and posts the message on a worker thread and
 * passes the reply to handleResult on the UI thread. handleResult resends through the shared
 * Handler one second later for retryable replies and gives up with sendError past the fifth
 * result. Otherwise it reports success only when the echoed action and a 200 code both match.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task发布请求
 */
public class TaskAddSender {
	private static final String TAG = TaskAddSender.class.getSimpleName();
	private static final String ACTION = "set_task_add";
	private TaskAddTask sendTask;
	private Handler handler;
	public int attemptCount;
	private String username;
	private String classId;
	/**
	 * A task field sent in the payload as url; the server endpoint is requestUrl, and the two must
	 * not be swapped.
	 */
	private String url;
	private String title;
	private String needId;
	private String num;
	private String price;
	private String taskIcon;
	private JSONArray operSteps;
	private String userInfo;
	private String phoneInfo;
	/**
	 * Address the request is posted to and logged with; it never enters the JSON body.
	 */
	private String requestUrl;

	public TaskAddSender(String username, String classId, String url, String title,
						 String needId, String num, String price, String taskIcon, JSONArray operSteps,
						 String userInfo, String phoneInfo, String requestUrl) {
		this.username = username;
		this.classId = classId;
		this.title = title;
		this.needId = needId;
		this.num = num;
		this.price = price;
		this.url = url;
		this.taskIcon = taskIcon;
		this.operSteps = operSteps;
		this.userInfo = userInfo;
		this.phoneInfo = phoneInfo;
		this.requestUrl = requestUrl;
		this.handler = new Handler();
	}

	public void setSuccessListener(SuccessListener successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	// 结果回调
	private SuccessListener successListener;
	private ErrorListener errorListener;

	/**
	 * A new TaskAddTask is made per call because an AsyncTask runs only once, and resendRunnable
	 * reuses this entry point. Without a network it reports noNetwork at once, schedules nothing
	 * and leaves attemptCount unchanged.
	 */
	public void send() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			sendTask = new TaskAddTask();
			sendTask.execute();
		} else if (errorListener != null) {
			new SoftReference<TaskAddSender.ErrorListener>(errorListener)
					.get().onError("noNetwork");
		}
	}

	/**
	 * 取消请求并移除待重发的消息
	 */
	public void cancel() {
		if (sendTask != null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so handleResult and
			// the listeners are skipped.
			sendTask.cancel(true);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * 组建并请求服务器
	 *
	 * @return 反回服务器数据
	 */
	private String buildAndPost(String username, String classId, String title, String needId,
			String num, String price, String url, String taskIcon, JSONArray operSteps,
			String userInfo, String phoneInfo, String requestUrl) {
		// Parameter order differs from the constructor: title, needId, num and price come before
		// url here, so requestInBackground must pass them in this order.
		JSONObject data = new JSONObject();
		String response;
		try {
			data.put("username", username);
			data.put("class_id", classId);
			data.put("url", url);
			data.put("title", title);
			data.put("need_id", needId);
			data.put("num", num);
			data.put("price", price);
			data.put("task_icon", taskIcon);
			data.put("oper_steps", operSteps);
			data.put("user_info", userInfo);
			data.put("phone_info", phoneInfo);
			data.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

			JSONObject msgJson = new JSONObject();
			msgJson.put("action", ACTION);
			msgJson.put("lorlario", data);
			Logger.log(TAG, ACTION + " String=" + msgJson.toString());
			Logger.log(TAG, ACTION + " url=" + requestUrl);
			// Any exception in building or posting becomes Send Message Error!, which handleResult
			// resends like a network failure.
			response = ProtocolUtil.requestAndDecode(msgJson.toString(), requestUrl);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
			response = "Send Message Error!";
		}
		return response;
	}

	class TaskAddTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String requestInBackground(Void... params) {
			String response = buildAndPost(username, classId, title, needId,
					num, price, url, taskIcon, operSteps, userInfo, phoneInfo, requestUrl);
			return response;
		};

		protected void handleResult(String result) {
			super.onPostExecute(result);
			// Counted before the checks, so the first result is attempt 1 and results 1 to 5 may
			// still be resent; the sixth retryable one is final.
			attemptCount++;
			if (!TextUtils.isEmpty(result)) {
				int code = JsonHelper.getNestedInt(result, "return", "code");
				Logger.log(TAG, "code=" + String.valueOf(code));


				// From the sixth response on, a non-empty result that would be resent ends in
				// onError("sendError").
				if (attemptCount > 5 && (code == -1 || result.equals("No address associated with hostname") || result.contains("MySQL")
						|| !result.contains("action") || result.contains("Send Message Error!"))) {
					Logger.log(TAG, "重发失败.......提示用户信息发送失败");
					if (errorListener != null) {
						if (handler != null) {
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}
						new SoftReference<TaskAddSender.ErrorListener>(errorListener).get().onError("sendError");
					}
					return;
				}else {
					if(code == -1){
						handler.postDelayed(resendRunnable, 1000);
						return;
					} else if (result.equals("No address associated with hostname")
							|| result.contains("MySQL")) {
						// 发送错误时重发
						handler.postDelayed(resendRunnable, 1000);
						return;
					} else if (!result.contains("action")) {
						handler.postDelayed(resendRunnable, 1000);
						return;
					} else if(result.contains("Send Message Error!")){
						handler.postDelayed(resendRunnable, 1000);
						return;
					}
				}
			}
			// Reached for an empty result or one that matched no retry case; success needs the
			// echoed action to equal ACTION and the code inside the return object to be the string
			// 200.
			String action = JsonHelper.getStringField(result, "action");
			String returnData = JsonHelper.getStringField(result, "return");
			Logger.log(TAG, "return=" + returnData);
			if (action.equals(ACTION)
					&& "200".equals(JsonHelper.getStringField(returnData, "code"))) {
				if (successListener != null) {
					if (handler != null) {
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}
					new SoftReference<TaskAddSender.SuccessListener>(
							successListener).get().onSuccess(returnData);
				}
			} else if (errorListener != null) {
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
					handler = null;
				}
				new SoftReference<TaskAddSender.ErrorListener>(errorListener)
						.get().onError(returnData);
			}
		}
	}

	/**
	 * Each retry re-enters send(), which re-checks the network, so losing the connection mid-retry
	 * ends with noNetwork rather than sendError.
	 */
	Runnable resendRunnable = new Runnable() {
		@Override
		public void run() {
			Logger.log(TAG, "resend msg...");
			send();
		}
	};

	public interface SuccessListener {
		public void onSuccess(String returnData);
	}

	public interface ErrorListener {
		public void onError(String returnData);
	}
}

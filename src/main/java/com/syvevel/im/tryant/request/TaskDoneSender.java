/*
 * Submits a set_task_done report for a pubid with text content and an image list, resending on
 * failure until a final answer arrives. send() checks the network and runs a TaskDoneTask, whose
 * worker step posts the message built by buildAndPost. On the UI thread, handleResult either
 * queues resendRunnable on the shared Handler for one second later, or clears that Handler and
 * calls the matching listener. attemptCount lives on the sender, so the retry limit spans every
 * resend of one instance.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务完成提交请求
 */
public class TaskDoneSender {
	private static final String TAG = TaskDoneSender.class.getSimpleName();
	/**
	 * Written as the request action and compared with the action echoed in the reply; a reply
	 * naming any other action goes to the error listener.
	 */
	private static final String ACTION = "set_task_done";
	private TaskDoneTask sendTask;
	private Handler handler;
	public int attemptCount;
	private String username;
	private String pubId;
	private String content;
	private JSONArray imgList;
	private String userInfo;
	private String phoneInfo;
	private String url;

	public TaskDoneSender(String username, String pubId,String content,JSONArray imgList,
			String userInfo, String phoneInfo, String url) {
		this.username = username;
		this.pubId = pubId;
		this.content = content;
		this.imgList = imgList;
		this.userInfo = userInfo;
		this.phoneInfo = phoneInfo;
		this.url = url;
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

	public void send() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			sendTask = new TaskDoneTask();
			sendTask.execute();
		} else if (errorListener != null) {
			new SoftReference<TaskDoneSender.ErrorListener>(errorListener)
					.get().onError("noNetwork");
		}
	}

	/**
	 * 取消请求并移除待重发的消息
	 */
	public void cancel() {
		if (sendTask != null) {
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
	private String buildAndPost(String username, String pubId, String content, JSONArray imgList,
			String userInfo, String phoneInfo, String url) {
		JSONObject data = new JSONObject();
		String response;
		try {
			data.put("username", username);
			data.put("pubid", pubId);
			data.put("content", content);
			data.put("img_list", imgList);
			data.put("user_info", userInfo);
			data.put("phone_info", phoneInfo);
			// md5_key is recomputed on every attempt from userInfo and phoneInfo plus a fixed
			// string via ProtocolUtil.md5Of3.
			data.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

			JSONObject msgJson = new JSONObject();
			msgJson.put("action", ACTION);
			msgJson.put("lorlario", data);
			Logger.log(TAG, ACTION + " String=" + msgJson.toString());
			Logger.log(TAG, ACTION + " url=" + url);
			// Blocks the worker thread until the reply comes back; the decoded string goes
			// unchanged to handleResult.
			response = ProtocolUtil.requestAndDecode(msgJson.toString(), url);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, ACTION + " msg Exception " + e.getMessage());
			response = "Send Message Error!";
		}
		return response;
	}

	class TaskDoneTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String requestInBackground(Void... params) {
			String response = buildAndPost(username, pubId, content, imgList,
					userInfo, phoneInfo, url);
			return response;
		};

		/**
		 * Runs on the UI thread after each request. Example: the fifth reply lacks action,
		 * attemptCount becomes 5 and a resend is posted; the sixth reply fails the same way,
		 * attemptCount is 6, and the error listener gets sendError instead.
		 */
		protected void handleResult(String result) {
			super.onPostExecute(result);
			attemptCount++;
			// A null or empty result skips every retry check, so it is never resent and goes
			// straight to the parsing below.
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
						new SoftReference<TaskDoneSender.ErrorListener>(errorListener).get().onError("sendError");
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
			// Success requires the echoed action to be set_task_done and the return object's code
			// to be the string 200; anything else goes to the error listener with the raw return
			// string.
			String action = JsonHelper.getStringField(result, "action");
			String returnData = JsonHelper.getStringField(result, "return");
			Logger.log(TAG, "return=" + returnData);
			if (action.equals(ACTION)
					&& "200".equals(JsonHelper.getStringField(returnData, "code"))) {
				if (successListener != null) {
					// Clearing the handler first leaves no queued resend that could fire after the
					// listener has been told.
					if (handler != null) {
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}
					new SoftReference<TaskDoneSender.SuccessListener>(
							successListener).get().onSuccess(returnData);
				}
			} else if (errorListener != null) {
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
					handler = null;
				}
				new SoftReference<TaskDoneSender.ErrorListener>(errorListener)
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
			Log.i(TAG, "resend msg...");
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

/*
 * Sends a set_involve_modify request carrying a doneid, text content and an image list, and
 * resends it until the server gives a usable answer or the attempt limit is reached. send() checks
 * the network and starts an InvolveModifyTask. Its worker step posts the JSON built by
 * buildAndPost, and its UI-thread step, handleResult, either posts resendRunnable one second later
 * or reports to a listener. The Handler and attemptCount are shared by all resends, and cancel()
 * stops both the task and any queued resend.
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
 * 任务参与修改请求
 */
public class InvolveModifySender {
	private static final String TAG = InvolveModifySender.class.getSimpleName();
	/**
	 * Written as the request action and compared with the action echoed in the reply; a reply
	 * naming any other action goes to the error listener.
	 */
	private static final String ACTION = "set_involve_modify";
	private InvolveModifyTask sendTask;
	private Handler handler;
	/**
	 * Counts handled results across all resends and is never reset in this class; once it passes
	 * 5, a retryable result becomes a final sendError.
	 */
	public int attemptCount;
	private String username;
	private String doneId;
	private String content;
	private JSONArray imgList;
	private String userInfo;
	private String phoneInfo;
	private String url;

	public InvolveModifySender(String username, String doneId,String content,JSONArray imgList,
								 String userInfo, String phoneInfo, String url) {
		this.username = username;
		this.doneId = doneId;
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

	/**
	 * A new InvolveModifyTask is made per call because an AsyncTask runs only once, and
	 * resendRunnable reuses this same entry point. Without a network it reports noNetwork at once,
	 * schedules nothing and leaves attemptCount unchanged.
	 */
	public void send() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			sendTask = new InvolveModifyTask();
			sendTask.execute();
		} else if (errorListener != null) {
			new SoftReference<InvolveModifySender.ErrorListener>(errorListener)
					.get().onError("noNetwork");
		}
	}

	/**
	 * 取消请求并移除待重发的消息
	 */
	public void cancel() {
		if (sendTask != null) {
			// With true the worker may be interrupted; a cancelled AsyncTask gets onCancelled
			// instead of onPostExecute, so handleResult and the listeners are skipped.
			sendTask.cancel(true);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * 组建并请求服务器
	 * @return  反回服务器数据
	 */
	private String buildAndPost(String username,String doneId, String content, JSONArray imgList,
								 String userInfo, String phoneInfo, String url) {
		// Every exception in building or posting becomes the reply Send Message Error!, which
		// handleResult retries like any other transport failure.
		JSONObject data = new JSONObject();
		String response;
		try {
			data.put("username", username);
			data.put("doneid", doneId);
			data.put("content", content);
			data.put("img_list", imgList);
			data.put("user_info", userInfo);
			data.put("phone_info", phoneInfo);
			data.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

			JSONObject msgJson = new JSONObject();
			msgJson.put("action", ACTION);
			// The fields travel nested under "lorlario" next to the action name.
			msgJson.put("lorlario", data);
			Logger.log(TAG, ACTION + " String=" + msgJson.toString());
			Logger.log(TAG, ACTION + " url=" + url);
			response = ProtocolUtil.requestAndDecode(msgJson.toString(), url);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
			response = "Send Message Error!";
		}
		return response;
	}

	class InvolveModifyTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String requestInBackground(Void... params) {
			String response = buildAndPost(username, doneId, content, imgList,
					userInfo, phoneInfo, url);
			return response;
		};

		/**
		 * Runs on the UI thread after each request, and a null or empty result skips the retry
		 * checks and goes straight to parsing. Example: the fifth reply lacks action, attemptCount
		 * becomes 5 and a resend is posted; the sixth reply fails the same way, attemptCount is 6,
		 * and the error listener gets sendError instead.
		 */
		protected void handleResult(String result) {
			super.onPostExecute(result);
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
						new SoftReference<InvolveModifySender.ErrorListener>(errorListener).get().onError("sendError");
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
			// Success needs the echoed action to equal ACTION and the code inside the return
			// object to be the string 200; here the code is read as a string, unlike the int read
			// above.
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
					new SoftReference<InvolveModifySender.SuccessListener>(
							successListener).get().onSuccess(returnData);
				}
			} else if (errorListener != null) {
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
					handler = null;
				}
				new SoftReference<InvolveModifySender.ErrorListener>(errorListener)
						.get().onError(returnData);
			}
		}
	}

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
